// Stands in for the com.xiaotian utility library, which no registry serves.
package com.xiaotian.common;

import android.util.Log;

/**
 * Static logging to logcat under the tag "Mylog".
 */
public final class Mylog {
    private static final String TAG = "Mylog";

    private Mylog() {
    }

    public static void info(Object message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void printStackTrace(Exception e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
