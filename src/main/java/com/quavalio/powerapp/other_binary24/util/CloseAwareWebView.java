/*
 * WebView that keeps a reference to the chrome client it was given. This lets closeWindow fire
 * that client's onCloseWindow from app code, and lets getWebChromeClient return it.
 */
package com.quavalio.powerapp.other_binary24.util;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * onCloseWindow 콜백을 외부에서 트리거할 수 있는 WebView 확장 클래스.
 */
public class CloseAwareWebView extends WebView {
    private WebChromeClient chromeClient;

    /**
     * setWebChromeClient must be called first. Without it chromeClient is null and this call
     * throws.
     */
    public void closeWindow() {
        this.chromeClient.onCloseWindow(this);
    }

    @Override
    public void setWebChromeClient(WebChromeClient webChromeClient) {
        this.chromeClient = webChromeClient;
        super.setWebChromeClient(webChromeClient);
    }

    @Override
    public WebChromeClient getWebChromeClient() {
        return this.chromeClient;
    }

    public CloseAwareWebView(Context context) {
        super(context);
    }
}
