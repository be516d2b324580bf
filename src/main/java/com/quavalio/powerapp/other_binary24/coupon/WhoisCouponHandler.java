/*
 * Drives the WHOIS coupon page with four numbered code fields. The login check counts the page as
 * logged in when an input's value equals the fixed register label. The coupon script splits a
 * dashed code into four parts, fills and hides the _obj_coupon_no1 to _obj_coupon_no4 inputs, then
 * calls the page's __sys_coupon_register. resolveResult reports SUCCESS only for the fixed success
 * message on a matching URL.
 */
package com.quavalio.powerapp.other_binary24.coupon;

public class WhoisCouponHandler extends CouponHandler {

    /**
     * Page text that, together with the match key in the URL, marks a registration as done.
     */
    private final String successMessage = "쿠폰등록이 성공하였습니다";

    @Override
    public String buildLoginCheckScript() {
        String script = "javascript:";
        script += "inputarr = document.getElementsByTagName(\"input\");";
        script += "isLogin = \"\";";
        script += "for(var i = 0; i < inputarr.length; i++){inputtype = inputarr[i].value; if(inputtype==\"등록\"){isLogin=\"success\";break;}}";
        script += "if(isLogin==\"success\"){window.Android.isLogin(\"success\");}";
        script += "else{window.Android.isLogin(\"fail\");}";

        return script;
    }

    @Override
    public String buildCouponScript(String couponCode) {
        // Needs at least four dash-separated parts: "A-B-C", or a code ending in a dash (split
        // drops the empty tail), throws at parts[3], and a fifth part is ignored.
        String[] parts = couponCode.split("-");
        return buildScriptFromParts(parts);
    }

    private String buildScriptFromParts(String[] parts) {
        String script = "javascript:";
        script += "inputarr = document.getElementsByTagName(\"input\");";
        script += "javascript:for(var i = 0; i < inputarr.length; i++){" +
                "inputtype = inputarr[i].name; " +
                "if(inputtype==\"_obj_coupon_no1\"){" +
                "inputarr[i].style.visibility='hidden'; inputarr[i].value=\"%s\";" +
                "}else if(inputtype==\"_obj_coupon_no2\"){" +
                "inputarr[i].style.visibility='hidden'; inputarr[i].value=\"%s\";" +
                "}else if(inputtype==\"_obj_coupon_no3\"){inputarr[i].style.visibility='hidden'; inputarr[i].value=\"%s\";" +
                "}else if(inputtype==\"_obj_coupon_no4\"){inputarr[i].style.visibility='hidden'; inputarr[i].value=\"%s\";}}";
        // The escaped parts are format arguments, so a percent sign in a code is copied rather
        // than read as a format directive.
        script = String.format(script, escapeJs(parts[0]), escapeJs(parts[1]), escapeJs(parts[2]), escapeJs(parts[3]));
        script += "__sys_coupon_register();";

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
        // WHOIS is not one of the providers listed in getCouponMatchKey, so the URL is checked
        // against the default path key.
        boolean isSuccess = currentUrl.contains(getCouponMatchKey()) && pageSource.contains(successMessage);
        return isSuccess ? Result.SUCCESS : Result.FAIL;
    }
}
