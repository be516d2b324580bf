/*
 * Robolectric tests that drive the app's screens through the callbacks Android itself would call.
 * A link goes to the WebView's client through follow, and a new window goes to the chrome client
 * as a WebViewTransport message built by newWindow. What the app starts is then read back from the
 * shadow activity queue with opened. Each test opens its own MainActivity through AppTestSupport
 * and asserts on what was started, loaded or evaluated. Reading the queue pops the next started
 * intent, so assertions must follow the order in which the app starts activities.
 */
package com.quavalio.powerapp.other_binary24;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** The main WebView's links, windows, chooser, dialogs and bridge; CommonWebView; ShareActivity. */
@RunWith(RobolectricTestRunner.class)
public class WebLinksTest {
    /**
     * Fake handler apps are registered on this application's package manager. Once
     * checkActivities(true) is set on it, an intent with no matching activity fails to start
     * instead of merely being recorded.
     */
    private final Application app = AppTestSupport.phone();

    /** The page follows a link: the WebView asks its client (the WebResourceRequest form, Android 7 on). */
    private static boolean follow(WebView web, String url) {
        // WebResourceRequest is an interface, so a dynamic proxy implements it. Every method of
        // the proxy returns the parsed Uri, so only getUrl gives a usable value to the client
        // under test.
        var request = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
        // True means the app handled the link itself; false means the WebView goes on loading it.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request);
    }

    /**
     * Pops the next started intent and returns its data URI, so each call consumes one start. With
     * nothing left, getNextStartedActivity gives null and this throws a NullPointerException.
     */
    private static String opened(Activity a) { return shadowOf(a).getNextStartedActivity().getDataString(); }

    /**
     * onCreateWindow expects this shape: obj is a WebViewTransport of the opener, into which the
     * chrome client puts the new WebView before sending the message.
     */
    private static Message newWindow(WebView opener) {
        return new Handler(Looper.getMainLooper()).obtainMessage(0, opener.new WebViewTransport());
    }

    private static MainActivity main() { return AppTestSupport.openMain(new Intent(Intent.ACTION_MAIN), true); }

    @Test
    public void appLinksGoToTheirAppOrTheStore() throws Exception {
        MainActivity main = main();
        WebView web = main.webView;
        // An https link returns false, so it stays in the main WebView.
        assertFalse("web links stay in the page", follow(web, "https://shop.example/goods/1"));
        assertTrue(follow(web, "intent://send?id=3#Intent;scheme=kakaolink;package=com.kakao.talk;end"));
        assertEquals("kakaolink://send?id=3", opened(main));
        follow(web, "market://details?id=com.kakao.talk");
        assertEquals("market://details?id=com.kakao.talk", opened(main));
        follow(web, "powerappad://powerappAD?load_url=http%3A%2F%2Fad.example%2Fp");
        assertEquals("http://ad.example/p", opened(main));
        follow(web, "ispmobile://TID=7");
        // An ispmobile link is started for a result with request code 10003. The for-result queue
        // and the plain started queue are popped separately, so the next line sees the same start.
        assertEquals(10003, shadowOf(main).getNextStartedActivityForResult().requestCode);
        assertEquals("ispmobile://TID=7", opened(main));

        // A store activity is registered for VIEW intents with market: URIs. With checkActivities
        // on, the payco intent below then has no app, while its market fallback resolves.
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Store");
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, market);
        shadowOf(app).checkActivities(true);
        follow(web, "intent://pay?o=1#Intent;scheme=payco;package=com.nhnent.payapp;end");
        assertEquals("the missing app's store page", "market://details?id=com.nhnent.payapp", opened(main));
    }

    /**
     * Registers a fake activity named pkg + ".Main", with a VIEW, DEFAULT and BROWSABLE filter for
     * the scheme. Intents with that scheme then resolve once checkActivities(true) is on.
     */
    private void installed(String pkg, String scheme) {
        ComponentName activity = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    /** The push share page's intent: links open the named app, or that app's store page when it is missing. */
    @Test
    public void shareIntentLinksOpenTheAppOrItsStorePage() {
        MainActivity main = main();
        main.findViewById(R.drawable.powerapp_push).performClick();
        // Robolectric records the intent that the push button's click starts but does not launch
        // it, so the test builds PushHistoryActivity from that intent.
        PushHistoryActivity history = Robolectric.buildActivity(PushHistoryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        WebView share = history.findViewById(R.id.share_webview);
        installed("com.kakao.talk", "kakaolink");
        installed("com.android.vending", "market");
        shadowOf(app).checkActivities(true);
        assertTrue(follow(share, "intent://send?id=3#Intent;scheme=kakaolink;package=com.kakao.talk;end"));
        assertEquals("kakaolink://send?id=3", opened(history));
        // The storylink scheme is not registered, so the share WebView falls back to the store
        // page of its package, com.kakao.story.
        follow(share, "intent://posting?p=1#Intent;scheme=storylink;package=com.kakao.story;end");
        assertEquals("market://details?id=com.kakao.story", opened(history));
    }

    @Test
    public void popupWindowsOpenAndCloseAndYoutubeOpensItsApp() {
        MainActivity main = main();
        WebView web = main.webView;
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        Message window = newWindow(web);
        // Returning true accepts the window; MainActivity keeps the new WebView in subWebView and
        // adds it to webview_container, which the next lines check.
        assertTrue(chrome.onCreateWindow(web, false, true, window));
        WebView popup = main.subWebView;
        assertSame(popup, ((WebView.WebViewTransport) window.obj).getWebView());
        assertSame(main.findViewById(R.id.webview_container), popup.getParent());
        // While a popup is open, back evaluates window.close() in the popup instead of navigating
        // the main page. The page's answer, onCloseWindow, is then called by hand.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("back closes the popup page", "javascript:window.close();", shadowOf(popup).getLastEvaluatedJavascript());
        popup.getWebChromeClient().onCloseWindow(popup);
        assertNull(popup.getParent());
        assertEquals(View.VISIBLE, web.getVisibility());

        chrome.onCreateWindow(web, false, true, newWindow(web));
        popup = main.subWebView;
        // onPageStarted with an intent: URL also launches the app, this time for a result with
        // request code 10005. The null check below shows that it is started only once.
        shadowOf(web).getWebViewClient().onPageStarted(web, "intent://pay#Intent;scheme=payco;package=com.nhnent.payapp;end", null);
        assertEquals(10005, shadowOf(main).getNextStartedActivityForResult().requestCode);
        assertEquals("payco://pay", opened(main));
        assertNull("the app is started once", shadowOf(main).getNextStartedActivity());
        shadowOf(popup).getWebViewClient().onPageStarted(popup, "https://youtu.be/abc", null);
        // peek leaves the intent queued, so opened on the next line still pops this same start.
        assertEquals("com.google.android.youtube", shadowOf(main).peekNextStartedActivity().getPackage());
        assertEquals("https://youtu.be/abc", opened(main));
        // The YouTube link in the popup also removes the popup from its container.
        assertNull("the popup closes", popup.getParent());
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://m.youtube.com/watch?v=1", null);
        assertEquals("com.google.android.youtube", shadowOf(main).getNextStartedActivity().getPackage());
    }

    @Test
    public void zipCodePickedInPopupRunsOnceOnMainPage() {
        MainActivity main = main();
        String search = "http://shop.example/order/zip.php?url=searchZipCode";
        // The searchZipCode URL is not loaded in place; it opens PopupWebView, which loads the
        // same URL.
        assertTrue(follow(main.webView, search));
        PopupWebView popup = Robolectric.buildActivity(PopupWebView.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(search, shadowOf(popup.webView).getLastLoadedUrl());
        var android = InstrumentationRegistry.getInstrumentation();
        // main is paused while the popup is in front, and the picked call is applied only when
        // main resumes.
        android.callActivityOnPause(main);
        // The shadow's hit-test result tells the popup which link the touch-up at (5, 5) hit: an
        // anchor whose target is a javascript: SearchZipCode call.
        shadowOf(popup.webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE,
                "javascript:SearchZipCode('06236','%EC%84%9C%EC%9A%B8')"));
        popup.webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(popup.isFinishing());

        android.callActivityOnResume(main);
        // On resume, the stored call is evaluated on the main WebView with its percent-encoded
        // argument decoded to UTF-8 text.
        assertEquals("javascript:SearchZipCode('06236','서울')", shadowOf(main.webView).getLastEvaluatedJavascript());
        // The marker is evaluated and main is resumed again. If the stored call still ran, it
        // would replace the marker as the last evaluated script, so "marker" proves it was cleared
        // after one run.
        main.webView.evaluateJavascript("marker", null);
        android.callActivityOnResume(main);
        assertEquals("runs once", "marker", shadowOf(main.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void fileChoosersDialogsFullscreenAndBridge() {
        MainActivity main = main();
        WebView web = main.webView;
        var chrome = (MainChromeClient) shadowOf(web).getWebChromeClient();
        List<Object> picked = new ArrayList<>();
        Uri photo = Uri.parse("content://media/external/images/1");
        // With null params, onShowFileChooser starts a chooser for request code 10004. A RESULT_OK
        // with a data URI reaches the callback as a one-element array, recorded here as a list.
        chrome.onShowFileChooser(web, uris -> picked.add(Arrays.asList(uris)), null);
        IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(10004, chooser.requestCode);
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(photo));
        // The older openFileChooser path uses request code 10001. A cancelled result gives its
        // callback null, so picked ends as [[photo], null].
        chrome.openFileChooser(picked::add, "image/*", "");
        chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(10001, chooser.requestCode);
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList(Arrays.asList(photo), null), picked);

        List<Boolean> answers = new ArrayList<>();
        // The receiver gets the JsResult when it is confirmed; getResult is then true.
        chrome.onJsAlert(web, "http://shop.example/", "저장되었습니다", new JsResult(r -> answers.add(r.getResult())));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("저장되었습니다", shadowOf(alert).getMessage());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        JsResult confirm = new JsResult(r -> answers.add(r.getResult()));
        chrome.onJsConfirm(web, "http://shop.example/", "삭제할까요?", confirm);
        // The negative button cancels the confirm. answers holding only the alert's true, plus the
        // shadow's wasCancelled flag, show that it was cancelled rather than confirmed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the dialog callbacks posted to the main looper before the results are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(true), answers);
        assertTrue(shadowOf(confirm).wasCancelled());
        JsResult dismissed = new JsResult(r -> answers.add(r.getResult()));
        chrome.onJsConfirm(web, "http://shop.example/", "삭제할까요?", dismissed);
        // A confirm dismissed without a button must also cancel its JsResult.
        ShadowAlertDialog.getLatestAlertDialog().cancel(); // back key
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("a dismissed confirm is cancelled", shadowOf(dismissed).wasCancelled());

        View video = new View(main);
        // onShowCustomView puts the view in a container added to the window's decor view, which is
        // the view's grandparent. onHideCustomView removes that container and calls the callback,
        // which appends null here.
        chrome.onShowCustomView(video, () -> answers.add(null));
        assertSame(main.getWindow().getDecorView(), video.getParent().getParent());
        chrome.onHideCustomView();
        assertNull(video.getParent().getParent());
        assertEquals("the video was told", Arrays.asList(true, null), answers);

        var bridge = (MainActivity.JsBridge) shadowOf(web).getJavascriptInterface("Android");
        // showHTML turns each file input into a button whose onClick calls
        // window.Android.fileUpload(), then reloads the markup through loadDataWithBaseURL.
        bridge.showHTML("<form><input type=\"file\" name=\"f\"></form>");
        assertEquals("<form><input type=\"button\" onClick=\"javascript:window.Android.fileUpload();\"  name=\"f\"></form>",
                shadowOf(web).getLastLoadDataWithBaseURL().data);
        bridge.fileUpload();
        assertEquals(Intent.ACTION_PICK, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        // This bridge call sets the flag that isFileUploadWorkaroundSucceeded reads.
        bridge.isSuccessChangeFileType();
        assertTrue(main.isFileUploadWorkaroundSucceeded());
    }

    @Test
    public void commonWebViewShowsTitledPageAndPicksFromGalleryOrCamera() throws Exception {
        // The mTitle extra fills text_top and the mUrl extra is the URL loaded into
        // common_webview.
        Intent open = new Intent(app, CommonWebView.class).putExtra("mTitle", "매장 위치").putExtra("mUrl", "http://pushapp.example/api/map.html");
        CommonWebView screen = Robolectric.buildActivity(CommonWebView.class, open).setup().get();
        assertEquals("매장 위치", ((TextView) screen.findViewById(R.id.text_top)).getText().toString());
        WebView web = screen.findViewById(R.id.common_webview);
        assertEquals("http://pushapp.example/api/map.html", shadowOf(web).getLastLoadedUrl());

        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        List<Uri> picked = new ArrayList<>();
        Uri photo = Uri.parse("content://media/external/images/2");
        chrome.openFileChooser(picked::add, "image/*", "");
        IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(10001, chooser.requestCode);
        // A gallery pick with a data URI delivers that URI; the next chooser is cancelled and
        // delivers null.
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(photo));
        chrome.openFileChooser(picked::add, "image/*", "");
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        chrome.openFileChooser(picked::add, "image/*", "");
        chooser = shadowOf(screen).getNextStartedActivityForResult();
        // RESULT_OK with no data falls back to the camera's captureFile; the test creates that
        // file first, as the camera would.
        assertTrue("the camera wrote its photo", screen.captureFile.createNewFile());
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList(photo, null, Uri.fromFile(screen.captureFile)), picked);
        JsResult dismissed = new JsResult(r -> { });
        chrome.onJsConfirm(web, "http://pushapp.example/", "?", dismissed);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(dismissed).wasCancelled());

        screen.findViewById(R.id.btn_close).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void shareWindowClosesWhenItsPageCloses() {
        String url = "https://www.facebook.com/sharer.php?u=http%3A%2F%2Fshop.example%2Fevent%2F7";
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, new Intent(app, ShareActivity.class).putExtra("url", url)).setup().get();
        // Each % in the share URL is escaped as %25 inside the javascript: URL, because that URL
        // is percent-decoded once more; for example, %3A is loaded as %253A.
        assertEquals("javascript:window.open('" + url.replace("%", "%25") + "')", shadowOf(share.webView).getLastLoadedUrl());
        shadowOf(share.webView).getWebChromeClient().onCreateWindow(share.webView, false, true, newWindow(share.webView));
        WebView child = share.childWebView;
        // The child window opened by the share page goes into base_frame.
        assertSame(share.findViewById(R.id.base_frame), child.getParent());
        shadowOf(app).checkActivities(true);
        // No activity handles kakaolink here, yet both WebViews return true: the link is not
        // loaded, and the missing app does not throw out of the client.
        assertTrue("no app for the link, and no crash", follow(share.webView, "kakaolink://send?x=1"));
        assertTrue(follow(child, "kakaolink://send?x=1"));
        assertFalse(share.isFinishing());
        // Closing the child window finishes the whole ShareActivity.
        shadowOf(child).getWebChromeClient().onCloseWindow(child);
        assertTrue(share.isFinishing());

        // A url extra that is not a web page finishes the activity before anything is loaded.
        share = Robolectric.buildActivity(ShareActivity.class, new Intent(app, ShareActivity.class).putExtra("url", "javascript:alert(1)")).setup().get();
        assertTrue("only web pages are shared", share.isFinishing());
        assertNull(shadowOf(share.webView).getLastLoadedUrl());
    }
}
