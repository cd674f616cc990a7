/*
 * Shows one banner in a caller-supplied container. It picks the GDT, CSJ or AdMob implementation
 * from AdHelper.getAdStatus() and falls back once between networks when a load fails. All view
 * work goes through a Handler: message 1 builds a new AdHolder after releasing the previous one,
 * message 2 makes the container visible, and message 3 hides it unless autoHide is off. The ad
 * callbacks only post 2 or 3, so the container is shown only after an ad arrives or renders.
 * Callers use either the two-argument constructor, which posts message 1 at once, or the Builder,
 * which posts it through container.post with optional sampling and delay.
 */
package com.talretra.electronichouse.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.talretra.electronichouse.common.AdHelper;
import com.talretra.electronichouse.common.DeviceUtil;
import com.talretra.electronichouse.common.LogUtil;
import com.talretra.electronichouse.entity.ADStatus;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * banner广告，根据ADStatus创建广点通、头条或admob广告，失败时互为备选
 */
public class BannerAd {

    /**
     * When false, message 3 is ignored and the container stays visible after a close or failure.
     * Builder.build copies a non-null Builder.autoHide over this default.
     */
    private boolean autoHide = true;
    /**
     * Shared by the failure handlers of all three networks, so at most one fallback banner is
     * added per BannerAd. It is never reset, so later rebuilds through message 1 get no fallback.
     */
    private boolean fallbackTried = false;
    private Activity activity;
    private ViewGroup container;

    /**
     * The Handler uses the looper of the thread that creates the BannerAd, so the visibility
     * changes below need that thread to be the UI thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Any exception while releasing or building is swallowed, so a failed network
                    // setup leaves no banner instead of crashing the caller.
                    try {
                        if (activity == null || container == null) {
                            break;
                        }
                        // The old holder's view is removed and its queued messages are cleared
                        // before the new view is added, so repeated message 1 does not stack
                        // holder views.
                        if (holder != null) {
                            holder.release();
                        }
                        holder = new AdHolder(activity, container);
                    } catch (Exception ignored) {
                    }
                    break;
                case 2:
                    // 2 显示，3 隐藏
                    if (container.getVisibility() == View.VISIBLE) {
                        break;
                    }
                    container.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    if (!autoHide) {
                        break;
                    }
                    if (container.getVisibility() == View.GONE) {
                        break;
                    }
                    container.setVisibility(View.GONE);
                    break;
            }
            return true;
        }
    });

    /**
     * The latest holder. Message 1 replaces it, and it is the only view that release() can remove.
     */
    AdHolder holder;

    /**
     * Owns one ad view in the container from creation until release.
     */
    class AdHolder {

        Activity activity;
        ViewGroup container;
        ViewGroup adView;

        public AdHolder(Activity activity, ViewGroup container) {
            this.activity = activity;
            this.container = container;
            adView = createAd();
            container.addView(adView);
            // addOnAttachStateChangeListener exists from API 12. On older versions, queued
            // messages are not cleared on detach.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

                    @Override
                    public void onViewAttachedToWindow(View v) {
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        // Dropping queued messages once the view leaves its window stops a delayed
                        // message 1, 2 or 3 from touching a container that is no longer shown.
                        handler.removeMessages(1);
                        handler.removeMessages(2);
                        handler.removeMessages(3);
                    }
                });
            }
        }

        /**
         * Flags are checked in a fixed order, so the first set flag wins. For example,
         * isCreateTXAD and isCreateGoogleAD both true gives GDT. A null status, a close flag or no
         * flag yields an empty FrameLayout, and because nothing then posts message 2, the
         * container's visibility is left as it was.
         */
        private ViewGroup createAd() {
            ADStatus adStatus = AdHelper.getAdStatus();
            if (adStatus != null) {
                if (adStatus.isCreateTXAD()) {
                    LogUtil.info("创建腾讯");
                    return createGdtBanner();
                } else if (adStatus.isCreateTTAD()) {
                    LogUtil.info("创建头条");
                    return createCsjBanner();
                } else if (adStatus.isCreateGoogleAD()) {
                    LogUtil.info("创建谷歌");
                    return createAdMobBanner();
                } else if (adStatus.isCloseAD()) {
                    return new FrameLayout(activity);
                }
            }
            return new FrameLayout(activity);
        }

        /**
         * Acts only when both references exist. GDT and AdMob views are destroyed. The CSJ path
         * returns a plain LinearLayout, which is only removed.
         */
        public void release() {
            if (container != null && adView != null) {
                container.removeView(adView);
                handler.removeMessages(1);
                handler.removeMessages(2);
                handler.removeMessages(3);
                if (adView instanceof UnifiedBannerView) {
                    ((UnifiedBannerView) adView).destroy();
                }
                if (adView instanceof AdView) {
                    ((AdView) adView).destroy();
                }
            }
        }
    }

    /**
     * delayMillis, sampleRange and sampleLimit have no setter in this class. While they are null,
     * scheduleShow skips sampling and delay and loads at once.
     */
    public static class Builder {

        Activity activity;
        ViewGroup container;
        Long delayMillis;
        Integer sampleRange;
        Integer sampleLimit;
        Boolean autoHide;

        public Builder(Activity activity, ViewGroup container) {
            this.activity = activity;
            this.container = container;
        }

        public Builder setAutoHide(Boolean autoHide) {
            this.autoHide = autoHide;
            return this;
        }

        public BannerAd build() {
            final BannerAd banner = new BannerAd(activity);
            if (autoHide != null) {
                banner.autoHide = autoHide;
            }
            // Without a container nothing is scheduled, and the returned banner never loads an ad.
            if (container == null) {
                return banner;
            }
            banner.container = container;
            // Posting to the container defers sampling and loading until the view's message queue
            // runs the task, after the current UI work.
            banner.container.post(() -> scheduleShow(banner));
            return banner;
        }

        /**
         * When both sample fields are set, a random value in [0,1000) is reduced modulo
         * sampleRange, and the banner proceeds only if the remainder is below sampleLimit. With
         * range 10 and limit 3, a draw of 427.5 leaves 7.5 and is dropped, while 421.2 leaves 1.2
         * and loads, about 30% overall. A sampleRange of 0 makes the remainder NaN, so the check
         * always fails and nothing loads.
         */
        private void scheduleShow(BannerAd banner) {
            if (sampleRange != null && sampleLimit != null) {
                double ran = Math.random() * 1000;
                double all = sampleRange;
                if (!(ran % all < sampleLimit)) {
                    return;
                }
                if (delayMillis != null) {
                    banner.handler.sendEmptyMessageDelayed(1, delayMillis);
                    return;
                }
            } else {
                if (delayMillis != null) {
                    banner.handler.sendEmptyMessageDelayed(1, delayMillis);
                    return;
                }
            }
            // Reached when no delay is set, whether or not sampling ran.
            banner.handler.sendEmptyMessage(1);
        }
    }

    public BannerAd(Activity activity) {
        this.activity = activity;
    }

    /**
     * The cast requires a ViewGroup, and any other View throws ClassCastException. Unlike the
     * Builder, this constructor sends message 1 at once, with no sampling or delay, and autoHide
     * stays true.
     */
    public BannerAd(Activity activity, View container) {
        this.activity = activity;
        this.container = (ViewGroup) container;
        handler.sendEmptyMessage(1);
    }

    /**
     * Returns a GDT UnifiedBannerView that AdHolder adds to the container. Its listener turns
     * receive and close events into show and hide messages.
     */
    private ViewGroup createGdtBanner() {
        UnifiedBannerView unifiedBannerView = new UnifiedBannerView(activity, "YOUR_GDT_BANNER_POS_ID", new UnifiedBannerADListener() {

            @Override
            public void onADReceive() {
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onADExposure() {
            }

            @Override
            public void onADClosed() {
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onADClicked() {
            }

            @Override
            public void onADLeftApplication() {
            }

            @Override
            public void onNoAD(AdError adError) {
                LogUtil.info("gdt_error", String.format("%1$d:%2$s", adError.getErrorCode(), adError.getErrorMsg()));
                // Error code 3001 only hides the container. Any other error, on the first failure
                // for this BannerAd, appends an AdMob banner straight to container beside the
                // failed view, and the holder does not track it.
                if (adError.getErrorCode() == 3001) {
                    handler.sendEmptyMessage(3);
                } else if (!fallbackTried) {
                    fallbackTried = true;
                    container.addView(createAdMobBanner());
                }
            }
        });
        // The view is returned before loadAD completes, so it sits empty in the container until
        // onADReceive posts message 2.
        unifiedBannerView.setRefresh(30);
        unifiedBannerView.loadAD();
        return unifiedBannerView;
    }

    private ViewGroup createAdMobBanner() {
        AdView adView = new AdView(activity);
        // Message 2 is sent from onAdLoaded() and message 3 from onAdClosed().
        adView.setAdSize(AdSize.g);
        adView.setAdUnitId("YOUR_ADMOB_UNIT_ID_1");
        // 设置广告事件监听器
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // 广告加载失败时回调
                LogUtil.info("admob_error", String.format("%1$d", errorCode));
                // Error code 2 only hides the container. Any other code falls back once to a GDT
                // banner appended to container, and fallbackTried is shared with the GDT path so
                // the two cannot keep alternating.
                if (errorCode == 2) {
                    handler.sendEmptyMessage(3);
                } else if (!fallbackTried) {
                    fallbackTried = true;
                    container.addView(createGdtBanner());
                }
            }

            @Override
            public void b() {
            }

            @Override
            public void onAdClosed() {
                handler.sendEmptyMessage(3);
            }

            @Override
            public void d() {
            }
        });

        // Loading starts before the view is attached. The view shows nothing until onAdLoaded
        // posts message 2.
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    /**
     * Returns an empty LinearLayout sized from the slot spec at once. The express ad view is added
     * into it only on render success, while a failed load appends a GDT fallback to container
     * instead.
     */
    private ViewGroup createCsjBanner() {
        final AdHelper.SplashSlots.SlotSpec slotSpec = new AdHelper.SplashSlots.SlotSpec(
                "YOUR_CSJ_BANNER_CODE_ID", 1080.0, 162.0
        );

        final LinearLayout layout = new LinearLayout(activity);
        FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams(slotSpec.width, slotSpec.height);
        layout.setLayoutParams(adLayoutParams);

        // The accepted size is the same 1080 by 162 px spec converted to dp through
        // DeviceUtil.pxToDp, so the ad is requested at the wrapper's size.
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(slotSpec.slotId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(
                        DeviceUtil.pxToDp(activity, slotSpec.width),
                        DeviceUtil.pxToDp(activity, slotSpec.height)
                ).build();
        TTAdManager adManager = TTAdSdk.getAdManager();
        TTAdNative adNative = adManager.createAdNative(activity);
        TTAdNative.NativeExpressAdListener listener = new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                if (!fallbackTried) {
                    fallbackTried = true;
                    container.addView(createGdtBanner());
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // A null or empty result leaves the wrapper empty and the container's visibility
                // unchanged, with no fallback.
                if (list == null || list.size() == 0) {
                    return;
                }
                TTNativeExpressAd ad = list.get(0);
                // 30 * 1000 gives 30000 ms.
                ad.setSlideIntervalTime(30 * 1000);
                ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {

                    @Override
                    public void onAdClicked(View view, int type) {
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        // A render failure only hides the container and does not try another
                        // network.
                        handler.sendEmptyMessage(3);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        LogUtil.info("穿山甲Banner渲染成功:(" + width + "*" + height + ")");
                        // The container is shown before the ad view is added, then the wrapper
                        // turns white behind it.
                        handler.sendEmptyMessage(2);
                        layout.setBackgroundColor(Color.WHITE);
                        layout.addView(view, new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT
                        ));
                    }
                });
                ad.render();
            }
        };
        adNative.loadBannerExpressAd(slot, listener);
        return layout;
    }
}
