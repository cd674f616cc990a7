/*
 * loadPage is the only entry point. For page 1, with a network, it first runs sync. Every page
 * then comes from callback.loadLocal, and pages after the first are filtered against the ids
 * already shown. sync runs in two phases through the callback: first, changes since
 * lastOperationId are applied as updates to held records; then, additions since lastSyncedId are
 * split into updates and inserts. Apart from the context the loader keeps no state between calls,
 * because all progress markers live behind the callback.
 */
package com.talretra.electronichouse.net;

import android.content.Context;

import com.xiaotian.util.UtilDevice;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Pages a list that lives in the local database and is kept in step with the server. Loading
 * page 1 first syncs: records the server changed after the last local operation id are written
 * over the held ones (deletions included), then the records added after the last synced id are
 * fetched page by page and saved. Every page is then read from the local store, so it keeps the
 * local order and works offline. All calls block: run it on a worker thread.
 */
public class PagedDataLoader<T extends PagedDataLoader.SyncableRecord> {
    /**
     * Used only to check for a network connection before syncing.
     */
    private final Context context;

    /**
     * @param type the record type of the pages; the callback does the typed work
     */
    public PagedDataLoader(Context context, Class<T> type) {
        this.context = context;
    }

    /**
     * Returns the records of page (1-based) from the local store after the sync that page 1
     * runs, or null when the store has none. Later pages leave out records that current (the
     * list already shown) holds, so a shifted store never shows one twice.
     */
    public List<T> loadPage(int page, int pageSize, List<T> current, PagedDataCallback<T> callback) {
        // Without a connection, page 1 is served from whatever the store already holds. A page of
        // 0 or below is treated like page 1.
        if (page <= 1 && new UtilDevice(context).netWorkIsConnected()) {
            sync(pageSize, callback);
        }
        List<T> records = callback.loadLocal(null, page, pageSize);
        // Page 1 and empty inputs skip the filter. If current holds ids A and B and page 2 loads
        // B, C, D, the result is C and D.
        if (page <= 1 || records == null || current == null || current.isEmpty()) {
            return records;
        }
        Set<String> shown = new HashSet<>();
        for (T record : current) {
            // Null entries in current are skipped.
            if (record != null) {
                shown.add(record.recordId());
            }
        }
        List<T> fresh = new ArrayList<>();
        for (T record : records) {
            if (!shown.contains(record.recordId())) {
                fresh.add(record);
            }
        }
        // Can be shorter than pageSize, or empty, even when the store has more records; it is
        // never null at this point.
        return fresh;
    }

    /**
     * Stops at the first failed request or save (the callback has told the user) and at the
     * first page shorter than pageSize.
     */
    private void sync(int pageSize, PagedDataCallback<T> callback) {
        String lastSyncedId = callback.lastSyncedId();
        String lastOperationId = callback.lastOperationId();
        // Changes matter only for records already held; the new ones come whole below.
        if (lastSyncedId != null && !lastSyncedId.isEmpty()) {
            // Skipped on the first sync (no lastSyncedId), when everything arrives through
            // fetchRemote below anyway. Each pass asks for the next page of changes since the same
            // lastOperationId.
            for (int page = 1; ; page++) {
                List<T> changed = callback.fetchPage(lastOperationId, page, pageSize);
                // A failed request ends the whole sync, so no additions are fetched this time
                // either.
                if (changed == null) {
                    return;
                }
                List<T> held = new ArrayList<>();
                for (T record : changed) {
                    if (callback.isLocal(record)) {
                        held.add(record);
                    }
                }
                // An empty held list is not saved at all; a failed save stops the sync before any
                // later page.
                if (!held.isEmpty() && !callback.saveLocal(held, true)) {
                    return;
                }
                // A short page is the last one. With pageSize 20 and 45 changes, the loop stops
                // after pages of 20, 20 and 5. Exactly 40 changes costs one more request, which
                // returns an empty page.
                if (changed.size() < pageSize) {
                    break;
                }
            }
        }
        // Additions always run. On the first sync lastSyncedId is null, so the server returns
        // every record.
        for (int page = 1; ; page++) {
            List<T> added = callback.fetchRemote(lastSyncedId, page, pageSize);
            if (added == null) {
                return;
            }
            // A record cached earlier from a search or a detail is updated, not inserted twice.
            List<T> held = new ArrayList<>();
            List<T> fresh = new ArrayList<>();
            for (T record : added) {
                (callback.isLocal(record) ? held : fresh).add(record);
            }
            // Updates are saved before inserts, and a failure in either one ends the sync.
            if (!held.isEmpty() && !callback.saveLocal(held, true)) {
                return;
            }
            if (!fresh.isEmpty() && !callback.saveLocal(fresh, false)) {
                return;
            }
            // Same rule as the change loop: a page shorter than pageSize is the last.
            if (added.size() < pageSize) {
                return;
            }
        }
    }

    /**
     * The caller's store and server. Pages are 1-based throughout.
     */
    public interface PagedDataCallback<T> {
        /** A page of the local store, or null when it has none; key is not used by this loader (null). */
        List<T> loadLocal(String key, int page, int pageSize);

        /** Whether the local store holds this record. */
        boolean isLocal(T record);

        /** Saves records: updates held ones when isUpdate, else inserts new ones. */
        boolean saveLocal(List<T> records, boolean isUpdate);

        /** The highest operation id of the synced records, or null. */
        String lastOperationId();

        /** The highest record id of the synced records, or null. */
        String lastSyncedId();

        /** A page of the records added after lastSyncedId (all when null); null on failure. */
        List<T> fetchRemote(String lastSyncedId, int page, int pageSize);

        /** A page of the records changed after the given operation id (all when null); null on failure. */
        List<T> fetchPage(String lastOperationId, int page, int pageSize);
    }

    /**
     * A record the loader can sync: ids are fixed-width text, so they order as they compare.
     */
    public interface SyncableRecord {
        /** The id of the record's last change on the server. */
        String operationId();

        /** The record's server id. */
        String recordId();
    }
}
