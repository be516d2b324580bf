/*
 * Hosts a shop web page in a WebView, with a native bottom button bar, a thin progress bar along
 * the top and a splash image shown while start-up settings load. onCreate builds the layout and
 * starts a settings task. The setup methods read the shared AppConfig settings, so they must run
 * after those settings are loaded, and setupWebView must run before handleIntent or any page load
 * because both use webView. IntentUrlWebViewClient sends URLs with non-web schemes to external
 * apps and moves a coupon flow forward across page loads. That flow shares the couponPending,
 * waitingForCoupon and loginFailed fields with JsBridge, which page scripts call back into.
 * onActivityResult picks its branch by the same request codes that this class passes to
 * startActivityForResult.
 */
package com.quavalio.powerapp.other_binary24;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quavalio.powerapp.other_binary24.coupon.CouponHandler;
import com.quavalio.powerapp.other_binary24.coupon.CouponHandlerFactory;
import com.quavalio.powerapp.other_binary24.coupon.PushHistoryInfoTask;
import com.quavalio.powerapp.other_binary24.PageViewTracker;
import com.quavalio.powerapp.other_binary24.VersionCheckListener;
import com.quavalio.powerapp.other_binary24.db.ShareInfo;
import com.quavalio.powerapp.other_binary24.util.AppConfig;
import com.quavalio.powerapp.other_binary24.util.AppSession;
import com.quavalio.powerapp.other_binary24.util.AppSession.HostingProvider;
import com.quavalio.powerapp.other_binary24.util.AppUtils;
import com.quavalio.powerapp.other_binary24.util.AppUtils.LogLevel;
import com.quavalio.powerapp.other_binary24.util.BarcodeDialog;
import com.quavalio.powerapp.other_binary24.util.CloseAwareWebView;
import com.quavalio.powerapp.other_binary24.util.CouponWebManager;
import com.quavalio.powerapp.other_binary24.util.CustomProgressDialog;
import com.quavalio.powerapp.other_binary24.util.PopupAdDialog;
import com.quavalio.powerapp.other_binary24.util.PreferenceStore;
import com.quavalio.powerapp.other_binary24.util.SettingsLoadTask;
import com.quavalio.powerapp.other_binary24.util.WebViewHolder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own click listener, so every bottom-bar item built in setupBottomBar goes to
 * the one onClick, which chooses its branch by the view id.
 */
@SuppressLint("NewApi")
public class MainActivity extends Activity implements View.OnClickListener {
    /**
     * Assigned only in setupWebView. Most methods use it without a null check; onResume, onPause
     * and onDestroy do check for null.
     */
    WebView webView;
    /**
     * Covers the container from onCreate onwards and is handed to SettingsLoadTask.
     */
    ImageView splashImage;
    /**
     * Created in setupProgressBar. onPageStarted shows it and onPageFinished hides it, so it must
     * exist before the first page loads.
     */
    ProgressBar topProgressBar;

    /**
     * Filled by setupBottomBar with one clickable cell per entry in buttonNames.
     */
    LinearLayout bottomLayout;

    int settingsRetryCount;
    /**
     * The intent that started the activity, captured in onCreate. onNewIntent does not update it.
     */
    protected Intent launchIntent;

    BarcodeDialog barcodeDialog;


    /**
     * Set to true from page script through JsBridge.isSuccessChangeFileType. Reset to false near
     * the end of onPageFinished, so each page is checked again.
     */
    private boolean fileTypeChangeSucceeded;

    /**
     * Root frame of activity_main. The splash image and then the top progress bar are added on top
     * of its existing children.
     */
    FrameLayout container;
    /**
     * Set in onPageStarted when the coupon redirect page starts while a loading dialog is up.
     * Cleared in onPageFinished once that page has loaded, so the coupon-code search runs once per
     * such redirect.
     */
    private boolean waitingForCoupon;
    /**
     * Created at the end of setupWebView. The barcode button in onClick uses it to load a login
     * page.
     */
    private com.quavalio.powerapp.other_binary24.util.Cafe24LoginController authHelper;

    /**
     * Spinner from the layout, made visible when the barcode button is pressed.
     */
    ProgressBar progressBar;
    /**
     * Set by JsBridge.isLogin when the page reports anything other than "success". The page
     * callbacks use it to show a progress dialog and run the coupon search again on the redirect
     * page, and then clear it.
     */
    private boolean loginFailed;
    /**
     * Set to true once the coupon script has been injected in onPageFinished.
     */
    boolean couponSent;

    /**
     * Shows the splash image at once, sets up the shared image loader, and starts the settings
     * load that the rest of start-up depends on.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        launchIntent = getIntent();
        progressBar = findViewById(R.id.progress);

        // The splash image fills its parent and has a black background, so nothing underneath
        // shows through until it is taken away.
        splashImage = new ImageView(this);
        splashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        splashImage.setBackgroundColor(Color.BLACK);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        splashImage.setLayoutParams(layoutParams);

        container = findViewById(R.id.fl_activity_main_container);
        container.addView(splashImage);


        // Universal Image Loader must be initialised once before any ImageLoader.getInstance()
        // caller shows images. Doing it here, before the settings task starts, puts it ahead of
        // any such use.
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this);

        builder.threadPriority(ImageLoaderConfiguration.Builder.DEFAULT_THREAD_PRIORITY);
        builder.denyCacheImageMultipleSizesInMemory();
        builder.diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator());
        // 52428800 bytes is 50 × 1024 × 1024, which caps the disk cache at 50 MiB.
        builder.diskCacheSize(52428800);
        // LIFO makes the image load queued most recently run first, so the image the user is
        // looking at now wins over older requests.
        builder.tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.LIFO);

        ImageLoader.getInstance().init(builder.build());

        // The task is given the splash image view and true. What it does with them, and when the
        // listener is called, is up to SettingsLoadTask.
        SettingsLoadTask settingLoader = new SettingsLoadTask(this, splashImage, true);
        settingLoader.setResultListener(versionCheckListener);
        settingLoader.execute();
    }

    /**
     * Instance field initialisers run while the object is constructed, before onCreate, so this
     * listener already exists when onCreate hands it to the settings task.
     */
    private VersionCheckListener versionCheckListener = new VersionCheckCallback(this);

    /**
     * 데일리 공지사항 팝업 여부 판단.
     */
    final void showDailyPopupIfNeeded() {
        // Builds today's key as year, two-digit month and two-digit day. Calendar.MONTH starts at
        // zero, so month index 2 becomes "03" and day 7 becomes "07", giving the year digits
        // followed by "0307".
        PreferenceStore store = new PreferenceStore(this);

        Calendar cal = Calendar.getInstance();

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        String dateStr = "";
        String monthStr = "";
        String yearStr = "";

        int day = cal.get(Calendar.DATE);
        if ((month + 1) < 10) {
            monthStr = "0" + String.valueOf(month + 1);
        } else {
            monthStr = String.valueOf(month + 1);
        }

        if (day < 10) {
            dateStr = "0" + String.valueOf(day);
        } else {
            dateStr = String.valueOf(day);
        }

        yearStr = String.valueOf(year);
        String today = yearStr + monthStr + dateStr;

        AppConfig config = AppConfig.getInstance();
        // Without loaded settings, the popup decision and the later setup cannot run, so the
        // method goes back to the intro activity and closes this one.
        if (config.getSettings() == null || config.getSettings().isEmpty()) {
            startActivity(new Intent(MainActivity.this, AppSession.getInstance().getIntroActivityClass()));
            finish();
            return;
        }

        String popupUsable;
        // A NullPointerException while reading the popup flag takes the same route back to the
        // intro activity as empty settings.
        try {
            popupUsable = config.getSettings().get(AppConfig.usePopupKey);
        } catch (NullPointerException e) {
            startActivity(new Intent(MainActivity.this, AppSession.getInstance().getIntroActivityClass()));
            finish();
            return;
        }

        // Holds the yyyyMMdd date last stored under this key; this method only reads it. An empty
        // value never equals today, so the isEmpty test below gives the same result as the
        // inequality test alone.
        String lastPopupDate = store.getString("PREF_CHECKONEDAY_VALUE", "");

        // 오늘 아직 노출하지 않았으면 팝업 노출
        if ("YES".equals(popupUsable) && (lastPopupDate.isEmpty() || !today.equals(lastPopupDate))) {
            // The popup is kept in noticeDialog so other code can reach it while it is showing. It
            // appears only when the usePopupKey setting is exactly "YES".
            noticeDialog = new PopupAdDialog(this, new UuidResultCallback(this));
            noticeDialog.show();
        }
    }

    PopupAdDialog noticeDialog;

    /**
     * Turns on storage, scripting, cookie and zoom behaviour for the main WebView, attaches the
     * clients and the JavaScript bridge, and publishes the view. It must run before handleIntent,
     * onClick or any page load.
     */
    final void setupWebView() {
        webView = findViewById(R.id.web_view);

        webView.getSettings().setUseWideViewPort(true);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        // Built-in zoom with its display turned off allows pinch zoom without the on-screen zoom
        // buttons.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);


        // JS interface exposed to pages as window.Android
        webView.addJavascriptInterface(new JsBridge(), "Android");
        // With multiple windows turned on, window.open and target=_blank requests go to the chrome
        // client's onCreateWindow instead of loading in place.
        webView.getSettings().setSupportMultipleWindows(true);


        // Third-party cookies and mixed-content mode are API 21 features, so they are set only on
        // Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Stays null unless the reflective lookup below succeeds.
        ZoomButtonsController zoom_controll = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // use new APIs to remove built-in controls
            new DisableZoomRunnable(this).run();
        } else {
            // use old mechanism for zooming control visibility
            try {
                // Looks up getZoomButtonsController by reflection and calls it with no arguments.
                // Any of the caught exceptions leaves zoom_controll null, and then the zoom
                // buttons are not hidden.
                Method method = webView.getClass().getMethod("getZoomButtonsController");
                zoom_controll = (ZoomButtonsController) method.invoke(webView, null);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            if (zoom_controll != null)
                zoom_controll.getContainer().setVisibility(View.GONE);
        }

        // A fixed 100 percent text zoom keeps page text at its designed size whatever the system
        // font scale. The test is strictly greater than ICE_CREAM_SANDWICH, so it starts at API
        // 15.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            webView.getSettings().setTextZoom(100);

        // IntentUrlWebViewClient decides which URLs leave the WebView and runs the coupon and
        // KitKat upload steps on page events. MainChromeClient gets both the activity and a
        // context.
        webView.setWebViewClient(new IntentUrlWebViewClient());
        webView.setWebChromeClient(new MainChromeClient(this, this));

        // Stores the view in the WebViewHolder singleton so that code outside this activity can
        // reach the same WebView.
        WebViewHolder.getInstance().setWebView(webView);

        this.authHelper = new com.quavalio.powerapp.other_binary24.util.Cafe24LoginController(this);
    }

    /**
     * The lint ResourceType check is suppressed because getDrawable is given an R.xml id rather
     * than an R.drawable id.
     */
    @SuppressLint("ResourceType")
    final void setupProgressBar() {
        FrameLayout mainFrame = findViewById(R.id.fl_activity_main_container);

        DisplayMetrics dms = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dms);

        // Layout parameter sizes are in pixels, so the bar is 5 px tall at any screen density.
        int progressBarHeight = 5;
        com.quavalio.powerapp.other_binary24.util.AppUtils.log(com.quavalio.powerapp.other_binary24.util.AppUtils.LogLevel.ERROR, "progressBarHeight : " + progressBarHeight);

        // The horizontal style gives a determinate bar that can show a 0–100 value instead of a
        // spinner.
        topProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                progressBarHeight);
        lp.gravity = Gravity.TOP;

        Drawable drawable;

        Resources res = getResources();
        drawable = res.getDrawable(R.xml.custom_progressbar);
        topProgressBar.setProgressDrawable(drawable);

        topProgressBar.setLayoutParams(lp);

        // With a maximum of 100, a percentage such as the WebView's load progress can be set on
        // the bar directly.
        topProgressBar.setMax(100);

        // FrameLayout draws later children on top, so adding the bar last puts it over the web
        // content and splash image.
        mainFrame.addView(topProgressBar);
    }

    /**
     * At most one loading dialog is tracked. Every place that dismisses it also sets it to null,
     * except here in showCouponDialog.
     */
    CustomProgressDialog loadingDialog;

    final void showCouponDialog() {
        // Any loading dialog is closed first, so the coupon prompt is not hidden behind it.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        PreferenceStore store = new PreferenceStore(this);

        // The prompt appears only if the configured coupon code is non-empty, has not been
        // auto-applied, and differs from the code stored last. If both the configured and the
        // stored code are "A1", nothing is shown.
        boolean autoApplied = store.getBoolean("PREF_COUPON_RECEIVED", false);
        String couponCode = AppConfig.getInstance().getSettings().get(AppConfig.couponCodeKey);
        String coupon = store.getString("PREF_COUPON_CODE", "");

        if (couponCode != null && couponCode.length() > 0 && !autoApplied && !couponCode.equals(coupon)) {
            // The dialog cannot be cancelled, so the user must choose. Confirming hands the code
            // to DelayedReloadListener, and the other button goes to NoOpDialogListener.
            new AlertDialog.Builder(this).setMessage("로그인하시면 쿠폰이 발급됩니다.\n확인하시겠습니까?").setPositiveButton(android.R.string.ok, new DelayedReloadListener(this, couponCode)).setNegativeButton(android.R.string.no, new NoOpDialogListener(this)).setCancelable(false).create().show();
        }
    }

    /**
     * A new intent delivered to the running activity goes through the same routing as
     * handleIntent, which also reloads the shop home page.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.handleIntent(intent);
    }


    /**
     * Sends the "direct_link" extra either to a delayed reload or to the latest stored push
     * message, shows pending badge items, and then always loads the shop home page with app
     * headers and an app cookie.
     */
    final void handleIntent(Intent intent) {
        // Becomes true whenever the extra is exactly "Y", even if no usable message is found. That
        // alone stops the badge branch further down from running.
        boolean pushHandled = false;

        AppConfig config = AppConfig.getInstance();

        // A new CouponHandler replaces the old one on every call. The page callbacks in
        // IntentUrlWebViewClient skip all coupon steps while this field is still null.
        couponInfo = CouponHandlerFactory.create();

        // Kept in a field, not a local, so objects created with this activity can read it later. A
        // value starting with "http" gets a reload 2000 ms from now.
        directLink = intent.getStringExtra("direct_link");
        if (directLink != null && directLink.startsWith("http")) {
            new Handler().postDelayed(new ReloadRunnable(this), 2000);

        } else if (directLink != null && directLink.equals("Y")) {
            pushHandled = true;

            ShareInfo msg = AppUtils.getLatestMessage(this);

            // A stored message is used only when it has a non-empty push key. Title and body must
            // both be non-null before anything is scheduled.
            if (msg != null && msg.pushKey != null && msg.pushKey.length() > 0) {
                String title = msg.title;
                String body = msg.body;

                if (title != null && body != null) {
                    if (msg.link != null && msg.link.length() > 0) {
                        if (!msg.link.startsWith("http")) {
                            msg.link = msg.link;
                        }

                        // Drops the "|makepowerapp" marker, so "abc|makepowerapp" becomes "abc".
                        // The same key goes into the request list and is used to look up the
                        // returned map.
                        String key = msg.pushKey.replace("|makepowerapp", "");

                        ArrayList<String> pushList = new ArrayList<String>();
                        pushList.add(key);

                        // The anonymous task captures key and msg. A null map, or a missing or
                        // empty entry for the key, means no coupon page is loaded.
                        PushHistoryInfoTask task = new PushHistoryInfoTask(this, pushList, false) {
                            @Override
                            protected void onPostExecute(HashMap<String, String> couponUrls) {
                                super.onPostExecute(couponUrls);

                                String couponUrl = couponUrls == null ? null : couponUrls.get(key);
                                if (couponUrl != null && couponUrl.length() > 0) {
                                    CouponWebManager coupon = new CouponWebManager(MainActivity.this, couponUrl, msg.id, key);

                                    coupon.loadCoupon();
                                }
                            }
                        };
                        task.execute();

                        // The message's page is scheduled 2000 ms from now whether or not the
                        // history task has finished.
                        new Handler().postDelayed(new LoadPageRunnable(this, msg), 2000);

                    } else {
                        // A message without a link gets a different runnable, also after 2000 ms.
                        new Handler().postDelayed(new StartActivityRunnable(this), 2000);
                    }

                }
            }
        }

        // A positive stored badge count opens the other runnable after 1000 ms, but only when the
        // extra was not "Y".
        if (new PreferenceStore(this).getInt("PREF_BADGE_COUNT", 0) > 0 && pushHandled == false) {
            new Handler().postDelayed(new StartActivityRunnable2(this), 1000);
        }

        // The "PowerApp" and "OS" headers are sent only with this load. Later navigations inside
        // the page do not carry them.
        Map<String, String> params = new HashMap<String, String>();
        params.put("PowerApp", "PowerApp");
        params.put("OS", "ANDROID");
        webView.loadUrl(config.getSettings().get(AppConfig.shopUrlKey), params);
        // Sets the app_agent cookie for the shop URL, then flushes it so it is written to the
        // cookie store.
        CookieManager.getInstance().setCookie(config.getSettings().get(AppConfig.shopUrlKey), "app_agent=storeapp");
        flushCookies();
    }

    private void flushCookies() {
        // From API 21, CookieManager.flush writes cookies to storage. Older versions use
        // CookieSyncManager, whose getInstance needs CookieSyncManager.createInstance to have been
        // called first or it throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Turns an intent: URI into an Intent that only browsable activities can receive. Other
     * strings come back as an ACTION_VIEW intent on that URI, as Intent.parseUri does. Malformed
     * input throws URISyntaxException, which every caller catches.
     */
    static Intent parseIntentUri(String url) throws URISyntaxException {
        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        // The BROWSABLE category limits matching activities to those that agree to be opened from
        // web links.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // Clearing the component, and from API 15 the selector, stops a page from naming an exact
        // activity. The package given in the URI is kept.
        intent.setComponent(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            intent.setSelector(null);
        }
        return intent;
    }

    /**
     * Resumes the WebView, then runs any pending address script once.
     */
    @Override
    public void onResume() {
        AppUtils.log(LogLevel.ERROR, "onResume ++ ");
        if (webView != null) {
            webView.onResume();

            // 우편번호 팝업에서 고른 주소 스크립트를 한 번 실행
            String pendingUrl = AppConfig.getInstance().getPendingUrl();
            // The pending URL is cleared before it is evaluated, so it runs only once even if
            // onResume fires again.
            if (pendingUrl != null) {
                AppConfig.getInstance().setPendingUrl(null);
                AppUtils.evaluateScript(webView, pendingUrl, scriptResultCallback);
            }
        }

        super.onResume();
    }

    /**
     * Paired with onResume. The WebView is paused while the activity is in the background and
     * resumed when it comes back.
     */
    @Override
    protected void onPause() {
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        AppUtils.log(LogLevel.ERROR, "onDestroy ++");
        // History and cache are cleared, disk files included because the argument is true. Any
        // exception is swallowed, so super.onDestroy always runs.
        try {
            if (webView != null) {
                webView.clearHistory();
                webView.clearCache(true);
            }
        } catch (Exception ignored) {
        }

        super.onDestroy();

        AppUtils.log(LogLevel.ERROR, "onDestroy --");

    }

    /**
     * Only request code 128 is handled. When every result is granted, a toast is shown and the
     * scanner is started 1000 ms later; any denial shows a refusal toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 128: {
                boolean checkGranted = true;
                // An empty results array skips the loop, so checkGranted stays true and the
                // granted path runs.
                for (int i : grantResults) {
                    if (i != PackageManager.PERMISSION_GRANTED) {
                        checkGranted = false;
                        break;
                    }
                }
                if (checkGranted) {
                    Toast.makeText(this, "사용자 권한사용에 동의하셨습니다", Toast.LENGTH_SHORT).show();

                    new Handler().postDelayed(new ScannerStartRunnable(this), 1000);

                } else {
                    Toast.makeText(this, "권한 사용에 동의해주셔야 서비스 이용이 가능합니다.", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    /**
     * Routes returning results. ZXing scan results come first, then file-chooser callbacks, then
     * the push-history, popup and payment codes this class starts.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        AppUtils.log(LogLevel.ERROR, "onActivityResult ++");
        AppUtils.log(LogLevel.ERROR, "requestCode : " + requestCode);
        AppUtils.log(LogLevel.ERROR, "resultCode : " + resultCode);

        if (requestCode == 128) {

        } else {

            // parseActivityResult returns non-null only for ZXing's own request code, so every
            // other code falls through to the branches below. A cancelled scan also falls through.
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            if (scanResult != null && scanResult.getContents() != null) {
                String contents = scanResult.getContents();
                Uri parsed = Uri.parse(contents);
                String urlstring = parsed.toString();

                if (!urlstring.startsWith("http://") && !urlstring.startsWith("https://")) {
                    Toast.makeText(this, "올바른 QR코드 형식이 아닙니다.", Toast.LENGTH_SHORT).show();
                } else {
                    webView.loadUrl(urlstring);
                }

            } else if (requestCode == 10004) {
                // A cancelled pick, a missing intent or a null data string all give null, which
                // tells the page the pick was cancelled. Only one Uri is ever returned.
                Uri[] results = null;
                if (resultCode == RESULT_OK) {
                    if (intent != null) {
                        String dataString = intent.getDataString();
                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                }
                // This branch expects uploadCallbackArray to have been set before code 10004 was
                // started. It is nulled after use so that it answers only once.
                uploadCallbackArray.onReceiveValue(results);
                uploadCallbackArray = null;

            } else {
                // Code 10001 is the single-Uri chooser. With no waiting callback the method
                // returns early, which also skips super.onActivityResult.
                if (requestCode == 10001) {
                    if (uploadCallback == null) {
                        return;
                    }

                    Uri result = (intent == null || resultCode != RESULT_OK) ? null : intent.getData();

                    uploadCallback.onReceiveValue(result);
                    uploadCallback = null;
                } else if (requestCode == 10000) {
                    // Loads the configured popup link in the main WebView, with the same two app
                    // headers that handleIntent sends.
                    String popupUrl = AppConfig.getInstance().getSettings().get(AppConfig.popupLinkKey);

                    Map<String, String> noCacheHeaders = new HashMap<String, String>();
                    noCacheHeaders.put("PowerApp", "PowerApp");
                    noCacheHeaders.put("OS", "ANDROID");

                    webView.loadUrl(popupUrl, noCacheHeaders);
                } else if (requestCode == 10003) {
                    // The payment intents sent with codes 10003 and 10005 return here. If a sub
                    // web view is active, it is closed through window.close().
                    if (useSubWebView) {
                        AppUtils.evaluateScript(subWebView, "javascript:window.close();", scriptResultCallback);
                    }
                } else if (requestCode == 10005) {
                    if (useSubWebView) {
                        AppUtils.evaluateScript(subWebView, "javascript:window.close();", scriptResultCallback);
                    }
                } else if (requestCode == 1000) {
                    // Code 1000 is the push-history screen opened by the push button. On RESULT_OK
                    // the alarm popup is refreshed if it is showing, or else created and shown
                    // without touch-to-dismiss.
                    if (resultCode == RESULT_OK) {
                        if (pushDialog != null && pushDialog.isShowing()) {
                            pushDialog.refresh();
                        } else {
                            LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(
                                    LAYOUT_INFLATER_SERVICE);
                            View popupView = layoutInflater.inflate(R.layout.push_dialog, null);

                            pushDialog = new AlarmSettingsPopup(this, popupView, LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            pushDialog.display();
                            pushDialog.setTouchDismiss(false);
                        }
                    }
                }

                super.onActivityResult(requestCode, resultCode, intent);

                AppUtils.log(LogLevel.ERROR, "onActivityResult --");
            }
        }
    }

    /**
     * The push-alarm popup is shared by the alarm button, the push-history result and the back
     * key, each of which checks isShowing before acting.
     */
    private AlarmSettingsPopup pushDialog;

    private final long delayMillis = 2000; // 뒤로 버튼을 다시 눌러 종료할 수 있는 시간

    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * is always far more than 2000 ms later and only shows the toast.
     */
    private long enterTime = 0;

    /**
     * Names are added in setupBottomBar and used as drawable resource names. The list is a field,
     * so calling setupBottomBar twice would add every button again.
     */
    private ArrayList<String> buttonNames = new ArrayList<String>();

    /**
     * Builds one equal-width cell per name, in list order. Some names are added only for certain
     * hosting-provider values.
     */
    final void setupBottomBar() {
        bottomLayout = findViewById(R.id.bottomLayout);

        buttonNames.add("back");
        buttonNames.add("forward");
        buttonNames.add("home");

        buttonNames.add("powerapp_invite");
        buttonNames.add("powerapp_scrap");

        // The barcode entry is added only for the first two provider values, and the qrcode entry
        // only for the three values tested below.
        HostingProvider provider = AppSession.getInstance().getHostingProvider();

        if (provider == HostingProvider.CAFE24 || provider == HostingProvider.NEW_CAFE24) {
            buttonNames.add("powerapp_bacode");
        }

        buttonNames.add("powerapp_push");

        if (provider == HostingProvider.GODOMALL
                || provider == HostingProvider.NEW_GODOMALL
                || provider == HostingProvider.NHN_NEW_GODOMALL) {
            buttonNames.add("qrcode");
        }
        buttonNames.add("alim");

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Weight 1 with full width makes every cell take an equal share of the bar. The same
        // params object is used for both the outer and inner layouts of every cell.
        params.weight = 1;

        // Converts 40 dp to pixels for the icon size. At density 2.0 this gives 80 px; the result
        // is truncated to an int.
        int widthPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources()
                .getDisplayMetrics());
        itemParams.width = widthPixels;

        int heightPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources()
                .getDisplayMetrics());
        itemParams.height = heightPixels;

        for (int i = 0; i < buttonNames.size(); i++) {
            ImageView imageView = new ImageView(this);
            LinearLayout linearLayout = new LinearLayout(this);
            LinearLayout linearLayout2 = new LinearLayout(this);

            linearLayout.setLayoutParams(params);
            linearLayout2.setLayoutParams(params);

            linearLayout.setBackgroundColor(Color.parseColor("#F5F5F5"));
            linearLayout2.setGravity(Gravity.CENTER);
            // Each cell's id is the drawable resource id looked up by name, so "home" gets
            // R.drawable.home and onClick can compare against R.drawable constants. A name with no
            // drawable gets id 0.
            linearLayout.setId(getResources().getIdentifier(buttonNames.get(i), "drawable", getPackageName()));
            linearLayout.setOnClickListener(this);


            if (buttonNames.get(i).equals("back")) {
                Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.back);
                imageView.setImageBitmap(bm);
            }
            if (buttonNames.get(i).equals("forward")) {
                Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.forward);
                imageView.setImageBitmap(bm);
            }

            if (buttonNames.get(i).equals("home")) {
                Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.home);
                imageView.setImageBitmap(bm);
            }
            if (buttonNames.get(i).equals("powerapp_invite")) {
                Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.powerapp_invite);
                imageView.setImageBitmap(bm);
            }
            if (buttonNames.get(i).equals("powerapp_scrap")) {
                Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.powerapp_scrap);
                imageView.setImageBitmap(bm);
            }

            if (buttonNames.get(i).equals("powerapp_bacode")) {
                Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.powerapp_bacode);
                imageView.setImageBitmap(bm);
            }

            if (buttonNames.get(i).equals("powerapp_push")) {
                Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.powerapp_push);
                imageView.setImageBitmap(bm);
            }

            // This method never adds "btn_search" to the list, so this branch and the matching
            // onClick branch are not reached from here.
            if (buttonNames.get(i).equals("btn_search")) {
                Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.btn_search);
                imageView.setImageBitmap(bm);
            }

            if (buttonNames.get(i).equals("alim")) {
                Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.alim);
                imageView.setImageBitmap(bm);
            }
            if (buttonNames.get(i).equals("qrcode")) {
                Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.qrcode);
                imageView.setImageBitmap(bm);
            }

            // FIT_CENTER scales each bitmap to fit the 40 dp box and keeps its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setLayoutParams(itemParams);

            linearLayout2.addView(imageView);
            linearLayout.addView(linearLayout2);

            bottomLayout.addView(linearLayout);
        }
    }


    /**
     * Handles only the back key. The order is: sub web view, then the open alarm popup, then main
     * history, then double-press exit. Every other key returns false without calling
     * super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // While a sub web view is active, back always stays in it: it goes back in the
                    // sub view's history, or closes the sub window when there is none.
                    if (useSubWebView) {
                        if (subWebView.canGoBack()) {
                            subWebView.goBack();
                        } else {
                            AppUtils.evaluateScript(subWebView, "javascript:window.close();", scriptResultCallback);
                        }
                        return true;
                    }

                    if (pushDialog != null && pushDialog.isShowing()) {
                        pushDialog.dismiss();
                        return true;
                    }

                    if (webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    } else {
                        long now = System.currentTimeMillis();

                        long passTime = now - enterTime;
                        // Example: a press at 10000 ms sets enterTime. A second press at 11500 ms
                        // gives 1500, which is within 2000, so the activity finishes. A press at
                        // 12500 ms gives 2500, so the toast shows again and the time is reset. The
                        // 0 <= test rejects a clock that went backwards.
                        if (0 <= passTime && delayMillis >= passTime) {
                            MainActivity.this.finish();
                            return true;
                        } else {
                            enterTime = now;
                            Toast.makeText(this, "'뒤로'버튼을한번더누르시면종료됩니다.", Toast.LENGTH_SHORT).show();
                            return true;
                        }
                    }
            }
        }

        return false;
    }

    /**
     * Started from JsBridge.fileUpload, which is called by the file inputs that showHTML rewrote
     * into buttons. It uses request code 10002.
     */
    private void openFilePicker() {
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType("vnd.android.cursor.dir/image");
        startActivityForResult(i, 10002);
    }

    String directLink;

    /**
     * Dispatches bottom-bar taps by view id, which setupBottomBar set to drawable resource ids.
     * Navigation buttons act on the sub web view while it is active, or else on the main one.
     */
    @Override
    public void onClick(View v) {
        int selected = v.getId();

        AppConfig config = AppConfig.getInstance();
        AppSession session = AppSession.getInstance();

        // Back and forward first use the sub web view's history when it is active. If there is
        // nowhere to go, a toast appears, except that back closes the sub window instead.
        if (selected == R.drawable.back) {
            if (useSubWebView) {
                if (subWebView.canGoBack()) {
                    subWebView.goBack();
                } else {
                    AppUtils.evaluateScript(subWebView, "javascript:window.close();", scriptResultCallback);
                }
            } else {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    Toast.makeText(this, "이동할 페이지가 없습니다.", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (selected == R.drawable.forward) {
            if (useSubWebView) {
                if (subWebView.canGoForward()) {
                    subWebView.goForward();
                } else {
                    Toast.makeText(this, "이동할 페이지가 없습니다.", Toast.LENGTH_SHORT).show();
                }
            } else {
                if (webView.canGoForward()) {
                    webView.goForward();
                } else {
                    Toast.makeText(this, "이동할 페이지가 없습니다.", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (selected == R.drawable.home) {
            // Home closes any sub window, then loads the shop URL in the main WebView without the
            // app headers handleIntent sends.
            if (useSubWebView) {
                AppUtils.evaluateScript(subWebView, "javascript:window.close();", scriptResultCallback);
            }
            String url = config.getSettings().get(AppConfig.shopUrlKey);
            webView.loadUrl(url);
        } else if (selected == R.drawable.powerapp_invite) {
            String version = AppConfig.getInstance().getSettings().get(AppConfig.versionKey);

            if (version != null && version.equals("v2")) {
            }

            String shopName = config.getSettings().get(AppConfig.shopNameKey);

            // The message is the shop name, a fixed invitation line, and an install link with
            // AppConfig.shopId appended.
            String invitationMessage = shopName
                    + "쇼핑몰앱 설치하고 다양한 혜택 받아보세요.\n" + "http://shop-app.example/m/app.html?shop_id="
                    + AppConfig.shopId;

            new ArrayList<String>();

            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TEXT, invitationMessage);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TITLE, this.getResources().getText(R.string.send_to));

            // The send intent is started directly with no chooser. If no installed app handles
            // text/plain, startActivity throws ActivityNotFoundException.
            startActivity(share);
        } else if (selected == R.drawable.powerapp_scrap) {
            // Shares whatever URL the main WebView currently reports, which can be null before the
            // first page loads.
            String wvUrl = webView.getUrl();

            new ArrayList<String>();

            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TEXT, wvUrl);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TITLE, this.getResources().getText(R.string.send_to));

            startActivity(share);
        } else if (selected == R.drawable.powerapp_bacode) {
            // The progress spinner is shown first. The two provider values then load a login page
            // with different callbacks that receive the outcome.
            HostingProvider provider = session.getHostingProvider();
            progressBar.setVisibility(View.VISIBLE);

            if (provider == HostingProvider.NEW_CAFE24) {
                authHelper.loadLoginPage(new JsAddressCallback(this));
            } else if (provider == HostingProvider.CAFE24) {
                authHelper.loadLoginPage(new LoginResultCallback(this));
            }
        } else if (selected == R.drawable.powerapp_push) {
            // Request code 1000 makes the returning push-history screen refresh or open the alarm
            // popup in onActivityResult.
            Intent intent = new Intent(MainActivity.this, session.getPushHistoryActivityClass());
            startActivityForResult(intent, 1000);
        } else if (selected == R.drawable.btn_search) {
            Toast.makeText(this, "스마트한 검색기능이 추가 될 예정입니다.", Toast.LENGTH_LONG).show();
        } else if (selected == R.drawable.alim) {
            // The alarm button toggles the popup: it closes it if showing, or inflates a fresh
            // one.
            if (pushDialog != null && pushDialog.isShowing()) {
                pushDialog.dismiss();
            } else {
                LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(
                        LAYOUT_INFLATER_SERVICE);
                View popupView = layoutInflater.inflate(R.layout.push_dialog, null);

                pushDialog = new AlarmSettingsPopup(this, popupView, LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                pushDialog.display();
                pushDialog.setTouchDismiss(false);
            }

        } else if (selected == R.drawable.qrcode) {
            // The scan starts only when the permission check returns true. Its result comes back
            // through IntentIntegrator.parseActivityResult in onActivityResult.
            if (AppUtils.checkCameraPermission(MainActivity.this)) {
                new IntentIntegrator(MainActivity.this).initiateScan();
            }
        }
    }

    private boolean fileHookFailure = false;

    /**
     * Runs on shop pages under API 19–20, from onPageFinished. It turns every file input into a
     * button that shows an alert when tapped.
     */
    final void applyFileUploadWorkaround() {
        AppUtils.log(LogLevel.DEBUG, "setAvoidFileUploadForKitkat ++ ");

        // The first script stores every input element in the page global inputarr. The second
        // script reads that global, so the two must be evaluated in this order.
        String readAllInputTag = "javascript:inputarr = document.getElementsByTagName(\"input\");";
        AppUtils.evaluateScript(webView, readAllInputTag, scriptResultCallback);
        String insertButton = "javascript:" +
                "for(var i = 0; i < inputarr.length; i++){inputtype = inputarr[i].type; " +
                "if(inputtype == \"file\"){inputarr[i].type='button';" +
                "inputarr[i].value='파일 선택';" +
                "inputarr[i].onclick=function(){alert('안드로이드 킷캣 버전에서 파일첨부는 지원하지 않습니다.');};}}";
        AppUtils.evaluateScript(webView, insertButton, scriptResultCallback);

        AppUtils.log(LogLevel.DEBUG, "setAvoidFileUploadForKitkat --");
    }

    /**
     * Asks the page whether any input is already a button labelled with the workaround text. A
     * match calls back into the bridge, which sets fileTypeChangeSucceeded.
     */
    public boolean isFileUploadWorkaroundSucceeded() {
        AppUtils.log(LogLevel.DEBUG, "++ isSuccessAvoidFileUploadAtKitkat ++ ");

        String readAllInputTag = "javascript:inputarr = document.getElementsByTagName(\"input\");";
        AppUtils.evaluateScript(webView, readAllInputTag, scriptResultCallback);

        String checkValue = "javascript:for(var i = 0; i < inputarr.length; i++){"
                + "inputtype = inputarr[i].type; " + "if(inputtype == \"button\"){"
                + "if(inputarr[i].value == \"파일 선택\"){" + "window.Android.isSuccessChangeFileType();"
                + "}}}";
        AppUtils.evaluateScript(webView, checkValue, scriptResultCallback);

        AppUtils.log(LogLevel.DEBUG, "-- isSuccessAvoidFileUploadAtKitkat -- ");
        // Returns the flag as it stands when the method returns. It is true only if the bridge
        // callback has already run since onPageFinished last reset it.
        return fileTypeChangeSucceeded;
    }

    /**
     * Created in handleIntent. It supplies the redirect path, the join path and the scripts used
     * by the coupon steps in the page callbacks.
     */
    CouponHandler couponInfo;

    boolean couponCheckDone = false;

    /**
     * Runs the handler's login-check script in the main WebView. couponInfo must be non-null,
     * which the page callbacks check before calling.
     */
    private void searchCouponCode() {
        AppUtils.log(LogLevel.DEBUG, "++ searchCouponCode ++");
        String script = couponInfo.buildLoginCheckScript();
        AppUtils.evaluateScript(webView, script, scriptResultCallback);
        AppUtils.log(LogLevel.DEBUG, "-- searchCouponCode --");
    }


    /**
     * Shows HTML fullscreen content, such as video, in a black frame laid over the whole window.
     * It restores the window flags and orientation when the content is hidden.
     */
    public class FullscreenChromeClient extends WebChromeClient {
        private Activity activity = null;
        private View customView;
        private FrameLayout fullscreenContainer;
        private CustomViewCallback customViewCallback;
        private int originalOrientation;
        /**
         * Shared match-parent params for both the custom view inside the frame and the frame
         * inside the decor view.
         */
        private final FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        public FullscreenChromeClient(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // While a view is already shown, any new request is refused at once through its
                // callback, so only one fullscreen view exists at a time.
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                // Saved so onHideCustomView can put back the orientation the activity had before
                // fullscreen.
                originalOrientation = activity.getRequestedOrientation();
                // The window's decor view is a FrameLayout, so the overlay covers the whole
                // window, including where the action bar would be.
                FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
                fullscreenContainer = new TouchBlockingFrameLayout(activity);
                fullscreenContainer.addView(view, containerParams);
                decor.addView(fullscreenContainer, containerParams);
                customView = view;
                setFullscreen(true);
                customViewCallback = callback;
            }
            // The superclass is called on every version, including below API 14, where nothing is
            // shown.
            super.onShowCustomView(view, callback);
        }

        /**
         * The orientation argument is ignored; this overload just delegates to the two-argument
         * one.
         */
        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            // Does nothing unless a custom view is showing, so repeated hide calls are harmless.
            if (customView == null) return;
            setFullscreen(false);
            FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
            decor.removeView(fullscreenContainer);
            fullscreenContainer = null;
            customView = null;
            // Tells the WebView the fullscreen view is gone, then restores the saved orientation.
            customViewCallback.onCustomViewHidden();
            activity.setRequestedOrientation(originalOrientation);
        }

        private void setFullscreen(boolean enabled) {
            Window window = activity.getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            // OR-ing sets FLAG_FULLSCREEN, and AND-ing with its complement clears it, without
            // touching the window's other flags.
            int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
            if (enabled) {
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;
                // When leaving fullscreen, the custom view's system UI flags are reset.
                // onHideCustomView calls this before setting customView to null, so the reset does
                // take effect there.
                if (customView != null) customView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
            window.setAttributes(winParams);
        }

        // Black background for the fullscreen view; consumes touches so they
        // don't reach the web view underneath.
        private class TouchBlockingFrameLayout extends FrameLayout {
            public TouchBlockingFrameLayout(Context context) {
                super(context);
                // Context.getColor exists from API 23, so building this frame needs API 23 or
                // later.
                this.setBackgroundColor(context.getColor(android.R.color.black));
            }

            /**
             * Returning true takes every touch that reaches the frame, so it never reaches the
             * WebView underneath.
             */
            @Override
            public boolean onTouchEvent(MotionEvent evt) {
                return true;
            }
        }
    }

    /**
     * While true, back, forward, home and the URL callbacks act on subWebView instead of the main
     * view.
     */
    boolean useSubWebView;
    CloseAwareWebView subWebView;

    /**
     * Chooses which URLs leave the WebView for other apps or activities, and moves the coupon and
     * KitKat upload steps forward on page start and finish.
     */
    class IntentUrlWebViewClient extends WebViewClient {
        final MainActivity mainActivity = MainActivity.this;

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest urlRequest) {

            String url = urlRequest.getUrl().toString();

            boolean override = true;

            // These intent URIs are parsed and started; a missing target app gets an install-first
            // toast.
            if (url.startsWith("intent://addshortcut") && url.contains("naversearchapp")) {
                try {
                    Intent intent = parseIntentUri(url);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(MainActivity.this, "앱 설치 후 실행 해주세요.", Toast.LENGTH_LONG).show();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            } else if (url.startsWith("intent:bandapp")) {
                try {
                    Intent intent = parseIntentUri(url);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(MainActivity.this, "앱 설치 후 실행 해주세요.", Toast.LENGTH_LONG).show();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            } else if (url.startsWith("powerappad://powerappAD")) {
                // The load_url query parameter is opened in an external viewer, and the WebView
                // does not navigate.
                Uri uri = Uri.parse(url);
                String url2 = uri.getQueryParameter("load_url");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url2));
                startActivity(intent);

            } else if (url.startsWith("lguthepay")) {
                try {
                    Intent intent = parseIntentUri(url);
                    startActivity(intent);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } else if (url.contains("ispmobile")) {

                // Started with request code 10003 so that returning closes any sub window in
                // onActivityResult. A missing app opens its store page instead.
                try {
                    Intent intent = parseIntentUri(url);
                    startActivityForResult(intent, 10003);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=kvp.jjy.MispAndroid320"));
                    startActivity(intent);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

            } else if (url.startsWith("intent://") && url.contains("lottecard")) {
                try {
                    Intent intent = parseIntentUri(url);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Takes the package name between the last "package=" and the first ";end", so
                    // "...;package=abc;end" gives "abc". It expects the URL to contain both
                    // markers.
                    String packageName = url.substring(url.lastIndexOf("package=") + "package=".length(),
                            url.indexOf(";end"));
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://details?id=" + packageName)));
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            } else if (url.contains("mpocket.online.ansimclick")) {
                try {
                    Intent intent = parseIntentUri(url);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=kr.co.samsungcard.mpocket"));
                    startActivity(intent);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            } else if (url.startsWith("vguardcheck://") || url.startsWith("vguardstart://") || url.startsWith("vguardend://") || url.startsWith("ahnlabv3mobileplus") || url.startsWith("intent://mvaccine")) {
                try {
                    Intent intent = parseIntentUri(url);
                    startActivity(intent);

                } catch (ActivityNotFoundException e) {
                    // Only the last of these schemes has a store-page fallback; for the others a
                    // missing app only prints a stack trace.
                    if (url.startsWith("intent://mvaccine")) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.TouchEn.mVaccine.webs")));
                    } else {
                        e.printStackTrace();
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            } else if (url.contains("shinhan-sr-ansimclick") || url.contains("com.shcard.smartpay")) {
                try {
                    Intent intent = parseIntentUri(url);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.shcard.smartpay"));
                    startActivity(intent);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

            } else if (url.contains("hdcardappcardansimclick://")) { //현대카드 안심클릭
                try {
                    Intent intent = parseIntentUri(url);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.hyundaicard.appcard"));
                    startActivity(intent);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            } else if (url.startsWith("wallet")) {
                try {
                    Intent intent = parseIntentUri(url);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("samsungapps://ProductDetail/com.sec.android.wallet"));
                    startActivity(intent);
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

            } else if (url.startsWith("intent://")) {
                // Any active sub window is closed before the general intent is started.
                if (useSubWebView) {
                    AppUtils.evaluateScript(subWebView, "javascript:window.close();", scriptResultCallback);
                }
                try {
                    Intent intent = parseIntentUri(url);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // A missing app opens a store page only for the packages listed here; the
                    // stack trace is printed in every case.
                    if (url.contains("com.hanaskcard.paycla")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.hanaskcard.paycla"));
                        startActivity(intent);
                    } else if (url.contains("com.skp.android.paypin")) {
                        Intent intent = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.skp.android.paypin"));
                        startActivity(intent);
                    } else if (url.indexOf("intent://citispayapp") > -1) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.citibank.cardapp"));
                        startActivity(intent);
                    } else if (url.startsWith("intent://") && url.contains("payco")) {
                        Intent intent = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.nhnent.payapp"));
                        startActivity(intent);
                    } else if (url.startsWith("intent://") && url.contains("droidx3web")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=net.nshc.droidx3web"));
                        startActivity(intent);

                    }
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            } else if (url.startsWith("market://details?id=")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } else if (!url.startsWith("http://") && !url.startsWith("https://")) {
                try {
                    Intent intent = parseIntentUri(url);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    if (url.indexOf("paypin://") > -1) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.skp.android.paypin"));
                        startActivity(intent);
                    }
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

            } else if (url.contains("?url=searchZipCode")) {
                Intent intent = new Intent(MainActivity.this,
                        AppSession.getInstance().getPopupWebViewClass());
                intent.putExtra("url", url);
                startActivity(intent);

            } else {
                // The default WebViewClient returns false, so the WebView loads the URL itself.
                override = super.shouldOverrideUrlLoading(view, url);
            }

            return override;

        }

        /**
         * Used before API 24. It checks the same schemes in the same order and with the same
         * fallbacks as the request overload above, so a change to one needs the same change in the
         * other.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppUtils.log(LogLevel.DEBUG, "shouldOverrideUrlLoading : " + url);

            boolean override = true;

            AppSession.getInstance().getHostingProvider();

            if (url.startsWith("intent://addshortcut") && url.contains("naversearchapp")) {
                try {
                    Intent intent = parseIntentUri(url);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(MainActivity.this, "앱 설치 후 실행 해주세요.", Toast.LENGTH_LONG).show();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            } else if (url.startsWith("intent:bandapp")) {
                try {
                    Intent intent = parseIntentUri(url);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(MainActivity.this, "앱 설치 후 실행 해주세요.", Toast.LENGTH_LONG).show();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            } else if (url.startsWith("powerappad://powerappAD")) {
                Uri uri = Uri.parse(url);
                String url2 = uri.getQueryParameter("load_url");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url2));
                startActivity(intent);

            } else if (url.startsWith("lguthepay")) {
                try {
                    Intent intent = parseIntentUri(url);
                    startActivity(intent);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } else if (url.contains("ispmobile")) {

                try {
                    Intent intent = parseIntentUri(url);
                    startActivityForResult(intent, 10003);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=kvp.jjy.MispAndroid320"));
                    startActivity(intent);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

            } else if (url.startsWith("intent://") && url.contains("lottecard")) {
                try {
                    Intent intent = parseIntentUri(url);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    String packageName = url.substring(url.lastIndexOf("package=") + "package=".length(),
                            url.indexOf(";end"));
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://details?id=" + packageName)));
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            } else if (url.contains("mpocket.online.ansimclick")) {
                try {
                    Intent intent = parseIntentUri(url);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=kr.co.samsungcard.mpocket"));
                    startActivity(intent);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            } else if (url.startsWith("vguardcheck://") || url.startsWith("vguardstart://") || url.startsWith("vguardend://") || url.startsWith("ahnlabv3mobileplus") || url.startsWith("intent://mvaccine")) {
                try {
                    Intent intent = parseIntentUri(url);
                    startActivity(intent);

                } catch (ActivityNotFoundException e) {
                    if (url.startsWith("intent://mvaccine")) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.TouchEn.mVaccine.webs")));
                    } else {
                        e.printStackTrace();
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            } else if (url.contains("shinhan-sr-ansimclick") || url.contains("com.shcard.smartpay")) {
                try {
                    Intent intent = parseIntentUri(url);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.shcard.smartpay"));
                    startActivity(intent);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

            } else if (url.contains("hdcardappcardansimclick://")) { //현대카드 안심클릭
                try {
                    Intent intent = parseIntentUri(url);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.hyundaicard.appcard"));
                    startActivity(intent);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            } else if (url.startsWith("wallet")) {
                try {
                    Intent intent = parseIntentUri(url);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("samsungapps://ProductDetail/com.sec.android.wallet"));
                    startActivity(intent);
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

            } else if (url.startsWith("intent://")) {
                if (useSubWebView) {
                    AppUtils.evaluateScript(subWebView, "javascript:window.close();", scriptResultCallback);
                }
                try {
                    Intent intent = parseIntentUri(url);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    if (url.contains("com.hanaskcard.paycla")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.hanaskcard.paycla"));
                        startActivity(intent);
                    } else if (url.contains("com.skp.android.paypin")) {
                        Intent intent = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.skp.android.paypin"));
                        startActivity(intent);
                    } else if (url.indexOf("intent://citispayapp") > -1) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.citibank.cardapp"));
                        startActivity(intent);
                    } else if (url.startsWith("intent://") && url.contains("payco")) {
                        Intent intent = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.nhnent.payapp"));
                        startActivity(intent);
                    } else if (url.startsWith("intent://") && url.contains("droidx3web")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=net.nshc.droidx3web"));
                        startActivity(intent);

                    }
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            } else if (url.startsWith("market://details?id=")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } else if (!url.startsWith("http://") && !url.startsWith("https://")) {
                try {
                    Intent intent = parseIntentUri(url);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    if (url.indexOf("paypin://") > -1) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.skp.android.paypin"));
                        startActivity(intent);
                    }
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

            } else if (url.contains("?url=searchZipCode")) {
                Intent intent = new Intent(MainActivity.this,
                        AppSession.getInstance().getPopupWebViewClass());
                intent.putExtra("url", url);
                startActivity(intent);

            } else {
                override = super.shouldOverrideUrlLoading(view, url);
            }

            return override;
        }

        /**
         * Syncs cookies, moves the coupon flow forward, runs the KitKat upload check, then hides
         * the progress bar and dialog and records the page view.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            // This always calls CookieSyncManager.getInstance, so the createInstance precondition
            // noted in flushCookies applies on every version.
            CookieSyncManager.getInstance().sync();

            // No coupon step runs until handleIntent has created couponInfo, and each step also
            // needs couponPending.
            if (couponInfo != null) {
                String redirectPath = couponInfo.getRedirectPath();

                // waitingForCoupon is set by onPageStarted. Finishing the redirect page clears it
                // and runs the login-check script once.
                if (couponPending && waitingForCoupon) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }

                    if (url.contains(redirectPath)) {
                        waitingForCoupon = false;
                        searchCouponCode();
                    }
                }

                // After a failed login, reaching the redirect page closes the dialog and runs the
                // coupon search again.
                if (couponPending && loginFailed && url.contains(redirectPath)) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }

                    searchCouponCode();
                }

                // On the redirect page without a returnUrl parameter, the coupon script is
                // injected only under the same three conditions showCouponDialog uses. On the join
                // page, the WebView is sent to the shop URL followed by the redirect path.
                if (couponPending && !couponCheckDone) {
                    if (url.contains(redirectPath) && !url.contains("returnUrl")) {
                        PreferenceStore store = new PreferenceStore(MainActivity.this);
                        boolean autoApplied = store.getBoolean("PREF_COUPON_RECEIVED", false);
                        String couponCode = AppConfig.getInstance().getSettings().get(AppConfig.couponCodeKey);
                        String coupon = store.getString("PREF_COUPON_CODE", "");

                        if (couponCode != null && couponCode.length() > 0 && !autoApplied && !couponCode.equals(coupon)) {
                            couponSent = true;
                            String code = couponInfo.buildCouponScript(couponCode);
                            AppUtils.evaluateScript(webView, code, scriptResultCallback);
                        }
                    } else if (couponInfo.getJoinPath() != null && url.contains(couponInfo.getJoinPath())) {
                        redirectPath = AppConfig.getInstance().getSettings().get(AppConfig.shopUrlKey)
                                + couponInfo.getRedirectPath();

                        webView.loadUrl(redirectPath);
                    }
                }

                // Cleared only after the retry above has used it, so each reported login failure
                // causes one retry on the redirect page.
                if (couponPending && loginFailed && url.contains(redirectPath)) {
                    loginFailed = false;
                }
            }

            super.onPageFinished(view, url);

            // The file-input workaround applies only on API 19 and 20, and only to pages under the
            // shop URL. It runs when the check does not report success.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                AppConfig settings = AppConfig.getInstance();
                String prefix = settings.getSettings().get(AppConfig.shopUrlKey);
                if (url.startsWith(prefix)) {
                    if (!isFileUploadWorkaroundSucceeded()) {
                        applyFileUploadWorkaround();
                    }
                }
            }

            topProgressBar.setVisibility(View.GONE);


            // Reset after the check, so the next page starts unconfirmed until the bridge reports
            // success again.
            fileTypeChangeSucceeded = false;

            PageViewTracker.getInstance().sendPageView();
            PageViewTracker.getInstance().setPageLoaded(true);

            // Closes any loading dialog still open, including one shown by onPageStarted during a
            // login retry.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }

        /**
         * Sends video links to a specific app, intercepts store and payment schemes while a sub
         * window is active, and sets the coupon waiting states.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            PageViewTracker.getInstance().setPageLoaded(false);

            AppUtils.log(LogLevel.ERROR, "onPageStarted : " + url);

            // A video link stops the current load and is handed to an intent limited to one app
            // package. The top progress bar is not shown in this case.
            if (url.contains("youtube.com") || url.contains("youtu.be")) {
                webView.stopLoading();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.setPackage("com.google.android.youtube");
                startActivity(intent);
            } else {
                topProgressBar.setVisibility(View.VISIBLE);

                // While a sub window is active, the superclass is skipped. Payment intents use
                // request codes 10003 and 10005, so returning closes the sub window through
                // onActivityResult.
                if (useSubWebView) {
                    if (url.startsWith("market://details?id=")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            AppUtils.evaluateScript(subWebView, "javascript:window.close();", scriptResultCallback);
                        } catch (ActivityNotFoundException e) {
                        }
                    } else if (url.contains("ispmobile://")) {
                        try {
                            Intent intent = parseIntentUri(url);
                            startActivityForResult(intent, 10003);
                        } catch (ActivityNotFoundException e) {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=kvp.jjy.MispAndroid320"));
                            startActivityForResult(intent, 10003);
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    } else if (url.startsWith("intent://")) {
                        try {
                            Intent intent = parseIntentUri(url);
                            startActivityForResult(intent, 10005);
                        } catch (ActivityNotFoundException e) {
                            // Example: "...;package=abc;end" gives the tail "package=abc;end";
                            // ";end" is at index 11, so characters 8 to 11 give "abc". Without
                            // ";end" the whole "package=..." tail is used as the id, and without
                            // "package=" no store page opens.
                            int startIndex = url.indexOf("package=");
                            if (startIndex > -1) {
                                String packageName = url.substring(startIndex);
                                int endIndex = packageName.indexOf(";end");
                                if (endIndex > -1) {
                                    packageName = packageName.substring("package=".length(), endIndex);
                                }
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(String.format("market://details?id=%s", packageName)));
                                startActivityForResult(intent, 10005);
                            }
                            e.printStackTrace();
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    super.onPageStarted(view, url, favicon);
                }

                // On API 19–20, shop pages schedule RefreshRunnable 1000 ms after starting.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    AppConfig settings = AppConfig.getInstance();
                    String prefix = settings.getSettings().get(AppConfig.shopUrlKey);
                    if (url.startsWith(prefix)) {
                        new Handler().postDelayed(new RefreshRunnable(this), 1000);
                    }
                }

                if (couponInfo != null) {
                    String redirectPath = couponInfo.getRedirectPath();

                    // Marks the redirect load only when a loading dialog is up, and onPageFinished
                    // acts on that mark.
                    if (url.contains(redirectPath)) {
                        if (couponPending && loadingDialog != null) {
                            waitingForCoupon = true;
                        }
                    }

                    // Shows a progress dialog during a login retry unless one already exists, so
                    // two are never stacked.
                    if (couponPending && loginFailed && url.contains(redirectPath)) {
                        if (loadingDialog == null) {
                            loadingDialog = CustomProgressDialog.showProgress(MainActivity.this, "", "", true,
                                    false, null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Callback for the single-Uri chooser, answered and nulled under request code 10001.
     */
    ValueCallback<Uri> uploadCallback;
    /**
     * Callback for the multi-Uri chooser, answered and nulled under request code 10004.
     */
    ValueCallback<Uri[]> uploadCallbackArray;

    /**
     * Required by every coupon step in onPageStarted and onPageFinished; none of those steps run
     * while it is false.
     */
    boolean couponPending;

    View.OnClickListener clickListener = new ActionClickListener(this);

    /**
     * Given to every evaluateScript call in this class, so all script results go through one
     * ReceiveValueCallback.
     */
    private ValueCallback<String> scriptResultCallback = new ReceiveValueCallback(this);

    /**
     * Exposed to pages as window.Android. JavascriptInterface methods run on a WebView background
     * thread, not the UI thread, so any view work is posted with runOnUiThread.
     */
    public class JsBridge {
        final MainActivity mainActivity = MainActivity.this;
        Bundle bundle = new Bundle();

        @JavascriptInterface
        public void showHTML(final String html) {
            AppUtils.log(LogLevel.ERROR, "++showHTML++");

            // Rewrites every exact match of <input type="file" into a button that calls
            // window.Android.fileUpload(). Inputs written with other quoting or attribute order
            // are left unchanged.
            final String patchedHtml = html.replace("<input type=\"file\"",
                    "<input type=\"button\" onClick=\"javascript:window.Android.fileUpload();\" ");
            AppUtils.log(LogLevel.ERROR, patchedHtml);

            // Loading the rewritten HTML touches the WebView, so it is posted to the UI thread.
            runOnUiThread(new LoadHtmlRunnable(this, patchedHtml));

            AppUtils.log(LogLevel.ERROR, "--showHTML--");
        }

        /**
         * Opens the image picker in response to a rewritten file button on the page.
         */
        @JavascriptInterface
        public void fileUpload() {
            AppUtils.log(LogLevel.ERROR, "++selectAddress++");
            openFilePicker();
            AppUtils.log(LogLevel.ERROR, "--selectAddress--");
        }

        @JavascriptInterface
        public void isSuccessChangeFileType() {
            AppUtils.log(LogLevel.ERROR, "++ isSuccessChangeFileType ++");
            // Read by isFileUploadWorkaroundSucceeded. It is set from the bridge thread and reset
            // on the UI thread in onPageFinished.
            fileTypeChangeSucceeded = true;
            AppUtils.log(LogLevel.ERROR, "-- isSuccessChangeFileType --");
        }

        /**
         * Only the exact string "success" counts as logged in and posts a runnable to the UI
         * thread. Any other value sets loginFailed, which the page callbacks use to show a dialog
         * and run the coupon search again on the redirect page.
         */
        @JavascriptInterface
        public void isLogin(String success) {
            AppUtils.log(LogLevel.ERROR, "isLogin : " + success);
            if (success.equals("success")) {
                runOnUiThread(new EmptyRunnable(this));
            } else {
                loginFailed = true;
            }
        }
    }
}
