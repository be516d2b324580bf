/*
 * Dialog button handler that confirms a pending JavaScript dialog's JsResult, letting the page's
 * script continue as if the user accepted; the host client is never read here.
 */
package com.quavalio.powerapp.other_binary24;

import android.content.DialogInterface;
import android.webkit.JsResult;

class OkDialogListener implements DialogInterface.OnClickListener {

    final MainChromeClient host;
    final JsResult result;

    OkDialogListener(MainChromeClient host, JsResult result) {
        this.host = host;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.confirm();
    }
}
