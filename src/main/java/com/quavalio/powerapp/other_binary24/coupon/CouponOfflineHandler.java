/*
 * Drives the NHN_NEW_GODOMALL coupon page, where a coupon is entered as a single offline number.
 * The login check looks for an input named couponOfflineNumber, and the coupon script masks that
 * field, fills it and clicks the register control.
 */
package com.quavalio.powerapp.other_binary24.coupon;

public class CouponOfflineHandler extends CouponHandler {

    @Override
    public String buildLoginCheckScript() {
        String script = "javascript:";
        script += "inputarr = document.getElementsByTagName(\"input\");";
        script += "isLogin = \"\";";
        script += "for(var i = 0; i < inputarr.length; i++){" +
                "inputtype = inputarr[i].name; " +
                "if(inputtype=='couponOfflineNumber'){" +
                "isLogin=\"success\";break;}}" +
                "if(isLogin==\"success\"){window.Android.isLogin(\"success\");}" +
                "else{window.Android.isLogin(\"fail\");}";
        return script;
    }

    @Override
    public String buildCouponScript(String couponCode) {
        // Uses the first element with that name; if the page has none, the script stops with an
        // error on the next statement.
        String script = "couponField = document.getElementsByName(\"couponOfflineNumber\")[0];";
        // Switching the field to a password type hides the filled code on screen.
        script += "couponField.type = 'password';";

        script += "couponField.value = \"" + escapeJs(couponCode) + "\";";
        // Reaches the button by position, the third child of the form's first child, so a change
        // in the form markup moves the click elsewhere.
        script += "registBtn = document.getElementById('frmCouponOffline').children[0].children[2];";
        script += "registBtn.click();";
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
        // The login-text check runs first, so a page holding both that text and the success text
        // resolves to UNKNOWN.
        if (currentUrl.contains(getCouponMatchKey()) && pageSource.contains("로그인")) {
            return Result.UNKNOWN;
        } else if (currentUrl.contains(getCouponMatchKey()) && pageSource.contains("쿠폰이 정상 발급되었습니다.")) {
            return Result.SUCCESS;
        }
        return Result.FAIL;
    }
}
