/*
 * Runnable that loads the activity's directLink into its main WebView, reading the field at the
 * moment it runs.
 */
package com.quavalio.powerapp.other_binary24;

class ReloadRunnable implements Runnable {

    final MainActivity activity;

    ReloadRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.webView.loadUrl(activity.directLink);
    }
}
