/*
 * Configures the shared AppSession singleton with the shop id, hosting provider and the Activity,
 * receiver and WebView classes that other code looks up, then decides whether the app may go
 * straight to the main screen. Below Android 6.0 a stored "permission" flag decides; from 6.0 on,
 * two runtime permissions are checked. When the check passes, the link comes from the launch
 * intent, the registration service starts if the network is up, and the main activity starts while
 * this one finishes. Otherwise the consent layout is shown and the OK button gets a listener, with
 * a runtime answer arriving back in onRequestPermissionsResult.
 */
package com.quavalio.powerapp.other_binary24;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavalio.powerapp.other_binary24.util.AppConfig;
import com.quavalio.powerapp.other_binary24.util.AppSession;
import com.quavalio.powerapp.other_binary24.util.AppSession.HostingProvider;
import com.quavalio.powerapp.other_binary24.util.AppSession.ShopConfig;
import com.quavalio.powerapp.other_binary24.util.AppUtils;
import com.quavalio.powerapp.other_binary24.util.AppUtils.LogLevel;
import com.quavalio.powerapp.other_binary24.util.PreferenceStore;

/*
 * Intro
 * 
 * 사용자의 권한을 요청하고 동의를 받고 App을 실행.
 */
public class IntroActivity extends Activity {
	/**
	 * Link handed to the main activity; a data URI's query parameter replaces the intent extra.
	 */
	String directLink = null;
	private TextView okButton, mainText, subText,appSettingsText,appSettingsTitleText;
	private View  divider1,divider2,divider3;
	/**
	 * Only permission results carrying this code are handled in onRequestPermissionsResult; any
	 * other code is ignored.
	 */
	private final int PERMISSION_REQUEST_CODE = 128;
	/**
	 * Recomputed from scratch on every permission result.
	 */
	private boolean permissionGranted = false;
	protected Intent launchIntent;
	private LinearLayout permissionLayout;
	private LinearLayout gpsLayout;
	boolean launched = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);

		AppSession appSession = AppSession.getInstance();
		
		// The provider is set before the config is applied, and the session must be filled in
		// before checkPermissionsAndStart, which reads the main activity class from it.
		ShopConfig shopConfig = appSession.createShopConfig();
		
		shopConfig.shopId = "other_binary24";
		appSession.setHostingProvider(HostingProvider.NHN_NEW_GODOMALL);
		appSession.applyShopConfig(shopConfig);
		
				// 메인 Activity
				appSession.setMainActivityClass(MainActivity.class);
		        
		        // 인트로 Activity
		        appSession.setIntroActivityClass(IntroActivity.class);
		        
		        // 푸쉬 리스트 Activity
		        appSession.setPushHistoryActivityClass(PushHistoryActivity.class);
		        
		        // item1,2,3,4 에 대한 webView Activity
		        appSession.setCommonWebViewClass(CommonWebView.class);
		        
		        // popup Activity
		        appSession.setPopupActivityClass(PopupActivity.class);
		        
		        // 팝업 웹뷰 Activity
		        appSession.setPopupWebViewClass(PopupWebView.class);
		        
				// notificationReceiver
		        appSession.setNotificationReceiverClass(NotificationReceiver.class);
		        
		        // barcode 연결 Activity
		        appSession.setBarcodeActivityClass(ResizeBacode.class);
		        
		        // 오픈 소스 라이센스 Activity
		        appSession.setOpenSourceActivityClass(OpenSourceActivity.class);

		        // 공유 웹뷰 Activity
		        appSession.setShareActivityClass(ShareActivity.class);
        
        // 패키지명
		appSession.setPackageName(getPackageName());
		
		permissionLayout = findViewById(R.id.permission_linear);
		gpsLayout = findViewById(R.id.gps_linear);
		
		// Read back from the singleton; with the provider set above, the GPS row is visible
		// because that provider is one of the three listed.
		HostingProvider hostingProvider = AppSession.getInstance().getHostingProvider();
		Log.d("dbg","shop :" + hostingProvider);
		if (((hostingProvider == HostingProvider.GODOMALL)||
				(hostingProvider == HostingProvider.NEW_GODOMALL)||
				(hostingProvider == HostingProvider.NHN_NEW_GODOMALL))){
			gpsLayout.setVisibility(View.VISIBLE);
		}else {
			gpsLayout.setVisibility(View.GONE);
		}

		okButton = findViewById(R.id.ok_txt);

		mainText = findViewById(R.id.mid_txt);
		subText = findViewById(R.id.mid2_txt);

		appSettingsText = findViewById(R.id.mid3_txt);

		appSettingsTitleText = findViewById(R.id.mid3_title_txt);

		divider1 = findViewById(R.id.view1);
		divider2 = findViewById(R.id.view2);
		divider3 = findViewById(R.id.view3);
		
		// Both notices are built at runtime so they include the app_name resource.
		mainText.setText(getResources().getString(R.string.app_name) + " 앱을 실행하기 위해서는 다음의 권한을 허용해 주셔야 합니다.");
		subText.setText("‘필수 접근권한’은 " + getResources().getString(R.string.app_name) + " 앱 실행을 위해 반드시 필요합니다.\n권한을 허용하지 않은 경우 앱 실행이 종료됩니다.");

		appSettingsText.setOnClickListener(new AppSettingsClickListener(IntroActivity.this));

		// Kept so that both the immediate start and the later permission callback read the same
		// extras and data URI.
		launchIntent = getIntent();

		checkPermissionsAndStart();
	}

	@SuppressLint("NewApi")
	private void checkPermissionsAndStart() {
		// Runtime permissions are not requested below API 23; the "permission" flag defaults to
		// false, so on first launch the consent layout is shown.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			PreferenceStore preferenceStore = new PreferenceStore(IntroActivity.this);

			if (preferenceStore.getBoolean("permission", false)) {
				// If a data URI is present, its query value replaces this extra even when the URI
				// has no direct_link, leaving directLink null; AppConfig.directLink is only set in
				// that URI case.
				directLink = launchIntent.getStringExtra("direct_link");

				Uri uri = launchIntent.getData();
				if(uri != null) {
					directLink = uri.getQueryParameter("direct_link");	// uri 파라미터 direct_link를 가져옴
					AppConfig.directLink = directLink;
				}

				registerGcm();

				Intent mainIntent = new Intent(IntroActivity.this, AppSession.getInstance().getMainActivityClass());
				mainIntent.putExtra("direct_link", directLink);
				// CLEAR_TOP plus finish() removes the intro from the back stack, so Back from the
				// main screen does not return here.
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mainIntent);
				finish();

			} else {
				// On this path the app settings row and its title are hidden. The OK button gets the same
				// preference store that the flag was read from.
				appSettingsText.setVisibility(View.GONE);
				appSettingsTitleText.setVisibility(View.GONE);

				permissionLayout.setVisibility(View.VISIBLE);
				okButton.setOnClickListener(new ContinueClickListener(IntroActivity.this, preferenceStore));
			}
		} else {
			// Both permissions must already be granted; if either is missing the consent layout is
			// shown instead.
			if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) ==
					PackageManager.PERMISSION_GRANTED &&
					checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
							PackageManager.PERMISSION_GRANTED){

				directLink = launchIntent.getStringExtra("direct_link");

				Uri uri = launchIntent.getData();
				if(uri != null) {
					directLink = uri.getQueryParameter("direct_link");	// uri 파라미터 direct_link를 가져옴
					AppConfig.directLink = directLink;
				}

				registerGcm();

				Intent mainIntent = new Intent(IntroActivity.this, AppSession.getInstance().getMainActivityClass());
				mainIntent.putExtra("direct_link", directLink);
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mainIntent);

				finish();
			} else  {
				permissionLayout.setVisibility(View.VISIBLE);
				// The listener receives this activity; the user's answer comes back through
				// onRequestPermissionsResult.
				okButton.setOnClickListener(new DelayedPermissionClickListener(this));
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
		case PERMISSION_REQUEST_CODE: {
			// The loop sets the flag true only if every entry is granted; the first denial breaks
			// with false. For example, {granted, denied} gives false, and an empty array leaves it
			// false.
			int length = grantResults.length;
			permissionGranted = false;

			for (int i = 0; i < length; ++i) {
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					permissionGranted = true;
				} else {
					permissionGranted = false;
					break;
				}
			}

			// An empty result array leaves the consent screen open with nothing launched.
			if (length == 0) {
			} else if (permissionGranted) {
				directLink = launchIntent.getStringExtra("direct_link");

				Uri uri = launchIntent.getData();
				if(uri != null) {
					directLink = uri.getQueryParameter("direct_link");	// uri 파라미터 direct_link를 가져옴
					AppConfig.directLink = directLink;
				}

				registerGcm();

				Intent mainIntent = new Intent(IntroActivity.this, AppSession.getInstance().getMainActivityClass());
				mainIntent.putExtra("direct_link", directLink);
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mainIntent);

				finish();

				// The application context lets this toast appear even though the activity has just
				// finished.
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.loginActivityAgreeUsePermissionStr), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.loginActivityNoAgreeUsePermissionStr),
						Toast.LENGTH_SHORT).show();
				// On denial the activity closes without starting the main screen.
				finish();
			}

			break;
		}

		}
	}

	/* GCM 등록 */
	final void registerGcm() {
        // The log lines mark entry and exit; without a network connection the registration service
        // is not started and nothing is retried here.
        AppUtils.log(LogLevel.ERROR, "++regGCM++");
        if (AppUtils.isNetworkConnected(this)) {
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
        AppUtils.log(LogLevel.ERROR, "--regGCM--");
    }
}
