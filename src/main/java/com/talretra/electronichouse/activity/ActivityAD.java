/*
 * Shows one page of ten ad slots that fill on a staggered timer and closes itself after two
 * minutes. A single Handler owns every timed step: onCreate queues one message per slot plus the
 * close message, and handleMessage maps each message code to one AdHelper call. To close on its
 * own, the page sets a result, marks resultSent and injects a back key from a background task,
 * then finishes. The flags userClosed and resultSent decide in onDestroy whether the closing
 * broadcast is sent: only a close that the user did not start sends it.
 */
package com.talretra.electronichouse.activity;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.talretra.electronichouse.R;
import com.talretra.electronichouse.ads.AdHelper;
import com.xiaotian.common.Mylog;
import com.xiaotian.util.UtilAsyncTask;
import com.xiaotian.util.XiaoTianBroadcastManager;
import com.xiaotian.util.inject.InjectId;
import com.xiaotian.util.inject.Injector;

/**
 * ActivityAD是一个展示多个广告位的页面，两分钟后自动关闭。
 * 不是用户主动关闭时，页面销毁时发送广播。
 */
public class ActivityAD extends BaseActivity {

    @InjectId(id = R.id.fl_0)
    FrameLayout adSlot0;
    @InjectId(id = R.id.fl_1)
    FrameLayout adSlot1;
    @InjectId(id = R.id.fl_2)
    FrameLayout adSlot2;
    @InjectId(id = R.id.fl_3)
    FrameLayout adSlot3;
    @InjectId(id = R.id.fl_4)
    FrameLayout adSlot4;
    @InjectId(id = R.id.fl_5)
    FrameLayout adSlot5;
    @InjectId(id = R.id.fl_6)
    FrameLayout adSlot6;
    @InjectId(id = R.id.fl_7)
    FrameLayout adSlot7;
    @InjectId(id = R.id.fl_8)
    FrameLayout adSlot8;
    @InjectId(id = R.id.fl_9)
    FrameLayout adSlot9;
    /**
     * 用来标记，是否用户主动关闭
     */
    boolean userClosed = false;
    /**
     * Set to true at creation and cleared in onPause, onStop and onDestroy.
     */
    boolean active = true;

    XiaoTianBroadcastManager broadcastManager;

    /**
     * The close button counts as a user close, so onDestroy sends no broadcast.
     */
    @Override
    public void onClickFinish(View view) {
        this.userClosed = true;
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager=XiaoTianBroadcastManager.getInstance(getActivity());
        setContentView(R.layout.activity_support_me);
        // Runs after setContentView and before any ad load, because every load below uses the
        // adSlot fields, which are annotated with layout ids.
        Injector.injecting(this);
        // Slot 0 gets a banner at once, and _401_AD loads it again at 1 s.
        AdHelper.loadBannerAd(getActivity(), adSlot0);
        // Resulting schedule: slot 8 at 100 ms, slots 5, 6 and 7 at 1100, 1300 and 1500 ms, slots
        // 1 to 4 at 3, 5, 7 and 9 s, and slot 9 at 15 s.
        handler.sendEmptyMessageDelayed(_401_AD, 1 * 1000);
        handler.sendEmptyMessageDelayed(_402_AD, 3 * 1000);
        handler.sendEmptyMessageDelayed(_403_AD, 5 * 1000);
        handler.sendEmptyMessageDelayed(_404_AD, 7 * 1000);
        handler.sendEmptyMessageDelayed(_405_AD, 9 * 1000);

        handler.sendEmptyMessageDelayed(_406_AD, 11 * 100);
        handler.sendEmptyMessageDelayed(_407_AD, 13 * 100);
        handler.sendEmptyMessageDelayed(_408_AD, 15 * 100);
        handler.sendEmptyMessageDelayed(_409_AD, 1 * 100);
        handler.sendEmptyMessageDelayed(_410_AD, 15 * 1000);

        // 2 * 60 * 1000 = 120000 ms, so the page closes itself after two minutes unless the user
        // leaves first.
        handler.sendEmptyMessageDelayed(_1_ClosingAD, 2 * 60 * 1000);

        AdHelper.showPopupAd(getActivity(), 1, 1, true);
    }

    /**
     * 自动关闭页面
     */
    final static int _1_ClosingAD = 1;
    /**
     * 加载各广告位
     */
    final static int _401_AD = _1_ClosingAD + 400;
    /**
     * Each code is 1 plus an offset, so _401_AD through _410_AD are 401 to 410 and _411_Open is
     * 411. None of them collides with _1_ClosingAD.
     */
    final static int _402_AD = _1_ClosingAD + 401;
    final static int _403_AD = _1_ClosingAD + 402;

    final static int _404_AD = _1_ClosingAD +403 ;
    final static int _405_AD = _1_ClosingAD + 404;
    final static int _406_AD = _1_ClosingAD + 405;
    final static int _407_AD = _1_ClosingAD + 406;
    final static int _408_AD = _1_ClosingAD +407 ;
    final static int _409_AD = _1_ClosingAD + 408;
    final static int _410_AD = _1_ClosingAD + 409;
    /**
     * 只记录日志
     */
    final static int _411_Open = _1_ClosingAD + 410;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.active = false;
        // Drops every pending message, so no slot load and no auto-close runs against a destroyed
        // page.
        handler.removeMessages(_1_ClosingAD);
        handler.removeMessages(_401_AD);
        handler.removeMessages(_402_AD);
        handler.removeMessages(_403_AD);
        handler.removeMessages(_404_AD);
        handler.removeMessages(_405_AD);

        handler.removeMessages(_406_AD);
        handler.removeMessages(_407_AD);
        handler.removeMessages(_408_AD);
        handler.removeMessages(_409_AD);
        handler.removeMessages(_410_AD);
        handler.removeMessages(_411_Open);

        // The auto-close path leaves userClosed false, so only that path and any other close not
        // marked by the user reach the broadcast.
        if (!userClosed) {
            // 不是用户主动关闭时，发送广播
            broadcastManager.sendBroadcast("com.talretra.wifishare.activity.ActivityAD.TAG");
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A back press from the user sets userClosed. The back key injected by the auto-close
        // arrives with resultSent already true, so it leaves userClosed false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!this.resultSent) this.userClosed = true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 是否已由自动关闭发送返回键
     */
    boolean resultSent = false;

    /**
     * Built during field initialisation on the main thread, so every message, and therefore every
     * ad load, runs on the main thread.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case _1_ClosingAD:
                    // Clears any duplicate close message before the close starts.
                    handler.removeMessages(_1_ClosingAD);
                    //后台模拟返回键，关闭页面
                    UtilAsyncTask.executeAsyncTask(new AsyncTask<String, String, String>() {
                        @Override
                        protected String doInBackground(String... params) {
                            try {
                                // The result and resultSent are set before the key is injected,
                                // so onKeyUp already sees resultSent as true.
                                setResult(Activity.RESULT_OK);
                                resultSent = true;
                                Instrumentation inst = new Instrumentation();
                                inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);

                            } catch (Exception e) {
                            }
                            // Exceptions from setting the result or injecting the key are ignored,
                            // and onPostExecute still calls finish on the main thread.
                            return null;
                        }

                        @Override
                        protected void onPostExecute(String unused) {
                            finishActivity(unused);
                        }

                        protected void finishActivity(String unused) {
                            // The injected back key may already have finished the page, and this
                            // avoids a second finish().
                            if (isFinishing()) {
                                return;
                            }
                            finish();
                        }

                    }, new String[0]);

                    return true;

                case _401_AD:
                    AdHelper.loadBannerAd(getActivity(), adSlot0);
                    return true;
                case _402_AD:
                    AdHelper.loadAd(getActivity(), adSlot1);
                    return true;

                case _403_AD:
                    AdHelper.loadAd(getActivity(), adSlot2);
                    return true;

                case _404_AD:
                    AdHelper.loadAd(getActivity(), adSlot3);
                    return true;

                case _405_AD:
                    AdHelper.loadAd(getActivity(), adSlot4);
                    return true;
                case _406_AD:
                    AdHelper.loadAd(getActivity(), adSlot5);
                    return true;

                case _407_AD:
                    AdHelper.loadAd(getActivity(), adSlot6);
                    return true;
                case _408_AD:
                    AdHelper.loadAd(getActivity(), adSlot7);
                    return true;

                case _409_AD:
                    AdHelper.loadAd(getActivity(), adSlot8);
                    return true;

                case _410_AD:
                    AdHelper.loadAd(getActivity(), adSlot9);
                    return true;

                case _411_Open:
                    Mylog.info("模拟点击");
                    return true;
            }
            // Unknown codes are also reported as handled.
            return true;
        }
    });

    @Override
    protected void onPause() {
        this.active = false;
        super.onPause();
    }

    @Override
    protected void onStop() {
        this.active = false;
        super.onStop();
    }
}
