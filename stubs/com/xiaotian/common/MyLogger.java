// Stands in for the com.xiaotian utility library, which no registry serves.
package com.xiaotian.common;

import android.util.Log;

/**
 * A logcat logger with its own tag. Nothing prints unless debug is on; then info needs the info
 * flag, and e / printStackTrace need the error flag. All flags start off.
 */
public class MyLogger {
    private String tag = "MyLogger";
    private boolean debug;
    private boolean error;
    private boolean info;

    public MyLogger() {
    }

    public void setTAG(String tag) {
        this.tag = tag;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public void setInfo(boolean info) {
        this.info = info;
    }

    public void printStackTrace(Exception e) {
        if (debug && error) {
            Log.e(tag, String.valueOf(e.getMessage()), e);
        }
    }

    public void info(Object message) {
        info(String.valueOf(message));
    }

    public void info(String message) {
        if (debug && info) {
            Log.i(tag, String.valueOf(message));
        }
    }

    /** Logs under the given tag instead of the logger's own. */
    public void info(String tag, String message) {
        if (debug && info) {
            Log.i(tag, String.valueOf(message));
        }
    }

    /** message formatted with String.format. */
    public void info(String message, Object... values) {
        if (debug && info) {
            Log.i(tag, String.format(message, values));
        }
    }

    public void e(Object message) {
        if (debug && error) {
            Log.e(tag, String.valueOf(message));
        }
    }
}
