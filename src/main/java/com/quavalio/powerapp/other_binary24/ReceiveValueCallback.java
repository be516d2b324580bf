/*
 * Receives a value through the raw ValueCallback interface and writes it to the debug log.
 */
package com.quavalio.powerapp.other_binary24;

import android.webkit.ValueCallback;

import com.quavalio.powerapp.other_binary24.util.AppUtils;
import com.quavalio.powerapp.other_binary24.util.AppUtils.LogLevel;

/**
 * 수신한 값을 로그로 출력
 */
class ReceiveValueCallback implements ValueCallback {
    final MainActivity mainActivity;

    ReceiveValueCallback(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onReceiveValue(Object value) {
        // The value must be a String or null, or the cast throws ClassCastException; a null value
        // is logged as "null".
        logReceivedValue((String) value);
    }

    public void logReceivedValue(String receivedValue) {
        AppUtils.log(LogLevel.DEBUG, "onReceiveValue : "+receivedValue);
    }
}
