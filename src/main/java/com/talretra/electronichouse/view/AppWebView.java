/*
 * Preconfigures a WebView for the app. Each constructor first adapts the context, then runs one
 * setup routine that applies settings, exposes a bridge object to page scripts and installs the
 * chrome and client callbacks. Loading errors become integer codes for an optional ErrorListener,
 * and scroll changes go to an optional ScrollChangeListener. Both listeners may be set at any
 * time, because the callbacks read the fields only when they fire and skip them when null. Network
 * images stay blocked until a page reports full progress.
 */
package com.talretra.electronichouse.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AppWebView extends WebView {

    /**
     * Created in initWebView and registered with page scripts under the name jsHandler;
     * getJsHandler returns this same instance.
     */
    private WebViewHolder jsHandler;


    public AppWebView(Context context) {
        // wrapContext is static because it must run inside the super call, which has to be the
        // constructor's first statement.
        super(wrapContext(context));
        initWebView();
    }

    public AppWebView(Context context, AttributeSet attrs) {
        super(wrapContext(context), attrs);
        initWebView();
    }

    public AppWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(wrapContext(context), attrs, defStyleAttr);
        initWebView();
    }

    /**
     * sdk21,sdk22 webview兼容问题：使用新的Configuration创建Context
     */
    static Context wrapContext(Context context) {
        // Only API 21 and 22 get a context built from a fresh, empty Configuration; every other
        // level passes the context through unchanged.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            return context.createConfigurationContext(new Configuration());
        }
        return context;
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    private void initWebView() {

        // Built before addJavascriptInterface below, which needs this instance to register it.
        jsHandler = new WebViewHolder(this);

        setHorizontalScrollBarEnabled(false);//水平不显示小方块
        setVerticalScrollBarEnabled(false); //垂直不显示小方块

        // Settings are changed in place on this view's WebSettings. The chrome client below
        // captures the same object, so it can unblock images later.
        WebSettings settings = getSettings();
        //设置支持js
        settings.setJavaScriptEnabled(true);
        //设置webview不支持缩放
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(true);
        // 设置文字缩放比例
        settings.setTextZoom(100);
        //开启数据库的支持
        settings.setDatabaseEnabled(true);
        //允许访问文件
        settings.setAllowFileAccess(true);
        //开启DomStorage
        settings.setDomStorageEnabled(true);
        //设置本地缓存方式
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 设置保存表单数据
        settings.setSaveFormData(true);
        //设置编码格式
        settings.setDefaultTextEncodingName("utf-8");
        //设置可以自动调整焦距
        settings.setUseWideViewPort(true);
        //加载插件
        settings.setPluginState(WebSettings.PluginState.ON);
        // 设置js可以自动打开窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //定位的支持
        settings.setGeolocationEnabled(true);
        // 设置默认页面宽度为手机屏幕宽度
        settings.setLoadWithOverviewMode(true);
        // 设置WebView排版算法，使页面适应屏幕及内容适应屏幕
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 设置图片资源阻塞加载
        settings.setBlockNetworkImage(true);
        // 关闭轻触模式
        settings.setLightTouchEnabled(false);
        // 设置webview支持标准字体
        settings.setStandardFontFamily("sans-serif");
        // 设置支持非标准字体
        settings.setFixedFontFamily("monospace");
        //设置默认字体大小
        settings.setDefaultFontSize(14);
        // 不允许file URL跨域访问
        settings.setAllowUniversalAccessFromFileURLs(false);
        //不允许混合内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        //这个接口是可以给js提供调用原生方法的
        addJavascriptInterface(jsHandler, "jsHandler");
        //这两个用于处理html关于alert 、js错误、等提示的处理
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress is a percentage, so 100 means the page has finished, and only then may
                // the network images blocked during setup load. Nothing here blocks them again, so
                // later pages in the same view load images at once.
                if (newProgress >= 100) {
                    //设置webview支持图片
                    settings.setBlockNetworkImage(false);
                }
            }
        });

        setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // Passes on WebView's own error code from this callback, which stays apart from
                // the -100 and -101 used below.
                if (errorListener != null) {
                    errorListener.onError(errorCode);
                }
            }

            @SuppressLint("WebViewClientOnReceivedSslError")
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);

                if (errorListener != null) {
                    // -100 marks an HTTP error response; the status code itself is not passed on.
                    errorListener.onError(-100);
                }
            }

            @SuppressLint("WebViewClientOnReceivedSslError")
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);

                if (errorListener != null) {
                    // -101 marks an SSL error.
                    errorListener.onError(-101);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        //不允许混合内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        //关闭safeBrowsing
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settings.setSafeBrowsingEnabled(false);
        }
    }


    public WebViewHolder getJsHandler() {
        return jsHandler;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Forwarded only when a listener has been set through setWebViewScrollChangeListener.
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public interface ScrollChangeListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    private ScrollChangeListener scrollChangeListener;

    /**
     * Replaces any earlier listener; passing null stops error reporting.
     */
    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Receives WebView's error codes, plus -100 for HTTP errors and -101 for SSL errors.
     */
    public interface ErrorListener {
        void onError(int errorCode);
    }

    private ErrorListener errorListener;

    /**
     * webview滚动事件
     */
    public void setWebViewScrollChangeListener(ScrollChangeListener scrollChangeListener) {
        // Replaces any earlier listener; null stops forwarding.
        this.scrollChangeListener = scrollChangeListener;
    }
}
