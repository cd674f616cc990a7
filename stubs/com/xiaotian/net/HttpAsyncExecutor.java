// Stands in for the com.xiaotian utility library, which no registry serves.
package com.xiaotian.net;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Runs request tasks on the AsyncTask thread pool, so several run at once.
 */
public class HttpAsyncExecutor {
    private static HttpAsyncExecutor instance;

    public static synchronized HttpAsyncExecutor getInstance() {
        if (instance == null) {
            instance = new HttpAsyncExecutor();
        }
        return instance;
    }

    /**
     * Starts the task with the given parameters. context is the screen that starts it.
     */
    @SafeVarargs
    public final <P> void execute(Context context, RequestTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * An AsyncTask whose progress can be published from any code running in its background work.
     */
    public abstract static class RequestTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
        /**
         * Same as publishProgress: onProgressUpdate gets the values on the main thread.
         */
        @SafeVarargs
        public final void sendProgressUpdate(Progress... values) {
            publishProgress(values);
        }
    }
}
