// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.MobileAds (old API), which no registry serves.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() {
    }

    /**
     * Nothing to set up: the stand-in SDK serves no ads.
     */
    public static void initialize(Context context, String appId) {
    }

    /**
     * Ignored here, unlike the SDK, which mutes its ads' audio.
     */
    public static void setAppMuted(boolean muted) {
    }
}
