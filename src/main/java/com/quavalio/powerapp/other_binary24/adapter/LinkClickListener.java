/*
 * On click, reads the shop URL from the shared settings, closes the adapter's view by clicking its
 * close button, then loads that URL into the shared WebView.
 */
package com.quavalio.powerapp.other_binary24.adapter;

import android.view.View;

import com.quavalio.powerapp.other_binary24.util.AppConfig;
import com.quavalio.powerapp.other_binary24.util.WebViewHolder;

class LinkClickListener implements View.OnClickListener {
    final PushHistoryAdapter owner;

    LinkClickListener(PushHistoryAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        String url = AppConfig.getInstance().getSettings().get(AppConfig.shopUrlKey);
        owner.closeButton.performClick();
        WebViewHolder.getInstance().getWebView().loadUrl(url + "");
    }
}
