// Stands in for the com.xiaotian utility library, which no registry serves.
package com.xiaotian.base64;

/**
 * Standard Base64.
 */
public final class Base64 {
    private Base64() {
    }

    /** Decodes standard Base64 (line breaks allowed); bad input throws IllegalArgumentException. */
    public static byte[] decode(byte[] data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
