/*
 * Deferred page load that picks the URL for the main WebView after a coupon prompt.
 */
package com.quavalio.powerapp.other_binary24;

import com.quavalio.powerapp.other_binary24.util.AppConfig;
import com.quavalio.powerapp.other_binary24.util.AppSession;

class DelayedLoadRunnable implements Runnable {

    final DelayedReloadListener listener;

    DelayedLoadRunnable(DelayedReloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        String redirectUrl = AppConfig.getInstance().getSettings().get(AppConfig.shopUrlKey)
                + listener.activity.couponInfo.getRedirectPath();
        // The original URL is reloaded only for the hosting provider compared here and only when
        // it is an IssueDownload coupon link; otherwise the configured shop URL plus the coupon
        // redirect path is loaded.
        String url = AppSession.getInstance().getHostingProvider() == AppSession.HostingProvider.NEW_CAFE24
                && listener.url.contains("IssueDownload?coupon_no=") ? listener.url
                : redirectUrl;
        listener.activity.webView.loadUrl(url);
    }
}
