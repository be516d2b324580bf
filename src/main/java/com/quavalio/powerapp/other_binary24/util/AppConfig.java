package com.quavalio.powerapp.other_binary24.util;

import java.util.HashMap;

public class AppConfig {

    public static boolean featureFlagB = false;
    public static boolean loggingEnabled = false;
    public static boolean featureFlagD = false;

    public static  String shopId = "other_binary24";
    public static String gcmSenderId = "YOUR_GCM_SENDER_ID";
    public static String updateDateKey = "update_date";
    public static String usePopupKey = "use_popup";
    public static String shopUrlKey = "shop_url";
    public static String serverKey = "server";
    public static String introIosKey = "intro_ios";
    public static String shopNameKey = "shop_name";
    public static String androidVersionKey = "android_version";
    public static String popupImageKey = "popup_image";
    public static String popupLinkKey = "popup_link";
    public static String couponCodeKey = "coupon_code";
    public static String directLink = "";
    public static String kakaoJsKeyName = "kakao_js_key";
    public static String useShareFbKey = "use_share_fb";
    public static String useShareTwKey = "use_share_tw";
    public static String useShareKaKey = "use_share_ka";
    public static String useShareKsKey = "use_share_ks";
    public static String useShareInKey = "use_share_in";

    public static String versionKey = "version";

    private static AppConfig instance = new AppConfig();

    public static AppConfig getInstance() {
        return instance;
    }

    public static HashMap<String, String> settings;

    public void setSettings(HashMap<String, String> settings) {
        this.settings = settings;
    }

    public HashMap<String, String> getSettings() {
        return this.settings;
    }

    private String pendingUrl;

    public void setPendingUrl(String pendingUrl) {
        this.pendingUrl = pendingUrl;
    }

    public String getPendingUrl() {
        return this.pendingUrl;
    }

    public static String formParserScript =
            "function parseForm(event) {" +
                "\tvar form = this;" +
                "    if (this.tagName.toLowerCase() != 'form')" +
                "        form = this.form;" +
                "    var data = '';" +
                "    if (!form.method)  form.method = 'get';" +
                "    data += 'method=' + form.method;" +
                "    data += '&action=' + form.action;" +
                "    var inputs = document.forms[0].getElementsByTagName('input');" +
                "    for (var i = 0; i < inputs.length; i++) {" +
                "         var field = inputs[i];" +
                "         if (field.type != 'submit' && field.type != 'reset' && field.type != 'button')" +
                "             data += '    ' + field.name + ' : ' + field.value;" +
                "    }" +
                "    window.Android.Cafe24Login(data);" +
                "}" +
                "for (var form_idx = 0; form_idx < document.forms.length; ++form_idx)" +
                "{" +
                " document.forms[form_idx].addEventListener('submit', parseForm, false);" +
                "}" +

            //input[type=button]
                "var inputs = document.getElementsByTagName('input');" +
                "for (var i = 0; i < inputs.length; i++) {" +
                "    if (inputs[i].getAttribute('type') == 'button')" +
                "{" +
                "         inputs[i].addEventListener('click', parseForm, false);}" +
                "}"+

            //button[type=button]
                "var button = document.getElementsByTagName('button'); " +
                "for (var i = 0; i < button.length; i++) {" +
                "    if (button[i].getAttribute('type') == 'button')" +
                "{" +
                "         if(inputs.length>0)" +
                "{button[i].addEventListener('click', parseForm, false);}}" +
                "}";

    public static String wrappedFormScript =
            "javascript:(function() { "+formParserScript+" })()";


    public static String sessionLoginScript =
            "javascript:(function(){" +
                    "try {var UserInfo = sessionStorage.getItem('member_1');window.Android.NewCafe24Login(UserInfo);}" +
                    "catch(exception){window.Android.NewCafe24Login('');}})()";

}
