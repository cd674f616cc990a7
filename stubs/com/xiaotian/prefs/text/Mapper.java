// Stands in for the com.xiaotian utility library, which no registry serves.
package com.xiaotian.prefs.text;

/**
 * Converts a typed value to and from the text a StringPreference stores.
 */
public interface Mapper<T> {
    T parseValue(String text);

    String formatValue(T value);
}
