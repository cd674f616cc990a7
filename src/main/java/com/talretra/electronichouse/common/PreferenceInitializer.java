/*
 * init receives the application and its preferences and performs no work.
 */
package com.talretra.electronichouse.common;

import android.app.Application;
import android.content.SharedPreferences;

public class PreferenceInitializer {
    public static void init(Application app, SharedPreferences prefs) {
    }
}
