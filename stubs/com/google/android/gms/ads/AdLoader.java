// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.AdLoader (old API), which no registry serves.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Native ad loader that has no ad to give: loadAd reports onAdFailedToLoad, posted on the main
 * thread, and the native-ad callback is never called.
 */
public final class AdLoader {

    private final AdListener adListener;

    private AdLoader(AdListener adListener) {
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

    public static final class Builder {

        private AdListener adListener;

        /**
         * The context and ad unit id are ignored in this stub, unlike the SDK, whose loader uses
         * them to fetch ads for that unit.
         */
        public Builder(Context context, String adUnitId) {
        }

        /** Sets the callback for a loaded native ad; none ever loads here. */
        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            return this;
        }

        public Builder withAdListener(AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adListener);
        }
    }
}
