/*
 * Page client for ShareActivity's main WebView. http and https URLs stay in the WebView, while any
 * other scheme is opened by an external app through ACTION_VIEW, and true stops the WebView from
 * loading it. If no app handles the intent, the exception is only printed.
 */
package com.quavalio.powerapp.other_binary24;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class ShareWebViewClient extends WebViewClient {
    final ShareActivity activity;
        ShareWebViewClient(ShareActivity activity) {
            this.activity = activity;
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                return super.shouldOverrideUrlLoading(view, url);
            }
            else {
                try {
                    activity.startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
        }

}
