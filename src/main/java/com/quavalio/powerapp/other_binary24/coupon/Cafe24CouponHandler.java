/*
 * Builds the JavaScript that the WebView runs on the CAFE24 coupon page, and reads the outcome
 * back from the page. The login check counts the page as logged in when any input has id
 * coupon_code, and reports through window.Android.isLogin, so the page needs an object exposed
 * under that name. The coupon script fills and hides those same inputs, then clicks the button
 * whose text matches the fixed label.
 */
package com.quavalio.powerapp.other_binary24.coupon;

import com.quavalio.powerapp.other_binary24.util.AppUtils;

public class Cafe24CouponHandler extends CouponHandler {

    /**
     * Fixed page text whose presence, together with the coupon URL key, marks a successful
     * registration in resolveResult.
     */
    private final String message = "쿠폰 시리얼번호가 인증되었습니다.";

    @Override
    public String buildLoginCheckScript() {
        String script = "javascript:";
        script += "inputarr = document.getElementsByTagName(\"input\");";
        script += "isLogin = \"\";";
        script += "for(var i = 0; i < inputarr.length; i++){";
        script += "inputtype = inputarr[i].id; ";
        script += "if(inputtype=='coupon_code'){";
        script += "isLogin=\"success\";";
        script += "break;}}";
        script += "if(isLogin==\"success\"){";
        script += "window.Android.isLogin(\"success\");}";
        script += "else{window.Android.isLogin(\"fail\");}";

        return script;
    }

    @Override
    public String buildCouponScript(String couponCode) {
        String script = "javascript:";
        script += "inputarr = document.getElementsByTagName(\"input\");";
        // The code is escaped and passed as a format argument, so quotes or angle brackets in it
        // cannot close the JavaScript string literal.
        script += String.format(
                "javascript:for(var i = 0; i < inputarr.length; i++){" +
                "inputtype = inputarr[i].id; " +
                "if(inputtype=='coupon_code'){" +
                "inputarr[i].style.visibility='hidden';" +
                " inputarr[i].value=\"%s\";}}",
                escapeJs(couponCode));
        script += "btnArr = document.getElementsByTagName(\"button\");";
        // Matches the button by its first child's text node, so a button whose label is wrapped in
        // another element is not found.
        script += "for(var i = 0; i < btnArr.length; i++){" +
                "btnValue = btnArr[i].firstChild.nodeValue;" +
                "if(btnValue==\"쿠폰번호인증\"){" +
                "btnArr[i].click();}}";

        AppUtils.log(AppUtils.LogLevel.ERROR, "script is " + script);

        return script;
    }

    private static String escapeJs(String value) {
        StringBuilder sb = new StringBuilder();
        for (char c : String.valueOf(value).toCharArray()) {
            if (c == '"' || c == '\'' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == '<' || c == '>' || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public Result resolveResult(String currentUrl, String pageSource) {
        // For CAFE24 and NEW_CAFE24, getCouponMatchKey returns the couponSerial path, so success
        // needs both that URL and the message.
        boolean isSuccess = currentUrl.contains(getCouponMatchKey()) && pageSource.contains(message);
        return isSuccess ? Result.SUCCESS : Result.FAIL;
    }
}
