// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.AdSize, which no registry serves.
// The app names its constant by the obfuscated name g; that name is kept.
package com.google.android.gms.ads;

public final class AdSize {

    /** The banner size the app asks for. */
    public static final AdSize g = new AdSize();

    private AdSize() {
    }
}
