/*
 * Hides the WebView's on-screen zoom buttons; setBuiltInZoomControls controls pinch zoom
 * separately.
 */
package com.quavalio.powerapp.other_binary24;

class DisableZoomRunnable implements Runnable {
    final MainActivity mainActivity;

    DisableZoomRunnable(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void run() {
        mainActivity.webView.getSettings().setDisplayZoomControls(false);
    }
}
