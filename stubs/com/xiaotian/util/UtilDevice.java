// Stands in for the com.xiaotian utility library, which no registry serves.
package com.xiaotian.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Device state.
 */
public class UtilDevice {
    private final Context context;

    public UtilDevice(Context context) {
        this.context = context;
    }

    /**
     * True when the active network is connected (needs ACCESS_NETWORK_STATE; false without it).
     */
    public boolean netWorkIsConnected() {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (SecurityException e) {
            return false;
        }
    }
}
