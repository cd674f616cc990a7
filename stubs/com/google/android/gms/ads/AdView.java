// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.AdView (old API), which no registry serves.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Banner view that has no ad to show: loadAd reports onAdFailedToLoad, posted on the main
 * thread, and the view stays empty.
 */
public class AdView extends FrameLayout {

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    /**
     * The size is ignored here, and so is the unit id below, unlike the SDK's AdView, which needs
     * both set before loadAd.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                // 3: no ad to fill the slot.
                adListener.onAdFailedToLoad(3);
            }
        });
    }

    /** Destroys the view. There is nothing to release. */
    public void destroy() {
    }
}
