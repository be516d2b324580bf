/*
 * Chrome client for the main activity's WebView that reports browser events back into MainActivity
 * fields. A page's window.open gets a new child WebView placed in the container, and the opener is
 * hidden behind it. File picks go to an image chooser, and the pending callback is kept on the
 * activity until the pick comes back. Page progress drives the top bar and, on API 19 and 20,
 * retries the activity's upload workaround on the shop page. Alerts are checked for coupon-issue
 * results before alerts and confirms are shown as native dialogs.
 */
package com.quavalio.powerapp.other_binary24;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.quavalio.powerapp.other_binary24.coupon.CouponBenefitTask;
import com.quavalio.powerapp.other_binary24.coupon.CouponHandler;
import com.quavalio.powerapp.other_binary24.util.AppConfig;
import com.quavalio.powerapp.other_binary24.util.AppUtils;
import com.quavalio.powerapp.other_binary24.util.AppUtils.LogLevel;
import com.quavalio.powerapp.other_binary24.util.CloseAwareWebView;
import com.quavalio.powerapp.other_binary24.util.PreferenceStore;

class MainChromeClient extends MainActivity.FullscreenChromeClient {

    /**
     * Enclosing activity. Its fields (subWebView, useSubWebView, the upload callbacks, couponInfo,
     * couponCheckDone, topProgressBar) are the state this client reads and writes.
     */
    final MainActivity mainActivity;

    MainChromeClient(MainActivity mainActivity, Activity activity) {
        // FullscreenChromeClient is an inner class of MainActivity, so its constructor needs an
        // enclosing instance, which this qualified super call supplies.
        mainActivity.super(activity);

        this.mainActivity = mainActivity;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,
            Message resultMsg) {

        AppUtils.log(LogLevel.ERROR, "++ onCreateWindow ++");
        AppUtils.log(LogLevel.ERROR, "onCreateView Url : " + view.getUrl());

        // Marks on the activity that a child window is in use; the new view overwrites any
        // previous subWebView reference.
        mainActivity.useSubWebView = true;
        mainActivity.subWebView = new CloseAwareWebView(mainActivity);
        // A new WebView starts with default settings. File access, JavaScript, DOM storage,
        // no-cache loading and multi-window support therefore all have to be set on the child
        // here.
        mainActivity.subWebView.getSettings().setAllowFileAccess(true);
        mainActivity.subWebView.getSettings().setDatabaseEnabled(true);
        mainActivity.subWebView.getSettings().setJavaScriptEnabled(true);
        mainActivity.subWebView.getSettings().setDomStorageEnabled(true);
        mainActivity.subWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mainActivity.subWebView.getSettings().setSupportMultipleWindows(true);
        mainActivity.subWebView.getSettings().setAppCacheEnabled(true);
        mainActivity.subWebView.getSettings().setUseWideViewPort(true);
        mainActivity.subWebView.getSettings().setLoadWithOverviewMode(true);

        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        mainActivity.subWebView.getSettings().setBuiltInZoomControls(true);
        mainActivity.subWebView.getSettings().setDisplayZoomControls(false);

        // Enable automatic window of JavaScript window.open
        mainActivity.subWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // The child gets its own chrome and view clients, each given a reference to this client.
        mainActivity.subWebView.setWebChromeClient(new ChildWindowClient(this, mainActivity));
        mainActivity.subWebView.setWebViewClient(new YoutubeRedirectClient(this));
        // The opener is hidden rather than removed, so it keeps its page behind the child.
        view.setVisibility(View.GONE);
        ((FrameLayout) mainActivity.findViewById(R.id.webview_container)).addView(mainActivity.subWebView);
        ((WebView.WebViewTransport) resultMsg.obj).setWebView(mainActivity.subWebView);
        resultMsg.sendToTarget();

        AppUtils.log(LogLevel.ERROR, "-- onCreateWindow --");

        return true;
    }

    @Override
    public void onCloseWindow(WebView view) {
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,
            WebChromeClient.FileChooserParams fileChooserParams) {

        AppUtils.log(LogLevel.ERROR, "++onShowFileChooser++");

        // The callback is kept on the activity because the chosen file only arrives later through
        // the activity result with request code 10004. openFileChooser uses 10001 and stores a
        // single-Uri callback instead.
        mainActivity.uploadCallbackArray = filePathCallback;
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
        // Only images are offered, whatever accept types fileChooserParams carries.
        pickIntent.setType("image/*");
        mainActivity.startActivityForResult(Intent.createChooser(pickIntent, "File Chooser"), 10004);
        // Returning true commits to invoking filePathCallback later.
        return true;
    }

    @Override
    public void onProgressChanged(final WebView view, int newProgress) {
        mainActivity.topProgressBar.setProgress(newProgress);

        // On KitKat, retry the file upload workaround while the shop page is loading
        if (newProgress > 50) {
            // Together with the check above, this passes only at progress 60, 70, 80, 90 and 100;
            // for example, 55 or 73 does nothing.
            if (newProgress % 10 == 0) {
                // The two nested version checks limit this to API 19 and 20.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        // Only pages whose URL starts with the configured shop URL qualify. The
                        // workaround is skipped once the activity reports that it succeeded.
                        if (view.getUrl().startsWith(
                                AppConfig.getInstance().getSettings()
                                        .get(AppConfig.shopUrlKey))) {

                            if (!mainActivity.isFileUploadWorkaroundSucceeded()) {
                                mainActivity.applyFileUploadWorkaround();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message,
            JsResult result) {

        // Stays false unless a coupon success is recognised below; this value is saved as the
        // received flag.
        boolean isSuccess = false;

        AppUtils.log(LogLevel.ERROR, "onJsAlert : " + url);
        AppUtils.log(LogLevel.ERROR, "onJsAlert view.getUrl : " + view.getUrl());

        // While the activity is finishing, no dialog is shown and the alert is cancelled, so the
        // page's script is released.
        if (!mainActivity.isFinishing()) {
            CouponHandler.Result couponHandlerResult = null;

            // From API 19, coupon matching uses the WebView's current URL instead of the url
            // argument.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                url = view.getUrl();
            }

            // Coupon checks run only when couponInfo is set; the dialog below is shown either way.
            if (mainActivity.couponInfo != null) {
                if (mainActivity.couponInfo.containsCouponPath(url)) {
                    // When the URL matches a known coupon path, resolveResult classifies the alert
                    // text. Any result other than SUCCESS or FAIL changes and saves nothing.
                    couponHandlerResult = mainActivity.couponInfo
                            .resolveResult(url, message);

                    if (couponHandlerResult == CouponHandler.Result.SUCCESS
                            || couponHandlerResult == CouponHandler.Result.FAIL) {
                        if (couponHandlerResult == CouponHandler.Result.SUCCESS) {

                            // SUCCESS starts CouponBenefitTask and marks the check done, while
                            // FAIL clears couponCheckDone. Both outcomes then save the flag
                            // together with the configured coupon code.
                            new CouponBenefitTask(mainActivity, true).execute();
                            mainActivity.couponCheckDone = true;

                            isSuccess = true;
                        } else {
                            mainActivity.couponCheckDone = false;

                            isSuccess = false;
                        }

                        // save coupon state PREF_COUPON_RECEIVED
                        String couponCode = AppConfig.getInstance().getSettings()
                                .get(AppConfig.couponCodeKey);
                        PreferenceStore pStore = new PreferenceStore(mainActivity);
                        pStore.saveBoolean("PREF_COUPON_RECEIVED", isSuccess);
                        pStore.saveString("PREF_COUPON_CODE", couponCode);
                    }

                } else {
                    // Fallback for URLs that are not known coupon paths: an IssueDownload URL
                    // whose message contains a fixed Korean phrase counts as success and is
                    // handled like SUCCESS above. No failure is recorded on this path.
                    if (url.contains("IssueDownload?coupon_no=")) {
                        if (message.contains("발급 되었습니다")) {
                            new CouponBenefitTask(mainActivity, true).execute();
                            mainActivity.couponCheckDone = true;

                            isSuccess = true;

                            // save coupon state PREF_COUPON_RECEIVED
                            String couponCode = AppConfig.getInstance().getSettings()
                                    .get(AppConfig.couponCodeKey);
                            PreferenceStore pStore = new PreferenceStore(mainActivity);
                            pStore.saveBoolean("PREF_COUPON_RECEIVED", isSuccess);
                            pStore.saveString("PREF_COUPON_CODE", couponCode);
                        }
                    }
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);

            // The JsResult is handed to ConfirmDialogListener on the OK button.
            builder.setMessage(message).setPositiveButton(android.R.string.ok,
                    new ConfirmDialogListener(this, result));

            // Not cancelable, so back and outside taps cannot dismiss it and OK is the only way to
            // close it.
            builder.setCancelable(false);
            builder.create().show();
        } else {
            result.cancel();
        }

        // Returning true tells WebView the app has taken this alert, so its own dialog is not
        // shown.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message,
            JsResult result) {

        if (!mainActivity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);

            builder.setMessage(message).setPositiveButton(android.R.string.ok,
                    new OkDialogListener(this, result)).setNegativeButton(
                    android.R.string.cancel, new CancelDialogListener(this, result));
            // Dismissing by back or outside tap cancels the result, so the page's confirm() is
            // answered rather than left waiting.
            builder.setOnCancelListener(dialog -> result.cancel());

            builder.create().show();
        } else {
            // As with alerts, a finishing activity cancels the result instead of showing a dialog.
            result.cancel();
        }

        return true;
    }

    /**
     * These openFileChooser overloads are not in the public WebChromeClient API. Older WebView
     * versions look them up by signature, so the names and parameter lists must stay exactly as
     * they are. Every overload ends in the two-argument form.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        openFileChooser(uploadMsg, "");
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        // Stores the single-Uri callback separately from uploadCallbackArray. acceptType is
        // ignored and only images are offered.
        mainActivity.uploadCallback = uploadMsg;
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
        pickIntent.setType("image/*");
        mainActivity.startActivityForResult(Intent.createChooser(pickIntent, "File Chooser"), 10001);

    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // Both acceptType and capture are dropped.
        openFileChooser(uploadMsg, "");
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {

        // Console output from pages is only logged; lineNumber is not recorded.
        AppUtils.log(LogLevel.ERROR, "onConsoleMessage++");
        AppUtils.log(LogLevel.ERROR, "message : " + message);
        AppUtils.log(LogLevel.ERROR, "sourceID : " + sourceID);
    }

}
