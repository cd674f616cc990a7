// Stands in for the com.xiaotian utility library, which no registry serves.
package com.xiaotian.util;

import android.os.AsyncTask;

/**
 * Starts AsyncTasks on the thread pool rather than the serial executor.
 */
public final class UtilAsyncTask {
    private UtilAsyncTask() {
    }

    @SafeVarargs
    public static <P> void executeAsyncTask(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
