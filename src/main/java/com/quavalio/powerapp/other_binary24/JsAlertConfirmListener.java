/*
 * Confirms the JsResult of a page's JavaScript alert when the dialog button is pressed, which lets
 * the page waiting on that alert continue.
 */
package com.quavalio.powerapp.other_binary24;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsAlertConfirmListener implements DialogInterface.OnClickListener {
    final ChooserChromeClient owner;
    final JsResult result;
    JsAlertConfirmListener(ChooserChromeClient owner, JsResult result) {
        this.owner = owner;
        this.result = result;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.confirm();
    }
}
