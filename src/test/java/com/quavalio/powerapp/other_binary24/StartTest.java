/*
 * Covers app start: the intro permission screen, MainActivity's load of shop settings from the
 * stub ShopServer, and the fade from intro image to shop page. It also covers the failure and
 * update paths, the fallbacks for optional settings, the daily notice popup and the push consent
 * dialog. Most tests open main through AppTestSupport.openMain and read AppConfig's settings map,
 * ShopServer's recorded calls, dialogs, toasts and the WebView's last load. One test reroutes
 * AsyncTask execution to detect the UI thread blocking on a task. Another serves the popup image
 * from a local HTTP server held back by a latch, to show the popup screen does not wait for it.
 */
package com.quavalio.powerapp.other_binary24;

import static com.quavalio.powerapp.other_binary24.AppTestSupport.PERMISSIONS;
import static com.quavalio.powerapp.other_binary24.AppTestSupport.openMain;
import static com.quavalio.powerapp.other_binary24.AppTestSupport.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.widget.ImageView;

import com.quavalio.powerapp.other_binary24.stub.ShopServer;
import com.quavalio.powerapp.other_binary24.util.AppConfig;
import com.quavalio.powerapp.other_binary24.util.PreferenceStore;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Application app;

    @Before
    public void setUp() {
        app = AppTestSupport.phone();
    }

    /**
     * Opens intro with a direct link, accepts the permission notice, and answers the request,
     * which must use code 128 and AppTestSupport.PERMISSIONS; a grant is also applied to the
     * shadow so the app's later checks see it.
     */
    private IntroActivity introAnswered(int result) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).putExtra("direct_link", "http://shop.example/goods/7");
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launcher).setup().get();
        assertEquals(View.VISIBLE, intro.findViewById(R.id.permission_linear).getVisibility());
        intro.findViewById(R.id.ok_txt).performClick();
        settle(500);
        PermissionsRequest asked = shadowOf(intro).getLastRequestedPermission();
        assertEquals(128, asked.requestCode);
        assertArrayEquals(PERMISSIONS, asked.requestedPermissions);
        // Starts from before the answer are cleared, so only what the answer triggers is seen.
        shadowOf(app).clearNextStartedActivities();
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(PERMISSIONS);
        // One result per requested permission, both the same.
        intro.onRequestPermissionsResult(128, asked.requestedPermissions, new int[] {result, result});
        return intro;
    }

    /** The permission screen; denied closes with a toast, granted starts the token upload and the main screen. */
    @Test
    public void introAsksPermissionsThenOpensMain() {
        IntroActivity denied = introAnswered(PackageManager.PERMISSION_DENIED);
        assertTrue(denied.isFinishing());
        assertEquals(app.getString(R.string.loginActivityNoAgreeUsePermissionStr), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        // On the denied screen this text opens the system settings page for this app's package.
        denied.findViewById(R.id.mid3_txt).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        IntroActivity granted = introAnswered(PackageManager.PERMISSION_GRANTED);
        assertTrue(granted.isFinishing());
        // A grant starts the token upload service before main.
        assertEquals(RegistrationIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The launcher's direct link is passed on to main.
        assertEquals("http://shop.example/goods/7", main.getStringExtra("direct_link"));
    }

    /** app_info is posted, the intro image shows, then the shop's page fades in with its headers, cookie and bar; the UI thread never waits for a task. */
    @Test
    public void mainLoadsSettingsAndFadesIntoShop() {
        // Captured so the background runnable can inspect the UI thread's stack.
        Thread ui = Thread.currentThread();
        List<String> uiWaits = Collections.synchronizedList(new ArrayList<>());
        // Each AsyncTask runs on the pool after a pause, checking meanwhile whether the UI thread
        // sits in AsyncTask.get; any such wait adds an entry and fails the last assertion.
        ShadowPausedAsyncTask.overrideExecutor(task -> AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            LockSupport.parkNanos(200_000_000L); // time enough for a UI thread that waits on a task to be in get()
            if (Arrays.toString(ui.getStackTrace()).contains("AsyncTask.get")) uiWaits.add("UI thread in AsyncTask.get");
            task.run();
        }));
        new PreferenceStore(app).saveBoolean("PREF_AGREE_DIALOG", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, AppTestSupport.launch(new Intent())).setup().get();
        // At this point the intro image is shown and the WebView is still hidden.
        settle(1500);
        Map<String, String> call = ShopServer.calls.get(0);
        assertEquals("app-service.example/API/app_info.html", call.get("url"));
        assertEquals("other_binary24", call.get("admin_id"));
        assertEquals("GET_SETTING_DATA", call.get("type"));
        assertNotNull(main.splashImage.getDrawable());
        assertEquals(View.GONE, main.findViewById(R.id.web_view).getVisibility());

        // settle() with no limit lets the fade finish, after which main drops its splash image.
        settle();
        assertNull(main.splashImage);
        assertEquals(View.VISIBLE, main.webView.getVisibility());
        assertEquals(View.VISIBLE, main.bottomLayout.getVisibility());
        // The bottom bar holds 8 views.
        assertEquals(8, main.bottomLayout.getChildCount());
        assertEquals("http://shop.example/", shadowOf(main.webView).getLastLoadedUrl());
        assertEquals("PowerApp", shadowOf(main.webView).getLastAdditionalHttpHeaders().get("PowerApp"));
        assertEquals("ANDROID", shadowOf(main.webView).getLastAdditionalHttpHeaders().get("OS"));
        // The cookie marks the shop's pages as opened from the app.
        assertTrue(CookieManager.getInstance().getCookie("http://shop.example/").contains("app_agent=storeapp"));
        assertEquals("no http script on an https page", WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, main.webView.getSettings().getMixedContentMode());
        assertEquals("[]", uiWaits.toString());
    }

    /** An answer without a required key is a failed load; retried five times, then setting_fail's OK closes. */
    @Test
    public void failedSettingsLoadRetriesThenCloses() {
        // Without shop_name the settings answer counts as failed; cached settings are cleared so
        // none from earlier remain.
        ShopServer.settings().remove("shop_name");
        AppConfig.getInstance().setSettings(null);
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions on any thread are collected instead of lost on a background thread; the
        // earlier handler is restored right after main opens.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        MainActivity main = openMain(new Intent(), true);
        Thread.setDefaultUncaughtExceptionHandler(before);
        assertEquals("[]", crashes.toString());
        assertNull(AppConfig.getInstance().getSettings());
        // One first call plus five retries make six app_info calls.
        assertEquals(6, ShopServer.calls.stream().filter(c -> c.get("url").endsWith("app_info.html")).count());
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.setting_fail), shadowOf(failed).getMessage());
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle(0) runs what is already due, such as the finish the OK button posts.
        settle(0);
        assertTrue(main.isFinishing());
    }

    /** A newer android_version shows the update dialog; OK opens the store page and closes. */
    @Test
    public void newerVersionOpensStorePage() {
        ShopServer.settings().put("android_version", "1.1"); // installed 1.0.0
        MainActivity main = openMain(new Intent(), true);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.version_txt), shadowOf(update).getMessage());
        // The update check stops main before it builds its WebView.
        assertNull(main.webView);
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(0);
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(main.isFinishing());
    }

    /** Settings rules: absent optional keys fall back (version "" means the legacy hosts); shop_url is made a full URL. */
    @Test
    public void settingsOptionalKeysFallBack() {
        for (String key : new String[] {"android_version", "popup_link", "popup_image", "coupon_code", "kakao_js_key",
                "use_share_fb", "use_share_tw", "use_share_ka", "use_share_ks", "use_share_in", "version"}) {
            ShopServer.settings().remove(key);
        }
        ShopServer.settings().put("shop_url", "shop.example");
        MainActivity main = openMain(new Intent(), true);
        Map<String, String> settings = AppConfig.getInstance().getSettings();
        // The fallback equals the installed version, so no update dialog shows.
        assertEquals("1.0.0", settings.get("android_version"));
        assertEquals("false", settings.get("use_share_in"));
        assertEquals("", settings.get("kakao_js_key"));
        assertEquals("", settings.get("version"));
        assertNull(settings.get("popup_link"));
        // An empty version sends the second call, the push registration, to the legacy host.
        assertEquals("legacy-api.example/API/push.html", ShopServer.calls.get(1).get("url"));
        assertEquals("http://shop.example/", shadowOf(main.webView).getLastLoadedUrl());
    }

    /** The daily popup shows popup_image, a tap loads popup_link; only "don't show today" keeps it away; with no image it still opens. */
    @Test
    public void dailyPopupLoadsLinkAndStaysAwayToday() {
        // use_popup YES turns the popup on; the stored day 20200101 is not today, so it shows.
        ShopServer.settings().put("use_popup", "YES");
        new PreferenceStore(app).saveString("PREF_CHECKONEDAY_VALUE", "20200101");
        MainActivity main = openMain(new Intent(), true);
        Dialog popup = main.noticeDialog;
        assertTrue(popup.isShowing());
        assertNotNull(((ImageView) popup.findViewById(R.id.btn_popup)).getDrawable());
        // The image tap loads popup_link in main's WebView.
        popup.findViewById(R.id.btn_popup).performClick();
        assertEquals("http://shop.example/event/", shadowOf(main.webView).getLastLoadedUrl());

        main.showDailyPopupIfNeeded();
        popup = main.noticeDialog;
        assertTrue(popup.isShowing());
        // Don't-show-today checked and then closed stores today, so the next call builds no
        // dialog.
        popup.findViewById(R.id.check_oneday).performClick();
        popup.findViewById(R.id.ly_close).performClick();
        assertFalse(popup.isShowing());
        main.showDailyPopupIfNeeded();
        assertNull(main.noticeDialog);

        // Clearing the day lets the popup show again for the image checks.
        new PreferenceStore(app).saveString("PREF_CHECKONEDAY_VALUE", "");
        for (String image : new String[] {"", null}) {
            // An empty and a null image both still open the popup, just with no drawable.
            AppConfig.getInstance().getSettings().put(AppConfig.popupImageKey, image);
            main.showDailyPopupIfNeeded();
            assertTrue(main.noticeDialog.isShowing());
            assertNull(((ImageView) main.noticeDialog.findViewById(R.id.btn_popup)).getDrawable());
            main.noticeDialog.findViewById(R.id.ly_close).performClick();
        }
    }

    /** The popup screen: it shows before its image arrives; the day is kept only when the box is checked. */
    @Test
    public void popupScreenShowsImageWhenItArrivesAndKeepsDayOnlyWhenChecked() throws Exception {
        // release holds back the image server's answer; answered records whether it was sent.
        CountDownLatch release = new CountDownLatch(1);
        AtomicBoolean answered = new AtomicBoolean();
        byte[] png = Files.readAllBytes(Paths.get(ShopServer.DATA, "www/shopimages/binary24/popup.png"));
        // Bound to the loopback address on a free port, which the popup image URL then uses.
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        slow.createContext("/", ex -> {
            try { release.await(5, TimeUnit.SECONDS); } catch (InterruptedException e) { }
            answered.set(true);
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
            ex.close();
        });
        // A cached pool so a held request does not block others.
        slow.setExecutor(Executors.newCachedThreadPool());
        slow.start();
        // Settings hold only the popup image, pointed at this server.
        AppConfig.getInstance().setSettings(new HashMap<>(Map.of(AppConfig.popupImageKey, "http://shop.example:" + slow.getAddress().getPort() + "/p.png")));
        PreferenceStore store = new PreferenceStore(app);
        store.saveString("PREF_CHECKONEDAY_VALUE", "20200101");
        try {
            PopupActivity popup = Robolectric.buildActivity(PopupActivity.class).setup().get();
            // Setup returned while the server still held the image, so the screen did not wait for
            // it.
            assertFalse("the screen waited for the image", answered.get());
            release.countDown();
            settle();
            assertNotNull(((ImageView) popup.findViewById(R.id.btn_popup)).getDrawable());
            // Closing without the box checked leaves the stored day untouched.
            popup.findViewById(R.id.btn_popupclose).performClick();
            assertEquals("20200101", store.getString("PREF_CHECKONEDAY_VALUE", ""));

            popup = Robolectric.buildActivity(PopupActivity.class).setup().get();
            // Checked and then tapped: today's date as yyyyMMdd is stored.
            popup.findViewById(R.id.check_oneday).performClick();
            popup.findViewById(R.id.btn_popup).performClick();
            assertEquals(new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(new Date()), store.getString("PREF_CHECKONEDAY_VALUE", ""));
        } finally {
            // Stopped with no delay in finally so a failed assertion does not leave the server
            // running.
            slow.stop(0);
        }
    }

    /** On first run the push consent dialog stores the answer, toasts shop name and date, then opens the shop. */
    @Test
    public void pushConsentStoredThenShopOpens() {
        // false leaves the first-run consent dialog up; until it is answered the shop page is not
        // loaded.
        MainActivity main = openMain(new Intent(), false);
        assertNull(shadowOf(main.webView).getLastLoadedUrl());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree).performClick();
        PreferenceStore store = new PreferenceStore(app);
        assertEquals("Y", store.getString("PREF_ALIM_VALUE", ""));
        assertTrue(store.getBoolean("PREF_AGREE_DIALOG", false));
        String today = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA).format(new Date());
        // The toast ends with the shop name and today's date as yyyy.MM.dd in parentheses.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("바이너리24 (" + today + ")"));
        assertEquals("http://shop.example/", shadowOf(main.webView).getLastLoadedUrl());
    }
}
