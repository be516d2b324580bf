/*
 * Confirms a JavaScript dialog. When a coupon has been sent but not yet checked, it also reloads
 * the main page and marks the coupon check done.
 */
package com.quavalio.powerapp.other_binary24;

import android.content.DialogInterface;
import android.webkit.JsResult;

class ConfirmDialogListener implements DialogInterface.OnClickListener {

    final MainChromeClient host;
    final JsResult result;

    ConfirmDialogListener(MainChromeClient host, JsResult result) {
        this.host = host;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.confirm();
        // Both flags flip together, so the reload happens only once until couponSent is set again.
        if (host.mainActivity.couponSent && !host.mainActivity.couponCheckDone) {
            host.mainActivity.webView.reload();
            host.mainActivity.couponSent = false;
            host.mainActivity.couponCheckDone = true;
        }
    }
}
