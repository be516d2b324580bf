/*
 * Handles a tap on a row's large push image. Outside edit mode, and only when the row has a link,
 * it clicks the adapter's close button and then loads the item's link in the WebView held by
 * WebViewHolder.
 */
package com.quavalio.powerapp.other_binary24.adapter;

import android.view.View;

import com.quavalio.powerapp.other_binary24.util.AppConfig;
import com.quavalio.powerapp.other_binary24.util.AppUtils;
import com.quavalio.powerapp.other_binary24.util.AppUtils.LogLevel;
import com.quavalio.powerapp.other_binary24.util.WebViewHolder;

class ItemImageClickListener implements View.OnClickListener {

    final PushHistoryAdapter adapter;
    final int position;
    final boolean loadable;

    ItemImageClickListener(PushHistoryAdapter adapter, int position, boolean loadable) {
        this.adapter = adapter;
        this.position = position;
        this.loadable = loadable;
    }

    @Override
    public void onClick(View v) {

        AppUtils.log(LogLevel.ERROR, "LoadUrl :" + AppConfig.shopUrlKey + "m/"
                + adapter.items.get(position).getLink());

        if (!adapter.editing) {
            if (loadable) {
                // closeButton must already be set on the adapter; its click handler runs before
                // navigation starts.
                adapter.closeButton.performClick();
                WebViewHolder.getInstance().getWebView().loadUrl(adapter.items.get(position).getLink());
            }
        }
    }
}
