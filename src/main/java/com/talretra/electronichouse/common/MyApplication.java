/*
 * Bootstraps the app process: attachBaseContext installs MultiDex, and onCreate fills preference
 * defaults, reads a first-run flag, decides whether ads are due and only then initializes the ad
 * and crash-report SDKs. It then sets up the broadcast manager, screen metrics, foreground
 * tracking and a scheduled job, marking each step with a TimingLogger. initThirdPartySdks is
 * public and guarded so repeated calls initialize at most once.
 */
package com.talretra.electronichouse.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TimingLogger;
import android.view.LayoutInflater;

import androidx.multidex.MultiDex;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.google.android.gms.ads.MobileAds;
import com.qq.e.comm.managers.GDTAdSdk;
import com.tencent.bugly.crashreport.CrashReport;
import com.xiaotian.util.XiaoTianBroadcastManager;

import java.util.Calendar;
import java.util.Locale;

/**
 * 主应用
 */
public class MyApplication extends Application implements SharedPreferences.OnSharedPreferenceChangeListener {

    public Context baseContext = null;
    public LayoutInflater layoutInflater = null;

    private final TimingLogger timingLogger = new TimingLogger("ClassSchedule", "onCreate");

    /**
     * Stays false on the very first launch, because loadAccessFlag writes true without reading it
     * back; from the second launch on it holds the stored value.
     */
    private Boolean accessGranted = false;

    private Boolean adInitialized = false;

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Must run here, before onCreate, so classes in secondary dex files can be loaded.
        MultiDex.install(this);
    }

    private void loadAccessFlag() {
        SharedPreferences preferences = getSharedPreferences("class_schedule", Context.MODE_PRIVATE);
        if (preferences.contains("isAccess")) {
            accessGranted = preferences.getBoolean("isAccess", false);
        } else {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("isAccess", true);
            editor.commit();
        }
    }

    public void initThirdPartySdks() {
        // Runs at most once per process and only while ads are enabled; crash reporting is set up
        // in the same step, so it is skipped when ads are off. baseContext must already be set by
        // onCreate, since TTAdSdk.init below receives it.
        if (!AdHelper.isAdEnabled()) return;
        if (adInitialized) return;
        adInitialized = true;
        LogUtil.info("初始化第三方SDK");
        /**
         * 谷歌广告
         */
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        // Mutes all ads shown through this SDK.
        MobileAds.setAppMuted(true);

        /**
         * 广点通
         */
        timingLogger.addSplit("initGDT");
        GDTAdSdk.init(getApplicationContext(), "YOUR_GDT_APP_ID");

        /**
         * 头条
         */
        timingLogger.addSplit("initTT");
        TTAdSdk.init(baseContext, new TTAdConfig.Builder()
                .appId("YOUR_TT_APP_ID")
                .build(), new TTAdSdk.InitCallback() {
            @Override
            public void success() {

            }

            @Override
            public void fail(int code, String msg) {

            }
        });
        timingLogger.addSplit("initBugly");
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        CrashReport.setAppChannel(getApplicationContext(), "华为市场");
    }

    @Override
    public void onCreate() {
        // TimingLogger only records splits and dumps when its tag is loggable at VERBOSE;
        // otherwise these calls do nothing.
        timingLogger.reset();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        timingLogger.addSplit("onPreCreate");
        super.onCreate();


        // Defaults are written before enableAdIfDue, which reads the install time from the same
        // default preferences.
        AppPreferences.initDefaults(this, preferences);
        PreferenceInitializer.init(this, preferences);

        timingLogger.addSplit("onPostCreate");
        // Set before initThirdPartySdks, which passes baseContext to TTAdSdk.init.
        baseContext = getBaseContext();
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //初始化数据
        timingLogger.addSplit("loadData");
        loadAccessFlag();

        timingLogger.addSplit("initDataBase");

        AdHelper.enableAdIfDue(this);

        if (AdHelper.isAdEnabled()){
            initThirdPartySdks();
        }

        //初始化广播管理器
        XiaoTianBroadcastManager.getInstance(this);

        DeviceUtil.initScreenMetrics(this);

        //前后台检测
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // registerActivityLifecycleCallbacks exists from API 14.
            new ForegroundTracker()
                    .start(this, new ForegroundTracker.ForegroundListener() {
                        @Override
                        void onForeground() {
                        }

                        @Override
                        void onBackground() {
                            Bundle bundle = new Bundle();
                            bundle.putString("title", "转入后台");
                        }
                    });
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // JobScheduler exists from API 21, hence the LOLLIPOP check.
            AppJobService.scheduleJob(this);
        }
        timingLogger.addSplit("initFinish");
        timingLogger.dumpToLog();

        // Adds 180 days to a fixed year, month and day and logs the result as year-month-day
        // digits; set() keeps the current time of day, and no state changes.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.set(2022, Calendar.DECEMBER, 10);
        calendar.add(Calendar.DAY_OF_YEAR, 180);
        LogUtil.info("Calendar: " + String.format(Locale.getDefault(), "%1$tY%<tm%<td", calendar));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Turns activity start and stop callbacks into app-level foreground and background events;
     * each start() call registers the callbacks again, so call it once per tracker.
     */
    public static class ForegroundTracker {

        private ForegroundListener listener;

        public void start(Application application, ForegroundListener listener) {
            this.listener = listener;
            application.registerActivityLifecycleCallbacks(callbacks);
        }

        public abstract static class ForegroundListener {
            abstract void onForeground();

            abstract void onBackground();
        }

        private Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
            // Counts started minus stopped activities; moving from A to B starts B before A stops,
            // so the count goes 1, 2, 1 and fires nothing, while leaving the last activity takes
            // it from 1 to 0 and fires onBackground.
            private int activityCount = 0;

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                activityCount++;
                if (activityCount == 1 && listener != null) {
                    listener.onForeground();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityCount--;
                if (activityCount == 0 && listener != null) {
                    listener.onBackground();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        };
    }
}
