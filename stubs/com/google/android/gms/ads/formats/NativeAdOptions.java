// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.formats.NativeAdOptions, which no registry serves.
// The app calls Builder.build() by its obfuscated name a(); that name is kept.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

public final class NativeAdOptions {

    private NativeAdOptions() {
    }

    public static final class Builder {

        public Builder setVideoOptions(VideoOptions videoOptions) {
            return this;
        }

        /** Builds the options. */
        public NativeAdOptions a() {
            return new NativeAdOptions();
        }
    }
}
