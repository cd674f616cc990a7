// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.AdListener (old API), which no registry serves.
// The app overrides its callbacks by their obfuscated names; those names are kept.
package com.google.android.gms.ads;

/**
 * Ad event callbacks, all empty by default. The stand-ins only ever call onAdFailedToLoad.
 */
public abstract class AdListener {

    /** The ad has loaded. */
    public void a() {
    }

    /** An ad event the app leaves empty. */
    public void b() {
    }

    /** The ad was closed. */
    public void c() {
    }

    /** An ad event the app leaves empty. */
    public void d() {
    }

    /** The ad was clicked. */
    public void e() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
