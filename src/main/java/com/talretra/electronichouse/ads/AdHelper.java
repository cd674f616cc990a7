/*
 * Static entry points that the screens call with a container view. Each one checks for a null
 * container and then creates a loader that does the rest by itself. showPopupAd also manages its
 * own container: it finds or creates a single tagged layer in the activity's content view.
 * Repeated calls reuse that layer instead of stacking new ones.
 */
package com.talretra.electronichouse.ads;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The screens' one way to show ads: a banner slot, a feed slot (optionally sampled) and a sampled
 * popup. Each call goes to BannerAd, ExpressAdLoader or NativeAdLoader; a slot stays hidden until
 * an ad arrives.
 */
public class AdHelper {

    /**
     * Tag that marks the popup layer inside android.R.id.content.
     */
    private static final String POPUP_TAG = "popupAd";

    /**
     * A banner in the container (the flb0 slots). A null container shows nothing.
     */
    public static void loadBannerAd(Activity activity, View container) {
        if (container != null) {
            new BannerAd(activity, container);
        }
    }

    /**
     * One feed ad in the container. A container that already holds one is left alone, so list
     * rows and repeated calls load it once.
     */
    public static void loadAd(Activity activity, View container) {
        if (container != null) {
            // The container must be a ViewGroup; any other View fails this cast with a
            // ClassCastException.
            new ExpressAdLoader(activity).showOnce((ViewGroup) container);
        }
    }

    /**
     * A feed ad in the container for about (rang + 1) of every sample calls.
     */
    public static void loadAd(Activity activity, View container, int sample, int rang) {
        if (container != null) {
            new ExpressAdLoader(activity, (ViewGroup) container, sample, rang);
        }
    }

    /**
     * A native ad over the middle of the screen for about (rang + 1) of every sample calls. Its
     * layer stays hidden until an ad arrives; with hideOnFail a failure or close hides it again.
     */
    public static void showPopupAd(Activity activity, int sample, int rang, boolean hideOnFail) {
        // The activity's content frame; when it is null, nothing is shown.
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        View popup = content.findViewWithTag(POPUP_TAG);
        if (popup == null) {
            popup = new FrameLayout(activity);
            popup.setTag(POPUP_TAG);
            popup.setVisibility(View.GONE);
            // Full width, wrapped height, centred in the content frame, and drawn over the
            // screen's own views because it is added last.
            content.addView(popup, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        new NativeAdLoader(activity, (ViewGroup) popup, hideOnFail, sample, rang);
    }
}
