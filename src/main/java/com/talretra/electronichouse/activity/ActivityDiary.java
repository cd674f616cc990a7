/*
 * Activity that adds only a public no-argument constructor to BaseActivity.
 */
package com.talretra.electronichouse.activity;

public final class ActivityDiary extends BaseActivity {

    public ActivityDiary() {
    }
}
