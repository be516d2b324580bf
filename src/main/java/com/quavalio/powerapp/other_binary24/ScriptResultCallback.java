/*
 * ValueCallback that takes the string a WebView script evaluation returns and hands it to
 * handleResult, holding the PushHistoryActivity it was made for.
 */
package com.quavalio.powerapp.other_binary24;

import android.webkit.ValueCallback;

class ScriptResultCallback implements ValueCallback<String> {
    final PushHistoryActivity activity;
    ScriptResultCallback(PushHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceiveValue(String value) {
        handleResult(value);
    }
    public void handleResult(String json) {
    }
}
