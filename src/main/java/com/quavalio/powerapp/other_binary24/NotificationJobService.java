/*
 * Handles one push message per background job. It fills the shared AppSession with this shop's
 * settings and activity classes, then reads the message fields from the intent extras. It acts
 * only on GCM data messages whose sender equals AppConfig.gcmSenderId and whose type is
 * "powerapp". An accepted message raises the badge count and is written to the message log by
 * saveHistory. It is then posted by showNotification, unless alerts are switched off or the
 * current time falls inside the stored do-not-disturb window that isOutsideQuietHours checks. The
 * notification's tap intent carries receivedAction, which NotificationReceiver matches to decide
 * which screen to open.
 */
package com.quavalio.powerapp.other_binary24;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.quavalio.powerapp.other_binary24.db.MessageLogDb;
import com.quavalio.powerapp.other_binary24.util.AppConfig;
import com.quavalio.powerapp.other_binary24.util.AppSession;
import com.quavalio.powerapp.other_binary24.util.AppUtils;
import com.quavalio.powerapp.other_binary24.util.PreferenceStore;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NotificationJobService extends JobIntentService {

    /**
     * Package-visible id for enqueueing work on this service; JobIntentService expects the same id
     * for every enqueue of one service class.
     */
    static final int JOB_ID = 1;
    private static final int[] quietStartTime = {8, 1, 0};
    private static final int[] quietEndTime = {21, 0, 0};
    /**
     * True means the notification may be shown. Each job sets it back to true
     * and recomputes it only when both window prefs are set.
     */
    private boolean notifyAllowed = true;
    /**
     * Set near the start of every job and read by showNotification, so showNotification depends on
     * onHandleWork having filled it first.
     */
    private String receivedAction;
    /**
     * Static handle that saveHistory replaces on every call; it is opened, written and closed
     * inside that call and is not kept open between jobs.
     */
    private static MessageLogDb pushHistoryDb;

    @Override
    protected void onHandleWork(Intent intent) {
        // The session's shop and classes are configured on every job. The package name read for
        // receivedAction below is still the one IntroActivity set.
        AppSession appSession = AppSession.getInstance();
        // The ShopConfig is filled and applied before the activity classes are registered; shopId
        // is its only field set here.
        AppSession.ShopConfig config = appSession.createShopConfig();

        config.shopId = "other_binary24";
        appSession.setHostingProvider(AppSession.HostingProvider.NHN_NEW_GODOMALL);
        appSession.applyShopConfig(config);
        // Registering the activity classes lets shared code find them through AppSession;
        // NotificationReceiver, for example, reads the push history class from it.
        appSession.setMainActivityClass(MainActivity.class);
        appSession.setIntroActivityClass(IntroActivity.class);
        appSession.setPushHistoryActivityClass(PushHistoryActivity.class);
        appSession.setCommonWebViewClass(CommonWebView.class);
        appSession.setPopupActivityClass(PopupActivity.class);
        appSession.setPopupWebViewClass(PopupWebView.class);
        appSession.setNotificationReceiverClass(NotificationReceiver.class);
        appSession.setBarcodeActivityClass(ResizeBacode.class);
        appSession.setOpenSourceActivityClass(OpenSourceActivity.class);
        appSession.setShareActivityClass(ShareActivity.class);

        Context context = getBaseContext();
        Bundle extras = intent.getExtras();
        // GoogleCloudMessaging classifies the intent, and only MESSAGE_TYPE_MESSAGE is processed
        // below, so any other type is logged and then dropped.
        String messageType = GoogleCloudMessaging.getInstance(this)
                .getMessageType(intent);

        // Must match the action NotificationReceiver builds from the same package name, otherwise taps
        // on the notification are ignored there.
        receivedAction = AppSession.getInstance().getPackageName()+ ".noti.RECEIVED";

        AppUtils.log(AppUtils.LogLevel.ERROR,"GCMIntentService received message type : " + messageType);
        // An intent whose extras bundle is empty ends the job after the log line above, with
        // nothing saved or shown.
        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {
                String mFrom = intent.getStringExtra("from");
                String mType = intent.getStringExtra("type");
                String mMessage = intent.getStringExtra("message");
                String mTitle = intent.getStringExtra("title");
                String mUrl = intent.getStringExtra("url");
                String mKey = intent.getStringExtra("key");
                String mLoadUrl = intent.getStringExtra("load_url");

                AppUtils.log(AppUtils.LogLevel.DEBUG,"mKey :" + mKey);
                AppUtils.log(AppUtils.LogLevel.DEBUG,"mUrl :" + mUrl);
                AppUtils.log(AppUtils.LogLevel.DEBUG,"mLoadUrl :" + mLoadUrl);
                AppUtils.log(AppUtils.LogLevel.DEBUG,"mMessage :" + mMessage);
                AppUtils.log(AppUtils.LogLevel.DEBUG,"mTitle :" + mTitle);

                // Both URLs go through AppUtils.withHttpScheme before use. mUrl feeds the history
                // row and the image download, while mLoadUrl is only stored in history.
                mUrl = AppUtils.withHttpScheme(mUrl);
                mLoadUrl = AppUtils.withHttpScheme(mLoadUrl);

                AppUtils.log(AppUtils.LogLevel.DEBUG,"Http Insert mUrl :" + mUrl);
                AppUtils.log(AppUtils.LogLevel.DEBUG,"Http Insert mLoadUrl :" + mLoadUrl);

                // A missing message or title stays null. The null checks further on cover that
                // case.
                try {
                    // Message and title arrive URL-encoded as EUC-KR. Both share one try block, so
                    // if decoding the message throws, the title is left in its encoded form as
                    // well.
                    if (mMessage != null) mMessage = URLDecoder.decode(mMessage, "EUC-KR");
                    if (mTitle != null) mTitle = URLDecoder.decode(mTitle, "EUC-KR");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                // A message from another sender or of another type is dropped here, with no
                // history row and no notification.
                if (mFrom != null && mType != null) {
                    if (mFrom.equals(AppConfig.gcmSenderId) && mType.equals("powerapp")) {
                        // An empty title falls back to the app name, so both the saved row and the
                        // notification always have a title.
                        if (mTitle == null || mTitle.isEmpty()) {
                            mTitle = context.getString(R.string.app_name);
                        }
                        GCMIntentService.incrementBadgeCount(context);
                        // The badge is raised and the history row written before any alert
                        // preference is read, so a message is logged even when no notification
                        // appears.
                        saveHistory(context, mMessage, mUrl, mTitle, mKey, mLoadUrl);
                        //푸시 알림 허용 여부 체크
                        PreferenceStore prefs = new PreferenceStore(this);
                        // With the default "Y" for both prefs, a user who never changed settings
                        // gets notifications, and quiet hours still apply if a window is stored.
                        String alimValue = prefs.getString("PREF_ALIM_VALUE", "Y");

                        //방해 금지 여부 체크
                        String managerValue = prefs.getString("PREF_MANAGER_VALUE", "Y");
                        // Quiet-hour bounds are stored as "HH:mm" strings; the empty default means
                        // no window has been set.
                        String mStartDate = prefs.getString("PREF_MANAGER_START_VALUE", "");
                        String mEndDate = prefs.getString("PREF_MANAGER_END_VALUE", "");
                        Log.d("jms", "mStartDate :" + mStartDate);
                        Log.d("jms", "mEndDate :" + mEndDate);
                        notifyAllowed = true;
                        // If either bound is empty, notifyAllowed stays true, so the window
                        // applies only when both start and end are stored.
                        if (!mStartDate.isEmpty() && !mEndDate.isEmpty()) {
                            notifyAllowed = isOutsideQuietHours(mStartDate, mEndDate);
                        }
                        // An alimValue other than "Y" suppresses every notification. With "Y", a
                        // managerValue of "Y" shows the notification only outside quiet hours, and
                        // any other value shows it at any time.
                        if (alimValue.equals("Y")) {
                            if (managerValue.equals("Y")) {
                                if (notifyAllowed) {
                                    showNotification(context, mMessage, mUrl, mTitle);
                                    notifyAllowed = true;
                                }
                            } else {
                                showNotification(context, mMessage, mUrl, mTitle);
                                notifyAllowed = true;
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Returns true when the current time is outside the do-not-disturb window, which crosses
     * midnight when start is after end. A time equal to either bound counts as inside. With 09:00 and 18:00,
     * 12:30 gives 45000 seconds, between 32400 and 64800, so the result is false.
     */
    private boolean isOutsideQuietHours(String mStartDate, String mEndDate){

        boolean outsideHours = false;
        Calendar cal = Calendar.getInstance();
        // Each bound must hold an hour and a minute separated by a colon, or the minute strings
        // stay null. One leading zero is dropped from each part, so "08" becomes "8" and "00"
        // becomes "0" before parsing.
        String[] start = mStartDate.split(":");
        String[] end = mEndDate.split(":");
        String tempHour = null;
        String tempMinute = null;
        String tempEndHour = null;
        String tempEndMinute=null;
        for(int i=0;i<start.length;i++) {
                if(i==0){
                    tempHour = start[0];
                    if(tempHour.startsWith("0")){
                        tempHour = tempHour.substring(1,2);
                    }
                }
                else{
                    tempMinute = start[1];
                    if(tempMinute.startsWith("0")){
                        tempMinute = tempMinute.substring(1,2);
                    }
                }
        }
        for(int i=0;i<end.length;i++) {
            if(i==0){
                tempEndHour = end[0];
                if(tempEndHour.startsWith("0")){
                    tempEndHour = tempEndHour.substring(1,2);
                }
            }
            else{
                tempEndMinute = end[1];
                if(tempEndMinute.startsWith("0")){
                    tempEndMinute = tempEndMinute.substring(1,2);
                }
            }
        }
        // The current time uses the device's default time zone and ignores seconds, so 12:30:59 is
        // compared as 12:30.
        int currentHour = cal.get(Calendar.HOUR_OF_DAY);
        int currentMinute = cal.get(Calendar.MINUTE);
        long currentTime = toSeconds(currentHour,currentMinute);
        long startTime = toSeconds(Integer.parseInt(tempHour),Integer.parseInt(tempMinute));
        long endTime = toSeconds(Integer.parseInt(tempEndHour),Integer.parseInt(tempEndMinute));

        // When start is after end, as in 22:00-08:00, the window crosses midnight.
        if(startTime <= endTime ? (startTime > currentTime || endTime < currentTime)
                : (startTime > currentTime && endTime < currentTime)){
            outsideHours = true;
        }

        return outsideHours;
    }

    /**
     * Seconds since midnight for the given hour and minute; for example, 8:01 gives 28800 + 60 =
     * 28860.
     */
    public int toSeconds(int hour, int minute) {
        return ((hour * 60 * 60) + (minute * 60));
    }

    private void showNotification(Context context, String mMessage, String mUrl, String mTitle) {
        // The url field doubles as an image source. The download runs synchronously on the job's
        // worker thread, and a non-null bitmap switches the notification to big-picture style with
        // the message as its summary.
        Bitmap mImg = AppUtils.downloadBitmap(mUrl);
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);

        // Android 8.0 and later need a notification channel, which this branch creates on first
        // use. Older versions set sound, vibration and priority on the notification itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mTitle == null && mTitle.isEmpty()) {
                mTitle = context.getString(R.string.app_name);
            }

            CharSequence channelName = context.getString(R.string.app_name);
            // The channel id is the app name plus "_1". Once a channel exists, the system keeps
            // its importance and vibration settings, so changes to the values below reach only
            // devices that don't have this id yet.
            String id = context.getString(R.string.app_name) + "_1";
            String description = context.getString(R.string.app_name);
            NotificationManager mNM = null;

            Intent notificationIntent = new Intent(context, NotificationReceiver.class);
            notificationIntent.setAction(receivedAction);

            if (mNM == null) {
                mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }

            // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for this
            // receiver and action. The intent carries only the action, no message data.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            if (mNM.getNotificationChannel(id) == null) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel(id, channelName, importance);
                mChannel.setDescription(description);
                mChannel.enableVibration(true);
                mChannel.setVibrationPattern(new long[]{100, 1000});
                mNM.createNotificationChannel(mChannel);

            }

            // setAutoCancel removes the notification from the shade once it is tapped.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, id)
                    .setContentTitle(mTitle)
                    .setSmallIcon(R.drawable.noti_bell)//알림창에서 보여지는 아이콘
                    .setContentText(mMessage)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setTicker(mMessage)
                    .setVibrate(new long[]{100, 1000});
            // Inside this branch the SDK level is already at least 26, so the large icon and grey
            // accent colour are applied on every call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notificationBuilder.setSmallIcon(R.drawable.noti_bell);
                notificationBuilder.setLargeIcon(largeIcon);
                notificationBuilder.setColor(Color.parseColor("#7A7A7A"));
            }

            if (mImg != null) {
                NotificationCompat.BigPictureStyle bigPicture = new NotificationCompat.BigPictureStyle();
                bigPicture.setBigContentTitle(mTitle);
                bigPicture.bigPicture(mImg);
                bigPicture.setSummaryText(mMessage);
                notificationBuilder.setStyle(bigPicture);
            }

            // The fixed id 100 makes each new push replace the previous notification instead of
            // adding another.
            mNM.notify(100, notificationBuilder.build());
        } else {

            NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (mTitle == null && mTitle.isEmpty()) {
                mTitle = context.getString(R.string.app_name);
            }
            Intent notificationIntent = new Intent(context, NotificationReceiver.class);
            notificationIntent.setAction(receivedAction);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            // The Builder without a channel id is used only on versions below Android 8.0, where
            // channels don't exist.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setTicker(mMessage)
                    .setContentTitle(mTitle)
                    .setContentText(mMessage)
                    .setAutoCancel(true);

            if (mImg != null) {
                NotificationCompat.BigPictureStyle bigPicture = new NotificationCompat.BigPictureStyle();
                bigPicture.setBigContentTitle(mTitle);
                bigPicture.bigPicture(mImg);
                bigPicture.setSummaryText(mMessage);
                notificationBuilder.setStyle(bigPicture);
            }

            notificationBuilder.setContentIntent(pendingIntent);
            // Vibration, maximum priority and the default notification sound are set here because
            // systems before 8.0 have no channel to carry these settings.
            notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
            notificationBuilder.setPriority(Notification.PRIORITY_MAX);
            notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

            mNM.notify(100, notificationBuilder.build());
        }
    }

    /**
     * Stamps the message with the current local time and inserts one row into MessageLogDb,
     * opening the database for that single insert and closing it straight after.
     */
    private static void saveHistory(final Context context,
                                    final String message, String url, String title,
                                    String key, String loadUrl) {

        //시간 처리
        SimpleDateFormat simpledateformat = new SimpleDateFormat(
                "yyy/MM/dd HH:mm:ss");
        String time = simpledateformat.format(new Date(System
                .currentTimeMillis()));

        pushHistoryDb = new MessageLogDb(context);
        pushHistoryDb.open();
        pushHistoryDb.insertMessage(message, title, url, time, key, loadUrl);
        pushHistoryDb.close();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
