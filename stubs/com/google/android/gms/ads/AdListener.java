// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.AdListener (old API), which no registry serves.
// The app overrides two of its callbacks by obfuscated names, b() and d(); which real callbacks they are isn't known, so
// those names are kept.
package com.google.android.gms.ads;

/**
 * Ad event callbacks, all empty by default. The stand-ins only ever call onAdFailedToLoad.
 */
public abstract class AdListener {

    /** The ad has loaded. */
    public void onAdLoaded() {
    }

    /** An ad event the app leaves empty. */
    public void b() {
    }

    /** The ad was closed. */
    public void onAdClosed() {
    }

    /** An ad event the app leaves empty. */
    public void d() {
    }

    /** The ad was clicked. */
    public void onAdClicked() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
