/*
 * Robolectric tests of coupon issuing through a WebView. A WebView shadow records every evaluated
 * script, so the tests can check what the app injects after a page finishes. ShopServer supplies
 * the settings and records the coupons reported for each hashed device id. The first test drives
 * the offer dialog shown at start through to a stored and reported coupon. The second walks each
 * hosting provider's page, login check, login answer, coupon script and alerts through
 * CouponWebManager, reading its private WebView by reflection.
 */
package com.quavalio.powerapp.other_binary24;

import static com.quavalio.powerapp.other_binary24.AppTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quavalio.powerapp.other_binary24.coupon.GodomallCouponHandler;
import com.quavalio.powerapp.other_binary24.stub.ShopServer;
import com.quavalio.powerapp.other_binary24.util.AppConfig;
import com.quavalio.powerapp.other_binary24.util.AppSession;
import com.quavalio.powerapp.other_binary24.util.AppSession.HostingProvider;
import com.quavalio.powerapp.other_binary24.util.AppUtils;
import com.quavalio.powerapp.other_binary24.util.CouponWebManager;
import com.quavalio.powerapp.other_binary24.util.PreferenceStore;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CouponTest.ScriptLog.class)
public class CouponTest {
    /**
     * The code has four dash-separated groups. The GODOMALL script puts the last group, GH78, into
     * couponField[3], and a two-group code yields no script.
     */
    private static final String CODE = "AB12-CD34-EF56-GH78";

    /** Robolectric's WebView keeping every script the app evaluates, in order. */
    @Implements(WebView.class)
    public static class ScriptLog extends ShadowWebView {
        /**
         * The list is static and so outlives a single test; setUp clears it before each one.
         */
        static final List<String> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            // Calling the parent keeps Robolectric's own last-evaluated record, which the second
            // test reads through getLastEvaluatedJavascript.
            super.evaluateJavascript(script, callback);
        }
    }

    private Application app;
    /**
     * Its confirm callback does nothing; the tests only need an object to hand to onJsAlert.
     */
    private final JsResult alertResult = new JsResult(result -> { });

    @Before
    public void setUp() {
        // Resets ShopServer and sets the Android ID before given() hashes it.
        app = AppTestSupport.phone();
        ScriptLog.scripts.clear();
    }

    private List<String> given() {
        // Returns the coupons ShopServer recorded under this device's hashed Android ID, or an
        // empty list when none were recorded.
        return ShopServer.couponsGiven.getOrDefault(AppUtils.getHashedDeviceId(app), Collections.emptyList());
    }

    /** The offer at start loads the coupon page, runs login check and coupon script; the shop's success alert stores and reports it. */
    @Test
    public void couponOfferAtStartIssuesAndReports() {
        // With a coupon_code in the server settings, the main screen offers a coupon once it
        // settles.
        ShopServer.settings().put("coupon_code", CODE);
        CookieSyncManager.createInstance(app); // a device's WebView allows getInstance(); Robolectric's wants this first
        MainActivity main = AppTestSupport.openMain(new Intent(), true);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("로그인하시면 쿠폰이 발급됩니다.\n확인하시겠습니까?", shadowOf(offer).getMessage());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs queued and delayed work up to 2.5 s ahead, so whatever the button started is done
        // before the URL is read.
        settle(2500);
        String page = "http://shop.example/mypage/coupon.php";
        assertEquals(page, shadowOf(main.webView).getLastLoadedUrl());

        WebViewClient client = shadowOf(main.webView).getWebViewClient();
        // The shadow WebView fetches nothing, so the test calls the client's page callbacks
        // itself, in the order a real load would.
        client.onPageStarted(main.webView, page, null);
        client.onPageFinished(main.webView, page);
        // After the page finishes, exactly two scripts exist: index 0 is the login check and index
        // 1 fills the coupon field with CODE.
        assertEquals(2, ScriptLog.scripts.size());
        assertTrue(ScriptLog.scripts.get(0).contains("'couponOfflineNumber'){isLogin=\"success\""));
        assertTrue(ScriptLog.scripts.get(1).contains("couponField.value = \"" + CODE + "\";"));

        // Hands the shop page's success alert to the chrome client, as the WebView would.
        shadowOf(main.webView).getWebChromeClient().onJsAlert(main.webView, page, "쿠폰이 정상 발급되었습니다.", alertResult);
        settle(1000);
        // The app shows the same alert text in a dialog of its own.
        assertEquals("쿠폰이 정상 발급되었습니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        PreferenceStore store = new PreferenceStore(app);
        // The issued coupon is kept in preferences under both the flag and the code, and reported
        // once, so given() holds only CODE.
        assertTrue(store.getBoolean("PREF_COUPON_RECEIVED", false));
        assertEquals(CODE, store.getString("PREF_COUPON_CODE", ""));
        assertEquals(Collections.singletonList(CODE), given());
    }

    /** Each provider's coupon page, login check, coupon script and success alert (CouponWebManager). */
    @Test
    public void eachProviderIssuesOnItsOwnSuccessAlert() throws Exception {
        // CouponWebManager is driven directly on a plain Activity, without the main screen.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, String> settings = new HashMap<>();
        settings.put(AppConfig.shopUrlKey, "http://shop.example/");
        settings.put(AppConfig.versionKey, "v2");
        // Every expected page below starts from this shop URL.
        AppConfig.getInstance().setSettings(settings);
        // WHOIS and ETC both load this page and share the sysFields script mark.
        String bizhost = "http://shop.example/?navi=user@user_coupon_register";
        String sysFields = "value=\"GH78\";}}__sys_coupon_register();";
        // ETC has no success text. The test sends it an unrelated English alert and expects no
        // coupon to be reported.
        String[][] rows = {
            // provider, page loaded, login check mark, coupon script mark, page of the alert, success alert
            {"CAFE24", "http://shop.example/myshop/coupon/coupon.html", "id; if(inputtype=='coupon_code')",
                "inputarr[i].value=\"" + CODE + "\";}}", "http://shop.example/exec/front/myshop/couponSerial", "쿠폰 시리얼번호가 인증되었습니다."},
            {"GODOMALL", "http://shop.example/myp/couponlist.php", "if(inputtype=='regist-coupon'){isLogin",
                "couponField[3].value = \"GH78\";", "http://shop.example/myp/couponlist.php", "쿠폰번호가 인증 되었습니다."},
            {"NHN_NEW_GODOMALL", "http://shop.example/mypage/coupon.php", "if(inputtype=='couponOfflineNumber')",
                "couponField.value = \"" + CODE + "\";", "http://shop.example/mypage/coupon.php", "쿠폰이 정상 발급되었습니다."},
            {"WHOIS", bizhost, "if(inputtype==\"등록\")", sysFields, "http://shop.example/exe.php", "쿠폰등록이 성공하였습니다"},
            {"ETC", bizhost, "if(inputtype==\"Redeem Gift Card\")", sysFields, "http://shop.example/exe.php", null},
        };
        for (String[] row : rows) {
            AppSession.getInstance().setHostingProvider(HostingProvider.valueOf(row[0]));
            // Cleared for each row, so given() shows only this row's report.
            ShopServer.couponsGiven.clear();
            // The last argument is the value ShopServer records on success, so each row expects
            // its own, for example rk-CAFE24.
            CouponWebManager manager = new CouponWebManager(activity, CODE, 0, "rk-" + row[0]);
            manager.loadCoupon();
            WebView web = webViewOf(manager);
            // The provider name is passed first, so a failing assertion names the row.
            assertEquals(row[0], row[1], shadowOf(web).getLastLoadedUrl());
            shadowOf(web).getWebViewClient().onPageStarted(web, row[1], null);
            shadowOf(web).getWebViewClient().onPageFinished(web, row[1]);
            // At page finish only the login check is injected; the coupon script waits for the
            // login answer.
            assertTrue(row[0], shadowOf(web).getLastEvaluatedJavascript().contains(row[2]));

            // A "fail" answer closes the page with a javascript: call and shows the login-needed
            // toast.
            pageAnswersLogin(web, "fail");
            assertEquals("javascript:window.close();", shadowOf(web).getLastEvaluatedJavascript());
            assertEquals("혜택을 받으려면 로그인이 필요합니다.", ShadowToast.getTextOfLatestToast());
            // Only a "success" answer injects the coupon script.
            pageAnswersLogin(web, "success");
            assertTrue(row[0], shadowOf(web).getLastEvaluatedJavascript().contains(row[3]));

            // Moves the WebView to the page that raises the shop's alerts before those alerts
            // arrive.
            web.loadUrl(row[4]);
            // An alert other than the success text reports nothing.
            shadowOf(web).getWebChromeClient().onJsAlert(web, row[4], "쿠폰번호를 확인해 주세요.", alertResult);
            assertEquals(row[0], Collections.emptyList(), given());
            shadowOf(web).getWebChromeClient().onJsAlert(web, row[4], row[5] == null ? "Gift card redeemed" : row[5], alertResult);
            // Lets the report reach ShopServer before given() is read.
            settle(300);
            assertEquals(row[0], row[5] == null ? Collections.emptyList() : Collections.singletonList("rk-" + row[0]), given());
        }

        // Godomall's code fills four fields: a code of fewer groups gives no script
        assertNull(new GodomallCouponHandler().buildCouponScript("AB12-CD34"));

        // NEW_CAFE24's direct issue link: loaded as given; its page alerts while loading and that reports the coupon
        AppSession.getInstance().setHostingProvider(HostingProvider.NEW_CAFE24);
        // A full issue URL is passed where the code normally goes, and it is loaded unchanged.
        String issue = "http://shop.example/exec/front/newcoupon/IssueDownload?coupon_no=77";
        CouponWebManager manager = new CouponWebManager(activity, issue, 0, "rk-issue");
        manager.loadCoupon();
        WebView web = webViewOf(manager);
        assertEquals(issue, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageStarted(web, issue, null);
        // The alert comes right after page start, with no onPageFinished and no login answer, and
        // it still reports rk-issue.
        shadowOf(web).getWebChromeClient().onJsAlert(web, issue, "쿠폰이 발급 되었습니다.", alertResult);
        settle(300);
        assertTrue(given().contains("rk-issue"));
    }

    /**
     * Reads the manager's private WebView by reflection, since the test needs that view's shadow.
     */
    private static WebView webViewOf(CouponWebManager manager) throws Exception {
        Field field = CouponWebManager.class.getDeclaredField("webView");
        field.setAccessible(true);
        return (WebView) field.get(manager);
    }

    /** The page's login check calling window.Android.isLogin, as the WebView would. */
    private static void pageAnswersLogin(WebView web, String answer) throws Exception {
        // Fetches the bridge object registered under the name Android. setAccessible lets the
        // reflective call through even when the bridge class is not public.
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        Method isLogin = bridge.getClass().getMethod("isLogin", String.class);
        isLogin.setAccessible(true);
        isLogin.invoke(bridge, answer);
    }
}
