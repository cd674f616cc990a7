/*
 * Thin static wrappers over DeviceUtil, so all screens share one status-bar colour taken from the
 * colorPrimaryDark resource.
 */
package com.talretra.electronichouse.net;

import android.app.Activity;
import android.content.Context;

import androidx.core.content.ContextCompat;

import com.talretra.electronichouse.R;
import com.talretra.electronichouse.common.DeviceUtil;

/**
 * Status-bar set-up shared by the screens.
 */
public class StatusBarHelper {

    /**
     * Gives the status bar the app's dark primary colour; the content stays below it.
     */
    public static void setup(Activity activity) {
        DeviceUtil.setStatusBarColor(activity, ContextCompat.getColor(activity, R.color.colorPrimaryDark));
    }

    /**
     * Passes DeviceUtil.getStatusBarHeight through unchanged.
     */
    public static int getStatusBarHeight(Context context) {
        return DeviceUtil.getStatusBarHeight(context);
    }
}
