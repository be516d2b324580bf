/*
 * OK handler for the settings-failure dialog that VersionCheckCallback shows after its retries run
 * out; any button finishes the main activity.
 */
package com.quavalio.powerapp.other_binary24;

import android.content.DialogInterface;

class FinishDialogClickListener implements DialogInterface.OnClickListener {
    final VersionCheckCallback callback;

    FinishDialogClickListener(VersionCheckCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.mainActivity.finish();
    }
}
