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

    final MainActivity activity2;

    MainChromeClient(MainActivity mainActivity, Activity activity) {
        mainActivity.super(activity);

        activity2 = mainActivity;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,
            Message resultMsg) {

        AppUtils.log(LogLevel.ERROR, "++ onCreateWindow ++");
        AppUtils.log(LogLevel.ERROR, "onCreateView Url : " + view.getUrl());

        activity2.useSubWebView = true;
        activity2.subWebView = new CloseAwareWebView(activity2);
        activity2.subWebView.getSettings().setAllowFileAccess(true);
        activity2.subWebView.getSettings().setDatabaseEnabled(true);
        activity2.subWebView.getSettings().setJavaScriptEnabled(true);
        activity2.subWebView.getSettings().setDomStorageEnabled(true);
        activity2.subWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        activity2.subWebView.getSettings().setSupportMultipleWindows(true);
        activity2.subWebView.getSettings().setAppCacheEnabled(true);
        activity2.subWebView.getSettings().setUseWideViewPort(true);
        activity2.subWebView.getSettings().setLoadWithOverviewMode(true);

        activity2.subWebView.getSettings().setBuiltInZoomControls(true);
        activity2.subWebView.getSettings().setDisplayZoomControls(false);

        // Enable automatic window of JavaScript window.open
        activity2.subWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        activity2.subWebView.setWebChromeClient(new ChildWindowClient(this, activity2));
        activity2.subWebView.setWebViewClient(new YoutubeRedirectClient(this));
        view.setVisibility(View.GONE);
        ((FrameLayout) activity2.findViewById(R.id.webview_container)).addView(activity2.subWebView);
        ((WebView.WebViewTransport) resultMsg.obj).setWebView(activity2.subWebView);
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

        activity2.uploadCallbackArray = filePathCallback;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        activity2.startActivityForResult(Intent.createChooser(i, "File Chooser"), 10004);
        return true;
    }

    @Override
    public void onProgressChanged(final WebView view, int newProgress) {
        activity2.topProgressBar.setProgress(newProgress);

        // On KitKat, retry the file upload workaround while the shop page is loading
        if (newProgress > 50) {
            if (newProgress % 10 == 0) {
                if (Build.VERSION.SDK_INT >= 19) {
                    if (Build.VERSION.SDK_INT < 21) {
                        if (view.getUrl().startsWith(
                                (String) AppConfig.getInstance().getSettings()
                                        .get(AppConfig.shopUrlKey))) {

                            if (!activity2.isFileUploadWorkaroundSucceeded()) {
                                activity2.applyFileUploadWorkaround();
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

        boolean isSuccess = false;

        AppUtils.log(LogLevel.ERROR, "onJsAlert : " + url);
        AppUtils.log(LogLevel.ERROR, "onJsAlert view.getUrl : " + view.getUrl());

        if (!activity2.isFinishing()) {
            CouponHandler.Result couponHandlerResult = null;

            if (Build.VERSION.SDK_INT >= 19) {
                url = view.getUrl();
            }

            if (activity2.couponInfo != null) {
                if (activity2.couponInfo.containsCouponPath(url)) {
                    couponHandlerResult = activity2.couponInfo
                            .resolveResult(url, message);

                    if (couponHandlerResult == CouponHandler.Result.SUCCESS
                            || couponHandlerResult == CouponHandler.Result.FAIL) {
                        if (couponHandlerResult == CouponHandler.Result.SUCCESS) {

                            new CouponBenefitTask(activity2, true).execute();
                            activity2.couponCheckDone = true;

                            isSuccess = true;
                        } else {
                            activity2.couponCheckDone = false;

                            isSuccess = false;
                        }

                        // save coupon state PREF_COUPON_RECEIVED
                        String couponCode = (String) AppConfig.getInstance().getSettings()
                                .get(AppConfig.couponCodeKey);
                        PreferenceStore pStore = new PreferenceStore(activity2);
                        pStore.saveBoolean("PREF_COUPON_RECEIVED", isSuccess);
                        pStore.saveString("PREF_COUPON_CODE", couponCode);
                    }

                } else {
                    if (url.contains("IssueDownload?coupon_no=")) {
                        if (message.contains("발급 되었습니다")) {
                            new CouponBenefitTask(activity2, true).execute();
                            activity2.couponCheckDone = true;

                            isSuccess = true;

                            // save coupon state PREF_COUPON_RECEIVED
                            String couponCode = (String) AppConfig.getInstance().getSettings()
                                    .get(AppConfig.couponCodeKey);
                            PreferenceStore pStore = new PreferenceStore(activity2);
                            pStore.saveBoolean("PREF_COUPON_RECEIVED", isSuccess);
                            pStore.saveString("PREF_COUPON_CODE", couponCode);
                        }
                    }
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity2);

            builder.setMessage(message).setPositiveButton(android.R.string.ok,
                    new ConfirmDialogListener(this, result));

            builder.setCancelable(false);
            AlertDialog alertDlg = builder.create();

            alertDlg.show();
        } else {
            result.cancel();
        }

        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message,
            JsResult result) {

        if (!activity2.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity2);

            builder.setMessage(message).setPositiveButton(android.R.string.ok,
                    new OkDialogListener(this, result)).setNegativeButton(
                    android.R.string.cancel, new CancelDialogListener(this, result));
            builder.setOnCancelListener(dialog -> result.cancel());

            AlertDialog alertDlg = builder.create();
            alertDlg.show();
        } else {
            result.cancel();
        }

        return true;
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        openFileChooser(uploadMsg, "");
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        activity2.uploadCallback = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        activity2.startActivityForResult(Intent.createChooser(i, "File Chooser"), 10001);

    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        openFileChooser(uploadMsg, "");
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {

        AppUtils.log(LogLevel.ERROR, "onConsoleMessage++");
        AppUtils.log(LogLevel.ERROR, "message : " + message);
        AppUtils.log(LogLevel.ERROR, "sourceID : " + sourceID);
    }

}
