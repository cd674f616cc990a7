/*
 * Shows web content in a WebView from one of three intent extras: inline html, a url, or an asset
 * file, checked in that order. onCreate binds the views and sets a WebViewClient that logs load
 * errors and a WebChromeClient that sets the title, unblocks images when loading finishes and
 * handles full-screen video. Full-screen video shares the customView, customViewContainer and
 * customViewCallback state: it places the video over the window, flips the orientation and later
 * restores the scroll position. Asset pages are also uploaded in the background, and ads may load
 * after the content.
 */
package com.talretra.electronichouse.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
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
import com.talretra.electronichouse.net.CacheStorage;
import com.talretra.electronichouse.net.OrderApi;
import com.talretra.electronichouse.net.StatusBarHelper;
import com.talretra.electronichouse.view.AppWebView;
import com.xiaotian.net.HttpAsyncExecutor;
import com.xiaotian.util.UtilNotNull;
import com.xiaotian.util.UtilSecurity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 加载网页内容
 */
public class HtmlActivity extends BaseActivity implements AppWebView.ErrorListener {

    TextView titleView;
    AppWebView webView;
    RelativeLayout headerView;
    ImageButton navButton;
    View statusHolder;
    /**
     * One params object serves both views added in showCustomView, so the container fills the
     * decor view and the video fills the container.
     */
    private FrameLayout.LayoutParams fullScreenParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * customView, customViewContainer and customViewCallback are set together in showCustomView
     * and cleared together in hideCustomView; a non-null customView marks full-screen mode.
     */
    private View customView;
    private FrameLayout customViewContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * The presentStatusBar flag makes loadContent tint the status bar white and size the status
     * placeholder on Lollipop and later.
     */
    public static void openUrl(Activity activity, String url) {
        Intent intent = new Intent(activity, HtmlActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putBoolean("presentStatusBar", true);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // Only one custom view is shown at a time; a second request is refused by reporting it
        // hidden at once.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        FrameLayout frameLayout = ((FrameLayout) getWindow().getDecorView());
        // Added to the decor view, the black container covers the whole window, header included.
        customViewContainer = new BlackFrameLayout(this);
        customViewContainer.addView(view, fullScreenParams);
        frameLayout.addView(customViewContainer, fullScreenParams);
        customView = view;
        setStatusBarVisible(false);
        customViewCallback = callback;
    }

    /**
     * visible=true clears FLAG_FULLSCREEN and visible=false sets it, so showCustomView passes false
     * to go full screen and hideCustomView passes true to leave it.
     */
    private void setStatusBarVisible(boolean visible) {
        int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        int flag = visible ? 0 : bits;
        getWindow().setFlags(flag, bits);
    }

    private void toggleOrientation() {
        try {
            // Flips relative to the current configuration, so calling it on both show and hide of
            // a video turns a portrait screen to landscape and back again; any exception is
            // ignored.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception e) {

        }
    }

    public static void openAssetFile(Activity activity, String assetFile) {
        Intent intent = new Intent(activity, HtmlActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("assetFileName", assetFile);
        bundle.putBoolean("presentStatusBar", true);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    private void hideCustomView() {
        // Does nothing when no custom view is up, so repeated hides have no effect.
        if (customView == null) return;
        setStatusBarVisible(true);
        FrameLayout frameLayout = ((FrameLayout) getWindow().getDecorView());
        frameLayout.removeView(customViewContainer);
        customViewContainer = null;
        customView = null;
        customViewCallback.onCustomViewHidden();
        webView.setVisibility(View.VISIBLE);
    }

    public void loadContent() {
        // Expects the intent to carry extras, as both static openers add a bundle.
        Bundle bundle = getIntent().getExtras();
        if (bundle.getBoolean("presentStatusBar", false) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DeviceUtil.setStatusBarColor(getActivity(), Color.WHITE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusHolder.getLayoutParams();
            layoutParams.height = DeviceUtil.getStatusBarHeight(getActivity());
            statusHolder.setLayoutParams(layoutParams);
        }

        LinearLayout.LayoutParams webViewLayoutParams = null;

        // A margin applies only for a value above zero: the -1 default marks a missing key, and 0
        // is skipped too. The params are fetched once, edited for each key and set back once.
        // Example: marginLeft=12 alone sets only leftMargin to 12.
        if (bundle.getInt("marginLeft", -1) > 0) {
            webViewLayoutParams = (LinearLayout.LayoutParams) webView.getLayoutParams();
            webViewLayoutParams.leftMargin = bundle.getInt("marginLeft");
        }
        if (bundle.getInt("marginRight", -1) > 0) {
            if (webViewLayoutParams == null) {
                webViewLayoutParams = (LinearLayout.LayoutParams) webView.getLayoutParams();
            }
            webViewLayoutParams.rightMargin = bundle.getInt("marginRight");
        }
        // The topRight key sets the top margin.
        if (bundle.getInt("topRight", -1) > 0) {
            if (webViewLayoutParams == null) {
                webViewLayoutParams = (LinearLayout.LayoutParams) webView.getLayoutParams();
            }
            webViewLayoutParams.topMargin = bundle.getInt("topRight");
        }
        if (webViewLayoutParams != null) {
            webView.setLayoutParams(webViewLayoutParams);
        }

        // Sources are tried as html, url, then assetFileName, and the first that passes
        // UtilNotNull.check is used; the rest are ignored.
        if (UtilNotNull.check(bundle.getString("html"))) {
            // The default font size is 16 sp converted to pixels for this device.
            webView.getSettings().setDefaultFontSize(DeviceUtil.spToPx(getActivity(), 16));
            try {
                // loadData reads its data as part of a data URL, so the markup is percent-encoded
                // first so that characters such as '#' or '%' do not cut it short; a data URL
                // decodes no '+', so spaces go as %20.
                webView.loadData(URLEncoder.encode(bundle.getString("html"), "UTF-8").replace("+", "%20"),
                        "text/html; charset=UTF-8", null);
            } catch (UnsupportedEncodingException e) {
                webView.loadData(bundle.getString("html"),
                        "text/html; charset=UTF-8", null);
            }
        } else if (UtilNotNull.check(bundle.getString("url"))) {
            webView.loadUrl(bundle.getString("url"));
        } else if (UtilNotNull.check(bundle.getString("assetFileName"))) {
            String content = CacheStorage.readAsset(getAssets(), bundle.getString("assetFileName"));
            webView.loadDataWithBaseURL(null, content,
                    "text/html; charset=UTF-8", null, null);
            // The asset page is then uploaded in the background under a name built from its MD5,
            // passed through CacheStorage.pickChars, plus ".html". If pickChars returned "abc",
            // the name would be "abc.html", and the same content always gives the same name.
            getHttpExecutor().execute(this, new HttpAsyncExecutor.RequestTask() {
                protected Void cacheHtml(Void... params) {
                    new OrderApi().uploadCwebPage(HtmlActivity.this.getActivity(), String.format("%1$s.html",
                            CacheStorage.pickChars(UtilSecurity.getMD5(content))), content);
                    return null;
                }

                // The executor calls doInBackground, which forwards to cacheHtml and always
                // returns null.
                @Override
                protected Object doInBackground(Object[] params) {
                    return cacheHtml((Void[]) params);
                }
            }, new Void[0]);
        }
    }

    @Override
    public void onError(int statusCode) {
        LogUtil.info("AppWebView->onError:" + statusCode);
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and leaves the screen only when there is none, whereas
        // onClickBack finishes at once.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClickBack(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initBaseLayout is not called, so activity_html replaces the whole content.
        setContentView(R.layout.activity_html);
        StatusBarHelper.setup(this);
        statusHolder = findViewById(R.id.v_status_holder);
        titleView = findViewById(R.id.tv_title);
        webView = findViewById(R.id.webView);
        headerView = findViewById(R.id.rl_header_view);
        navButton = findViewById(R.id.btn_nav);
        // Each handler only logs after the default handling runs; for SSL errors the default
        // handling cancels the load.
        webView.setWebViewClient(new WebViewClient() {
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
        });
        webView.setErrorListener(this);
        // Network images stay blocked until onProgressChanged reports 100, so text and layout load
        // before them.
        webView.getSettings().setBlockNetworkImage(true);
        webView.setWebChromeClient(new WebChromeClient() {
            // The scroll position is saved when a video goes full screen and restored after it
            // closes.
            int scrollX, scrollY;

            private void restoreScroll() {
                webView.scrollTo(scrollX, scrollY);
            }

            private void updateTitle(String title) {
                titleView.setText(title);
            }

            // An empty full-size frame serves as the loading view for video.
            @Override
            public View getVideoLoadingProgressView() {
                FrameLayout frameLayout = new FrameLayout(HtmlActivity.this);
                frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return frameLayout;
            }

            @Override
            public void onHideCustomView() {
                // The scroll restore is posted so it runs after hideCustomView has put the web
                // view back and the layout has updated.
                toggleOrientation();
                hideCustomView();
                webView.setKeepScreenOn(false);
                webView.post(() -> this.restoreScroll());
                super.onHideCustomView();
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress >= 100) {
                    view.getSettings().setBlockNetworkImage(false);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The title is set on the UI thread before touching titleView.
                runOnUiThread(() -> this.updateTitle(title));
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // The screen is kept awake while the video is full screen, and the current scroll
                // is recorded for restoreScroll.
                toggleOrientation();
                showCustomView(view, callback);
                webView.setKeepScreenOn(true);
                scrollX = webView.getScrollX();
                scrollY = webView.getScrollY();
                super.onShowCustomView(view, callback);
            }
        });
        // Content loads only after both clients are set, so the first load already reports its
        // title and progress.
        loadContent();
        // The enabled check uses common.AdHelper, while loading uses ads.AdHelper. When the
        // privateService preference is true, the method returns and no ad loads; otherwise an ad
        // is loaded into fl0 and a popup ad is requested.
        if (com.talretra.electronichouse.common.AdHelper.isAdEnabled()) {
            boolean privateServiceAgreed = AppPreferences.privateService.getPreference(getDefaultPreferences());
            if (privateServiceAgreed) {
                return;
            }
            AdHelper.loadAd(this,findViewById(R.id.fl0));
            AdHelper.showPopupAd(this,50,1,true);
        }

    }

    /**
     * Black, full-size holder that sits over the window for custom views.
     */
    static class BlackFrameLayout extends FrameLayout {
        public BlackFrameLayout(Context context) {
            super(context);
            this.setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        /**
         * Returning true consumes every touch that reaches the container, so touches do not pass
         * through to the page beneath.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return true;
        }
    }
}
