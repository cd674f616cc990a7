/*
 * Shows a web page, inline HTML or an asset file in a WebView and grants 30 minutes of member
 * rights after 60 seconds of viewing. onCreate binds the views and installs the web clients, then
 * applyIntentOptions loads the content and applies the launch extras. The first page title the
 * chrome client receives shows the member bar and starts the countdown Handler. The Handler ticks
 * once a second, updates the progress wheel and text, and at zero stores a zero-cost PayOrder and
 * broadcasts the member change. The chrome client also moves full-screen video into a black
 * container on the window decor and puts it back afterwards.
 */
package com.talretra.electronichouse.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talretra.electronichouse.R;
import com.talretra.electronichouse.ads.AdHelper;
import com.talretra.electronichouse.common.AppPreferences;
import com.talretra.electronichouse.common.DeviceUtil;
import com.talretra.electronichouse.common.LogUtil;
import com.talretra.electronichouse.entity.PayOrder;
import com.talretra.electronichouse.net.CacheStorage;
import com.talretra.electronichouse.net.StatusBarHelper;
import com.talretra.electronichouse.view.AppWebView;
import com.talretra.electronichouse.view.ProgressWheel;
import com.xiaotian.util.UtilNotNull;
import com.xiaotian.util.XiaoTianBroadcastManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

/**
 * 网页视图, 浏览满60秒赠送会员权益
 */
public class HtmlActivityVip extends BaseActivity implements AppWebView.ErrorListener {
    /**
     * 内容区域
     */
    AppWebView webView;
    TextView titleView;
    View statusHolderView;
    RelativeLayout headerView;
    ImageButton navButton;

    // vip栏
    LinearLayout vipLayout;
    /**
     * 会员倒计时进度, 取值0到1, 由countdownHandler每秒更新
     */
    ProgressWheel progressWheel;
    TextView vipTextView;

    /**
     * 打开网页视图
     *
     * @param context 上下文
     */
    public static void start(Activity context, String url) {
        // 只传url和presentStatusBar=true, 所以从这里打开时总是加载网址并开启沉浸式状态栏; html、assetFileName和边距参数不会被设置
        Intent intent = new Intent(context, HtmlActivityVip.class);

        Bundle params = new Bundle();
        params.putString("url", url);
        params.putBoolean("presentStatusBar", true);
        intent.putExtras(params);

        context.startActivity(intent);
    }

    /**
     * 非null表示正在全屏显示网页视频, showCustomView和exitCustomView都以它为判断依据
     */
    private View customView;
    private FrameLayout customViewContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private FrameLayout.LayoutParams customLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * 主线程倒计时: 每条17417消息处理一次, 未到0时自己再延迟1秒发下一条, 到0后不再发送, 计时就此结束
     */
    private Handler countdownHandler = new Handler() {
        // 剩余秒数, 只在这个Handler内部保存; 它不会被重置, 所以每个页面实例只能完成一次赠送
        private float countdownSecond = 60.00f;
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 17417:
                    // 每收到一条消息减1, 从60开始, 第60条消息时变成0, 进入赠送分支
                    countdownSecond -= 1.0f;
                    if (countdownSecond < 1.) { // 已经清0
                        progressWheel.setProgress(1.0f);
                        vipTextView.setText(String.format("获得会员权益30分钟", countdownSecond));
                        showToast("恭喜你, 获得权益30分钟, 请重新进入应用");
                        PayOrder payOrder = new PayOrder();
                        // 订单号为visited_vip_后接14位当前时间(年月日时分秒), 同一秒内重复生成会得到相同的订单号
                        payOrder.setOrderId(String.format("visited_vip_%1$tY%<tm%<td%<tH%<tM%<tS", new Date()));
                        payOrder.setType(-1);
                        payOrder.setTypeName("浏览赠送");
                        payOrder.setSubject("浏览赠送");
                        payOrder.setStatus(1);
                        payOrder.setAmount("0.01");
                        payOrder.setCreateTime(new Date().getTime());
                        // 把赠送订单写入默认SharedPreferences, 然后广播ACTION_VIP_CHANGE, 让监听会员状态的界面刷新
                        com.talretra.electronichouse.common.AdHelper.applyPayOrder(PreferenceManager.getDefaultSharedPreferences(getActivity()), payOrder);
                        XiaoTianBroadcastManager.getInstance(getActivity()).sendBroadcast("com.talretra.electronichouse.common.ACTION_VIP_CHANGE");
                        AppPreferences.closeAdOrderId.putDefault(getDefaultPreferences());
                    } else {
                        // 进度等于已经过去的比例, 例如剩余59秒时为1-59/60≈0.017, 剩余30秒时为0.5
                        progressWheel.setProgress(1.0f - countdownSecond / 60.0f);
                        vipTextView.setText(String.format("滑动%1$.0f秒会员权益30分钟", countdownSecond));
                        // 用sendMessageDelayed而不是循环, 保证每秒只有一条待处理消息, 也不会阻塞主线程
                        countdownHandler.sendMessageDelayed(countdownHandler.obtainMessage(17417), 1000);
                    }
                    break;
            }
        }
    };

    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // 已经有全屏视图时不再叠加, 直接通知回调新视图已隐藏并返回
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        // 把容器直接加到DecorView上, 这样能盖住整个窗口, 包括标题栏和状态栏占位
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        customViewContainer = new HtmlActivity.BlackFrameLayout(this);
        customViewContainer.addView(view, customLayoutParams);
        decor.addView(customViewContainer, customLayoutParams);
        customView = view;
        setStatusBarVisible(false);
        customViewCallback = callback;
    }

    private void setStatusBarVisible(boolean visible) {
        final int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // 掩码固定为FLAG_FULLSCREEN: visible为false时设置该标志, 为true时清除, 其他窗口标志不受影响
        getWindow().setFlags(visible ? 0 : bits, bits);
    }

    /**
     * 根据当前方向切换到相反方向; 进入和退出全屏视频时各调用一次, 所以通常会回到原来的方向; 出现异常时保持原方向
     */
    private void toggleOrientation() {
        try {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 没有全屏视图时直接返回, 所以重复调用不会出错
     */
    private void exitCustomView() {
        if (customView == null) {
            return;
        }
        setStatusBarVisible(true);
        FrameLayout decor = (FrameLayout) (getWindow().getDecorView());
        decor.removeView(customViewContainer);
        customViewContainer = null;
        customView = null;
        // 先从DecorView移除容器并清空字段, 再通知WebView视图已隐藏, 最后恢复webView可见
        customViewCallback.onCustomViewHidden();
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * 打开启动参数
     */
    public void applyIntentOptions() {
        // 前提是Intent带有extras; start()总会设置, 其他方式启动时如果没有extras这里会得到null
        Bundle extras = getIntent().getExtras();

        // 是否开启沉浸式
        boolean presentStatusBar = extras.getBoolean("presentStatusBar", false);
        // 只在LOLLIPOP及以上设置白色状态栏, 并把占位视图的高度设为状态栏高度, 让标题栏排在状态栏下方
        if (presentStatusBar) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                DeviceUtil.setStatusBarColor(getActivity(), Color.WHITE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusHolderView.getLayoutParams();
                params.height = DeviceUtil.getStatusBarHeight(getActivity());
                statusHolderView.setLayoutParams(params);
            }
        }

        // 边距处理
        boolean layoutChanged = false;
        LinearLayout.LayoutParams params = null;
        // 默认值-1表示未传; 只有大于0的值才生效, 0和负数都会被忽略
        int marginLeft = extras.getInt("marginLeft", -1);
        if (marginLeft > 0) {
            if (params == null) {
                params = (LinearLayout.LayoutParams) webView.getLayoutParams();
            }
            layoutChanged = true;
            params.leftMargin = extras.getInt("marginLeft");
        }
        int marginRight = extras.getInt("marginRight", -1);
        if (marginRight > 0) {
            if (params == null) {
                params = (LinearLayout.LayoutParams) webView.getLayoutParams();
            }
            layoutChanged = true;
            params.rightMargin = extras.getInt("marginRight");
        }
        // 键名是topRight, 但设置的是上边距
        int topRight = extras.getInt("topRight", -1);
        if (topRight > 0) {
            if (params == null) {
                params = (LinearLayout.LayoutParams) webView.getLayoutParams();
            }
            layoutChanged = true;
            params.topMargin = extras.getInt("topRight");
        }
        // 只有至少改了一个边距才重新设置LayoutParams, 避免无谓的重新布局
        if (layoutChanged) {
            webView.setLayoutParams(params);
        }

        // 处理内容
        if (UtilNotNull.check(extras.getString("html"))) {
            // 直接加载html时把默认字号设为16sp换算出的像素
            WebSettings webSettings = webView.getSettings();
            webSettings.setDefaultFontSize(DeviceUtil.spToPx(getActivity(), 16));
            try {
                // loadData把内容当作URL编码数据, URLEncoder会把空格编成+, 所以要换成%20, 否则页面里会显示+号
                webView.loadData(URLEncoder.encode(extras.getString("html"), "UTF-8").replace("+", "%20"), "text/html; charset=UTF-8", null);
            } catch (UnsupportedEncodingException e) {
                // 编码失败时退回加载原始字符串
                webView.loadData(extras.getString("html"), "text/html; charset=UTF-8", null);
            }
        } else if (UtilNotNull.check(extras.getString("url"))) {
            // 优先级为html、url、assetFileName; 三个都为空时不加载任何内容
            webView.loadUrl(extras.getString("url"));
        } else if (UtilNotNull.check(extras.getString("assetFileName"))) {
            // 读取assets里的文件内容; baseURL为null, 所以页面里的相对路径没有基准地址
            String fileContents = CacheStorage.readAsset(getAssets(), extras.getString("assetFileName"));
            webView.loadDataWithBaseURL(null, fileContents, "text/html; charset=UTF-8", null, null);
        }
    }

    /**
     * AppWebView的错误回调, 只记录错误码
     */
    @Override
    public void onError(int errorCode) {
        LogUtil.info("AppWebView->onError:" + errorCode);
    }

    @Override
    public void onBackPressed() {
        // 返回键先在网页历史中后退, 没有历史时才关闭页面
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 导航栏返回按钮直接关闭页面, 不会经过网页历史
     */
    @Override
    public void onClickBack(View view) {
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html_vip);
        // 先完成状态栏设置, 再查找视图和配置WebView
        StatusBarHelper.setup(this);

        // 获取对应的内容
        statusHolderView = findViewById(R.id.v_status_holder);
        titleView = findViewById(R.id.tv_title);
        webView = findViewById(R.id.webView);
        headerView = findViewById(R.id.rl_header_view);
        navButton = findViewById(R.id.btn_nav);

        vipLayout = findViewById(R.id.fl_vip);
        progressWheel = findViewById(R.id.fl_vip_pw);
        vipTextView = findViewById(R.id.fl_vip_tv);

        // 重新配置webview
        WebViewClient wvc = new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                LogUtil.info("网页视图: onReceivedError");
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                LogUtil.info("网页视图: onReceivedHttpError");
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                LogUtil.info("网页视图: onReceivedSslError");
            }
        };
        // 三个错误回调都先交给父类默认处理, 再记录日志
        webView.setWebViewClient(wvc);
        webView.setErrorListener(this);
        // 先阻止加载网络图片, 让文字先显示; 进度到100时由onProgressChanged恢复
        webView.getSettings().setBlockNetworkImage(true);

        WebChromeClient wc = new WebChromeClient() {
            @Override
            public View getVideoLoadingProgressView() {
                // 视频缓冲时返回一个空白的全屏FrameLayout作为加载视图
                FrameLayout frameLayout = new FrameLayout(HtmlActivityVip.this);
                frameLayout.setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return frameLayout;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // 先切换方向, 再显示全屏视图, 并保持屏幕常亮, 防止播放时屏幕熄灭
                toggleOrientation();
                showCustomView(view, callback);
                webView.setKeepScreenOn(true);

                // 保存进入全屏前的滚动位置, 退出全屏后恢复
                scrollX = webView.getScrollX();
                scrollY = webView.getScrollY();

                super.onShowCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                toggleOrientation();
                exitCustomView();
                webView.setKeepScreenOn(false);
                // 用post等webView重新显示并完成布局之后再滚动, 否则滚动位置可能被布局覆盖
                webView.post(() -> scrollToSavedPosition());
                super.onHideCustomView();
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // 加载完成后解除网络图片阻止, 已加载的页面会补齐图片
                if (newProgress >= 100) {
                    view.getSettings().setBlockNetworkImage(false);
                }
            }

            // 进入全屏时保存的滚动坐标, 只在这个匿名类里使用
            int scrollY;
            int scrollX;

            private void scrollToSavedPosition() {
                webView.scrollTo(scrollX, scrollY);
            }

            @Override
            public void onReceivedTitle(WebView view, final String title) {
                super.onReceivedTitle(view, title);
                // 切回主线程, 再更新标题和会员栏
                runOnUiThread(() -> showVipAndTitle(title));
            }

            private void showVipAndTitle(String title) {
                titleView.setText(title);
                // 会员栏已经显示就只更新标题; 所以只有第一次收到标题时才会启动倒计时, 之后跳转页面不会重新计时
                if (vipLayout.getVisibility() == View.VISIBLE) {
                } else {
                    vipLayout.setVisibility(View.VISIBLE);
                    // 先移除4409和17424两种待处理消息, 再发送第一条17417, 1秒后开始计时
                    countdownHandler.removeMessages(4409);
                    countdownHandler.removeMessages(17424);
                    countdownHandler.sendMessageDelayed(countdownHandler.obtainMessage(17417), 1000);
                }
            }
        };
        webView.setWebChromeClient(wc);

        // 设置内容及参数
        applyIntentOptions();

        // 广告功能未开启时不加载广告
        if (!com.talretra.electronichouse.common.AdHelper.isAdEnabled())
            return;
        // privateService为true时同样跳过广告
        if (AppPreferences.privateService.getPreference(getDefaultPreferences()).booleanValue())
            return;
        // 在fl0容器加载广告, 然后按参数50、1、true显示弹窗广告
        AdHelper.loadAd(this, findViewById(R.id.fl0));
        AdHelper.showPopupAd(this, 50, 1, true);
    }
}
