/*
 * Debug-logs the string result of scripts that CouponWebManager evaluates in its WebView.
 */
package com.quavalio.powerapp.other_binary24.util;

import android.webkit.ValueCallback;

/**
 * 스크립트 실행 결과를 로그로 남기는 callback 입니다.
 */
class ScriptResultLogger implements ValueCallback {
    final CouponWebManager owner;

    ScriptResultLogger(CouponWebManager owner) {
        this.owner = owner;
    }

    /**
     * The raw ValueCallback entry point casts the value to String and forwards it to the typed
     * overload.
     */
    @Override
    public void onReceiveValue(Object value) {
        onReceiveValue((String) value);
    }

    public void onReceiveValue(String value) {
        AppUtils.log(AppUtils.LogLevel.DEBUG, "onReceiveValue : " + value);
    }
}
