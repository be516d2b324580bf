/*
 * Handles any provider without its own handler. The login check looks for a button whose value is
 * the gift-card label. The coupon script splits a dashed code into four parts, writes them into
 * the four numbered inputs, hiding each, and calls the page's __sys_coupon_register function. The
 * outcome is never read from the page.
 */
package com.quavalio.powerapp.other_binary24.coupon;

public class DefaultCouponHandler extends CouponHandler {

    @Override
    public String buildLoginCheckScript() {
        String script = "javascript:";
        script += "inputarr = document.getElementsByTagName(\"button\");";
        script += "isLogin = \"\";";
        script += "for(var i = 0; i < inputarr.length; i++){inputtype = inputarr[i].value; if(inputtype==\"Redeem Gift Card\"){isLogin=\"success\";break;}}";
        script += "if(isLogin==\"success\"){window.Android.isLogin(\"success\");}";
        script += "else{window.Android.isLogin(\"fail\");}";

        return script;
    }

    @Override
    public String buildCouponScript(String couponCode) {
        // String.split drops trailing empty parts, so "A-B-C-" gives three parts and
        // buildScriptFromParts throws at parts[3]; parts beyond the fourth are ignored.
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
        // The escaped parts are format arguments, not template text, so a percent sign in a code
        // is written as is. Example: "AAAA-BBBB-CCCC-DDDD" puts one group into each of
        // _obj_coupon_no1 to _obj_coupon_no4.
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
        // The result is not checked for this provider
        return Result.UNKNOWN;
    }
}
