package com.quavalio.powerapp.other_binary24.util;

import android.webkit.WebView;

public class WebViewHolder {

    private static WebViewHolder instance = new WebViewHolder();

    private WebView webView;
    private boolean active;

    private WebViewHolder() {
    }

    public static WebViewHolder getInstance() {
        return instance;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public WebView getWebView() {
        return this.webView;
    }

    public void setActive(boolean isActive) {
        this.active = isActive;
    }

    public boolean isActive() {
        return this.active;
    }
}
