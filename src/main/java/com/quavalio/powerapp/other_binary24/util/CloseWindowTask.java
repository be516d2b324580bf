/*
 * Runnable that runs window.close() in the coupon manager's WebView, with the manager's result
 * callback, then shows a short toast saying login is needed for the benefit.
 */
package com.quavalio.powerapp.other_binary24.util;

import android.widget.Toast;

class CloseWindowTask implements Runnable {
    final CouponWebManager.CouponJsBridge holder;

    CloseWindowTask(CouponWebManager.CouponJsBridge holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        AppUtils.evaluateScript(holder.manager.webView, "javascript:window.close();", holder.manager.valueCallback);
        Toast.makeText(holder.manager.context, "혜택을 받으려면 로그인이 필요합니다.", Toast.LENGTH_SHORT).show();
    }
}
