/*
 * Hides the progress bar; JsAddressCallback posts it through runOnUiThread so that the view
 * changes on the UI thread.
 */
package com.quavalio.powerapp.other_binary24;

import android.view.View;

class HideAddressLoadingRunnable implements Runnable {
    final JsAddressCallback jsCallback;

    HideAddressLoadingRunnable(JsAddressCallback jsCallback) {
        this.jsCallback = jsCallback;
    }

    @Override
    public void run() {
        jsCallback.mainActivity.progressBar.setVisibility(View.GONE);
    }
}
