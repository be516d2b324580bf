/*
 * Loads the URL from the launching intent's "url" extra into a WebView shown in a title-less
 * window that blurs whatever lies behind it. The WebView gets a HitTestTouchListener for touches
 * and JavaScript plus DOM storage. It also gets a client that logs each navigation and then leaves
 * the default decision in place.
 */
package com.quavalio.powerapp.other_binary24;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quavalio.powerapp.other_binary24.util.AppUtils;

public class PopupWebView extends Activity {

    protected Intent intent;

    WebView webView;

    public View.OnTouchListener touchListener = new HitTestTouchListener(this);

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        setContentView(R.layout.popupwebview);

        webView = findViewById(R.id.webPopup);
        webView.loadUrl(getIntent().getStringExtra("url"));
        webView.setOnTouchListener(touchListener);
        webView.setWebViewClient(new UrlOverrideClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
       	intent = getIntent();
       }

    class UrlOverrideClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppUtils.log(AppUtils.LogLevel.ERROR,"PopupWebView shouldOverrideUrl : " + url);
            // Returning the default result keeps navigation inside this WebView, since a custom
            // client is set; the override only adds logging.
            return super.shouldOverrideUrlLoading(view, url);
			
        }
    }
}
