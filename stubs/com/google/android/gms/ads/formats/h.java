// Stand-in for the Google Mobile Ads SDK's unified native ad class, which no registry serves. The app names it
// com.google.android.gms.ads.formats.h and its load callback h.b with method a(h), by obfuscated names; those are kept.
package com.google.android.gms.ads.formats;

/**
 * A loaded native ad. The stand-in never loads one.
 */
public abstract class h {

    /** Called with a loaded native ad. */
    public interface b {
        void a(h ad);
    }
}
