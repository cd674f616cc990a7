/*
 * Loads CSJ express ads into one container and also offers a separate CSJ splash. Each message 1
 * on the handler picks at random among a draw-feed ad, a native express ad and a banner express
 * ad. A loaded ad is rendered and placed in the container only on render success. currentAd keeps
 * the latest loaded ad so the previous one is destroyed when it is replaced or a render fails. The
 * container is set through showIn or showOnce (the container constructors call showIn), while
 * showSplash works on its own and reports through SplashListener.
 */
package com.talretra.electronichouse.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.talretra.electronichouse.R;
import com.talretra.electronichouse.common.AdHelper;
import com.talretra.electronichouse.common.DeviceUtil;
import com.talretra.electronichouse.common.LogUtil;

import java.util.List;

/**
 * Fills one container with a randomly chosen CSJ format. currentAd holds the latest draw,
 * express or banner ad so it can be destroyed when replaced.
 */
public class ExpressAdLoader {

    private Activity activity;
    private ViewGroup container;
    /**
     * Holds only the most recent ad across all three formats. It is assigned right after render(),
     * so which ad a render callback sees here depends on when the SDK calls it.
     */
    private TTNativeExpressAd currentAd;

    /**
     * Runs on the creating thread's looper. Only message 1 is handled, and it starts one load per
     * message.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        if (activity == null || container == null) {
                            break;
                        }
                        // A value in [0,1000) modulo 8 lands in [0,8). Above 3 loads a draw ad
                        // (about 5/8 of calls), above 1 up to 3 loads an express ad (about 2/8),
                        // and 0 to 1 loads a banner (about 1/8). For example, 456.7 % 8 = 0.7,
                        // which picks the banner.
                        double ran = Math.random() * 1000 % 8;
                        if (ran > 3) {
                            loadDrawFeedAd();
                        } else if (ran > 1) {
                            loadExpressAd();
                        } else {
                            loadBannerAd();
                        }
                    } catch (Exception ignored) {
                    }
                    break;
            }
            return true;
        }
    });

    public ExpressAdLoader(Activity activity) {
        this.activity = activity;
    }

    public ExpressAdLoader(Activity activity, ViewGroup container) {
        this.activity = activity;
        showIn(container);
    }

    /**
     * Shows only when a value in [0,1000) modulo sample is at most rang, so sample 10 and rang 3
     * lets remainders 0 to 3 through, about 40%. With sample 0 the remainder is NaN, the
     * comparison is false and the ad always loads. A rejected draw leaves container null, so a
     * later requestAd does nothing until showIn supplies a container.
     */
    public ExpressAdLoader(Activity activity, ViewGroup container, int sample, int rang) {
        this.activity = activity;
        double ran = Math.random() * 1000;
        if (ran % sample > rang) {
            return;
        }
        showIn(container);
    }

    public void requestAd() {
        handler.sendEmptyMessage(1);
    }

    /**
     * Uses only the activity field. The splash goes into the container argument, not the field,
     * and the caller's content view is hidden once it shows. listener must be non-null, since
     * every outcome calls it.
     */
    public void showSplash(final View content, final ViewGroup container, final SplashListener listener) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_CSJ_SPLASH_CODE_ID")
                .setImageAcceptedSize(1080, 1920)
                .build();
        final TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(activity);
        // onError and onTimeout both end in onSplashFailed, so the caller sees a single failure
        // path for loading.
        adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            /**
             * 开屏广告加载失败
             */
            @Override
            public void onError(int code, String message) {
                LogUtil.info("头条广告失败:" + code + " " + message);
                listener.onSplashFailed();
            }

            /**
             * 开屏广告加载成功
             */
            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                // 获取SplashView
                View view = ad.getSplashView();
                // With no splash view or no container, the listener is told the splash was
                // dismissed rather than failed, and content stays visible.
                if (view != null && container != null) {
                    content.setVisibility(View.GONE);
                    //把SplashView 添加到ViewGroup中
                    container.addView(view);
                    listener.onSplashShown();
                } else {
                    listener.onSplashDismissed();
                }
                // The interaction listener is set even when nothing was shown. Click, skip and
                // countdown end each call onSplashDismissed, so the caller may receive it more
                // than once.
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        LogUtil.info("MyTTADView", "开屏广告点击");
                        listener.onSplashDismissed();
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        LogUtil.info("MyTTADView", "开屏广告展示");
                    }

                    @Override
                    public void onAdSkip() {
                        LogUtil.info("MyTTADView", "开屏广告跳过");
                        listener.onSplashDismissed();
                    }

                    @Override
                    public void onAdTimeOver() {
                        LogUtil.info("MyTTADView", "开屏广告倒计时结束");
                        listener.onSplashDismissed();
                    }
                });
            }

            @Override
            public void onTimeout() {
                //开屏广告加载超时
                LogUtil.info("MyTTADView", "onTimeout");
                listener.onSplashFailed();
            }
        }, 3000);
    }

    /**
     * Unlike showOnce, it does not tag the container, so calling it again retargets the loader and
     * starts another load.
     */
    public void showIn(ViewGroup container) {
        this.container = container;
        requestAd();
    }

    /**
     * Load errors are ignored here; a render failure destroys the held ad. On success the view is
     * appended without clearing earlier children, unlike the draw and express paths.
     */
    public void loadBannerAd() {
        // The code id and pixel size come from AdHelper.SplashSlots.randomSplashSlot(), so each
        // banner request may use a different slot and size.
        final AdHelper.SplashSlots.SlotSpec slotSpec = AdHelper.SplashSlots.randomSplashSlot();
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
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                if (list == null || list.size() == 0) {
                    return;
                }
                TTNativeExpressAd ad = list.get(0);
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
                        if (currentAd != null) {
                            currentAd.destroy();
                            currentAd = null;
                        }
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        LogUtil.info("头条Banner渲染成功:(" + width + "*" + height + ")");
                        if (container.getVisibility() != View.VISIBLE) {
                            container.setVisibility(View.VISIBLE);
                        }
                        // The white background is set on the container itself, not on a wrapper.
                        container.setBackgroundColor(Color.WHITE);
                        container.addView(view, new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT
                        ));
                    }
                });
                ad.render();
                // The previous ad is destroyed only after the new one has started rendering, and
                // is then replaced, so one ad object is held at a time.
                if (currentAd != null) {
                    currentAd.destroy();
                }
                currentAd = ad;
            }
        };
        adNative.loadBannerExpressAd(slot, listener);
    }

    /**
     * The tag under R.id.fl_express_ad marks the container as claimed. Any later showOnce on the
     * same container, from this loader or another, returns early, while showIn ignores the tag.
     */
    public void showOnce(ViewGroup container) {
        if (container.getTag(R.id.fl_express_ad) != null) {
            return;
        }
        this.container = container;
        this.container.setTag(R.id.fl_express_ad, this);
        requestAd();
    }

    /**
     * Requests one draw-feed express ad at 1080 by 1920 px, converted to dp.
     */
    public void loadDrawFeedAd() {
        AdSlot slot = new AdSlot.Builder()
                .setCodeId("YOUR_CSJ_DRAW_CODE_ID")
                .setExpressViewAcceptedSize(
                        DeviceUtil.pxToDp(activity, 1080),
                        DeviceUtil.pxToDp(activity, 1920)
                )
                .setAdCount(1)
                .build();
        TTAdManager adManager = TTAdSdk.getAdManager();
        TTAdNative adNative = adManager.createAdNative(activity);


        TTAdNative.NativeExpressAdListener adListener = new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                LogUtil.info("头条广告失败:" + code + " " + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                LogUtil.info("头条广告成功");
                // The loop breaks after the first ad, so only one is rendered. An empty list does
                // nothing.
                for (TTNativeExpressAd ad : ads) {
                    ad.setCanInterruptVideoPlay(true);
                    ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {

                        @Override
                        public void onAdClicked(View view, int type) {
                        }

                        @Override
                        public void onAdShow(View view, int type) {
                        }

                        @Override
                        public void onRenderFail(View view, String msg, int code) {
                            if (currentAd != null) {
                                currentAd.destroy();
                                currentAd = null;
                            }
                        }

                        @Override
                        public void onRenderSuccess(View view, float width, float height) {
                            if (container.getVisibility() != View.VISIBLE) {
                                container.setVisibility(View.VISIBLE);
                            }
                            // Earlier children are cleared so that only this ad's view stays in
                            // the container.
                            if (container.getChildCount() > 0) {
                                container.removeAllViews();
                            }
                            if (container != null && ad != null) {
                                container.addView(ad.getExpressAdView());
                            }
                        }
                    });
                    ad.render();
                    if (currentAd != null) {
                        currentAd.destroy();
                    }
                    currentAd = ad;
                    break;
                }
            }
        };
        adNative.loadExpressDrawFeedAd(slot, adListener);
    }


    /**
     * Same flow as loadDrawFeedAd, but for a native express ad requested with a width of 1080 px
     * in dp and a height of 0, through loadNativeExpressAd.
     */
    public void loadExpressAd() {
        AdSlot slot = new AdSlot.Builder()
                .setCodeId("YOUR_CSJ_EXPRESS_CODE_ID")
                .setExpressViewAcceptedSize(
                        DeviceUtil.pxToDp(activity, 1080),
                        0.0F
                )
                .setAdCount(1)
                .build();
        TTAdManager adManager = TTAdSdk.getAdManager();
        TTAdNative adNative = adManager.createAdNative(activity);
        TTAdNative.NativeExpressAdListener adListener = new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                LogUtil.info("头条广告失败:" + code + " " + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                for (TTNativeExpressAd ad : ads) {
                    ad.setCanInterruptVideoPlay(true);
                    ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {

                        @Override
                        public void onAdClicked(View view, int type) {
                        }

                        @Override
                        public void onAdShow(View view, int type) {
                        }

                        @Override
                        public void onRenderFail(View view, String msg, int code) {
                            if (currentAd != null) {
                                currentAd.destroy();
                                currentAd = null;
                            }
                        }

                        @Override
                        public void onRenderSuccess(View view, float width, float height) {
                            if (container.getVisibility() != View.VISIBLE) {
                                container.setVisibility(View.VISIBLE);
                            }
                            if (container.getChildCount() > 0) {
                                container.removeAllViews();
                            }
                            if (container != null && ad != null) {
                                container.addView(ad.getExpressAdView());
                            }
                        }
                    });
                    ad.render();
                    if (currentAd != null) {
                        currentAd.destroy();
                    }
                    currentAd = ad;
                    break;
                }
            }
        };
        adNative.loadNativeExpressAd(slot, adListener);
    }

    /**
     * onSplashShown fires when the splash view is added, and onSplashFailed on a load error or
     * timeout. onSplashDismissed fires on click, skip, countdown end, or when there was nothing to
     * show.
     */
    public interface SplashListener {
        void onSplashFailed();

        void onSplashDismissed();

        void onSplashShown();
    }
}
