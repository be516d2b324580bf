/*
 * Dialog button handler that does nothing, so the dialog simply closes; the activity reference it
 * keeps is never read.
 */
package com.quavalio.powerapp.other_binary24;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    NoOpDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
