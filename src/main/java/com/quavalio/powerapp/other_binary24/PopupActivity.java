/*
 * Shows an image popup with a close button and a checkbox for hiding it for the day.
 * PopupImageTask reads the image URL from AppConfig settings in the background and puts the bitmap
 * on btnPopup when it finishes. Meanwhile, onCreate builds today's date as an eight-digit
 * year-month-day string. Tapping the image returns RESULT_OK to the caller, while tapping close
 * simply finishes. In both cases, a checked box stores today under PREF_CHECKONEDAY_VALUE.
 */
package com.quavalio.powerapp.other_binary24;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.quavalio.powerapp.other_binary24.util.AppConfig;
import com.quavalio.powerapp.other_binary24.util.CustomProgressDialog;
import com.quavalio.powerapp.other_binary24.util.AppUtils;
import com.quavalio.powerapp.other_binary24.util.PreferenceStore;

import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;

@SuppressLint("NewApi")
public class PopupActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

	private Bitmap popupImage;
	private ImageView btnClose, btnPopup;
	private CheckBox oneDayCheck;
	/**
	 * Mirrors the checkbox state and is read only when one of the two buttons is tapped.
	 */
	private boolean checkedOneDay = false;
	private String currentDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The image is downloaded in the background and shown when it arrives. A failure leaves
		// popupImage null and the image view empty.
		new PopupImageTask(this).execute();

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.popup_activity);
		
		btnClose	= findViewById(R.id.btn_popupclose);
		btnPopup	= findViewById(R.id.btn_popup);
		btnPopup .setImageBitmap(popupImage);
		oneDayCheck = findViewById(R.id.check_oneday);

		btnClose.setOnClickListener(this);
		btnPopup.setOnClickListener(this);
		oneDayCheck.setOnCheckedChangeListener(this);

		// Calendar.MONTH is zero-based, hence month + 1. Month and day are zero-padded, so month
		// index 2 becomes "03" and day 5 becomes "05", which keeps the string at eight digits.
		Calendar cal = Calendar.getInstance();
		int year	= cal.get(Calendar.YEAR);
		int month	= cal.get(Calendar.MONTH);
		int day		= cal.get(Calendar.DATE);
		String mMonth;
		String mDay;
		if(month+1<10){
			mMonth = "0"+String.valueOf(month+1);
		}else{
			mMonth = String.valueOf(month+1);
		}
		if(day<10){
			mDay = "0"+String.valueOf(day);
		}else{
			mDay = String.valueOf(day);
		}

		currentDay = String.valueOf(year)+mMonth+mDay;
		Log.d("jms","mCurrentDay :" + currentDay);

	}

	@Override
	public void onClick(View v) {
		PreferenceStore prefs = new PreferenceStore(this);
		String oneDayOff = prefs.getString("PREF_CHECKONEDAY_VALUE", "");
		switch (v.getId()) {
		case R.id.btn_popup:
			// The day difference from the last stored opt-out is only logged and does not change
			// what either button does.
			long diffDate = AppUtils.daysBetween(currentDay,oneDayOff);
			Log.d("jms","mDiffDate :" + diffDate);
			// Today is saved only when the box is checked.
			if(checkedOneDay) {
				prefs.saveString("PREF_CHECKONEDAY_VALUE",currentDay);
			}
			// Handing back the launching intent with RESULT_OK tells the starting activity the
			// image was tapped; the close button never sets a result.
			setResult(RESULT_OK, getIntent());
			finish();
			break;

		case R.id.btn_popupclose:
			long diffDate2 = AppUtils.daysBetween(currentDay,oneDayOff);
			Log.d("jms","mDiffDate :" + diffDate2);
			if(checkedOneDay) {
				prefs.saveString("PREF_CHECKONEDAY_VALUE",currentDay);
			}
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
			case R.id.check_oneday:
				if(isChecked){
					checkedOneDay = true;
				}else{
					checkedOneDay = false;
				}
				 break;
		}
	}
	/**
	 * doInBackground runs on a worker thread and writes the activity's popupImage. onPostExecute
	 * runs on the UI thread, puts that image on btnPopup and dismisses the progress dialog opened
	 * in onPreExecute.
	 */
	private class PopupImageTask extends AsyncTask<Void, Void, String> {

		private PopupActivity hostActivity;
		private PopupActivity outerActivity;

		private CustomProgressDialog progressDialog;


		public PopupImageTask(PopupActivity mPopupActivity) {
			this.hostActivity = mPopupActivity;
			outerActivity = mPopupActivity;
		}

		@Override
		protected String doInBackground(Void... params) {

			try {
				// Any failure, such as a missing settings entry or a network error, is caught and
				// leaves popupImage as it was. The task still returns "pass", so onPostExecute
				// runs the same way either way.
				String mPopImg = AppConfig.getInstance().getSettings().get(AppConfig.popupImageKey);
				AppUtils.log(AppUtils.LogLevel.ERROR,"popup_img url : " + mPopImg);
				InputStream in1 = new URL(mPopImg).openConnection().getInputStream();
				BitmapFactory.decodeStream(in1);
				in1.close();
				InputStream in2 = new java.net.URL(mPopImg).openStream();
				popupImage = BitmapFactory.decodeStream(in2);
				in2.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
			return "pass";
		}

		@Override
		protected void onPreExecute() {
			if(progressDialog != null) {
				progressDialog.dismiss();
			}

			progressDialog = CustomProgressDialog.showProgress(outerActivity, "", "", true, false, null);
		}

		@Override
		protected void onPostExecute(final String results) {
			if(progressDialog != null) {
				progressDialog.dismiss();
			}
			btnPopup.setImageBitmap(popupImage);
		}
	}
}
