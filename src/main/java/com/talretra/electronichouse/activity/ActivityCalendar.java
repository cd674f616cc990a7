/*
 * Activity on BaseActivity that shows the activity_calendar layout after the superclass setup and
 * adds nothing else.
 */
package com.talretra.electronichouse.activity;

import android.os.Bundle;

import com.talretra.electronichouse.R;

/**
 * 日历
 */
public final class ActivityCalendar extends BaseActivity {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

    }

}
