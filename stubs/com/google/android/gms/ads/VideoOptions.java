// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.VideoOptions, which no registry serves.
package com.google.android.gms.ads;

public final class VideoOptions {

    private VideoOptions() {
    }

    public static final class Builder {

        /** Whether videos start muted; no video plays here. */
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
