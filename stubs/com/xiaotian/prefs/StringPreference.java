// Stands in for the com.xiaotian utility library, which no registry serves.
package com.xiaotian.prefs;

import android.content.SharedPreferences;

import com.xiaotian.prefs.text.Mapper;

/**
 * A key stored as text: a plain string, an enum constant by name, or any type through a Mapper.
 */
public class StringPreference<T> extends Preference<T> {
    private final String defaultText;
    private final Mapper<T> mapper;

    private StringPreference(String key, T defaultValue, String defaultText, Mapper<T> mapper) {
        super(key, defaultValue);
        this.defaultText = defaultText;
        this.mapper = mapper;
    }

    public static StringPreference<String> of(String key, String defaultValue) {
        return new StringPreference<>(key, defaultValue, defaultValue, new Mapper<String>() {
            @Override
            public String parseValue(String text) {
                return text;
            }

            @Override
            public String formatValue(String value) {
                return value;
            }
        });
    }

    /**
     * Stores the constant's name; a stored name that is no constant of the enum makes
     * getPreference throw IllegalArgumentException.
     */
    public static <E extends Enum<E>> StringPreference<E> ofEnum(String key, E defaultValue, final Class<E> enumClass) {
        return new StringPreference<>(key, defaultValue, defaultValue.name(), new Mapper<E>() {
            @Override
            public E parseValue(String text) {
                return Enum.valueOf(enumClass, text);
            }

            @Override
            public String formatValue(E value) {
                return value.name();
            }
        });
    }

    /**
     * The default is the mapper's reading of defaultText.
     */
    public static <V> StringPreference<V> ofTypedValue(String key, String defaultText, Mapper<V> mapper) {
        return new StringPreference<>(key, mapper.parseValue(defaultText), defaultText, mapper);
    }

    @Override
    protected T read(SharedPreferences preferences) {
        return mapper.parseValue(preferences.getString(key, defaultText));
    }

    @Override
    protected void write(SharedPreferences.Editor editor, T value) {
        editor.putString(key, mapper.formatValue(value));
    }

    @Override
    public void putDefault(SharedPreferences preferences) {
        preferences.edit().putString(key, defaultText).apply();
    }
}
