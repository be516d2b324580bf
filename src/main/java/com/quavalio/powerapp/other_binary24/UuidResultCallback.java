/*
 * Handles the popup choice. Any choice clears the notice dialog reference, and only "Y" loads the
 * configured popup link into the WebView.
 */
package com.quavalio.powerapp.other_binary24;

import com.quavalio.powerapp.other_binary24.util.AppConfig;
import com.quavalio.powerapp.other_binary24.util.AppUtils;
import com.quavalio.powerapp.other_binary24.util.PopupAdDialog.PopupChoiceListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 팝업 선택 결과 처리 ("Y"이면 팝업 링크를 웹뷰에 로드)
 */
class UuidResultCallback implements PopupChoiceListener {
    final MainActivity mainActivity;

    UuidResultCallback(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onChoice(String data) {
        mainActivity.noticeDialog = null;
        // data must be non-null, since equals is called on it. The match is case-sensitive, so "y"
        // loads nothing.
        if (data.equals("Y")) {
            // set params
            String popupUrl = AppConfig.settings.get(AppConfig.popupLinkKey);
            Map<String, String> params = new HashMap<>();
            // loadUrl sends these pairs as extra HTTP request headers, with the device ID under
            // UUID.
            params.put("PowerApp", "PowerApp");
            params.put("OS", "ANDROID");
            params.put("UUID", AppUtils.getDeviceId(mainActivity));
            // load url in webview
            mainActivity.webView.loadUrl(popupUrl, params);
        }
    }
}
