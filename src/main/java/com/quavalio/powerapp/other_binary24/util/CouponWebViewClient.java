/*
 * Tracks page loads in the coupon WebView through CouponWebManager's shared loading flag.
 * onPageStarted marks the pages that matter, and onPageFinished acts only on those. It closes the
 * progress dialog, then either runs the handler's login-check script or, after a direct
 * IssueDownload page, stops further handling by nulling the handler.
 */
package com.quavalio.powerapp.other_binary24.util;

import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** 쿠폰 발급 백그라운드 WebView의 페이지 클라이언트. */
class CouponWebViewClient extends WebViewClient {
    final CouponWebManager owner;

    CouponWebViewClient(CouponWebManager manager) {
        owner = manager;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (owner.couponService != null) {
            // The redirect page counts only while a progress dialog is open, so a page loaded
            // outside loadCoupon is not tracked.
            if (url.contains(owner.couponService.getRedirectPath()) && owner.progressDialog != null) {
                owner.loading = true;
            }
            if (AppSession.getInstance().getHostingProvider() == AppSession.HostingProvider.NEW_CAFE24 && url.contains("IssueDownload?coupon_no=")) {
                owner.loading = true;
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            url = view.getUrl();
        }

        // Intermediate pages never set loading, so the dialog is dismissed and the script runs
        // once per tracked page, not once for every redirect.
        if (owner.loading) {
            if (owner.progressDialog != null) {
                owner.progressDialog.dismiss();
                owner.progressDialog = null;
            }

            owner.loading = false;
            if (AppSession.getInstance().getHostingProvider() == AppSession.HostingProvider.NEW_CAFE24 && url.contains("IssueDownload?coupon_no=")) {
                // Nulling the handler also makes CouponChromeClient skip its coupon checks for
                // later alerts.
                owner.couponService = null;
            } else if (owner.couponService != null) {
                String loginCheckScript = owner.couponService.buildLoginCheckScript();
                AppUtils.evaluateScript(owner.webView, loginCheckScript, owner.valueCallback);
            }
        }
    }
}
