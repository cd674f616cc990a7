// Stand-in for the Tencent ad SDK class com.qq.e.ads.splash.SplashAD, which no registry serves.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

/**
 * Splash ad that has no ad to show: fetchAndShowIn reports onNoAD, posted on the main thread, so
 * the launcher goes straight on.
 */
public class SplashAD {

    private final SplashADZoomOutListener listener;

    /**
     * The activity, placement id and fetchDelay, which the SDK takes as its fetch timeout, are
     * ignored here.
     */
    public SplashAD(Activity activity, String posId, SplashADZoomOutListener listener, int fetchDelay) {
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        // 5004: no ad to fill the slot.
        new Handler(Looper.getMainLooper()).post(() -> listener.onNoAD(new AdError(5004, "no ad")));
    }
}
