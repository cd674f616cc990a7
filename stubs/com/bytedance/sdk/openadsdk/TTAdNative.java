// Stand-in for the Pangle (ByteDance) ad SDK class com.bytedance.sdk.openadsdk.TTAdNative, which no registry serves.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Ad loader that has no ads to give: every load reports an error, posted on the main thread, so
 * the caller's fallback runs and no ad view is ever handed out.
 */
public final class TTAdNative {

    private static final int NO_AD = 20001;
    private static final String NO_AD_MSG = "no ad";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    TTAdNative() {
    }

    /**
     * The timeout is ignored and onTimeout never fires; in the Pangle SDK it fires when no splash
     * loads in time.
     */
    public void loadSplashAd(AdSlot adSlot, final SplashAdListener listener, int timeout) {
        mainHandler.post(() -> listener.onError(NO_AD, NO_AD_MSG));
    }

    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        reportNoAd(listener);
    }

    public void loadExpressDrawFeedAd(AdSlot adSlot, NativeExpressAdListener listener) {
        reportNoAd(listener);
    }

    public void loadNativeExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        reportNoAd(listener);
    }

    private void reportNoAd(final NativeExpressAdListener listener) {
        mainHandler.post(() -> listener.onError(NO_AD, NO_AD_MSG));
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }
}
