// Stands in for the com.xiaotian utility library, which no registry serves.
package com.xiaotian.model.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.xiaotian.model.SQLColumn;
import com.xiaotian.model.SQLColumnType;
import com.xiaotian.model.SQLId;
import com.xiaotian.model.SQLTable;
import com.xiaotian.model.UtilSQLEntityAnnotation;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Serves the table of the entity T (extend it as SQLTableContentProvider&lt;Entity&gt;). The table
 * and its database come from the entity's @SQLTable; its columns from the @SQLId and @SQLColumn
 * fields of the entity and its superclasses. The whole table is addressed by the content URI;
 * selection and arguments are used as given, and the sort order is put raw after ORDER BY, so it
 * may carry "LIMIT n OFFSET m".
 */
public class SQLTableContentProvider<T> extends ContentProvider {
    private SQLiteOpenHelper helper;
    private String table;
    private String contentType;

    @Override
    public boolean onCreate() {
        final Class<?> entityClass = getEntityClass();
        SQLTable sqlTable = entityClass.getAnnotation(SQLTable.class);
        if (sqlTable == null) {
            throw new IllegalStateException(entityClass.getName() + " has no @SQLTable");
        }
        table = sqlTable.name();
        SQLContentProvider provider = entityClass.getAnnotation(SQLContentProvider.class);
        contentType = "vnd.android.cursor.dir/" + (provider != null ? provider.contentPath() : table);
        helper = new SQLiteOpenHelper(getContext(), sqlTable.databaseName(), null, sqlTable.version()) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(createTableSql(entityClass, table));
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                db.execSQL("DROP TABLE IF EXISTS \"" + table + "\"");
                onCreate(db);
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        StringBuilder sql = new StringBuilder("SELECT ");
        sql.append(projection == null || projection.length == 0 ? "*" : TextUtils.join(", ", projection));
        sql.append(" FROM \"").append(table).append('"');
        if (!TextUtils.isEmpty(selection)) {
            sql.append(" WHERE ").append(selection);
        }
        if (!TextUtils.isEmpty(sortOrder)) {
            sql.append(" ORDER BY ").append(sortOrder);
        }
        Cursor cursor = helper.getReadableDatabase().rawQuery(sql.toString(), selectionArgs);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return contentType;
    }

    /**
     * Returns the URI with the new row id appended, or null when the insert failed.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(table, null, values);
        if (id < 0) {
            return null;
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    /**
     * Inserts all rows in one transaction and returns how many went in.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count = 0;
        db.beginTransaction();
        try {
            for (ContentValues row : values) {
                if (db.insert(table, null, row) >= 0) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(table, selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(table, values, selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    private Class<?> getEntityClass() {
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
            Type superType = c.getGenericSuperclass();
            if (superType instanceof ParameterizedType
                    && ((ParameterizedType) superType).getRawType() == SQLTableContentProvider.class) {
                Type argument = ((ParameterizedType) superType).getActualTypeArguments()[0];
                if (argument instanceof Class) {
                    return (Class<?>) argument;
                }
            }
        }
        throw new IllegalStateException(getClass().getName() + " must extend SQLTableContentProvider<Entity>");
    }

    private static String createTableSql(Class<?> entityClass, String table) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table).append("\" (");
        boolean first = true;
        for (Field field : UtilSQLEntityAnnotation.getColumnFields(entityClass)) {
            if (!first) {
                sql.append(", ");
            }
            first = false;
            sql.append('"').append(UtilSQLEntityAnnotation.getColumnName(field)).append("\" ");
            if (field.isAnnotationPresent(SQLId.class)) {
                sql.append("INTEGER PRIMARY KEY AUTOINCREMENT");
                continue;
            }
            SQLColumn column = field.getAnnotation(SQLColumn.class);
            SQLColumnType type = column.type();
            sql.append(type.sqlType);
            if (column.defaultValue().length() > 0) {
                sql.append(" DEFAULT ").append(type == SQLColumnType.TEXT
                        ? "'" + column.defaultValue().replace("'", "''") + "'"
                        : column.defaultValue());
            }
        }
        return sql.append(')').toString();
    }
}
