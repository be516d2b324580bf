/*
 * LoginResultCallback posts this through runOnUiThread to hide the progress bar on the UI thread
 * once a result arrives.
 */
package com.quavalio.powerapp.other_binary24;

import android.view.View;

class HideLoginLoadingRunnable implements Runnable {
    final LoginResultCallback loginCallback;

    HideLoginLoadingRunnable(LoginResultCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    @Override
    public void run() {
        loginCallback.mainActivity.progressBar.setVisibility(View.GONE);
    }
}
