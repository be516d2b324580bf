/*
 * Chrome client for the child WebView that ShareWebChromeClient creates. It mirrors load progress
 * on ShareActivity's progress bar and finishes the whole activity when the page closes its window.
 */
package com.quavalio.powerapp.other_binary24;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class PopupWebChromeClient extends WebChromeClient {
    final ShareWebChromeClient chromeClient;
        PopupWebChromeClient(ShareWebChromeClient chromeClient) {
            this.chromeClient = chromeClient;
        }
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            chromeClient.activity.progressBar.setProgress(newProgress);
        }
        @Override
        public void onCloseWindow(WebView webView) {
            super.onCloseWindow(webView);
            // Closing the child window ends ShareActivity itself, not just the child view.
            chromeClient.activity.finish();
        }

}
