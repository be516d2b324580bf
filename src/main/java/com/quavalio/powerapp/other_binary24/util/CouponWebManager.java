/*
 * Issues a coupon by driving an off-screen CloseAwareWebView through the shop site. loadCoupon
 * shows a progress dialog and loads either the direct coupon URL or the handler's redirect page.
 * CouponWebViewClient then runs a login-check script once that page finishes, and the page reports
 * the result through CouponJsBridge.isLogin. CouponChromeClient reads the alerts that follow to
 * set couponIssued or couponFailed. The package-private fields are the state these collaborators
 * read and write, so setReadCheckHandler should be called before loadCoupon, because a successful
 * issue passes readCheckHandler on.
 */
package com.quavalio.powerapp.other_binary24.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebViewClient;

import com.quavalio.powerapp.other_binary24.PushHistoryActivity;
import com.quavalio.powerapp.other_binary24.coupon.CouponHandler;
import com.quavalio.powerapp.other_binary24.coupon.CouponHandlerFactory;

/**
 * 쿠폰 발급을 처리하는 WebView 관리 클래스이다.
 * CloseAwareWebView를 사용하여 쿠폰 발급 URL을 로드하고,
 * 페이지의 알림 메시지로 발급 성공 여부를 판별한다.
 */
public class CouponWebManager {
    /**
     * Set by CouponWebViewClient when a tracked page starts, and cleared when it finishes. This
     * makes the finish handling run once per tracked page.
     */
    boolean loading;
    CloseAwareWebView webView;
    Context context;
    /**
     * Written only by CouponChromeClient, from alert results.
     */
    boolean couponIssued = false;
    boolean couponFailed = false;
    CustomProgressDialog progressDialog;
    PushHistoryActivity.ReadCheckHandler readCheckHandler;
    String couponNo;
    String couponUrl;
    int databaseId;
    /**
     * May be null if the factory returns none, and CouponWebViewClient sets it to null after a
     * direct IssueDownload page. Every user checks it for null first.
     */
    CouponHandler couponService;
    private WebViewClient pageClient = new CouponWebViewClient(this);

    ValueCallback<String> valueCallback = new ScriptResultLogger(this);

    @SuppressLint("NewApi")
    public CouponWebManager(Context context, String mCouponUrl, int databaseId, String mCouponNo) {
        this.couponNo = mCouponNo;
        this.couponUrl = mCouponUrl;
        this.context = context;
        this.databaseId = databaseId;
        this.webView = new CloseAwareWebView(context);
        this.webView.getSettings().setJavaScriptEnabled(true);
        // Multiple windows plus scripts that may open windows automatically let the page's
        // window.open and window.close reach the chrome client.
        this.webView.getSettings().setSupportMultipleWindows(true);
        this.webView.getSettings().setAppCacheEnabled(false);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.addJavascriptInterface(new CouponJsBridge(), "Android");
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.setWebChromeClient(new CouponChromeClient(this));
        this.webView.setWebViewClient(this.pageClient);
        couponService = CouponHandlerFactory.create();
    }

    public void setReadCheckHandler(PushHistoryActivity.ReadCheckHandler readCheckHandler) {
        this.readCheckHandler = readCheckHandler;
    }

    /**
     * The dialog is stored so CouponWebViewClient can dismiss it when the tracked page finishes.
     */
    public void loadCoupon() {
        this.progressDialog = CustomProgressDialog.showProgress(this.context, "", "", true, false, null);
        String shopUrl = AppConfig.getInstance().getSettings().get(AppConfig.shopUrlKey);
        if (couponService != null) {
            String redirectUrl = shopUrl + couponService.getRedirectPath();
            // Example: on NEW_CAFE24 with a couponUrl containing "IssueDownload?coupon_no=", that
            // URL loads directly. Otherwise, including when couponUrl is null, shopUrl plus the
            // handler's redirect path is loaded.
            String targetUrl = couponUrl != null && AppSession.getInstance().getHostingProvider() == AppSession.HostingProvider.NEW_CAFE24 && couponUrl.contains("IssueDownload?coupon_no=") ? couponUrl : redirectUrl;
            webView.loadUrl(targetUrl);
        }
    }

    /**
     * 로그인 확인 결과를 받는 JS 브릿지.
     * 결과가 "success"이면 ScriptRunTask를, 아니면 CloseWindowTask를 UI 스레드에서 실행한다.
     */
    class CouponJsBridge {
        /**
         * Refers to the enclosing manager, so the tasks built from this bridge can reach its
         * state.
         */
        final CouponWebManager manager = CouponWebManager.this;

        private CouponJsBridge() {
        }

        @JavascriptInterface
        public void isLogin(String result) {
            AppUtils.log(AppUtils.LogLevel.ERROR, "isLogin : " + result);
            // JavaScript interface calls arrive off the UI thread. The follow-up WebView work is
            // therefore posted to the Activity's UI thread, which requires context to be an
            // Activity.
            if (result.equals("success")) {
                ((Activity) context).runOnUiThread(new ScriptRunTask(this));
            } else {
                ((Activity) context).runOnUiThread(new CloseWindowTask(this));
            }
        }
    }
}
