// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.formats.UnifiedNativeAd (old API), which no
// registry serves.
package com.google.android.gms.ads.formats;

/**
 * A loaded native ad. The stand-in never loads one.
 */
public abstract class UnifiedNativeAd {

    /** Called with a loaded native ad. */
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
