// Stands in for the com.xiaotian utility library, which no registry serves.
package com.xiaotian.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Message digests.
 */
public final class UtilSecurity {
    private UtilSecurity() {
    }

    /**
     * MD5 of the text's UTF-8 bytes as 32 lower-case hex digits (null counts as "").
     */
    public static String getMD5(String text) {
        return hex(digest("MD5", (text == null ? "" : text).getBytes(Charset.forName("UTF-8"))));
    }

    static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }
}
