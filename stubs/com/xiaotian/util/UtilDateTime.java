// Stands in for the com.xiaotian utility library, which no registry serves.
package com.xiaotian.util;

/**
 * Click debouncing and date formatting.
 */
public class UtilDateTime {
    private static final long FAST_CLICK_MS = 500;
    private static long lastClickTime;

    public UtilDateTime() {
    }

    /**
     * True when called again within 500 ms of the last call that returned false (the click is
     * then to be ignored); otherwise records the time and returns false. Shared by all callers.
     */
    public static synchronized boolean isClickFast() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < FAST_CLICK_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * String.format(pattern, args): pass times as epoch milliseconds for %t patterns, e.g.
     * formatDate("%1$tY-%<tm-%<td", millis).
     */
    public String formatDate(String pattern, Object... args) {
        return String.format(pattern, args);
    }
}
