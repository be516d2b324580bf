package com.quavalio.powerapp.other_binary24;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.quavalio.powerapp.other_binary24.util.AppConfig;
import com.quavalio.powerapp.other_binary24.util.AppSession;
import com.quavalio.powerapp.other_binary24.util.PreferenceStore;

/**
 * 권한 확인 후 다음 화면으로 이동하는 클릭 리스너
 */
class ContinueClickListener implements View.OnClickListener {
    final IntroActivity introActivity;
    final PreferenceStore prefs;

    ContinueClickListener(IntroActivity introActivity, PreferenceStore prefs) {
        this.introActivity = introActivity;
        this.prefs = prefs;
    }

    @Override
    public void onClick(View v) {
        // The launched flag turns repeat clicks into no-ops, so the flag is saved and the next
        // screen is started only once.
        if (!introActivity.launched) {
            introActivity.launched = true;
            prefs.saveBoolean("permission", true);
            // read direct link from the intent extra or the query parameter
            introActivity.directLink = introActivity.launchIntent.getStringExtra("direct_link");
            // If the launch intent carries data, its query parameter replaces the extra. This
            // happens even when the parameter is absent and the result is null.
            Uri data = introActivity.launchIntent.getData();
            if (data != null) {
                introActivity.directLink = data.getQueryParameter("direct_link");
                // AppConfig.directLink is updated only when the intent has data; otherwise it
                // keeps its previous value.
                AppConfig.directLink = introActivity.directLink;
            }
            introActivity.registerGcm();
            // launch the next activity
            Intent mainIntent = new Intent(introActivity, AppSession.getInstance().getMainActivityClass());
            mainIntent.putExtra("direct_link", introActivity.directLink);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            introActivity.startActivity(mainIntent);
            // Finishing here removes this screen, so Back does not return to it.
            introActivity.finish();
        }
    }
}
