// Stands in for the com.xiaotian utility library, which no registry serves.
package com.xiaotian.prefs;

import android.content.SharedPreferences;

/**
 * A boolean key, stored with putBoolean.
 */
public class BooleanPreference extends Preference<Boolean> {
    private BooleanPreference(String key, boolean defaultValue) {
        super(key, defaultValue);
    }

    public static BooleanPreference of(String key, boolean defaultValue) {
        return new BooleanPreference(key, defaultValue);
    }

    @Override
    protected Boolean read(SharedPreferences preferences) {
        return preferences.getBoolean(key, defaultValue);
    }

    @Override
    protected void write(SharedPreferences.Editor editor, Boolean value) {
        editor.putBoolean(key, value);
    }
}
