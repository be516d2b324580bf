/*
 * WebView client for the push history screen that hands navigations to other apps instead of
 * loading them. It parses and starts intent: URLs, and when no app handles one it opens the store
 * page of the package named in the URL. It tries every other URL, including http pages, as an
 * ACTION_VIEW intent, with store fallbacks for two app-link prefixes.
 */
package com.quavalio.powerapp.other_binary24;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URISyntaxException;

class IntentUrlClient extends WebViewClient {

    final PushHistoryActivity activity;

    IntentUrlClient(PushHistoryActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean ret = false;
        if (url.startsWith("intent:")) {
            final String scheme = "intent:";
            int offset = scheme.length();
            final String pkgEndToken = "#Intent;";
            int pkgEnd = url.indexOf(pkgEndToken);
            // Without the #Intent; marker the URL is not handled, and returning false lets the
            // WebView load it.
            if (pkgEnd >= 0) {
                try {
                    Intent startIntent = MainActivity.parseIntentUri(url);
                    activity.startActivity(startIntent);
                } catch (URISyntaxException ex) {
                    ex.printStackTrace();
                } catch (ActivityNotFoundException ex) {
                    String packageToken = "package=";
                    offset = url.indexOf(packageToken, pkgEnd) + packageToken.length();
                    int extraPkgEnd = url.indexOf(";", offset);
                    if (extraPkgEnd < 0) {
                        extraPkgEnd = url.length();
                    }

                    String pkgName = url.substring(offset, extraPkgEnd);

                    Intent startIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + pkgName));
                    activity.startActivity(startIntent);
                }

                // True is returned even when parsing failed, so the WebView never loads an intent
                // URL that has the marker.
                ret = true;
            }
        } else {

            try {
                final Intent localIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(localIntent);
                // The result is true only once an app accepted the intent.
                ret = true;
            } catch (Exception e) {
                // For these two prefixes with no handler, the matching app's store page opens; any
                // other failure returns false, so the WebView loads the URL itself.
                if (url.startsWith("kakaolink")) {
                    final Intent kakaoLinkInt = (new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kakao.talk")));
                    activity.startActivity(kakaoLinkInt);
                    ret = true;
                } else if (url.startsWith("kakaostory")) {
                    final Intent kakaoStoryInt = (new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kakao.story")));
                    activity.startActivity(kakaoStoryInt);
                    ret = true;
                }
            }
        }
        return ret;
    }
}
