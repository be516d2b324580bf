/*
 * Runnable that navigates the main WebView to a ShareInfo record's link; the link is read when the
 * runnable runs, not when it is constructed.
 */
package com.quavalio.powerapp.other_binary24;

import com.quavalio.powerapp.other_binary24.db.ShareInfo;

class LoadPageRunnable implements Runnable {

    final MainActivity activity;
    final ShareInfo pageInfo;

    LoadPageRunnable(MainActivity activity, ShareInfo pageInfo) {
        this.activity = activity;
        this.pageInfo = pageInfo;
    }

    @Override
    public void run() {
        activity.webView.loadUrl(pageInfo.link);
    }
}
