/*
 * Activity on BaseActivity whose onCreate runs only the superclass setup and sets no layout.
 */
package com.talretra.electronichouse.activity;

import android.os.Bundle;

/**
 * 计算器
 */
public final class ActivityCalculator extends BaseActivity {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

}
