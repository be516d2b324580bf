/*
 * Raw ValueCallback for evaluated login scripts. It casts each received value to String and logs
 * it at DEBUG level, which throws ClassCastException if a non-String value arrives.
 */
package com.quavalio.powerapp.other_binary24.util;

import android.webkit.ValueCallback;

/** 스크립트 실행 결과를 로그로 출력하는 콜백. */
class ScriptResultCallback implements ValueCallback {
    final Cafe24LoginController owner;

    ScriptResultCallback(Cafe24LoginController controller) {
        owner = controller;
    }

    @Override
    public void onReceiveValue(Object object) {
        String value = (String)object;
        logResult(value);
    }

    public void logResult(String value) {
        AppUtils.log(AppUtils.LogLevel.DEBUG, "onReceiveValue : " + value);
    }
}
