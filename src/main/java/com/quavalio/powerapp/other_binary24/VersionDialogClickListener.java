package com.quavalio.powerapp.other_binary24;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class VersionDialogClickListener implements DialogInterface.OnClickListener {
    final VersionDialogRunnable runnable;

    VersionDialogClickListener(VersionDialogRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 스토어의 앱 페이지로 이동하고 종료
        MainActivity mainActivity = runnable.callback.mainActivity;
        mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mainActivity.getPackageName())));
        mainActivity.finish();
    }
}
