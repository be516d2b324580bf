/*
 * Shows one web page in a full-screen activity, with the title and address read from the launch
 * intent's extras and an optional ad-style header. UrlOverrideClient decides for each navigation
 * whether the page stays in this WebView or is handed to another app through an ACTION_VIEW
 * intent. A ChooserChromeClient is built with this activity. onActivityResult answers whatever
 * callback is stored in filePathCallback, preferring captureFile when it exists, and then clears
 * the field so the callback is answered once.
 */
package com.quavalio.powerapp.other_binary24;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

@SuppressLint("NewApi")
public class CommonWebView extends Activity implements View.OnClickListener
{
	private WebView webView;
	private TextView text_top;
	private ImageView btnClose;
	protected Intent launchIntent;
	public File captureFile;
	ValueCallback<Uri> filePathCallback;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.commonview);
		launchIntent = getIntent();

		// The launch intent must carry extras: mTitle and mUrl are read directly from them, while
		// isAd falls back to false when absent.
		String mTitle = launchIntent.getExtras().getString("mTitle");
		String mUrl = launchIntent.getExtras().getString("mUrl");
		boolean mIsAd = launchIntent.getExtras().getBoolean("isAd", false);

		text_top = findViewById(R.id.text_top);
		text_top.setText(mTitle);

		TextView adTitle = findViewById(R.id.text_make);
		adTitle.setVisibility(View.GONE);

		// In ad mode the second title becomes visible, both title texts are emptied and enlarged
		// to 25, and the navigation bar turns light grey.
		if(mIsAd) {
			adTitle.setVisibility(View.VISIBLE);
			adTitle.setText("");
			adTitle.setTextSize(25);

			text_top.setTextSize(25);
			text_top.setText("");
			text_top.setTextColor(Color.BLACK);

			RelativeLayout navigationbar = findViewById(R.id.navigationbar);
			navigationbar.setBackgroundColor(Color.parseColor("#E8E8E8"));
		}

		webView = findViewById(R.id.common_webview);
		webView.loadUrl(mUrl);

		btnClose = findViewById(R.id.btn_close);
		btnClose.setOnClickListener(this);

		// 웹뷰 셋팅
		webView.getSettings().setJavaScriptEnabled(true);

		webView.getSettings().setAllowFileAccessFromFileURLs(false);
		webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);

		webView.getSettings().setSupportMultipleWindows(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		webView.setWebViewClient(new UrlOverrideClient());
		webView.setWebChromeClient(new ChooserChromeClient(this));
	}

	private class UrlOverrideClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean rtnval = true;

			// This custom scheme carries its real destination in the load_url query parameter,
			// which is opened in an external viewer while this page stays as it is.
			if (url.startsWith("powerappad://powerappAD")) {
				Uri uri = Uri.parse(url);
				String loadUrl = uri.getQueryParameter("load_url");
				Intent browserIntent = new Intent(Intent.ACTION_VIEW);
				browserIntent.setData(Uri.parse(loadUrl));
				startActivity(browserIntent);
			} else if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("javascript:")) {
				view.loadUrl(url);
			} else {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
					// Only the ispmobile scheme changes the return value, whether or not an app
					// could handle the intent.
					if (url.startsWith("ispmobile://")) {
						finish();
						rtnval = false;
					}
				} catch (ActivityNotFoundException ex) {
					if (url.startsWith("ispmobile://")) {
						rtnval = false;
					}
				}
			}
			return rtnval;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_close:
				finish();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Only results for request code 10001 are handled, and only while a callback is waiting. A
		// cancelled result or one with no data yields null.
		if (requestCode == 10001 && filePathCallback != null) {
			Uri result = null;

			if (intent == null || resultCode != Activity.RESULT_OK) {
				result = null;
			} else {
				result = intent.getData();
			}
			//Check if response is a capture
			if (captureFile.exists()) {
				filePathCallback.onReceiveValue(Uri.fromFile(captureFile));
				filePathCallback = null;
			} else {
				filePathCallback.onReceiveValue(result);
				filePathCallback = null;
			}


		}
	}
}
