/*
 * Chrome client for the secondary WebView that holds a page's popup window. When the page closes
 * that window, it shows the main WebView again, removes the sub view from the container and clears
 * the flag that marks it active.
 */
package com.quavalio.powerapp.other_binary24;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.quavalio.powerapp.other_binary24.util.AppUtils;
import com.quavalio.powerapp.other_binary24.util.AppUtils.LogLevel;

class ChildWindowClient extends MainActivity.FullscreenChromeClient {

    final MainChromeClient host;

    ChildWindowClient(MainChromeClient host, Activity activity) {
        // A qualified super call is needed because the parent is an inner class of MainActivity;
        // it binds to the host's activity instance.
        host.mainActivity.super(activity);
        this.host = host;
    }

    @Override
    public void onCloseWindow(WebView window) {
        AppUtils.log(LogLevel.ERROR, "++ mChildWebView onCloseWindow ++");
        super.onCloseWindow(window);
        host.mainActivity.webView.setVisibility(View.VISIBLE);
        FrameLayout layout = host.mainActivity.findViewById(R.id.webview_container);
        layout.removeView(host.mainActivity.subWebView);
        host.mainActivity.useSubWebView = false;
        AppUtils.log(LogLevel.ERROR, "-- mChildWebView onCloseWindow --");
    }
}
