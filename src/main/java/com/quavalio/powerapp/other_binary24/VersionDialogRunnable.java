/*
 * Shows the update-required message in a dialog; VersionCheckCallback posts it on the UI thread
 * when the installed version is older than the server's.
 */
package com.quavalio.powerapp.other_binary24;

import android.app.AlertDialog;

class VersionDialogRunnable implements Runnable {
    final VersionCheckCallback callback;

    VersionDialogRunnable(VersionCheckCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // The dialog is not cancelable, so back presses and outside taps do not close it, and OK
        // is the only way out.
        new AlertDialog.Builder(callback.mainActivity)
                .setMessage(callback.mainActivity.getString(R.string.version_txt))
                .setPositiveButton(android.R.string.ok, new VersionDialogClickListener(this))
                .setCancelable(false)
                .create()
                .show();
    }
}
