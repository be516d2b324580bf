/*
 * Handles a page's request in ShareActivity's WebView to open a new window. It creates a child
 * WebView, adds it to base_frame and returns it through the WebViewTransport. The child gets its
 * own chrome and page clients, which drive the activity's progress bar and finish the activity
 * when the child window closes.
 */
package com.quavalio.powerapp.other_binary24;

import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

class ShareWebChromeClient extends WebChromeClient {
    final ShareActivity activity;
    ShareWebChromeClient(ShareActivity shareActivity) {
        this.activity = shareActivity;
    }


    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        activity.childWebView = new WebView(activity);
        activity.childWebView.getSettings().setAllowFileAccess(true);

        activity.childWebView.getSettings().setDatabaseEnabled(true);

        activity.childWebView.getSettings().setJavaScriptEnabled(true);
        activity.childWebView.getSettings().setDomStorageEnabled(true);
        activity.childWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The child gets the same window, storage and zoom settings a popup page expects. Caching
        // is off, so each load goes to the network.
        activity.childWebView.getSettings().setSupportMultipleWindows(true);
        activity.childWebView.getSettings().setAppCacheEnabled(true);
        activity.childWebView.getSettings().setUseWideViewPort(true); // wide viewport
        activity.childWebView.getSettings().setBuiltInZoomControls(true);
        activity.childWebView.getSettings().setDisplayZoomControls(false);
        activity.childWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        activity.childWebView.setWebChromeClient(new PopupWebChromeClient(this));
        activity.childWebView.setWebViewClient(new PopupWebViewClient(this));

        WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
        // The main WebView is hidden, not removed, so the child shows in its place inside the same
        // frame.
        activity.webView.setVisibility(View.GONE);

        FrameLayout frameLayout = activity.findViewById(R.id.base_frame);
        frameLayout.addView(activity.childWebView);
        // The transport must carry the new WebView before the message is sent. Returning true
        // tells the WebView a window was created.
        transport.setWebView(activity.childWebView);
        resultMsg.sendToTarget();
        return true;

    }
}
