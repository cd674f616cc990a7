// Stands in for the com.xiaotian utility library, which no registry serves.
package com.xiaotian.util;

/**
 * MD5 hashing.
 */
public final class UtilMD5 {
    private UtilMD5() {
    }

    /** Same as UtilSecurity.getMD5: 32 lower-case hex digits. */
    public static String MD5(String text) {
        return UtilSecurity.getMD5(text);
    }
}
