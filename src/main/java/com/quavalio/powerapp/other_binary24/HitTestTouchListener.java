/*
 * Touch listener for the popup WebView that watches finger lifts for taps on links calling the
 * SearchZipCode script. On such a tap it URL-decodes the link, stores it in AppConfig as the
 * pending URL and closes the popup. It always returns false, so the WebView still receives every
 * touch.
 */
package com.quavalio.powerapp.other_binary24;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView.HitTestResult;

import com.quavalio.powerapp.other_binary24.util.AppConfig;
import com.quavalio.powerapp.other_binary24.util.AppUtils;
import com.quavalio.powerapp.other_binary24.util.AppUtils.LogLevel;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

class HitTestTouchListener implements View.OnTouchListener {

    final PopupWebView popupView;

    HitTestTouchListener(PopupWebView popupView) {
        this.popupView = popupView;
    }
    /* (non-Javadoc)
     * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_UP is inspected; the hit test then describes the element last touched.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            HitTestResult result = popupView.webView.getHitTestResult();

            if (result != null) {

                AppUtils.log(LogLevel.ERROR, result.getType() + "");
                if (result.getExtra() != null) {
                    if (result.getExtra().length() > 0) {
                        AppUtils.log(LogLevel.ERROR, "getExtra" + result.getExtra());
                    }
                }

                // For SRC_ANCHOR_TYPE the extra holds the anchor's href, which must contain the
                // script call to be handled.
                if (result.getType() == HitTestResult.SRC_ANCHOR_TYPE
                        && result.getExtra().contains("javascript:SearchZipCode")) {
                    String urlTextUnescaped = result.getExtra();
                    AppUtils.log(LogLevel.ERROR, urlTextUnescaped);
                    try {
                        // Decoding turns %XX escapes into characters, so %20 becomes a space, and
                        // a plus sign also becomes a space.
                        urlTextUnescaped = URLDecoder.decode(urlTextUnescaped, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        // UTF-8 is always supported on the Java platform, so this branch does not
                        // run in practice.
                        AppConfig.getInstance().setPendingUrl(null);
                        popupView.finish();
                        e.printStackTrace();
                    }
                    AppUtils.log(LogLevel.ERROR, urlTextUnescaped);
                    AppConfig.getInstance().setPendingUrl(urlTextUnescaped);
                    popupView.finish();

                }
            } else {
                Log.i("cs", "NULL");
            }

        }
        return false;
    }
}
