// Stands in for the com.xiaotian utility library, which no registry serves.
package com.xiaotian.prefs;

import android.content.SharedPreferences;

/**
 * A long key, stored with putLong.
 */
public class LongPreference extends Preference<Long> {
    private LongPreference(String key, long defaultValue) {
        super(key, defaultValue);
    }

    public static LongPreference of(String key, long defaultValue) {
        return new LongPreference(key, defaultValue);
    }

    @Override
    protected Long read(SharedPreferences preferences) {
        return preferences.getLong(key, defaultValue);
    }

    @Override
    protected void write(SharedPreferences.Editor editor, Long value) {
        editor.putLong(key, value);
    }
}
