/*
 * Answers the JavaScript alert when the dialog's OK button is pressed. The page script stays
 * blocked until its JsResult is confirmed.
 */
package com.quavalio.powerapp.other_binary24.util;

import android.content.DialogInterface;
import android.webkit.JsResult;

/** Alert 확인 버튼 클릭 리스너. */
class AlertOkListener implements DialogInterface.OnClickListener {
    final CouponChromeClient owner;
    final JsResult result;

    AlertOkListener(CouponChromeClient owner, JsResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dlg, int idx) {
        this.result.confirm();
    }
}
