/*
 * Background service that registers the device's push token with a remote server. On each intent
 * it compares the stored token with the previously stored one. When they differ, it gathers the
 * encrypted device id, the stored user id and the notification preference, and posts them on a
 * separate thread. The previous-token preference is written only while it is empty, so after the
 * first run a token that differs from it is sent again on every later run.
 */
package com.quavalio.powerapp.other_binary24;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.quavalio.powerapp.other_binary24.util.AppConfig;
import com.quavalio.powerapp.other_binary24.util.AppUtils;
import com.quavalio.powerapp.other_binary24.util.AppUtils.LogLevel;
import com.quavalio.powerapp.other_binary24.util.CryptoUtil;
import com.quavalio.powerapp.other_binary24.util.HttpHelper;
import com.quavalio.powerapp.other_binary24.util.PreferenceStore;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        // The string passed up names the worker thread that IntentService runs on.
        super("dddd");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        PreferenceStore prefs = new PreferenceStore(this);

        String token = prefs.getString("PREF_TOKEN_VALUE", "");
        String previousToken = prefs.getString("PREF_TOKEN_VALUE_PREV", "");

        // When both stored tokens are empty, nothing is sent; on a first run, a non-empty token
        // with no previous value is sent.
        if (token.equals(previousToken) == false) {
            sendToken(getApplicationContext(), token, true, true);
        }

        // Only an empty previous value is filled in; an existing one is never overwritten here.
        if (previousToken.equals("")) {
            prefs.saveString("PREF_TOKEN_VALUE_PREV", token);
        }
    }

    /**
     * Runs the HTTP post off the service's worker thread, so onHandleIntent can return before the
     * post completes.
     */
    private class TokenUploadThread extends Thread {

        private String url;
        private List<NameValuePair> params = null;

        public TokenUploadThread(String url, List<NameValuePair> params) {

            this.url = url;
            this.params = params;
        }

        @Override
        public void run() {

            String strResult = null;
            HttpHelper httpHelper = new HttpHelper();

            try {
                // Any exception is swallowed and strResult stays null, and that null is still
                // logged below as the outcome.
                strResult = httpHelper.sendRequest(url, 2, params);

                AppUtils.log(LogLevel.ERROR, "response : " + strResult);

            } catch (Exception e) {
            }

            AppUtils.log(LogLevel.WARN, "Success :" + strResult);
        }

    }

    private void sendToken(Context context, String token, boolean isReg, boolean isPhoneApp) {
        // Only registration calls proceed; isPhoneApp is not read.
        if (isReg != true)
            return;

        String device_id = "";
        try {
            // If the lookup throws, the device id stays empty.
            device_id = AppUtils.getDeviceId(context);
        } catch(Exception e){ e.printStackTrace(); }

        // This phone-number value is replaced further down by the stored user id before anything
        // is sent.
        String hp_num = AppUtils.getPhoneNumber(context);
        if (hp_num != null) {
            if (hp_num.isEmpty()) {
            }
        }

        PreferenceStore prefs = new PreferenceStore(context);
        String pref_alim_value = prefs.getString("PREF_ALIM_VALUE", "N");
        String login_name = prefs.getString("PREF_LOGIN_NAME", "");

        try {
            login_name = URLEncoder.encode(login_name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The hp_num sent to the server is the stored user id with surrounding whitespace trimmed,
        // so " u1 " becomes "u1".
        hp_num = prefs.getString("PREF_USER_ID", "");
        hp_num = hp_num.trim();

        try {
            // Any crypto failure leaves an empty uuid rather than sending the unencrypted id.
            device_id = CryptoUtil.encrypt(device_id, "ENCRYPTION_KEY_PLACEHOLDER");

        } catch (InvalidKeyException e) {
            device_id = "";
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            device_id = "";
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            device_id = "";
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            device_id = "";
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            device_id = "";
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            device_id = "";
            e.printStackTrace();
        } catch (BadPaddingException e) {
            device_id = "";
            e.printStackTrace();
        }

        List<NameValuePair> postParams = new ArrayList<NameValuePair>();
        // Line breaks in the encrypted text are removed so the uuid is sent as a single line.
        device_id = device_id.replace("\n", "");

        // Eight fields are posted: app_id is fixed, and user_name and common_uuid are always
        // empty.
        NameValuePair pair = new BasicNameValuePair("uuid", device_id);
        postParams.add(pair);
        NameValuePair pair_token = new BasicNameValuePair("token", token);
        postParams.add(pair_token);
        NameValuePair pair_type = new BasicNameValuePair("app_id", "ANDROID");
        postParams.add(pair_type);
        NameValuePair pair_shop = new BasicNameValuePair("shop_id", AppConfig.shopId);
        postParams.add(pair_shop);
        NameValuePair pair_hp_num = new BasicNameValuePair("hp_num", hp_num);
        postParams.add(pair_hp_num);
        // alim_yn defaults to N when the preference was never saved.
        NameValuePair pair_alim_yn = new BasicNameValuePair("alim_yn", pref_alim_value);
        postParams.add(pair_alim_yn);

        NameValuePair pair_user_name = new BasicNameValuePair("user_name", "");
        postParams.add(pair_user_name);

        NameValuePair pair_common_uuid = new BasicNameValuePair("common_uuid", "");
        postParams.add(pair_common_uuid);

        TokenUploadThread tokenUploadThread = new TokenUploadThread("http://service.example/api/insert_token_new.html", postParams);
        // The upload is fire-and-forget: its response is only logged.
        tokenUploadThread.start();
    }
}
