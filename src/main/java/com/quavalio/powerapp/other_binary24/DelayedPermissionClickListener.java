/*
 * On click, posts a runtime permission request to the clicking thread's looper, to run 100 ms
 * later instead of right away.
 */
package com.quavalio.powerapp.other_binary24;

import android.os.Handler;
import android.view.View;

/**
 * 권한 요청을 지연 실행하는 클릭 리스너
 */
class DelayedPermissionClickListener implements View.OnClickListener {
    final IntroActivity introActivity;

    DelayedPermissionClickListener(IntroActivity introActivity) {
        this.introActivity = introActivity;
    }

    @Override
    public void onClick(View v) {
        new Handler().postDelayed(new PermissionRequestRunnable(this), 100);
    }
}
