/*
 * Deferred task that, when run, calls the main activity's applyFileUploadWorkaround through the
 * owning web view client.
 */
package com.quavalio.powerapp.other_binary24;

class RefreshRunnable implements Runnable {

    final MainActivity.IntentUrlWebViewClient owner;

    RefreshRunnable(MainActivity.IntentUrlWebViewClient owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.mainActivity.applyFileUploadWorkaround();
    }
}
