// Stands in for the com.xiaotian utility library, which no registry serves.
package com.xiaotian.util;

import org.json.JSONObject;

import java.util.Collection;
import java.util.Map;

/**
 * "Has content" checks: false for null, empty text, empty arrays, collections and maps.
 */
public final class UtilNotNull {
    private UtilNotNull() {
    }

    /** Non-null and not "". */
    public static boolean check(String value) {
        return value != null && value.length() > 0;
    }

    /** At least one value, and every value passes check(String). */
    public static boolean check(String... values) {
        if (values == null || values.length == 0) {
            return false;
        }
        for (String value : values) {
            if (!check(value)) {
                return false;
            }
        }
        return true;
    }

    public static boolean check(Collection<?> values) {
        return values != null && !values.isEmpty();
    }

    public static boolean check(Map<?, ?> values) {
        return values != null && !values.isEmpty();
    }

    /**
     * False for null and JSONObject.NULL. Text, collections, maps and arrays are checked by
     * their content (an array needs at least one element, each passing this check); anything
     * else passes.
     */
    public static boolean check(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return false;
        }
        if (value instanceof String) {
            return check((String) value);
        }
        if (value instanceof Collection) {
            return check((Collection<?>) value);
        }
        if (value instanceof Map) {
            return check((Map<?, ?>) value);
        }
        if (value instanceof Object[]) {
            Object[] values = (Object[]) value;
            if (values.length == 0) {
                return false;
            }
            for (Object item : values) {
                if (!check(item)) {
                    return false;
                }
            }
        }
        return true;
    }
}
