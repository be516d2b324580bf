/*
 * Page client for the child WebView. http and https URLs load inside it, other schemes are handed
 * to an external app, and the shared progress bar is shown while a page loads and hidden once it
 * finishes.
 */
package com.quavalio.powerapp.other_binary24;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class PopupWebViewClient extends WebViewClient {

    final ShareWebChromeClient chromeClient;
        PopupWebViewClient(ShareWebChromeClient shareWebChromeClient) {
            this.chromeClient = shareWebChromeClient;
        }
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The default WebViewClient returns false here, so the WebView loads http and https pages
        // itself.
        if(url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            return super.shouldOverrideUrlLoading(view, url);
        }
        else {
            // Any other scheme goes out as an ACTION_VIEW intent. If no app can handle it, the
            // exception is only printed.
            try {
                chromeClient.activity.startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            // Returning true keeps the WebView from trying to load the non-web URL itself.
            return true;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        chromeClient.activity.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // INVISIBLE keeps the bar's layout space, so content does not shift between loads.
        chromeClient.activity.progressBar.setVisibility(View.INVISIBLE);
    }
    }
