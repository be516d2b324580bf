/*
 * Span for links found in a push message. Instead of URLSpan's default action, a tap clicks the
 * adapter's close button and loads the URL in the WebView held by WebViewHolder.
 */
package com.quavalio.powerapp.other_binary24.adapter;

import android.text.style.URLSpan;
import android.view.View;

import com.quavalio.powerapp.other_binary24.util.WebViewHolder;

class LinkSpan extends URLSpan {

    final PushHistoryAdapter adapter;
    final String url;

    LinkSpan(PushHistoryAdapter adapter, String spanUrl, String url) {
        super(spanUrl);

        this.adapter = adapter;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        adapter.closeButton.performClick();
        WebViewHolder.getInstance().getWebView().loadUrl(url);
    }
}
