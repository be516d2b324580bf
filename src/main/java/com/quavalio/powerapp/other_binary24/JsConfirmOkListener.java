/*
 * Confirms the JsResult of a JavaScript confirm dialog when its OK button is pressed, so the
 * page's confirm call returns true.
 */
package com.quavalio.powerapp.other_binary24;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsConfirmOkListener implements DialogInterface.OnClickListener {
    final ChooserChromeClient owner;
    final JsResult result;
    JsConfirmOkListener(ChooserChromeClient owner, JsResult result) {
        this.owner = owner;
        this.result = result;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.confirm();
    }
}
