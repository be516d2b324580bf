/*
 * Cancels the JsResult of a JavaScript confirm dialog when its cancel button is pressed, so the
 * page's confirm call returns false.
 */
package com.quavalio.powerapp.other_binary24;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsConfirmCancelListener implements DialogInterface.OnClickListener {
    final ChooserChromeClient owner;
    final JsResult result;
    JsConfirmCancelListener(ChooserChromeClient owner, JsResult result) {
        this.owner = owner;
        this.result = result;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.cancel();
    }
}
