/*
 * Runnable that opens the push history screen class chosen by AppSession, for a result under
 * request code 1000 that comes back to the main activity.
 */
package com.quavalio.powerapp.other_binary24;

import android.content.Intent;

import com.quavalio.powerapp.other_binary24.util.AppSession;

class StartActivityRunnable implements Runnable {

    final MainActivity activity;

    StartActivityRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AppSession appSession = AppSession.getInstance();
        Intent pushHistoryIntent = new Intent(activity, appSession.getPushHistoryActivityClass());
        activity.startActivityForResult(pushHistoryIntent, 1000);
    }
}
