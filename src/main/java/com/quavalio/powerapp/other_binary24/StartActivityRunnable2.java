/*
 * Opens the activity class that AppSession reports as the push-history screen.
 */
package com.quavalio.powerapp.other_binary24;

import android.content.Intent;

import com.quavalio.powerapp.other_binary24.util.AppSession;

/**
 * 설정된 액티비티를 결과 요청으로 시작
 */
class StartActivityRunnable2 implements Runnable {
    final MainActivity mainActivity;

    StartActivityRunnable2(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void run() {
        Intent launchIntent = new Intent(mainActivity, AppSession.getInstance().getPushHistoryActivityClass());
        // Request code 1000 lets the main activity's onActivityResult tell this return apart from
        // other results.
        mainActivity.startActivityForResult(launchIntent, 1000);
    }
}
