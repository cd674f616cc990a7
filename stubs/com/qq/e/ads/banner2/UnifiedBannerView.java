// Stand-in for the Tencent ad SDK class com.qq.e.ads.banner2.UnifiedBannerView, which no registry serves.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

/**
 * Banner view that has no ad to show: loadAD reports onNoAD, posted on the main thread, and the
 * view stays empty.
 */
public class UnifiedBannerView extends FrameLayout {

    private final UnifiedBannerADListener listener;

    /**
     * The activity and placement id are ignored here, unlike the SDK, which requests that
     * placement's ad.
     */
    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
    }

    /**
     * Refresh interval in seconds. Nothing is shown, so nothing refreshes.
     */
    public void setRefresh(int seconds) {
    }

    public void loadAD() {
        // 5004: no ad to fill the slot.
        new Handler(Looper.getMainLooper()).post(() -> listener.onNoAD(new AdError(5004, "no ad")));
    }

    public void destroy() {
    }
}
