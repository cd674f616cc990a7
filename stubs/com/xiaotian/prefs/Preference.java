// Stands in for the com.xiaotian utility library, which no registry serves.
package com.xiaotian.prefs;

import android.content.SharedPreferences;

/**
 * A typed SharedPreferences key with a default value. A key that is absent reads as the default.
 */
public abstract class Preference<T> {
    protected final String key;
    protected final T defaultValue;

    protected Preference(String key, T defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    /**
     * The stored value, or the default when the key is absent. A stored value of another type or
     * one that can't be parsed throws a RuntimeException.
     */
    public T getPreference(SharedPreferences preferences) {
        if (!preferences.contains(key)) {
            return defaultValue;
        }
        return read(preferences);
    }

    /**
     * Like getPreference, but a value that can't be read gives the default.
     */
    public T getPreferenceNoError(SharedPreferences preferences) {
        try {
            return getPreference(preferences);
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    /**
     * Stores the value; null removes the key, so it reads as the default again.
     */
    public void putPreference(SharedPreferences preferences, T value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value == null) {
            editor.remove(key);
        } else {
            write(editor, value);
        }
        editor.apply();
    }

    /**
     * Stores the default value under the key.
     */
    public void putDefault(SharedPreferences preferences) {
        putPreference(preferences, defaultValue);
    }

    public boolean isSet(SharedPreferences preferences) {
        return preferences.contains(key);
    }

    protected abstract T read(SharedPreferences preferences);

    protected abstract void write(SharedPreferences.Editor editor, T value);
}
