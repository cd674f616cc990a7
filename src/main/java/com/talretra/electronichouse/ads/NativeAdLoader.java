/*
 * Loads an AdMob unified native ad and hands it to NativeAdView for display in a container. Every
 * constructor first returns early when AdHelper reports AdMob disabled, and some also sample. It
 * then stores activity and container and calls loadAd, which posts message 1 so the AdLoader is
 * built on the handler. The same instance receives the loaded ad through onUnifiedNativeAdLoaded,
 * and failures and closes through the AdListener overrides, which show or hide the container
 * according to hideOnFail.
 */
package com.talretra.electronichouse.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.talretra.electronichouse.common.AdHelper;
import com.talretra.electronichouse.entity.ADStatus;

/**
 * One loader serves one container and registers itself as both the ad listener and the native
 * ad callback.
 */
public class NativeAdLoader extends AdListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {

    Activity activity;

    /**
     * The view built for the latest ad. It is destroyed before a new one replaces it, and on
     * close.
     */
    NativeAdView nativeView;

    ViewGroup container;

    /**
     * When true, a load failure and onAdClosed() hide the container. When false the container
     * keeps its visibility.
     */
    boolean hideOnFail;

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A null status counts as enabled. Only a status that explicitly disables
                    // AdMob skips the load.
                    ADStatus adStatus = AdHelper.getAdStatus();
                    if (adStatus != null && !adStatus.isAdMobEnable()) {
                        break;
                    }
                    try {
                        if (activity == null || container == null) {
                            break;
                        }
                        // type is 0 to 3, and only 0, 1 and 2 have cases, so 3 keeps the default.
                        // Unit 1 is used for about half the loads, and units 2 and 3 for about a
                        // quarter each.
                        int type = (int) (Math.random() * 1000) % 4;
                        String unitId = "YOUR_ADMOB_UNIT_ID_1";
                        switch (type) {
                            case 0:
                                unitId = "YOUR_ADMOB_UNIT_ID_1";
                                break;
                            case 1:
                                unitId = "YOUR_ADMOB_UNIT_ID_2";
                                break;
                            case 2:
                                unitId = "YOUR_ADMOB_UNIT_ID_3";
                                break;
                        }
                        VideoOptions videoOptions = new VideoOptions.Builder()
                                .setStartMuted(false)
                                .build();
                        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                                .setVideoOptions(videoOptions)
                                .build();
                        AdLoader.Builder builder = new AdLoader.Builder(activity, unitId);
                        // This loader is both the native-ad callback and the AdListener, so
                        // results land in the overrides below.
                        builder.forUnifiedNativeAd(NativeAdLoader.this).withAdListener(NativeAdLoader.this);
                        AdLoader adLoader = builder.withNativeAdOptions(adOptions).build();
                        // 使用AdRequest对象，来启动广告加载
                        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                        adLoader.loadAd(adRequestBuilder.build());
                    } catch (Exception ignored) {
                    }
                    break;
            }
            return true;
        }
    });

    public NativeAdLoader(Activity activity, ViewGroup container) {
        this(activity, container, true);
    }

    public NativeAdLoader(Activity activity, ViewGroup container, int sample) {
        ADStatus adStatus = AdHelper.getAdStatus();
        if (adStatus != null && !adStatus.isAdMobEnable()) {
            return;
        }
        this.activity = activity;
        this.container = container;
        // With hideOnFail false, failures and closes leave the container visible.
        this.hideOnFail = false;
        loadAd();
    }

    public NativeAdLoader(Activity activity, ViewGroup container, int sample, int rang) {
        this(activity, container, true, sample, rang);
    }

    public NativeAdLoader(Activity activity, ViewGroup container, boolean hideOnFail) {
        ADStatus adStatus = AdHelper.getAdStatus();
        if (adStatus != null && !adStatus.isAdMobEnable()) {
            return;
        }
        this.activity = activity;
        this.container = container;
        this.hideOnFail = hideOnFail;
        loadAd();
    }

    public NativeAdLoader(Activity activity, ViewGroup container, boolean hideOnFail, int sample, int rang) {
        ADStatus adStatus = AdHelper.getAdStatus();
        if (adStatus != null && !adStatus.isAdMobEnable()) {
            return;
        }
        // Loads only when a value in [0,1000) modulo sample is at most rang: sample 4 and rang 0
        // passes remainders below 1, about 25%. A skipped draw leaves container null, so a later
        // loadAd returns at once.
        double ran = Math.random() * 1000;
        if (ran % sample > rang) {
            return;
        }
        this.activity = activity;
        this.container = container;
        this.hideOnFail = hideOnFail;
        loadAd();
    }

    public void loadAd() {
        if (container == null) {
            return;
        }
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
        if (ad == null) {
            return;
        }
        if (nativeView != null) {
            nativeView.destroy();
        }
        // The container is shown before the view is built, so a container hidden by an earlier
        // failure or close reappears.
        if (container.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.VISIBLE);
        }
        // The third argument is 0 or 1, each about half the time.
        nativeView = new NativeAdView(activity, container, (int) (Math.random() * 1000) % 2);
        nativeView.setNativeAd(ad);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // 广告加载失败时回调
        Log.i("DemoTag", "广告加载失败:errorCode=" + errorCode);
        if (hideOnFail && container.getVisibility() != View.GONE) {
            container.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAdClosed() {
        // The current view is destroyed first, and the container is then hidden only when
        // hideOnFail is set.
        nativeView.destroy();
        if (hideOnFail && container.getVisibility() != View.GONE) {
            container.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAdClicked() {
        // 广告被点击时回调
        Log.i("DemoTag", "广告点击");
    }

}
