/*
 * On click, posts OpenSourceRunnable to run 100 ms later on the Looper of the current thread,
 * instead of starting the screen inside the click itself.
 */
package com.quavalio.powerapp.other_binary24;

import android.os.Handler;
import android.view.View;

class OpenSourceClickListener implements View.OnClickListener {
    final AlarmSettingsPopup popup;
    OpenSourceClickListener(AlarmSettingsPopup popup) {
        this.popup = popup;
    }
    @Override
    public void onClick(View v) {
        new Handler().postDelayed(new OpenSourceRunnable(this), 100);
    }
}
