/*
 * Receives push messages, keeps only those from the configured sender with type "powerapp", and
 * decodes their text. It saves each kept message to the message log database, then shows a
 * notification according to stored preferences: a master switch, a manager switch and an optional
 * quiet window. onNewToken re-reads the messaging token and stores it, keeping the old value under
 * a second key. State is per instance: onMessageReceived sets receivedAction and notifyAllowed
 * before showNotification runs, and the notification's tap intent broadcasts that action to
 * NotificationReceiver. When the screen is off, a short wake lock turns it on so the notification
 * is seen.
 */
package com.quavalio.powerapp.other_binary24;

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
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.quavalio.powerapp.other_binary24.db.MessageLogDb;
import com.quavalio.powerapp.other_binary24.util.AppConfig;
import com.quavalio.powerapp.other_binary24.util.AppSession;
import com.quavalio.powerapp.other_binary24.util.AppUtils;
import com.quavalio.powerapp.other_binary24.util.AppUtils.LogLevel;
import com.quavalio.powerapp.other_binary24.util.PreferenceStore;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
	/**
	 * Replaced by a new instance on every save, and opened and closed around each single insert.
	 */
	private static MessageLogDb historyLogger;
	private static final int[] DEFAULT_START_TIME = {8, 1, 0};
	private static final int[] DEFAULT_END_TIME = {21, 0, 0};
	/**
	 * Set at the start of each onMessageReceived call and read by showNotification as the
	 * broadcast action for a tap.
	 */
	private String receivedAction;
	/**
	 * This is instance state, set back to true for each message before the time check.
	 */
	private boolean notifyAllowed = true;

	@Override
	public void onNewToken(String refreshedToken) {
		try {
			if (FirebaseInstanceId.getInstance() != null) {
				// The refreshedToken argument is not used; the token is fetched again for the
				// configured sender id with scope "FCM".
				String token = FirebaseInstanceId.getInstance().getToken(AppConfig.gcmSenderId, "FCM");

				if (token != null) {
					PreferenceStore preferenceStore = new PreferenceStore(this);

					// The old value is always copied to the previous-token key, and the current
					// key is written only when it changes. Stored "A" and fetched "B" give
					// previous A and current B; fetched "A" gives previous A and current
					// unchanged. On first run the previous value is "".
					String regId = preferenceStore.getString("PREF_TOKEN_VALUE", "");
					// 기존 토큰 저장
					preferenceStore.saveString("PREF_TOKEN_VALUE_PREV", regId);

					if (!regId.equals(token)) {
						preferenceStore.saveString("PREF_TOKEN_VALUE", token);
					}
				}
			}
		} catch (Exception e) {
			// Failures are printed and swallowed, so preferences stay as they were if the fetch
			// throws before saving.
			e.printStackTrace();
		}
	}

	@Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        
        // The action is built from the package name, so it differs for each package.
        receivedAction = AppSession.getInstance().getPackageName() + ".noti.RECEIVED";
        
        // The base context is used later for the notification, the channel and the power manager.
        Context context = getBaseContext();

        // Check if message contains a data payload.
        if (data != null && data.size() > 0) {
            String from = remoteMessage.getFrom();

            String type = data.get("type");
            String mMessage = data.get("message");
            String mTitle = data.get("title");
            String mUrl = data.get("url");
            String mKey = data.get("key");
            String mLoadUrl = data.get("load_url");
            
            AppUtils.log(LogLevel.DEBUG, "mKey :" + mKey);
            AppUtils.log(LogLevel.DEBUG, "mUrl :" + mUrl);
            AppUtils.log(LogLevel.DEBUG, "mLoadUrl :" + mLoadUrl);
            AppUtils.log(LogLevel.DEBUG, "mMessage :" + mMessage);
            AppUtils.log(LogLevel.DEBUG, "mTitle :" + mTitle);
            
            mUrl = AppUtils.withHttpScheme(mUrl);
            mLoadUrl = AppUtils.withHttpScheme(mLoadUrl);
            
            AppUtils.log(LogLevel.DEBUG, "Http Insert mUrl :" + mUrl);
            AppUtils.log(LogLevel.DEBUG, "Http Insert mLoadUrl :" + mLoadUrl);
            
            try {
				// Payload text arrives URL-encoded in EUC-KR, and decoding turns "+" into a space
				// ("a+b" becomes "a b"). A missing message or title stays null.
				if (mMessage != null) mMessage = URLDecoder.decode(mMessage, "EUC-KR");
				if (mTitle != null) mTitle = URLDecoder.decode(mTitle, "EUC-KR");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}catch (NullPointerException e){
				e.printStackTrace();
			}
            

            // Messages from any other sender or type are dropped without being logged or shown.
            if (from != null && type != null) {
                if (from.equals(AppConfig.gcmSenderId) && type.equals("powerapp")) { // 앱에서 등록한 푸시인지 체크


                    // The app name fills an empty title before saving, so the stored entry and the
                    // notification both have a title.
                    if (mTitle == null || mTitle.isEmpty()) {
                        mTitle = getApplicationContext().getString(R.string.app_name);
                    }

                    // Push Message 내역 저장
                    saveMessageLog(getApplicationContext(), mMessage, mUrl, mTitle, mKey, mLoadUrl);

                    PreferenceStore preferenceStore = new PreferenceStore(MyFirebaseMessagingService.this);
                    // Both switches default to "Y" and the window bounds default to "", so a fresh
                    // install notifies at any hour.
                    String mAlimValue = preferenceStore.getString("PREF_ALIM_VALUE", "Y"); // 푸시 Y 값
                    String mManagerValue = preferenceStore.getString("PREF_MANAGER_VALUE", "Y"); // 푸시 시간 value

                    String mStartDate = preferenceStore.getString("PREF_MANAGER_START_VALUE", "");
                    String mEndDate = preferenceStore.getString("PREF_MANAGER_END_VALUE", "");

                    Log.d("dbg", "mStartDate :" + mStartDate);
                    Log.d("dbg", "mEndDate :" + mEndDate);

                    // Reset for each message, so a previous message's window result never carries
                    // over.
                    notifyAllowed = true;
                    // 푸시 시간 설정을 했을 경우에만 실행
                    if (!mStartDate.isEmpty() && !mEndDate.isEmpty()) {
                        // The result is true when the current minute falls outside the window,
                        // and false inside [start, end] inclusive (crossing midnight when start
                        // is after end).
                        notifyAllowed = isOutsideQuietHours(mStartDate, mEndDate);
                    }

                    // Not "Y" means nothing is shown, though the message is already logged. With
                    // both switches "Y", the notification shows only outside the window; with the
                    // manager switch set to anything else, it shows regardless of the window.
                    if (mAlimValue.equals("Y")) {
                        if (mManagerValue.equals("Y")) {
                            if (notifyAllowed) {
                                showNotification(context, mMessage, mUrl, mTitle);

                                notifyAllowed = true;
                            }
                        }else {
                            showNotification(context, mMessage, mUrl, mTitle);
                            notifyAllowed = true;
                        }
                    }


                }
            }
        }
    }

	private boolean isOutsideQuietHours(String startTime, String endTime) {
		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		String startHour = null, startMinute = null, endHour = null, endMinute = null;

		boolean isInQuietMode = false;

		// Values are expected as "HH:mm"; a leading zero is dropped from each part, so "08:05"
		// becomes 8 and 5, which is 29100 seconds. A value with no ':' leaves the minute null, and
		// parseInt then throws.
		String[] startParts = startTime.split(":");
		String[] endParts = endTime.split(":");

		for (int i = 0; i < startParts.length; i++) {
			if (i == 0) {
				startHour = startParts[0];
				if (startHour.startsWith("0")) startHour = startHour.substring(1, 2);
			} else {
				startMinute = startParts[1];
				if (startMinute.startsWith("0")) startMinute = startMinute.substring(1, 2);
			}
		}

		for (int j = 0; j < endParts.length; j++) {
			if (j == 0) {
				endHour = endParts[0];
				if (endHour.startsWith("0")) endHour = endHour.substring(1, 2);
			} else {
				endMinute = endParts[1];
				if (endMinute.startsWith("0")) endMinute = endMinute.substring(1, 2);
			}
		}

		// Both sides are seconds since midnight at minute resolution, and the current seconds are
		// ignored, so a time equal to a bound counts as inside.
		long currentTime = toSeconds(hour, min);
		long quietZoneStart = toSeconds(Integer.parseInt(startHour), Integer.parseInt(startMinute));
		long quietZoneEnd = toSeconds(Integer.parseInt(endHour), Integer.parseInt(endMinute));

		// Example with a 09:00–18:00 window (32400–64800 s): at 12:00 (43200) the result is false,
		// and at 20:00 (72000) it is true. When start is after end, as in 22:00–08:00, the window
		// crosses midnight: 23:00 and 07:00 return false, 12:00 returns true.
		if (quietZoneStart <= quietZoneEnd ? (quietZoneStart > currentTime || quietZoneEnd < currentTime)
				: (quietZoneStart > currentTime && quietZoneEnd < currentTime)) {
			return true;
		}

		// Reached only when the current minute lies in the window, and always returns false.
		return isInQuietMode;
	}

	private void showNotification(Context context, String message, String imgUrl, String title) {

		// The bitmap is returned directly, so the download ends before the notification is built;
		// a null result means no big-picture style.
		Bitmap mBitmap = AppUtils.downloadBitmap(imgUrl);
		Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			if (title == null && title.isEmpty()) {
				title = context.getString(R.string.app_name);
			}

			CharSequence name = context.getString(R.string.app_name);// The user-visible name of the channel.
			// The channel id is the app name plus "_1". The channel is created only if missing, so
			// its importance and vibration stay as they were first set.
			String id = context.getString(R.string.app_name)+"_1"; // The id of the channel.
			String description = context.getString(R.string.app_name);  // The user-visible description of the channel.
			
	        
	        NotificationManager mNotificationManager = null;
	        
	        Intent mIntent = new Intent(context, NotificationReceiver.class);
			mIntent.setAction(receivedAction);
	        if (mNotificationManager == null) {
	            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	        }

	        // Request code 0 with the same action means each new message cancels the previous
	        // PendingIntent. The intent carries no message data, only the action.
	        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, mIntent, PendingIntent.FLAG_CANCEL_CURRENT);
	        if (mNotificationManager.getNotificationChannel(id) == null)
	        {
				int importance = NotificationManager.IMPORTANCE_HIGH;
				NotificationChannel mChannel = new NotificationChannel(id, name, importance);
				// Configure the notification channel.
				mChannel.setDescription(description);
				mChannel.enableVibration(true);
				mChannel.setVibrationPattern(new long[]{100, 1000});

	            mNotificationManager.createNotificationChannel(mChannel);
	        }

	        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, id);

	        notification
	        		 .setContentTitle(title)
	        		 .setSmallIcon(R.drawable.noti_bell)
	        		 .setContentText(message)
	                 .setAutoCancel(true)
	                 .setContentIntent(pendingIntent)
				.setTicker(message)
				.setVibrate(new long[]{100, 1000});

	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		        notification.setSmallIcon(R.drawable.noti_bell);
		        notification.setLargeIcon(largeIcon);
		        notification.setColor(Color.parseColor("#7A7A7A"));
	        }

	        //이미지 Image
			if(mBitmap != null) {
			    NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
			    bigPictureStyle.setBigContentTitle(title);//큰 그림과 함께 표시 할 텍스트
			    bigPictureStyle.setSummaryText(message);//여기도 역시 위와 마찬가지로 표시하고자 하는 텍스트
			    bigPictureStyle.bigPicture(mBitmap);

			    notification.setStyle(bigPictureStyle);
			}

	        // The fixed id 100 makes each new notification replace the one before it.
	        mNotificationManager.notify(100, notification.build());
		} else {                                    //Android Oreo 버전보다 낮은 SDK 버전
	        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

	        if (title == null && title.isEmpty()) {
				title = context.getString(R.string.app_name);
			}
	        
			Intent mIntent = new Intent(context, NotificationReceiver.class);
			mIntent.setAction(receivedAction);
	        
	        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, mIntent, PendingIntent.FLAG_CANCEL_CURRENT);
	        
	        // Before Android 8.0 there are no channels, so vibration, sound and max priority are
	        // set on the notification itself below.
	        NotificationCompat.Builder notification = new NotificationCompat.Builder(context)
	        		 .setSmallIcon(R.drawable.ic_launcher)
	                 .setTicker(message)
	                 .setContentTitle(title)
	                 .setContentText(message)
	                 .setAutoCancel(true);

	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		        notification.setSmallIcon(R.drawable.noti_bell);
		        notification.setLargeIcon(largeIcon);
		        notification.setColor(Color.parseColor("#7A7A7A"));
	        }

	        //이미지 Image
			if(mBitmap != null) {
			    NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
			    bigPictureStyle.setBigContentTitle(title);//큰 그림과 함께 표시 할 텍스트
			    bigPictureStyle.setSummaryText(message);//여기도 역시 위와 마찬가지로 표시하고자 하는 텍스트
			    bigPictureStyle.bigPicture(mBitmap);

			    notification.setStyle(bigPictureStyle);
			}
			 
	        notification.setContentIntent(pendingIntent);
	        notification.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
	        notification.setPriority(NotificationCompat.PRIORITY_MAX);
	        notification.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

	        mNotificationManager.notify(100, notification.build());
        }
        
        // Runs for both branches after the notification is posted.
        PowerManager powerManager = (PowerManager) context.getSystemService(POWER_SERVICE);
        boolean screenOff = false;

        // screenOff is true when the device is not interactive, so the wake lock below is
        // taken only while the screen is off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            screenOff = !powerManager.isInteractive();
        } else {
            screenOff = !powerManager.isScreenOn();
        }
        
		if (screenOff) {
			PowerManager.WakeLock wakeLock = powerManager.newWakeLock((PowerManager.SCREEN_DIM_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP), "powerapp:" + "notificationLock");

			// The 3000 ms timeout releases the lock on its own, and no explicit release follows.
			wakeLock.acquire(3000);
		}
	}

	/* 푸시 메세지 내역 저장 */
	private static void saveMessageLog(Context mContext, String msg, String imgUrl, String title, String key, String loadUrl) {
		// Stored as a formatted string using the device's default time zone and locale.
		SimpleDateFormat format = new SimpleDateFormat("yyy/MM/dd HH:mm:ss");
		String CurDateTimeString = format.format(new Date(System.currentTimeMillis()));

		historyLogger = new MessageLogDb(mContext);
		historyLogger.open();
		historyLogger.insertMessage(msg, title, imgUrl,CurDateTimeString,key,loadUrl);
		historyLogger.close();
	}

	/**
	 * Returns seconds since midnight, for example 21:00 gives 75600; minutes above 59 are not
	 * checked.
	 */
	public int toSeconds(int hour, int minute) {
		return (hour * 60 * 60) + (minute * 60);
	}
}
