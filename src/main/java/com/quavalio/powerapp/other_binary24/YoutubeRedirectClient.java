/*
 * Web view client for the popup sub WebView that hands YouTube links to the YouTube app. As soon
 * as such a page starts loading, it stops the load, opens the URL in that app and closes the popup
 * window.
 */
package com.quavalio.powerapp.other_binary24;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;

class YoutubeRedirectClient extends MainActivity.IntentUrlWebViewClient {

    final MainChromeClient host;

    YoutubeRedirectClient(MainChromeClient host) {
        // The qualified super binds the inner parent class to the host's activity instance.
        host.mainActivity.super();
        this.host = host;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (url.contains("youtube.com") || url.contains("youtu.be")) {
            host.mainActivity.subWebView.stopLoading();
            Intent ytIntent = new Intent(Intent.ACTION_VIEW);
            ytIntent.setData(Uri.parse(url));
            ytIntent.setPackage("com.google.android.youtube");
            host.mainActivity.startActivity(ytIntent);
            host.mainActivity.subWebView.closeWindow();
        }
    }
}
