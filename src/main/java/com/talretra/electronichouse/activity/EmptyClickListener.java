/*
 * A single shared click listener; its handler consults DeviceUtil.isFastClick and then takes no
 * further action in either case.
 */
package com.talretra.electronichouse.activity;

import android.view.View;

import com.talretra.electronichouse.common.DeviceUtil;

final class EmptyClickListener implements View.OnClickListener {

    public static final EmptyClickListener INSTANCE = new EmptyClickListener();

    @Override
    public void onClick(View v) {
        if (DeviceUtil.isFastClick()) {
            return;
        }
    }

}
