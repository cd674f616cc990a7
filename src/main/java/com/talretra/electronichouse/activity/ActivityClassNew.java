/*
 * Activity on BaseActivity that shows the activity_class_new layout after the superclass setup,
 * with no behaviour of its own.
 */
package com.talretra.electronichouse.activity;

import android.os.Bundle;

import com.talretra.electronichouse.R;

public final class ActivityClassNew extends BaseActivity {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_new);

    }

}
