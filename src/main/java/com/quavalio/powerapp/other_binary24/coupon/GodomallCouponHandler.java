/*
 * Drives the GODOMALL and NEW_GODOMALL coupon list page, where a code is entered in four fields.
 * The login check counts the page as logged in when a button with id regist-coupon exists. The
 * coupon script clicks that button, hides the coupon_number[] inputs, fills the first four and
 * clicks confirm-coupon, in that order.
 */
package com.quavalio.powerapp.other_binary24.coupon;

public class GodomallCouponHandler extends CouponHandler {

    @Override
    public String buildLoginCheckScript() {
        String script = "javascript:";
        script += "inputarr = document.getElementsByTagName(\"button\");";
        script += "isLogin = \"\";";
        script += "for(var i = 0; i < inputarr.length; i++){" +
                "inputtype = inputarr[i].id; " +
                "if(inputtype=='regist-coupon'){isLogin=\"success\";break;}}" +
                "if(isLogin==\"success\"){window.Android.isLogin(\"success\");}" +
                "else{window.Android.isLogin(\"fail\");}";
        return script;
    }

    @Override
    public String buildCouponScript(String couponCode) {
        // Returns null when the code has no dash or fewer than four parts, e.g. "1111-2222-3333"
        // or "1234"; "1111-2222-3333-4444" goes on to buildScriptFromParts.
        if (couponCode.contains("-")) {
            String[] parts = couponCode.split("-");
            if (parts.length >= 4) {
                return buildScriptFromParts(parts);
            }
        }
        return null;
    }

    private String buildScriptFromParts(String[] parts) {
        String script = "btnArr = document.getElementsByTagName(\"button\");";
        script += "for(var i = 0; i < btnArr.length; i++){" +
                "btnValue = btnArr[i].id;" +
                "if(btnValue=='regist-coupon'){btnArr[i].click();}}";
        script += "inputarr = document.getElementsByTagName(\"input\");";
        // Each coupon_number[] input gets the id coupon_input_ plus its index among all inputs on
        // the page, not among the coupon fields alone.
        script += "for(var i = 0; i < inputarr.length; i++){" +
                "inputtype = inputarr[i].name; " +
                "if(inputtype=='coupon_number[]'){" +
                "inputarr[i].id = \"coupon_input_\"+i;inputarr[i].style.visibility='hidden';}}";
        script += "couponField = document.getElementsByName(\"coupon_number[]\");";

        String fillScript = "";
        // Fills by index into the list of fields with that name, so the page needs at least four
        // coupon_number[] fields; only parts 0 to 3 are used.
        for (int i = 0; i < 4; i++) {
            fillScript += String.format("couponField[" + i + "].value = \"%s\";", escapeJs(parts[i]));
        }
        script += fillScript;
        script += "btnArr = document.getElementsByTagName(\"button\");";
        script += "javascript:for(var i = 0; i < btnArr.length; i++){" +
                "btnValue = btnArr[i].id;" +
                "if(btnValue=='confirm-coupon'){btnArr[i].click();}}";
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
        // Checked before the success text, so a page with both the login text and the success
        // message resolves to UNKNOWN.
        if (currentUrl.contains(getCouponMatchKey()) && pageSource.contains("로그인")) {
            return Result.UNKNOWN;
        } else if (currentUrl.contains(getCouponMatchKey()) && pageSource.contains("쿠폰번호가 인증 되었습니다.")) {
            return Result.SUCCESS;
        }
        return Result.FAIL;
    }
}
