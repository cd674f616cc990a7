/*
 * Reads and writes Transistor rows through the ContentResolver. A shared annotation-based
 * serializer converts between entities, ContentValues and cursor rows. The content Uri and the
 * column projection are looked up lazily, cached in static fields and guarded by one lock.
 * Single-row methods key on transistorId, and save calls exists to choose between update and
 * insert. The query methods pass LIMIT and OFFSET inside the sort-order argument, and they return
 * null rather than an empty list when nothing is found.
 */
package com.talretra.electronichouse.net;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.talretra.electronichouse.common.LogUtil;
import com.talretra.electronichouse.database.Transistor;
import com.xiaotian.model.SQLException;
import com.xiaotian.model.UtilSQLEntityAnnotation;
import com.xiaotian.model.provider.UtilSQLContentProviderAnnotation;
import com.xiaotian.util.UtilNotNull;

import java.util.ArrayList;
import java.util.List;

public class TransistorDao {
    /**
     * Guards the lazy setup of contentUri and projections, which every instance shares.
     */
    private static final Object lock = new Object();
    private static final UtilSQLEntityAnnotation<Transistor> entitySerializer = new UtilSQLEntityAnnotation<Transistor>() {
        @Override
        public Class<?> getExtendsedClass() {
            return this.getClass();
        }
    };
    private static Uri contentUri;
    private static String[] projections;
    Context context;

    public TransistorDao(Context context) {
        this.context = context;
    }

    /**
     * A null result from getContentURI is not cached, so the lookup runs again on the next call.
     */
    private static Uri getContentUri() {
        synchronized (lock) {
            if (contentUri != null) {
                return contentUri;
            }

            return contentUri = UtilSQLContentProviderAnnotation.getContentURI(Transistor.class);
        }
    }

    private static String[] getProjections() {
        synchronized (lock) {
            if (projections != null) {
                return projections;
            }

            return projections = UtilSQLEntityAnnotation.getSQLEntityProjects(Transistor.class);
        }
    }

    /**
     * Returns the updated row count when the id already exists, otherwise the new row id parsed
     * from the inserted Uri. It returns -1 for a null entity or id, a failed insert or a
     * non-numeric path segment. Only -1 has a fixed meaning across both branches.
     */
    public long save(Transistor entity) {
        if (entity == null || entity.getTransistorId() == null) {
            return -1L;
        }

        ContentValues values = entitySerializer.serialize(entity);
        if (exists(entity.getTransistorId())) {
            return context.getContentResolver().update(getContentUri(), values, "transistorId=?", new String[]{String.valueOf(entity.getTransistorId())});
        } else {
            Uri uri = context.getContentResolver().insert(getContentUri(), values);
            if (uri != null) {
                try {
                    return Long.parseLong(uri.getLastPathSegment());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            return -1L;
        }
    }

    /**
     * Stamps favoriteTime with the current epoch milliseconds. Returns the number of rows changed,
     * which is 0 for an unknown id.
     */
    public long updateFavorite(String transistorId, int isFavorite) {
        ContentValues values = new ContentValues();
        values.put("favorite", isFavorite);
        values.put("favoriteTime", System.currentTimeMillis());
        return context.getContentResolver().update(getContentUri(), values, "transistorId=?", new String[]{transistorId});
    }

    public Transistor findById(String id) {
        // Only the first match is read. The cursor is closed on every path, and a row that fails
        // to deserialize gives null, the same as a missing row.
        Cursor cursor = context.getContentResolver().query(getContentUri(), getProjections(), "transistorId=?", new String[]{id}, null);
        if (cursor != null && cursor.moveToFirst()) {
            try {
                return entitySerializer.deSerialize(cursor);
            } catch (SQLException e) {
                LogUtil.printException(e);
            } catch (Exception e) {
                LogUtil.printException(e);
            } finally {
                cursor.close();
            }
            return null;
        }
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    /**
     * Returns the top transistorId among rows with syncData=1, or null when there are no such rows
     * or no cursor.
     */
    public String getLastSyncedId() {
        Cursor cursor = context.getContentResolver().query(
                getContentUri(),
                new String[]{
                        "transistorId"
                },
                "syncData=1",
                null,
                "transistorId DESC LIMIT 1"
        );
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    /**
     * Returns up to limit rows in random() order, or null when none match. Rows that fail to
     * deserialize are logged and skipped, so the list can be shorter than the rows read.
     */
    public List<Transistor> queryRandom(String selectionStatement, String[] selectionValues, int page, int limit) {
        String tail = String.format("random() LIMIT %1$d", limit);
        Cursor cursor = context.getContentResolver().query(getContentUri(), getProjections(), selectionStatement, selectionValues, tail);

        if (cursor == null) {
            return null;
        }

        List<Transistor> items = null;
        if (cursor.moveToFirst()) {
            items = new ArrayList<>();
            do {
                try {
                    items.add(entitySerializer.deSerialize(cursor));
                } catch (SQLException e) {
                    LogUtil.printException(e);
                } catch (Exception e) {
                    LogUtil.printException(e);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return items;
    }

    public List<Transistor> queryPage(String selectionStatement, String[] selectionValues, String orderBy, int page, int limit) {
        // The page number is zero-based: page 2 with limit 20 gives OFFSET 40, which is rows 41 to
        // 60.
        String tail = String.format("%1$s LIMIT %2$d OFFSET %3$d", orderBy, limit, limit * page);
        Cursor cursor = context.getContentResolver().query(getContentUri(), getProjections(), selectionStatement, selectionValues, tail);

        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }

        List<Transistor> items = new ArrayList<>();
        do {
            try {
                items.add(entitySerializer.deSerialize(cursor));
            } catch (SQLException e) {
                LogUtil.printException(e);
            } catch (Exception e) {
                LogUtil.printException(e);
            }
        } while (cursor.moveToNext());
        cursor.close();
        return items;
    }

    public boolean saveAll(List<Transistor> list) {
        // Null or empty input succeeds without calling the provider.
        if (list == null || list.isEmpty()) {
            return true;
        }

        // Insert in batches of 1024 rows
        List<ContentValues> buffer = new ArrayList<>();
        for (Transistor item : list) {
            buffer.add(entitySerializer.serialize(item));
            if (buffer.size() == 1024) {
                ContentValues values[] = new ContentValues[buffer.size()];
                buffer.toArray(values);
                int success = context.getContentResolver().bulkInsert(getContentUri(), values);
                // For example, 2500 items are sent as 1024, 1024 and 452 rows. The first batch
                // whose insert count differs from its size returns false, and earlier batches stay
                // inserted.
                if (success != values.length) {
                    LogUtil.error("addOrUpdateContacts flush buffer data failed, success row:" + success);
                    return false;
                } else {
                    LogUtil.error("addOrUpdateContacts flush success!");
                    buffer.clear();
                }
            }
        }

        if (buffer.size() > 0) {
            ContentValues values[] = new ContentValues[buffer.size()];
            buffer.toArray(values);
            int success = context.getContentResolver().bulkInsert(getContentUri(), values);
            if (success != values.length) {
                LogUtil.error("addOrUpdateContacts flush buffer data failed, success row:" + success);
                return false;
            } else {
                LogUtil.error("addOrUpdateContacts flush success!");
                buffer.clear();
                return true;
            }
        }

        return true;
    }

    /**
     * Works like getLastSyncedId, but over operation_id.
     */
    public String getLastOperationId() {
        Cursor cursor = context.getContentResolver().query(
                getContentUri(),
                new String[]{
                        "operation_id"
                },
                "syncData=1",
                null,
                "operation_id DESC LIMIT 1"
        );
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    /**
     * Returns false without querying when UtilNotNull.check rejects the id. Otherwise it counts
     * the matching rows.
     */
    public boolean exists(String transistorId) {
        if (!UtilNotNull.check(transistorId)) {
            return false;
        }
        Cursor cursor = context.getContentResolver().query(
                getContentUri(),
                new String[]{
                        "count(_id) AS count"
                },
                "transistorId=?",
                new String[]{
                        transistorId
                },
                null
        );
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Updates each item by its transistorId and never inserts. Returns true only when every item
     * changed at least one row, so an item with no stored row makes the result false. Earlier
     * updates stay applied either way.
     */
    public boolean updateAll(List<Transistor> list) {
        if (list == null || list.isEmpty()) {
            return true;
        }

        int updateSuccess = 0;
        for (Transistor item : list) {
            ContentValues values = entitySerializer.serialize(item);
            if (context.getContentResolver().update(getContentUri(), values, "transistorId=?", new String[]{item.getTransistorId()}) > 0) {
                updateSuccess++;
            }
        }

        return updateSuccess == list.size();
    }
}
