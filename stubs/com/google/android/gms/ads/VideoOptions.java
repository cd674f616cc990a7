// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.VideoOptions, which no registry serves.
// The app calls its Builder by obfuscated names (a(boolean) = setStartMuted, a() = build()); those names are kept.
package com.google.android.gms.ads;

public final class VideoOptions {

    private VideoOptions() {
    }

    public static final class Builder {

        /** Whether videos start muted; no video plays here. */
        public Builder a(boolean startMuted) {
            return this;
        }

        /** Builds the options. */
        public VideoOptions a() {
            return new VideoOptions();
        }
    }
}
