/*
 * Reads the logged-in member id from the shop site in a hidden WebView and passes it to a caller's
 * LoginCallback. The constructor builds that WebView once, with JavaScript, DOM storage and
 * third-party cookies turned on, so the shop's session cookies go with each request. loadLoginPage
 * stores the callback and posts LoadLoginUrlTask to the UI thread, and that task loads a page
 * chosen by hosting provider. Each time a page finishes loading, LoginWebViewClient injects a
 * script. The script reports back through the "Android" bridge, and JsLoginBridge forwards the
 * value to the stored callback. loadLoginPage must run before any page loads, because the bridge
 * dereferences the callback without a check.
 */
package com.quavalio.powerapp.other_binary24.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 백그라운드 WebView로 쇼핑몰 페이지를 불러온 후,
 * 로그인한 회원 아이디를 JavaScript로 읽어 콜백으로 전달한다.
 * 신규/구 카페24 여부에 따라 다른 스크립트와 URL을 사용한다.
 */
@SuppressLint("NewApi")
public class Cafe24LoginController {
    /**
     * Package-private so LoadLoginUrlTask can load URLs into it.
     */
    WebView webView;
    private LoginCallback loginCallback;
    /**
     * Read by LoadLoginUrlTask to get the shop URL from the current settings.
     */
    AppConfig appConfig;
    private Context context;

    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    public Cafe24LoginController(Context context) {
        this.context = context;
        appConfig = AppConfig.getInstance();

        webView = new WebView(context);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // The name "Android" must match the window.Android object that both injected scripts call.
        webView.addJavascriptInterface(new JsLoginBridge(), "Android");
        // The page is always fetched from the network, so the member id reflects the current
        // session rather than a cached copy.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This cookie setting exists only from Lollipop on, so older devices keep the platform
            // default.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        webView.setWebViewClient(new LoginWebViewClient());
        webView.setWebChromeClient(new LoginChromeClient(this));
    }

    /**
     * context must be an Activity, or the cast below throws ClassCastException. A later call
     * replaces the earlier callback, so results go only to the newest listener.
     */
    public void loadLoginPage(LoginCallback listener) {
        loginCallback = listener;
        ((Activity) context).runOnUiThread(new LoadLoginUrlTask(this));
    }

    /**
     * Reads the value of the mem_id element and sends it to Android.Cafe24Login. If that element
     * is missing, the catch sends an empty string instead.
     */
    public String loginScript = "javascript:(function(){try {var UserInfo = document.getElementById('mem_id').value;window.Android.Cafe24Login(UserInfo);}catch(exception){window.Android.Cafe24Login('');}})()";
    /**
     * Only logs the script's return value. The member id comes through the JavaScript bridge, not
     * through this callback.
     */
    private ValueCallback<String> scriptCallback = new ScriptResultCallback(this);

    private class LoginWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            AppUtils.log(AppUtils.LogLevel.ERROR, "BACKGROUND onPageFinished : " + url);
            // Runs on every page finish, including redirects, so one load can inject the script,
            // and call the listener, more than once.
            if(AppSession.getInstance().getHostingProvider() == AppSession.HostingProvider.NEW_CAFE24) {
                AppUtils.evaluateScript(webView, AppConfig.sessionLoginScript, scriptCallback);
            }
            else{
                AppUtils.evaluateScript(webView, loginScript, scriptCallback);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            AppUtils.log(AppUtils.LogLevel.ERROR, "BACKGROUND onReceivedError : " + description);
        }
    }

    public interface LoginCallback {
        void onLoginResult(String result);
    }

    public class JsLoginBridge {

        @JavascriptInterface
        public void NewCafe24Login(String result) {
            AppUtils.log(AppUtils.LogLevel.ERROR, "++selectAddress++");
            AppUtils.log(AppUtils.LogLevel.ERROR, "NewCafe24Login JavaScript_Result:" + result);
            // JavaScript interface methods run on a WebView background thread, not the UI thread,
            // so the listener must post any UI work itself.
            loginCallback.onLoginResult(result);
            AppUtils.log(AppUtils.LogLevel.ERROR, "--selectAddress--");
        }

        @JavascriptInterface
        public void Cafe24Login(String result) {
            AppUtils.log(AppUtils.LogLevel.ERROR, "++Cafe24Login selectAddress++");
            AppUtils.log(AppUtils.LogLevel.ERROR, "Cafe24Login JavaScript_Result:" + result);
            loginCallback.onLoginResult(result);
            AppUtils.log(AppUtils.LogLevel.ERROR, "--Cafe24Login selectAddress--");
        }
    }
}
