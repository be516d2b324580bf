/*
 * Handles taps on push notifications by matching the package-based action that
 * NotificationJobService puts on the tap intent. It lowers the stored badge count, then checks
 * which app is in front. When this app is in front, it opens the push history screen, first
 * finishing the current activity if that screen is already showing. Otherwise, or when the front
 * app cannot be found, it starts IntroActivity with the direct_link extra set to "Y". Below
 * Android 5.0 the front app comes from the running tasks, and on newer versions from the first
 * running process.
 */
package com.quavalio.powerapp.other_binary24;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.quavalio.powerapp.other_binary24.util.AppSession;
import com.quavalio.powerapp.other_binary24.util.AppUtils;
import com.quavalio.powerapp.other_binary24.util.PreferenceStore;
import com.quavalio.powerapp.other_binary24.util.WebViewHolder;

import java.util.List;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppUtils.log(AppUtils.LogLevel.ERROR,"++ onReceive ++");
        TopAppInfo topInfo;

        AppSession appSession = AppSession.getInstance();
        String mPushAction = appSession.getPackageName()+ ".noti.RECEIVED";

        AppUtils.log(AppUtils.LogLevel.ERROR,"intent.getAction() :" + intent.getAction());
        AppUtils.log(AppUtils.LogLevel.ERROR,"pushAction :" + mPushAction);
        // Only the action built by NotificationJobService from the same package name is handled; other
        // broadcasts are only logged.
        if (intent.getAction().equals(mPushAction)) {
            decreaseBadge(context);

            ActivityManager am = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
            // From Android 5.0, getRunningTasks reports only the caller's own tasks, so newer
            // versions inspect the first running process instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                topInfo = findTopTask(am);
            } else {
                topInfo = findTopProcess(am);
            }

            // No front-app info is treated as the app not being in front, so the intro screen
            // opens. FLAG_ACTIVITY_NEW_TASK is needed because a receiver context has no activity
            // task.
            if (topInfo == null) {
                Intent rIntent = new Intent();
                rIntent.setClass(context, IntroActivity.class);
                rIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                rIntent.putExtra("direct_link", "Y");
                context.startActivity(rIntent);
                return;
            } else {
                String packageName = topInfo.packageName;
                // The front task's package is compared with this app's, so this branch runs only
                // when this app is in front.
                if (packageName.equals(appSession.getPackageName())) {
                    // When the history screen is already open, the current activity is finished
                    // first, so the new history screen replaces it instead of stacking a second
                    // copy.
                    if (topInfo.isPushHistoryOpen) {
                        appSession.getCurrentActivity().finish();
                    }
                    Intent rIntent = new Intent();;
                    rIntent.setClass(context, appSession.getPushHistoryActivityClass());
                    rIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(rIntent);
                } else {
                    Intent rIntent = new Intent();
                    rIntent.setClass(context, IntroActivity.class);
                    rIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    rIntent.putExtra("direct_link", "Y");
                    context.startActivity(rIntent);
                }
            }
        }
        AppUtils.log(AppUtils.LogLevel.ERROR,"-- onReceive --");
    }

    /**
     * Takes the first entry from getRunningAppProcesses and accepts it only at
     * IMPORTANCE_FOREGROUND. The process name stands in for the package name, which matches when
     * the process uses its default name. The history flag comes from WebViewHolder's active state.
     */
    private TopAppInfo findTopProcess(ActivityManager am) {
        TopAppInfo topAppInfo = null;
        List<ActivityManager.RunningAppProcessInfo> process = am.getRunningAppProcesses();
        if (process != null && process.size() != 0) {
            ActivityManager.RunningAppProcessInfo processInfo = process.get(0);
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                topAppInfo = new TopAppInfo();
                topAppInfo.packageName = processInfo.processName;
                topAppInfo.isPushHistoryOpen = WebViewHolder.getInstance().isActive();
            }
        }
        return topAppInfo;
    }

    /**
     * Unlike findTopProcess, this returns info for whatever app owns the most recent task, so the
     * caller's package comparison does the filtering.
     */
    private TopAppInfo findTopTask(ActivityManager am) {
        TopAppInfo topAppInfo = null;
        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
        if (runningTasks != null && runningTasks.size() != 0) {
            ActivityManager.RunningTaskInfo topRunningTaskInfo = runningTasks.get(0);
            ComponentName topActivity = topRunningTaskInfo.topActivity;
            topAppInfo = new TopAppInfo();
            topAppInfo.packageName = topActivity.getPackageName();
            AppUtils.log(AppUtils.LogLevel.ERROR,"topRunningTaskInfo.mPackage :" + topAppInfo.packageName);
            topAppInfo.isPushHistoryOpen = false;
            AppUtils.log(AppUtils.LogLevel.ERROR,"Package :" + AppSession.getInstance().getPackageName());
            String activityName = topActivity.getClassName();
            // The history screen is recognised by its full class name: the package name plus
            // ".PushHistoryActivityEx".
            if (activityName.equals( AppSession.getInstance().getPackageName()+ ".PushHistoryActivityEx")) {
                topAppInfo.isPushHistoryOpen = true;
            }
        }
        return topAppInfo;
    }

    /**
     * Holds the front app's package name and whether the push history screen is showing; a null
     * result from the finders means the front app is unknown.
     */
    private class TopAppInfo {
        String packageName;
        boolean isPushHistoryOpen;
    }

    /**
     * Lowers the stored badge count by one but never below zero: 3 becomes 2, 0 stays 0, and a
     * stored negative value is reset to 0. The result is saved and then passed to
     * AppUtils.updateBadgeCount.
     */
    private void decreaseBadge(Context context) {
        PreferenceStore prefs = new PreferenceStore(context);
        int count = prefs.getInt("PREF_BADGE_COUNT", 0);
        if (count > 0) {
            count = count - 1;
        }
        if (count < 0) {
            count = 0;
        }
        prefs.saveInt("PREF_BADGE_COUNT", count);
        AppUtils.updateBadgeCount(context, count);
    }
}
