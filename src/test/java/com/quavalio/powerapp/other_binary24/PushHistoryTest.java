/*
 * Drives the push history screen and the alarm settings popup under Robolectric. Messages are
 * seeded straight into MessageLogDb, and the stub ShopServer answers for the backend. Each history
 * test opens MainActivity through AppTestSupport and clicks its push icon. It then builds
 * PushHistoryActivity from the intent main started for result, so both screens exist and a result
 * can be handed back to main. Assertions read the screen's items and freshly inflated adapter
 * rows, toasts, started intents, popup windows and the calls ShopServer recorded. The shadow below
 * keeps the most recently loading WebView so the coupon page can be driven by hand.
 */
package com.quavalio.powerapp.other_binary24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavalio.powerapp.other_binary24.db.MessageLogDb;
import com.quavalio.powerapp.other_binary24.stub.ShopServer;
import com.quavalio.powerapp.other_binary24.util.PreferenceStore;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The push history screen and the alarm popup. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushHistoryTest.LastWebView.class)
public class PushHistoryTest {
    /** Keeps the WebView that loaded last (CouponWebManager's own WebView is reachable no other way). */
    @Implements(WebView.class)
    public static class LastWebView extends ShadowWebView {
        /**
         * Static so the test can read it after the activity made the WebView; it is overwritten on
         * every loadUrl, so it always holds the WebView that loaded most recently, not the first
         * one.
         */
        static WebView last;
        /**
         * Robolectric injects the real WebView this shadow is attached to.
         */
        @RealObject WebView real;

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // Recorded before delegating; super still keeps ShadowWebView's last-loaded URL, which
            // the coupon test reads back through shadowOf.
            last = real;
            super.loadUrl(url);
        }
    }

    private Application app;
    private MainActivity main;
    /**
     * The intent and request code main used to start the history screen, kept so a test can feed
     * history's result back to main under the same request.
     */
    private ShadowActivity.IntentForResult opened;
    private PushHistoryActivity history;

    @Before
    public void setUp() {
        // A fresh application per test; every helper below builds its stores and shadows on this
        // instance.
        app = AppTestSupport.phone();
    }

    private void pushes(int count, String image) {
        MessageLogDb db = new MessageLogDb(app);
        db.open();
        for (int i = 0; i < count; i++) db.insertMessage("m" + i, "t" + i, image, "2024/01/01 10:00:00", "r" + i + "|makepowerapp", "http://shop.example/e" + i);
        db.close();
    }

    private void openHistory() {
        // true skips the push consent dialog that false leaves showing, as StartTest's consent
        // test shows.
        main = AppTestSupport.openMain(new Intent(Intent.ACTION_MAIN), true);
        // The bottom bar button is found by a drawable resource id used as its view id.
        main.findViewById(R.drawable.powerapp_push).performClick();
        // Taken from main's shadow because main starts history for result, not through the
        // application.
        opened = shadowOf(main).getNextStartedActivityForResult();
        // 1000 is the request code main uses for this screen; pushOffIconOpensTheAlarmPopupInMain
        // hands the result back under this intent.
        assertEquals(1000, opened.requestCode);
        // Built from the very intent main sent, and taken through create, start and resume.
        history = Robolectric.buildActivity(PushHistoryActivity.class, opened.intent).setup().get();
        // Gives the screen's background work, such as the benefit lookup, time to finish before
        // assertions.
        AppTestSupport.settle(1000);
        // Drops starts queued during setup, so a test's getNextStartedActivity sees only what its
        // own taps start.
        shadowOf(app).clearNextStartedActivities();
    }

    /**
     * Inflates a fresh row for position i with no recycled view and returns its child with the
     * given id, so the row reflects the adapter's data at call time.
     */
    private View row(int i, int id) {
        return history.adapter.getView(i, null, history.findViewById(R.id.lv_list)).findViewById(id);
    }

    private void tap(int id) {
        history.findViewById(id).performClick();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void historyIsNewestFirstPagedWithServerBenefits() {
        pushes(25, null);
        ShopServer.setBenefit("r24", "CPN-24");
        openHistory();
        // The first GET_PUSH_BENEFIT call ShopServer recorded; get() fails the test if no such
        // call was made.
        Map<String, String> call = ShopServer.calls.stream().filter(c -> "GET_PUSH_BENEFIT".equals(c.get("type"))).findFirst().get();
        // The benefit lookup goes to the v2 host, and rkey lists the keys newest first joined by
        // '|', so with 25 rows it starts r24|r23|.
        assertTrue(call.get("url").equals("api-v2.example/API/app_info.html") && call.get("rkey").startsWith("r24|r23|"));
        assertEquals(20, history.items.size()); // two pages of ten
        assertEquals("m24", history.items.get(0).getMessage());
        // Only r24 has a benefit, so only row 0 (m24) offers the receive button and row 1 (m23)
        // hides it.
        assertEquals(View.VISIBLE, row(0, R.id.btn_receive).getVisibility());
        assertEquals(View.GONE, row(1, R.id.btn_receive).getVisibility());
        ListView list = history.findViewById(R.id.lv_list);
        // The scroll state is set to touch-scroll before onScroll, as a user's drag would report
        // it.
        history.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        // First visible 15 plus 5 visible reaches the total of 20, the list's bottom, which loads
        // the remaining 5 rows: 20 + 5 = 25.
        history.onScroll(list, 15, 5, 20);
        assertEquals(25, history.items.size());
    }

    @Test
    public void editSelectAndDelete() {
        pushes(3, null);
        openHistory();
        // Enters edit mode; delete with no row checked only toasts and removes nothing.
        tap(R.id.pushHistoryActivity_tvEdit);
        tap(R.id.pushHistoryActivity_tvDelete); // nothing selected
        assertEquals(app.getString(R.string.pushHistoryActivity_selectDeleteTxt), toast());
        assertEquals(3, history.items.size());
        // Rows run newest first (m2, m1, m0), so checking row 1 marks m1.
        row(1, R.id.pushHistoryActivity_rowTvCheck).performClick();
        tap(R.id.pushHistoryActivity_tvDelete);
        // The toast puts the count of deleted rows before the completion text: one row here, two
        // later.
        assertEquals("1" + app.getString(R.string.pushHistoryActivity_deleteCompleteTxxt), toast());
        assertEquals("m2 m0", history.items.get(0).getMessage() + " " + history.items.get(1).getMessage());
        // After a delete, edit mode is entered again before select-all.
        tap(R.id.pushHistoryActivity_tvEdit);
        tap(R.id.pushHistoryActivity_tvAllCheck);
        tap(R.id.pushHistoryActivity_tvDelete);
        assertEquals("2" + app.getString(R.string.pushHistoryActivity_deleteCompleteTxxt), toast());
        // With every row gone the empty message shows.
        assertEquals(View.VISIBLE, history.findViewById(R.id.activityPushHistory_tvEmptyMessage).getVisibility());
        tap(R.id.pushHistoryActivity_tvEdit); // nothing to edit
        assertEquals(app.getString(R.string.pushHistoryActivity_emptyToastTxt), toast());
    }

    @Test
    public void receiveCouponThenOpenLinkInMain() throws Exception {
        pushes(1, null);
        ShopServer.setBenefit("r0", "CPN-0");
        openHistory();
        // The receive button opens the coupon page in a WebView the screen creates, caught through
        // LastWebView.
        row(0, R.id.btn_receive).performClick();
        WebView coupon = LastWebView.last;
        String page = shadowOf(coupon).getLastLoadedUrl();
        assertEquals("http://shop.example/mypage/coupon.php", page);
        // the shop's page loads, reports a logged-in user, and alerts the issued coupon
        shadowOf(coupon).getWebViewClient().onPageStarted(coupon, page, null);
        shadowOf(coupon).getWebViewClient().onPageFinished(coupon, page);
        // The page's JavaScript interface is registered as "Android"; setAccessible lets the
        // reflective call through even if the bridge's class is not public.
        Object bridge = shadowOf(coupon).getJavascriptInterface("Android");
        Method isLogin = bridge.getClass().getMethod("isLogin", String.class);
        isLogin.setAccessible(true);
        // A "success" login answer makes the app issue the coupon by script, so the evaluated
        // JavaScript must carry the quoted code CPN-0.
        isLogin.invoke(bridge, "success");
        AppTestSupport.settle(1000);
        assertTrue(shadowOf(coupon).getLastEvaluatedJavascript().contains("\"CPN-0\""));
        // The alert text is passed as the shop's page raises it; handling it records the coupon
        // for r0 on the server and marks the row received.
        shadowOf(coupon).getWebChromeClient().onJsAlert(coupon, page, "쿠폰이 정상 발급되었습니다.", null);
        AppTestSupport.settle(1000);
        assertTrue(ShopServer.couponsGiven.values().stream().anyMatch(given -> given.contains("r0")));
        // Y on the item is what hides the receive button on the re-inflated row.
        assertEquals("Y", history.items.get(0).getCouponReceived());
        assertEquals(View.GONE, row(0, R.id.btn_receive).getVisibility());
        // The direct button hands the row's link to main's WebView and closes the history screen.
        row(0, R.id.btn_direct).performClick();
        assertEquals("http://shop.example/e0", shadowOf(main.webView).getLastLoadedUrl());
        assertTrue(history.isFinishing());
    }

    /** share.html ran the script and, as its Kakao call does, navigates to the app's URL: the app is opened. */
    private void sharePage(WebView share, String script, String url) {
        // Only the start is compared; the script's later arguments come from the message and are
        // not checked here.
        assertTrue(shadowOf(share).getLastEvaluatedJavascript().startsWith(script));
        // true means the app took over the navigation instead of letting the WebView load it.
        assertTrue(shadowOf(share).getWebViewClient().shouldOverrideUrlLoading(share, url));
        // The app opens the URL by starting an activity whose data is that URL.
        assertEquals(url, shadowOf(app).getNextStartedActivity().getDataString());
    }

    /**
     * Link-based services open through ShareActivity, with the share URL as its "url" extra.
     */
    private String shareActivityUrl() {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("url");
    }

    @Test
    public void shareToEachServiceIsLogged() {
        // The JS key in server settings is what the first share script passes as its first
        // argument, 'kjs'.
        ShopServer.settings().put("kakao_js_key", "kjs");
        pushes(1, "https://app-service.example/shopimages/binary24/popup.png");
        ShopServer.setBenefit("r0", "CPN-0");
        openHistory();
        // The share button shows a popup of services; script-based shares run in the screen's
        // share_webview.
        row(0, R.id.pushHistoryActivity_rowTvShare).performClick();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        WebView share = history.findViewById(R.id.share_webview);
        popup.findViewById(R.id.kakao_linear).performClick();
        sharePage(share, "javascript:sendToImg('kjs',", "kakaolink://send?appkey=kjs");
        popup.findViewById(R.id.story_linear).performClick();
        sharePage(share, "javascript:send_kakao_story('http://shop.example/e0',", "kakaostory://posting?post=t0");
        popup.findViewById(R.id.facebook_linear).performClick();
        assertEquals("https://www.facebook.com/sharer.php?u=http%3A%2F%2Fshop.example%2Fe0", shareActivityUrl());
        popup.findViewById(R.id.tw_linear).performClick();
        assertTrue(shareActivityUrl().startsWith("https://www.twitter.com/share?text="));
        popup.findViewById(R.id.insta_linear).performClick();
        AppTestSupport.settle(1000);
        // With that app absent from the test device, the store page for its package opens.
        assertEquals("market://details?id=com.instagram.android", shadowOf(app).getNextStartedActivity().getDataString());
        // Each share is logged on the server as the row key plus a two-letter code, one per
        // service.
        assertTrue(ShopServer.shares.containsAll(Arrays.asList("r0 KA", "r0 KS", "r0 FB", "r0 TW", "r0 IN")));
    }

    @Test
    public void pushOffIconOpensTheAlarmPopupInMain() {
        // Push switched off before opening makes the history screen show its notification setting
        // bar.
        new PreferenceStore(app).saveString("PREF_ALIM_VALUE", "N");
        openHistory();
        assertEquals(View.VISIBLE, history.findViewById(R.id.pushHistoryActivity_notiSettingLayout).getVisibility());
        // The settings icon closes history with RESULT_OK instead of opening anything itself; main
        // opens the popup when the result arrives.
        tap(R.id.pushHistoryActivity_ivSetting);
        assertTrue(history.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(history).getResultCode());
        // Robolectric does not deliver results between activities on its own, so history's result
        // intent is handed to main under the original request.
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(history).getResultIntent());
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup instanceof AlarmSettingsPopup && popup.isShowing());
    }

    /**
     * Opens the alarm popup from main's bottom bar and takes the latest popup window as that
     * popup.
     */
    private AlarmSettingsPopup alarmPopup() {
        main.findViewById(R.drawable.alim).performClick();
        return (AlarmSettingsPopup) shadowOf(app).getLatestPopupWindow();
    }

    /**
     * The field opens its picker on a touch-up, not on a click; the picker is set and confirmed
     * with its positive button, so the field gets the time as a user would give it.
     */
    private void pickTime(View field, int hour, int minute) {
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void alarmPopupSendsPushSwitchAtOnceSavesOnOkAndOpensLicences() {
        PreferenceStore prefs = new PreferenceStore(app);
        main = AppTestSupport.openMain(new Intent(Intent.ACTION_MAIN), true);
        // Set after main opens and before the popup is built, so the popup reads N and hides the
        // quiet-hours button.
        prefs.saveString("PREF_ALIM_VALUE", "N");
        AlarmSettingsPopup popup = alarmPopup();
        View v = popup.getContentView();
        assertEquals(View.GONE, v.findViewById(R.id.btn_alim_manager_setting).getVisibility());
        v.findViewById(R.id.btn_alim).performClick(); // push on, sent at once
        AppTestSupport.settle(1000);
        assertEquals("Y", ShopServer.pushOn.get("5a3c9e0f1b7d2468")); // keycode read back with the 16-byte key
        // The toast names the shop taken from server settings.
        assertTrue(toast().contains(ShopServer.settings().get("shop_name")));
        // Turning quiet hours on reveals the manner button and the start and end fields.
        v.findViewById(R.id.btn_alim_manager_setting).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.btn_alim_manner).getVisibility());
        // 22:05 to 07:30 crosses midnight; the values are stored zero-padded as 22:05 and 07:30.
        pickTime(v.findViewById(R.id.start_edit), 22, 5);
        pickTime(v.findViewById(R.id.end_edit), 7, 30);
        v.findViewById(R.id.dialog_ok).performClick();
        assertFalse(popup.isShowing());
        String[] keys = {"PREF_ALIM_VALUE", "PREF_MANAGER_VALUE", "PREF_MANAGER_START_VALUE", "PREF_MANAGER_END_VALUE"};
        // Read in order: push on, quiet hours on, start, end.
        assertEquals("Y Y 22:05 07:30", String.join(" ", Arrays.stream(keys).map(k -> prefs.getString(k, "")).toArray(String[]::new)));
        // A fresh popup reads Y for push, so the same button now turns it off.
        popup = alarmPopup();
        popup.getContentView().findViewById(R.id.btn_alim).performClick(); // push off, sent at once
        AppTestSupport.settle(1000);
        assertEquals("N", ShopServer.pushOn.get("5a3c9e0f1b7d2468"));
        popup.getContentView().findViewById(R.id.dialog_cancel).performClick();
        assertFalse(popup.isShowing());
        assertEquals("N", prefs.getString("PREF_ALIM_VALUE", "")); // saved as sent: app and server agree after cancel
        alarmPopup().getContentView().findViewById(R.id.open_source_text).performClick();
        AppTestSupport.settle(1000);
        // Main starts the licences screen; it is built from that intent and its text checked for
        // one listed library.
        Intent licences = shadowOf(main).getNextStartedActivity();
        assertEquals(OpenSourceActivity.class.getName(), licences.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(OpenSourceActivity.class, licences).setup().get();
        assertTrue(((TextView) screen.findViewById(R.id.source_text)).getText().toString().contains("Universal Image Loader"));
    }
}
