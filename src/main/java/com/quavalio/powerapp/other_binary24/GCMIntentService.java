/*
 * Handles the legacy GCM push flow: incoming messages, registration tokens and their upload.
 * Before Android O, onMessage accepts only messages from the configured sender with type
 * "powerapp". It decodes their title and text as EUC-KR, increments the stored badge count, logs
 * the message to MessageLogDb, and then shows a notification according to preference switches and
 * a quiet-hours window. From O onward, the raw intent is passed to NotificationJobService instead.
 * onRegistered saves a changed token in PreferenceStore and reports the token with an encrypted
 * device id through a background HttpPostThread. onMessage sets receivedAction, which
 * showNotification later uses as the broadcast action.
 */
package com.quavalio.powerapp.other_binary24;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.quavalio.powerapp.other_binary24.db.MessageLogDb;
import com.quavalio.powerapp.other_binary24.util.AppConfig;
import com.quavalio.powerapp.other_binary24.util.AppSession;
import com.quavalio.powerapp.other_binary24.util.AppUtils;
import com.quavalio.powerapp.other_binary24.util.CryptoUtil;
import com.quavalio.powerapp.other_binary24.util.HttpHelper;
import com.quavalio.powerapp.other_binary24.util.PreferenceStore;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class GCMIntentService extends com.google.android.gcm.GCMBaseIntentService
{
	private static MessageLogDb messageDb;
	private boolean notifyEnabled = true;
	private String receivedAction;

	/**
	 * Reads PREF_BADGE_COUNT, adds one and saves it before pushing the new value to
	 * AppUtils.updateBadgeCount. For example, a stored 0 becomes 1 both in preferences and on the
	 * badge.
	 */
	static void incrementBadgeCount(Context context)
	{
		PreferenceStore pref = new PreferenceStore(context);
		int val = pref.getInt("PREF_BADGE_COUNT", 0);
		val = val + 1;
		pref.saveInt("PREF_BADGE_COUNT", val);
		AppUtils.updateBadgeCount(context, val);
	}

	// Sender ids to register with
	@Override
	protected String[] getSenderIds(Context context)
	{
		return (new String[] { AppConfig.gcmSenderId });
	}


	@Override
	protected void onUnregistered(Context context, String registrationId) {
	}


	// Handles an incoming push message
	@Override
	protected void onMessage(Context context, Intent intent)
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

			AppUtils.log(AppUtils.LogLevel.ERROR, "++onMeznvhsrssage++");
			// Must be set before showNotification runs, because the notification's PendingIntent
			// broadcasts with this action.
			receivedAction = AppSession.getInstance().getPackageName() + ".noti.RECEIVED";

			AppUtils.log(AppUtils.LogLevel.ERROR, "intent.getAction()" + intent.getAction());
			AppUtils.log(AppUtils.LogLevel.ERROR, "intent.getPackage() : " + intent.getPackage());

			// getAction() is dereferenced directly, so the incoming intent is expected to carry an
			// action.
			if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
				String mSender = intent.getStringExtra("from");
				String mType = intent.getStringExtra("type");
				String mMessage = intent.getStringExtra("message");
				String mTitle = intent.getStringExtra("title");
				String mUrl = intent.getStringExtra("url");
				String mKey = intent.getStringExtra("key");
				String mLoadUrl = intent.getStringExtra("load_url");
				AppUtils.log(AppUtils.LogLevel.DEBUG, "mKey :" + mKey);
				AppUtils.log(AppUtils.LogLevel.DEBUG, "mUrl :" + mUrl);
				AppUtils.log(AppUtils.LogLevel.DEBUG, "mLoadUrl :" + mLoadUrl);
				AppUtils.log(AppUtils.LogLevel.DEBUG, "mMessage :" + mMessage);
				AppUtils.log(AppUtils.LogLevel.DEBUG, "mTitle :" + mTitle);
				mUrl = AppUtils.withHttpScheme(mUrl);
				mLoadUrl = AppUtils.withHttpScheme(mLoadUrl);
				AppUtils.log(AppUtils.LogLevel.DEBUG, "Http Insert mUrl :" + mUrl);
				AppUtils.log(AppUtils.LogLevel.DEBUG, "Http Insert mLoadUrl :" + mLoadUrl);
				try {
					if (mMessage != null) mMessage = URLDecoder.decode(mMessage, "EUC-KR");
					if (mTitle != null) mTitle = URLDecoder.decode(mTitle, "EUC-KR");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				// Messages from another sender or of another type are ignored entirely: they are
				// not counted, logged or shown.
				if ((mSender != null) && (mType != null) && (mSender.equals(AppConfig.gcmSenderId)) && (mType.equals("powerapp"))) {
					if ((mTitle == null) || (mTitle.isEmpty())) {
						mTitle = context.getString(R.string.app_name);
					}
					// The badge is incremented and the message logged even when the preference
					// checks below suppress the notification.
					incrementBadgeCount(context);
					saveMessageLog(context, mMessage, mUrl, mTitle, mKey, mLoadUrl);

					PreferenceStore pref = new PreferenceStore(this);
					String mNotificationVal = pref.getString("PREF_ALIM_VALUE", "Y");
					String mManagerVal = pref.getString("PREF_MANAGER_VALUE", "Y");
					String mStartDate = pref.getString("PREF_MANAGER_START_VALUE", "");
					String mEndDate = pref.getString("PREF_MANAGER_END_VALUE", "");

					Log.d("GCMIntentService", "mStartDate :" + mStartDate);
					Log.d("GCMIntentService", "mEndDate :" + mEndDate);
					this.notifyEnabled = true;
					// The quiet-hours check applies only when both the start and end times are
					// stored. Otherwise notifications stay enabled.
					if ((!mStartDate.isEmpty()) && (!mEndDate.isEmpty())) {
						this.notifyEnabled = isOutsideQuietHours(mStartDate, mEndDate);
					}
					// PREF_ALIM_VALUE must be "Y" for any notification to appear. With
					// PREF_MANAGER_VALUE "Y", the quiet-hours result decides. With any other
					// manager value, the notification is shown regardless of time.
					if (mNotificationVal.equals("Y")) {
						if (mManagerVal.equals("Y")) {
							if (this.notifyEnabled) {
								showNotification(context, mMessage, mUrl, mTitle);
								this.notifyEnabled = true;
							}
						} else {
							showNotification(context, mMessage, mUrl, mTitle);
							this.notifyEnabled = true;
						}
					}
				}

			}

			AppUtils.log(AppUtils.LogLevel.ERROR, "--onMessage--");
		} else {
			NotificationJobService.enqueueWork(context, NotificationJobService.class, NotificationJobService.JOB_ID, intent);
		}
	}

	/**
	 * Returns false when the current time falls inside the start–end window, with both ends
	 * inclusive to the minute. Times are "H:mm" strings with one leading zero stripped, so "08:05"
	 * becomes 8 and 5. A value without a colon leaves the minute null, and Integer.parseInt then
	 * throws NumberFormatException.
	 */
	private boolean isOutsideQuietHours(String mStartDate, String mEndDate) {
		Calendar now = Calendar.getInstance();

		String startHour = null;
		String startMinute = null;
		String[] divStart = mStartDate.split(":");
		String[] divEnd = mEndDate.split(":");
		for (int i = 0; i < divStart.length; i++) {
			if (i == 0) {
				startHour = divStart[0];
				if (startHour.startsWith("0")) {
					startHour = startHour.substring(1, 2);
				}
			} else {
				startMinute = divStart[1];
				if (startMinute.startsWith("0")) {
					startMinute = startMinute.substring(1, 2);
				}
			}

		}

		String endHour = null;
		String endMinute = null;
		for (int i = 0; i < divEnd.length; i++) {
			if (i == 0) {
				endHour = divEnd[0];
				if (endHour.startsWith("0")) {
					endHour = endHour.substring(1, 2);
				}
			} else {
				endMinute = divEnd[1];
				if (endMinute.startsWith("0")) {
					endMinute = endMinute.substring(1, 2);
				}
			}
		}

		long nowSeconds = toSeconds(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
		long startSeconds = toSeconds(Integer.parseInt(startHour), Integer.parseInt(startMinute));
		long endSeconds = toSeconds(Integer.parseInt(endHour), Integer.parseInt(endMinute));

		// When start is after end, as in 22:00-08:00, the window crosses midnight.
		if (startSeconds <= endSeconds ? ((startSeconds <= nowSeconds) && (endSeconds >= nowSeconds))
				: ((startSeconds <= nowSeconds) || (endSeconds >= nowSeconds))) {
			return false;
		}
		return true;
	}

	/**
	 * Seconds since midnight from an hour and minute. For example, 8 and 5 give 28800 + 300 =
	 * 29100.
	 */
	public int toSeconds(int hour, int minutes)
	{
		return hour * 60 * 60 + minutes * 60;
	}

	// Stores a newly received registration token and reports it to the server
	@Override
	protected void onRegistered(Context context, String token)
	{
		// The token is stored only when it differs from the saved one, but it is reported to the
		// server on every registration.
		PreferenceStore pref = new PreferenceStore(this);
		String tokenOld = pref.getString("PREF_TOKEN_VALUE", "");

		if (!tokenOld.equals(token)) {
			pref.saveString("PREF_TOKEN_VALUE", token);
			sendTokenToServer(context, token, true, true);
		} else {
			sendTokenToServer(context, token, true, false);
		}
	}

	@Override
	protected void onError(Context context, String errorId)
	{
	}

	/**
	 * Does nothing when the third argument is false. Otherwise it builds a form from preferences
	 * and the device id and posts it on a new thread.
	 */
	private void sendTokenToServer(Context context, String token, boolean sendToQuavalio, boolean isnewtoken) {
		if (sendToQuavalio) {
			String uuid = "";
			// If the device id lookup throws, uuid stays empty and registration still proceeds.
			try {
				uuid = AppUtils.getDeviceId(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String phoneNo = AppUtils.getPhoneNumber(context);
			if ((phoneNo != null) && (phoneNo.isEmpty()));

			PreferenceStore pref = new PreferenceStore(context);
			String alimChk = pref.getString("PREF_ALIM_VALUE", "N");

			String name = pref.getString("PREF_LOGIN_NAME", "");
			try {
				URLEncoder.encode(name, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			String userId = pref.getString("PREF_USER_ID", "").trim();
			String strUuid = "";
			// Any encryption failure is only printed, leaving strUuid empty, so the request is
			// still sent with an empty uuid field.
			try {
				strUuid = CryptoUtil.encrypt(uuid, "REPLACE_WITH_32_BYTE_SECRET_KEY!");
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (InvalidAlgorithmParameterException e) {
				e.printStackTrace();
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			}

			String url = "http://pushapp.example/api/insert_token_new.html";
			List nameValuePairs = new ArrayList();
			// Line breaks are removed from the encrypted text before it goes into the form value.
			nameValuePairs.add(new BasicNameValuePair("uuid", strUuid.replace("\n", "")));
			nameValuePairs.add(new BasicNameValuePair("token", token));
			nameValuePairs.add(new BasicNameValuePair("app_id", "ANDROID"));
			nameValuePairs.add(new BasicNameValuePair("shop_id", AppConfig.shopId));
			// hp_num carries the trimmed PREF_USER_ID. user_name and common_uuid are always sent
			// empty.
			nameValuePairs.add(new BasicNameValuePair("hp_num", userId));
			nameValuePairs.add(new BasicNameValuePair("alim_yn", alimChk));
			nameValuePairs.add(new BasicNameValuePair("user_name", ""));
			nameValuePairs.add(new BasicNameValuePair("common_uuid", ""));
			// The caller returns without waiting. The server's reply is only logged.
			new HttpPostThread(url, nameValuePairs).start();
		}
	}

	/**
	 * Builds and posts the notification. A bitmap fetched from url switches the notification to
	 * big-picture style, and the notification opens nothing directly: tapping it sends a broadcast
	 * to NotificationReceiver.
	 */
	private void showNotification(Context context, String message, String url, String title)
	{
		NotificationManager nm = (NotificationManager)context.getSystemService(NOTIFICATION_SERVICE);
		if ((title == null) && (title.isEmpty())) {
			title = context.getString(R.string.app_name);
		}
		Intent receiveIntent = new Intent(context, NotificationReceiver.class);

		receiveIntent.setAction(receivedAction);

		// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending broadcast, so only
		// the newest one stays live.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, receiveIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		Bitmap bitmap = AppUtils.downloadBitmap(url);
		Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setTicker(message)
				.setContentTitle(title)
				.setContentText(message)
				.setAutoCancel(true);

		// From Lollipop on, the small icon becomes the bell drawable, the launcher icon moves to
		// the large icon, and a grey accent colour is set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder.setSmallIcon(R.drawable.noti_bell);
			builder.setLargeIcon(largeIcon);
			builder.setColor(Color.parseColor("#7A7A7A"));

		}
		if (bitmap != null)
		{
			NotificationCompat.BigPictureStyle bigPicStyle = new NotificationCompat.BigPictureStyle();
			bigPicStyle.setBigContentTitle(title);
			bigPicStyle.setSummaryText(message);
			bigPicStyle.bigPicture(bitmap);
			builder.setStyle(bigPicStyle);
		}
		builder.setContentIntent(pendingIntent);
		builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
		builder.setPriority(NotificationCompat.PRIORITY_MAX);

		Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		builder.setSound(defaultSoundUri);
		// The fixed id 100 means each new push replaces the previous notification instead of
		// stacking.
		nm.notify(100, builder.build());
	}

	/**
	 * Opens the message database, inserts one row stamped with the current local time in
	 * year/month/day hour:minute:second form, and then closes it. The static messageDb field is
	 * reassigned on every call.
	 */
	private static void saveMessageLog(Context context, String mMessage, String mUrl, String mTitle, String mKey, String mLoadUrl)
	{
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyy/MM/dd HH:mm:ss");
		String time = sdfNow.format(new Date(System.currentTimeMillis()));
		messageDb = new MessageLogDb(context);
		messageDb.open();
		messageDb.insertMessage(mMessage, mTitle, mUrl, time, mKey, mLoadUrl);
		messageDb.close();
	}

	/**
	 * Sends one form request on its own thread. Any exception is swallowed, leaving result null,
	 * which is then logged after the "Success :" label.
	 */
	private class HttpPostThread extends Thread {
		private String url;
		private List<NameValuePair> params;

		public HttpPostThread(String url, List<NameValuePair> params) {
			this.url = url;
			this.params = params;
		}

		@Override
		public void run() {
			String result = null;
			HttpHelper helper = new HttpHelper();
			try {
				result = helper.sendRequest(this.url, 2, this.params);
				AppUtils.log(AppUtils.LogLevel.ERROR, "response : " + result);
			} catch (Exception e) {
			}
			AppUtils.log(AppUtils.LogLevel.WARN, "Success :" + result);
		}
	}
}
