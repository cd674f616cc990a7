/*
 * Keeps a WebView together with the Context taken from that WebView when the holder is built.
 */
package com.talretra.electronichouse.view;

import android.content.Context;
import android.webkit.WebView;

public class WebViewHolder {

    private Context context;
    private WebView webView;

    public WebViewHolder(WebView webView) {

          this.context = webView.getContext();
          this.webView = webView;


    }
}
