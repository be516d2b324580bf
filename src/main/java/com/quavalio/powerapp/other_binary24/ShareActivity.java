/*
 * Screen that opens a URL passed by intent inside a WebView by making the page call window.open on
 * it, so the chrome client receives the request for a new window. The Back key steps through
 * childWebView's history when it can; for type delivery, any key closes the screen.
 */
package com.quavalio.powerapp.other_binary24;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class ShareActivity extends Activity {

    private String type = "";
    private String url = "";
    WebView webView, childWebView;
    ProgressBar progressBar;
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        url = getIntent().getStringExtra("url");
        type = getIntent().getStringExtra("type");
        webView = this.findViewById(R.id.webView);

        progressBar = this.findViewById(R.id.progress);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.custom_progress));
        WebSettings mWebSetting = webView.getSettings();
        mWebSetting.setJavaScriptEnabled(true);
        // Multiple-window support and automatic window opening are both needed for window.open to
        // reach the chrome client.
        mWebSetting.setSupportMultipleWindows(true);
        mWebSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        String userAgent = mWebSetting.getUserAgentString();
        webView.setWebViewClient(new ShareWebViewClient(this));
        webView.setWebChromeClient(new ShareWebChromeClient(this));
        String scheme = url == null ? null : Uri.parse(url).getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            finish();
            return;
        }
        // escape the url so it cannot break out of the JavaScript string literal
        String quotedUrl = url.replace("%", "%25").replace("\\", "\\\\").replace("'", "\\'")
                .replace("\r", "%5Cr").replace("\n", "%5Cn");
        // Percent signs are encoded first so that the later %5C escapes are not encoded again; for
        // example, a'b becomes a\'b and a line break becomes %5Cn.
        webView.loadUrl("javascript:window.open('"+quotedUrl+"')");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // For the delivery type, any key, not only Back, closes the screen.
            if (type != null && type.equals("delivery")) {
                finish();
            } else {

                if ((keyCode == KeyEvent.KEYCODE_BACK) && childWebView.canGoBack()) {
                    childWebView.goBack(); // 뒤로가기
                    return true;
                }
            }
        }catch(Exception e){
            // Any failure in the back handling, for example when no child window exists yet,
            // closes the screen.
            finish();
        }
        // Keys that were not consumed above get the default handling, so Back with no history to
        // go back through ends the activity.
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onPostResume() {
        super.onPostResume();
    }

}
