/*
 * Wraps a LinearLayout that is added to the given container at construction and removed again in
 * destroy. The container is kept so that destroy can undo the add. Any variant other than 0 gives
 * the column layout.
 */
package com.talretra.electronichouse.ads;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * The view of one loaded native ad inside its container. Variant 0 lays the ad out in a row, 1 in
 * a column.
 */
class NativeAdView {

    private final ViewGroup container;
    private final LinearLayout view;
    private UnifiedNativeAd nativeAd;

    NativeAdView(Activity activity, ViewGroup container, int variant) {
        this.container = container;
        this.view = new LinearLayout(activity);
        this.view.setOrientation(variant == 0 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        // Added at once, before any ad is set, so the layout is in the container from construction
        // on.
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    void setNativeAd(UnifiedNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    void destroy() {
        container.removeView(view);
        nativeAd = null;
    }
}
