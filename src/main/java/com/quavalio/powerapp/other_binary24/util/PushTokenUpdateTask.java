/*
 * Background task that registers this device's push setting with the push server. It sends the
 * shop id, device id, the alim flag given to the constructor, an empty user name and the stored
 * user id as phone number. It also sends a keycode made by encrypting "powerapp|" plus the device
 * id. The work runs in doInBackground through updateToken, and nothing is returned to the UI
 * thread.
 */
package com.quavalio.powerapp.other_binary24.util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.UnsupportedEncodingException;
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

public class PushTokenUpdateTask extends AsyncTask<Void, Void, Void> {
    private Context context;
    private String alimFlag;

    public PushTokenUpdateTask(Context context, String alimFlag){
        this.context = context;
        this.alimFlag = alimFlag;
    }

    /**
     * Exceptions from building the keycode are printed and the request is skipped, because
     * sendRequest comes after encryption in the same try block.
     */
    protected Void updateToken(Void... voids) {
        PreferenceStore pref = new PreferenceStore(context);
        // Falls back to an empty phone number when no user id has been stored.
        String mobile = pref.getString("PREF_USER_ID","");

        HttpHelper httpHelper = new HttpHelper();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        try {
            params.add(new BasicNameValuePair("shop_id", AppConfig.shopId));
            params.add(new BasicNameValuePair("uuid", AppUtils.getDeviceId(context)));
            params.add(new BasicNameValuePair("alim_yn", alimFlag));
            params.add(new BasicNameValuePair("user_name", ""));
            params.add(new BasicNameValuePair("hp_num", mobile));

            //암호화
            String keyCode = "powerapp|"+AppUtils.getDeviceId(context);
            // Encrypted with a fixed key passed to CryptoUtil, and sent as the keycode parameter.
            keyCode = CryptoUtil.encrypt(keyCode, "<ENCRYPTION_KEY>");
            params.add(new BasicNameValuePair("keycode", keyCode));

            //푸시서버의 update_token 값 전송.
            String response = httpHelper.sendRequest("http://pushapp.example/api/update_token.html", 2, params);
            // Logged at ERROR level even when the request succeeds.
            AppUtils.log(AppUtils.LogLevel.ERROR, "response : " + response);

        }catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }

        // Always null; there is no result for onPostExecute to use.
        return null;

    }

    @Override
    protected Void doInBackground(Void... voids) {
        return updateToken(voids);
    }
}
