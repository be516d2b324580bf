/*
 * Watches JavaScript alerts in the coupon WebView to tell whether a coupon was issued. It records
 * the outcome in CouponWebManager's shared fields couponIssued and couponFailed. On success it
 * marks the message row "Y" in MessageLogDb, then starts PushHistoryInfoTask with the coupon
 * number so the read-check handler gets the result. Every alert is then shown to the user in a
 * native dialog whose OK button confirms it.
 */
package com.quavalio.powerapp.other_binary24.util;

import android.app.AlertDialog;
import android.os.Build;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.quavalio.powerapp.other_binary24.db.MessageLogDb;
import com.quavalio.powerapp.other_binary24.coupon.CouponHandler;
import com.quavalio.powerapp.other_binary24.coupon.PushHistoryInfoTask;

import java.util.ArrayList;

/** 쿠폰 발급 백그라운드 WebView의 Chrome 클라이언트. */
class CouponChromeClient extends WebChromeClient {
    final CouponWebManager owner;

    CouponChromeClient(CouponWebManager manager) {
        owner = manager;
    }

    @Override
    public void onCloseWindow(WebView wv) {
        AppUtils.log(AppUtils.LogLevel.ERROR, "++ mChildWebViewForCoupon onCloseWindow ++");
        super.onCloseWindow(wv);
        AppUtils.log(AppUtils.LogLevel.ERROR, "-- mChildWebViewForCoupon onCloseWindow --");
    }

    @Override
    public boolean onJsAlert(WebView wv, String url, String msg, JsResult result) {
        // From KitKat on, the WebView's current URL replaces the url argument. The coupon-path
        // checks below test that URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            url = wv.getUrl();
        }

        if (owner.couponService != null) {
            // The coupon handler decides the outcome from the URL and the alert text. SUCCESS
            // records the issue, UNKNOWN marks failure, and any other result changes no flag.
            if (owner.couponService.containsCouponPath(url)) {
                CouponHandler.Result couponResult = owner.couponService.resolveResult(url, msg);
                if (couponResult == CouponHandler.Result.SUCCESS) {
                    // Open, update, close in order, so the database is released before the network
                    // task starts.
                    MessageLogDb db = new MessageLogDb(owner.context);
                    db.open();

                    AppUtils.log(AppUtils.LogLevel.ERROR, "mDatabaseId : " + owner.databaseId);
                    db.update(owner.databaseId, "Y");
                    db.close();

                    ArrayList<String> arrayList = new ArrayList<String>();
                    arrayList.add(owner.couponNo);
                    PushHistoryInfoTask task = new PushHistoryInfoTask(owner.context, arrayList, true);
                    task.setResultHandler(owner.readCheckHandler, owner.databaseId);
                    task.execute(new Void[0]);

                    owner.couponIssued = true;
                } else if (couponResult == CouponHandler.Result.UNKNOWN) {
                    owner.couponFailed = true;
                }
            } else if (url.contains("IssueDownload?coupon_no=") && msg.contains("발급 되었습니다")) {
                MessageLogDb db = new MessageLogDb(owner.context);
                db.open();

                AppUtils.log(AppUtils.LogLevel.ERROR, "mDatabaseId : " + owner.databaseId);
                db.update(owner.databaseId, "Y");
                db.close();

                ArrayList<String> arrayList = new ArrayList<String>();
                arrayList.add(owner.couponNo);
                PushHistoryInfoTask task = new PushHistoryInfoTask(owner.context, arrayList, true);
                task.setResultHandler(owner.readCheckHandler, owner.databaseId);
                task.execute(new Void[0]);

                owner.couponIssued = true;
            }
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(owner.context);
        // The dialog cannot be cancelled, so OK is the only way to close it. AlertOkListener then
        // confirms the JsResult and releases the page script.
        dialogBuilder.setMessage(msg).setPositiveButton(android.R.string.ok, new AlertOkListener(this, result)).setCancelable(false).create().show();

        // Returning true tells the WebView that this client handles the alert, so it shows no
        // dialog of its own.
        return true;
    }
}
