/*
 * Confirms every JavaScript alert at once and returns true. The hidden login WebView shows no
 * dialog and its scripts are never left blocked.
 */
package com.quavalio.powerapp.other_binary24.util;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** 로그인 백그라운드 WebView의 Chrome 클라이언트. */
class LoginChromeClient extends WebChromeClient {
    final Cafe24LoginController owner;

    LoginChromeClient(Cafe24LoginController controller) {
        this.owner = controller;
    }

    @Override
    public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
        jsResult.confirm();
        return true;
    }
}
