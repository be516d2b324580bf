package com.quavalio.powerapp.other_binary24;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.quavalio.powerapp.other_binary24.VersionCheckListener;
import com.quavalio.powerapp.other_binary24.util.AppConfig;
import com.quavalio.powerapp.other_binary24.util.SettingsLoadTask;

/**
 * 설정 로드 결과에 따른 버전 확인 콜백
 */
class VersionCheckCallback implements VersionCheckListener {
    final MainActivity mainActivity;

    VersionCheckCallback(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onVersionChecked(boolean checkResult) {
        // On success, the versions are compared. On failure, the settings load is retried until
        // settingsRetryCount exceeds 4, and then a dialog that can only finish the activity is shown.
        if(checkResult) {
            AppConfig appConfig = AppConfig.getInstance();

            String mServerVersion = "";
            String mCurrentVersion = "";
            int mServerPart = 0;
            int mCurrentPart = 0;

            try {
                PackageInfo pInfo = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0);
                // Versions are compared part by part as integers, e.g. "1.10" is newer than "1.9";
                // a missing part counts as 0.
                mCurrentVersion = pInfo.versionName;
                mServerVersion = appConfig.getSettings().get(AppConfig.androidVersionKey);
                Log.i("jms", "mServerVersion :"+mServerVersion+",mNewVersion: "+mCurrentVersion);
                String[] currentParts = mCurrentVersion.split("\\."), serverParts = mServerVersion.split("\\.");
                for (int i = 0; mCurrentPart == mServerPart && i < Math.max(currentParts.length, serverParts.length); i++) {
                    mCurrentPart = i < currentParts.length ? Integer.parseInt(currentParts[i]) : 0;
                    mServerPart = i < serverParts.length ? Integer.parseInt(serverParts[i]) : 0;
                }
                // A lower installed part shows the update dialog. Equal versions or a higher
                // installed part start the fade 2000 ms later.
                if (mCurrentPart < mServerPart) {
                    mainActivity.runOnUiThread(new VersionDialogRunnable(this));
                }
                else {
                    new Handler().postDelayed(new FadeAnimationRunnable(this), 2000);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        else {
            if (mainActivity.settingsRetryCount > 4) {
                new AlertDialog.Builder(mainActivity).setMessage(mainActivity.getString(R.string.setting_fail)).setPositiveButton(android.R.string.ok, new FinishDialogClickListener(this)).setCancelable(false).create().show();
            }
            else {
                // 설정 로드 재시도
                mainActivity.settingsRetryCount++;
                SettingsLoadTask task = new SettingsLoadTask(mainActivity, mainActivity.splashImage, false);
                task.setResultListener(this);
                task.execute();
            }
        }
    }


}
