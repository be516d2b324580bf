/*
 * Runnable that builds the coupon script for the manager's coupon URL and evaluates it in the
 * manager's WebView, logging through its callback.
 */
package com.quavalio.powerapp.other_binary24.util;

class ScriptRunTask implements Runnable{
    final CouponWebManager.CouponJsBridge holder;

    ScriptRunTask(CouponWebManager.CouponJsBridge holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        // When no coupon service is set, the task does nothing.
        if(holder.manager.couponService != null){
            String script = holder.manager.couponService.buildCouponScript(holder.manager.couponUrl);
            AppUtils.evaluateScript(holder.manager.webView, script, holder.manager.valueCallback);
        }
    }
}
