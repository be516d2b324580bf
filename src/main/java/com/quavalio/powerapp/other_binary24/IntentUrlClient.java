package com.quavalio.powerapp.other_binary24;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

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
            if (pkgEnd >= 0) {
                String uri = url.substring(offset, pkgEnd);
                try {
                    Intent startIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    activity.startActivity(startIntent);
                } catch (ActivityNotFoundException ex) {
                    offset = pkgEnd + pkgEndToken.length();
                    int extraPkgEnd = url.indexOf(";end;");
                    if (extraPkgEnd < 0) {
                        extraPkgEnd = url.length();
                    }

                    String packageName;
                    String packageToken = "package=";
                    String pkgName = (packageName = url.substring(offset, extraPkgEnd)).replaceAll(
                            packageToken, "");

                    Intent startIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + pkgName));
                    activity.startActivity(startIntent);
                }

                ret = true;
            }
        } else {

            try {
                final Intent localIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                activity.startActivity(localIntent);
                ret = true;
            } catch (Exception e) {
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
