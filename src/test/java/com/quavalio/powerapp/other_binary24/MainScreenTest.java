/*
 * Robolectric tests of MainActivity, started the way the intro starts it, with push consent saved.
 * They cover the bottom bar buttons, the back key, QR scanning with its camera permission, the
 * provider-specific barcode, and links passed in the launch intent. Buttons are found by drawable
 * ids used as view ids. Started activities, toasts and loaded URLs are read back from Robolectric
 * shadows.
 */
package com.quavalio.powerapp.other_binary24;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.quavalio.powerapp.other_binary24.db.MessageLogDb;
import com.quavalio.powerapp.other_binary24.stub.ShopServer;
import com.quavalio.powerapp.other_binary24.util.AppSession;
import com.quavalio.powerapp.other_binary24.util.Cafe24LoginController;
import com.quavalio.powerapp.other_binary24.util.CustomProgressDialog;
import com.quavalio.powerapp.other_binary24.util.PreferenceStore;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The bottom bar, QR, barcode and back key; deep links. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * JUnit builds a new instance for each test method, so ShopServer is reset and the Android ID
     * is set before every test.
     */
    private final Application app = AppTestSupport.phone();

    /**
     * Clicks one bar button and returns the next activity started, or null when none was started.
     */
    private static Intent click(MainActivity main, int button) {
        main.findViewById(button).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static void assertOpensPushHistory(MainActivity main) {
        // Push history is opened for a result, with request code 1000.
        IntentForResult history = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1000, history.requestCode);
        assertEquals(PushHistoryActivity.class.getName(), history.intent.getComponent().getClassName());
    }

    private static MainActivity main() { return AppTestSupport.openMain(new Intent(Intent.ACTION_MAIN), true); }

    @Test
    public void bottomBarNavigatesSharesAndOpensPushScreens() {
        MainActivity main = main();
        WebView web = main.webView;
        // With the default provider the barcode button is absent, so findViewById returns null.
        assertNull("barcode is Cafe24's", main.findViewById(R.drawable.powerapp_bacode));
        click(main, R.drawable.back);
        // With an empty history, back only shows a toast.
        assertEquals("이동할 페이지가 없습니다.", ShadowToast.getTextOfLatestToast());
        // After two history entries, with the second one current, back and forward move between
        // them.
        shadowOf(web).pushEntryToHistory("http://shop.example/");
        shadowOf(web).pushEntryToHistory("http://shop.example/goods/1");
        click(main, R.drawable.back);
        assertEquals("http://shop.example/", web.getUrl());
        click(main, R.drawable.forward);
        assertEquals("http://shop.example/goods/1", web.getUrl());
        // Scrap shares the current URL as EXTRA_TEXT.
        Intent scrap = click(main, R.drawable.powerapp_scrap);
        assertEquals("http://shop.example/goods/1", scrap.getStringExtra(Intent.EXTRA_TEXT));
        click(main, R.drawable.home);
        assertEquals("http://shop.example/", shadowOf(web).getLastLoadedUrl());
        String invite = click(main, R.drawable.powerapp_invite).getStringExtra(Intent.EXTRA_TEXT);
        // The invite text starts with a fixed Korean prefix and ends with the install page
        // carrying shop_id.
        assertTrue(invite, invite.startsWith("바이너리24") && invite.endsWith("http://shop-app.example/m/app.html?shop_id=other_binary24"));

        click(main, R.drawable.powerapp_push);
        assertOpensPushHistory(main);

        main.findViewById(R.drawable.alim).performClick();
        // The alim button shows an AlarmSettingsPopup.
        assertTrue(shadowOf(app).getLatestPopupWindow() instanceof AlarmSettingsPopup);
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        // Pressing back while the popup shows closes only the popup and keeps the activity open.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse("back closes the alarm popup", shadowOf(app).getLatestPopupWindow().isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void backKeyGoesBackThenExitsOnSecondPressWithinTwoSeconds() throws Exception {
        MainActivity main = main();
        shadowOf(main.webView).pushEntryToHistory("http://shop.example/");
        shadowOf(main.webView).pushEntryToHistory("http://shop.example/goods/1");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // onKeyDown returns true when it handles back by moving the WebView back.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("http://shop.example/", main.webView.getUrl());
        // At the first history entry, back only warns that another press exits.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("'뒤로'버튼을한번더누르시면종료됩니다.", ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100); // the app reads the wall clock
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // More than two seconds after the warning, a press only warns again. The next press,
        // within two seconds of that warning, finishes the activity.
        assertFalse("a press after 2 s only warns again", main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void qrScanLoadsHttpUrlAndRefusesOtherText() throws Exception {
        // Registers a scanner activity that answers the SCAN intent, so the integrator has an app
        // to start.
        ComponentName scanner = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
        IntentFilter scan = new IntentFilter("com.google.zxing.client.android.SCAN");
        scan.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(scanner);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(scanner, scan);
        MainActivity main = main();

        main.findViewById(R.drawable.qrcode).performClick();
        // The QR button first asks for the camera permission, with request code 128.
        assertEquals(128, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions("android.permission.CAMERA");
        // Grants the permission in the shadow and delivers the result, as the system would after
        // the user allows it.
        main.onRequestPermissionsResult(128, new String[] {"android.permission.CAMERA"}, AppTestSupport.granted(1));
        // Runs the work queued after the permission result, so the scanner start can be read.
        AppTestSupport.settle(1500);
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(IntentIntegrator.REQUEST_CODE, started.requestCode);

        // receiveResult routes the result through the request that started it; an http URL is
        // loaded.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "http://shop.example/goods/9"));
        assertEquals("http://shop.example/goods/9", shadowOf(main.webView).getLastLoadedUrl());
        // callOnActivityResult calls the handler directly; an https URL is loaded too.
        shadowOf(main).callOnActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "https://shop.example/goods/10"));
        assertEquals("https://shop.example/goods/10", shadowOf(main.webView).getLastLoadedUrl());
        // Text that is not an http(s) URL shows a toast and leaves the last loaded URL unchanged.
        shadowOf(main).callOnActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "COUPON-1234"));
        assertEquals("올바른 QR코드 형식이 아닙니다.", ShadowToast.getTextOfLatestToast());
        assertEquals("https://shop.example/goods/10", shadowOf(main.webView).getLastLoadedUrl());
    }

    @Test
    public void barcodeOnCafe24ShowsMemberIdFromShopPage() throws Exception {
        // Consent is saved and the intro is run by hand, so the provider can be set before
        // MainActivity is built.
        new PreferenceStore(app).saveBoolean("PREF_AGREE_DIALOG", true);
        Intent intent = AppTestSupport.launch(new Intent(Intent.ACTION_MAIN));
        AppSession.getInstance().setHostingProvider(AppSession.HostingProvider.CAFE24);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        AppTestSupport.settle();
        // With this provider the QR button is absent.
        assertNull("QR is Godomall's", main.findViewById(R.drawable.qrcode));

        main.findViewById(R.drawable.powerapp_bacode).performClick();
        // The member id is read from a shop page loaded in the login controller's own WebView,
        // which is reached by reflection through the private authHelper field.
        Field helper = MainActivity.class.getDeclaredField("authHelper"), view = Cafe24LoginController.class.getDeclaredField("webView");
        helper.setAccessible(true);
        view.setAccessible(true);
        WebView page = (WebView) view.get(helper.get(main)); // the shop page read in the background
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals("http://shop.example/Mobilef/Board/?url=write&mode=add&board_no=4&page=1", url);
        // When that page finishes, a script that reads the mem_id element is injected.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("getElementById('mem_id')"));
        // The script's answer comes back through the bridge registered as Android.
        var bridge = (Cafe24LoginController.JsLoginBridge) shadowOf(page).getJavascriptInterface("Android");

        // An empty member id means the user is not logged in, so only a toast appears.
        bridge.Cafe24Login("");
        assertEquals("바코드는 로그인 후 확인 가능합니다.", ShadowToast.getTextOfLatestToast());
        // A member id opens a dialog that shows it as the barcode text.
        bridge.Cafe24Login("member7");
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("member7", ((TextView) dialog.findViewById(R.id.bacode_txt)).getText().toString());
        // Tapping the barcode image starts ResizeBacode with the same id, and its close button
        // finishes it.
        dialog.findViewById(R.id.bacode_img).performClick();
        ResizeBacode screen = Robolectric.buildActivity(ResizeBacode.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("member7", ((TextView) screen.findViewById(R.id.bacode_txt)).getText().toString());
        screen.findViewById(R.id.bacode_close).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void directLinkUrlIsLoaded() {
        // A URL in the direct_link extra is loaded as the first page.
        MainActivity main = AppTestSupport.openMain(new Intent(Intent.ACTION_MAIN).putExtra("direct_link", "http://shop.example/goods/5"), true);
        assertEquals("http://shop.example/goods/5", shadowOf(main.webView).getLastLoadedUrl());
    }

    @Test
    public void notificationLinkOpensNewestPushWithItsBenefitOrPushHistory() {
        // Two messages are stored, the newest last. Its key starts with 777 before the bar, and it
        // carries a link.
        MessageLogDb db = new MessageLogDb(app);
        db.open();
        db.insertMessage("old", "Old", "", "2024-01-01", "100|makepowerapp", "http://shop.example/old");
        db.insertMessage("sale", "Sale", "", "2024-01-02", "777|makepowerapp", "http://shop.example/event/7");
        // ShopServer answers info.html for rkey 777 with a benefit.
        ShopServer.setBenefit("777", "COUPON7");
        // A direct_link of "Y" marks a notification tap rather than a URL.
        Intent tapped = new Intent(Intent.ACTION_MAIN).putExtra("direct_link", "Y");
        MainActivity main = AppTestSupport.openMain(tapped, true);
        // The newest message's link loads, its benefit is fetched with rkey 777, and a progress
        // dialog shows while the coupon page loads.
        assertEquals("http://shop.example/event/7", shadowOf(main.webView).getLastLoadedUrl());
        assertTrue(ShopServer.calls.stream().anyMatch(c -> c.get("url").endsWith("/API/info.html") && "777".equals(c.get("rkey"))));
        assertTrue("the coupon page is loading", ShadowDialog.getLatestDialog() instanceof CustomProgressDialog
                && ShadowDialog.getLatestDialog().isShowing());

        // A newer message with an empty link makes the same tap open push history instead.
        db.insertMessage("news", "News", "", "2024-01-03", "778|makepowerapp", "");
        db.close();
        assertOpensPushHistory(AppTestSupport.openMain(tapped, true));
    }
}
