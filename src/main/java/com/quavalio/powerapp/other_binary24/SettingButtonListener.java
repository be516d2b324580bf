/*
 * Click handler on the push history screen that swaps the setting icon to its alim_y image and
 * returns RESULT_OK with isNotiSettingY set to true. It then closes the screen.
 */
package com.quavalio.powerapp.other_binary24;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

class SettingButtonListener implements View.OnClickListener {

    final PushHistoryActivity activity;

    SettingButtonListener(PushHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ImageView buttonImageView = activity.findViewById(R.id.pushHistoryActivity_ivSetting);
        buttonImageView.setBackgroundResource(R.drawable.alim_y);

        // Intent way of returnning new intent back to the previous acitvity
        Intent intent = new Intent();
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("isNotiSettingY", true);
        intent.putExtras(mBundle);
        // The result reaches the launching activity only if that activity started this screen for
        // a result, as StartActivityRunnable does with request 1000.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
