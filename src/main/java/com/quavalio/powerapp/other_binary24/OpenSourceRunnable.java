/*
 * Starts whichever activity class AppSession reports for the open source screen, using the popup's
 * context. FLAG_ACTIVITY_NEW_TASK is set because that context need not be an Activity, and
 * starting from a non-Activity context needs a new task.
 */
package com.quavalio.powerapp.other_binary24;

import android.content.Intent;

import com.quavalio.powerapp.other_binary24.util.AppSession;

class OpenSourceRunnable implements Runnable {
    final OpenSourceClickListener owner;
    OpenSourceRunnable(OpenSourceClickListener owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        AppSession session = AppSession.getInstance();
        Intent intent = new Intent();
        intent.setClass(owner.popup.context, session.getOpenSourceActivityClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        owner.popup.context.startActivity(intent);
    }
}
