/*
 * Dialog button handler that shows a loading spinner and marks a coupon as pending. Two seconds
 * later, on the clicking thread's looper, it lets DelayedLoadRunnable load the follow-up page.
 */
package com.quavalio.powerapp.other_binary24;

import android.content.DialogInterface;
import android.os.Handler;

import com.quavalio.powerapp.other_binary24.util.CustomProgressDialog;

class DelayedReloadListener implements DialogInterface.OnClickListener {

    final MainActivity activity;
    final String url;

    DelayedReloadListener(MainActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // An existing spinner is reused rather than stacking a second one.
        if (activity.loadingDialog == null) {
            activity.loadingDialog = CustomProgressDialog.showProgress(activity, "",
                    "", true, false, null);
        }

        activity.couponPending = true;
        // The 2000 ms delay applies to the runnable, which reads url and activity back through
        // this listener.
        new Handler().postDelayed(new DelayedLoadRunnable(this), 2000);
    }
}
