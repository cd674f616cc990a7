// Stand-in for the Pangle (ByteDance) ad SDK interface com.bytedance.sdk.openadsdk.TTNativeExpressAd, which no registry serves.
package com.bytedance.sdk.openadsdk;

import android.view.View;

/**
 * A loaded express (template) ad. The stand-in never loads one.
 */
public interface TTNativeExpressAd {

    void setSlideIntervalTime(int intervalMillis);

    void setCanInterruptVideoPlay(boolean canInterrupt);

    void setExpressInteractionListener(ExpressAdInteractionListener listener);

    void render();

    void destroy();

    View getExpressAdView();

    interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}
