// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.AdRequest, which no registry serves.
// The app calls Builder.build() by its obfuscated name a(); that name is kept.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        /** Builds the request. */
        public AdRequest a() {
            return new AdRequest();
        }
    }
}
