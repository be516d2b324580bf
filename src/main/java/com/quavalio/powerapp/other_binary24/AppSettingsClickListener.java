/*
 * Opens the system application-details settings screen for this app's own package.
 */
package com.quavalio.powerapp.other_binary24;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

/**
 * 설정 페이지 열기 클릭 리스너
 */
class AppSettingsClickListener implements View.OnClickListener {
    final IntroActivity activity;

    AppSettingsClickListener(IntroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The package URI picks which app the details screen shows, and getPackageName makes it
        // this app.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK starts the settings screen in a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
