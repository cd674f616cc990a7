// Stand-in for the Tencent ad SDK interface com.qq.e.ads.splash.SplashADZoomOutListener, which no registry serves
// (the splash callbacks of its parent SplashADListener are folded in, as the app only names this one).
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADZoomOutListener {

    void onADDismissed();

    void onNoAD(AdError error);

    void onADPresent();

    void onADClicked();

    void onADTick(long millisUntilFinished);

    void onADExposure();

    void onADLoaded(long expireTimestamp);

    void onZoomOut();

    void onZoomOutPlayFinish();

    boolean isSupportZoomOut();
}
