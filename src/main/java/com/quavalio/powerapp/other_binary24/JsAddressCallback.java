/*
 * Handles a JSON login result by copying the member fields into preferences. It then shows the
 * barcode dialog for the stored ID, or a toast saying the barcode needs a login. A null or empty
 * result clears all six login keys. When parsing fails, the same toast is shown, and fields saved
 * before the failure stay saved.
 */
package com.quavalio.powerapp.other_binary24;

import android.widget.Toast;

import com.quavalio.powerapp.other_binary24.util.AppUtils;
import com.quavalio.powerapp.other_binary24.util.AppUtils.LogLevel;
import com.quavalio.powerapp.other_binary24.util.BarcodeDialog;
import com.quavalio.powerapp.other_binary24.util.Cafe24LoginController.LoginCallback;
import com.quavalio.powerapp.other_binary24.util.PreferenceStore;

import org.json.JSONObject;

class JsAddressCallback implements LoginCallback {
    final MainActivity mainActivity;

    JsAddressCallback(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onLoginResult(String result){
        // Hides the spinner before any handling, whatever the outcome.
        mainActivity.runOnUiThread(new HideAddressLoadingRunnable(this));

        AppUtils.log(LogLevel.ERROR, "++selectAddress++");
        AppUtils.log(LogLevel.ERROR, "JavaScript_Result:"+result);

        String data;
        // A new store is built on each call from the activity context.
        PreferenceStore prefs = new PreferenceStore(mainActivity);

        if(result!=null && !result.isEmpty()) {
            // The outer catch takes anything thrown by the inner handler or by logging, so the
            // method still reaches the closing log.
            try {
                AppUtils.log(LogLevel.ERROR, "======================================");
                try {
                    // The result must be an object with a "data" object that holds member_id,
                    // nick_name, name, group_name, email and phone; without "data", the parse
                    // throws before anything is saved.
                    JSONObject json = new JSONObject(result);
                    JSONObject jsonData = json.getJSONObject("data");
                    // A JSON null ID is stored as empty, so the check below shows the login toast.
                    data = JSONObject.NULL.equals(jsonData.get("member_id")) ? "" : jsonData.get("member_id").toString();
                    prefs.saveString("PREF_LOGIN_ID", data);
                    // A JSON null in these fields is saved as the text "null", since only
                    // member_id gets the NULL check.
                    data = jsonData.get("nick_name").toString();
                    prefs.saveString("PREF_LOGIN_NICK", data);
                    // get throws for a missing key. Keys saved before it keep their new values,
                    // and later keys keep their old ones. For example, without "email", the ID,
                    // nick, name and group are updated, but the email and phone are not.
                    data = jsonData.get("name").toString();
                    prefs.saveString("PREF_LOGIN_NAME", data);
                    data = jsonData.get("group_name").toString();
                    prefs.saveString("PREF_LOGIN_GROUP", data);
                    data = jsonData.get("email").toString();
                    prefs.saveString("PREF_LOGIN_EMAIL", data);
                    data = jsonData.get("phone").toString();
                    prefs.saveString("PREF_LOGIN_PHONE", data);

                    // The values are read back from the store, so the log shows what was actually
                    // saved.
                    AppUtils.log(LogLevel.ERROR, "PREF_LOGIN_ID:"+prefs.getString("PREF_LOGIN_ID",""));
                    AppUtils.log(LogLevel.ERROR, "PREF_LOGIN_NICK:"+prefs.getString("PREF_LOGIN_NICK",""));
                    AppUtils.log(LogLevel.ERROR, "PREF_LOGIN_NAME:"+prefs.getString("PREF_LOGIN_NAME",""));
                    AppUtils.log(LogLevel.ERROR, "PREF_LOGIN_GROUP:"+prefs.getString("PREF_LOGIN_GROUP",""));
                    AppUtils.log(LogLevel.ERROR, "PREF_LOGIN_EMAIL:"+prefs.getString("PREF_LOGIN_EMAIL",""));
                    AppUtils.log(LogLevel.ERROR, "PREF_LOGIN_PHONE:"+prefs.getString("PREF_LOGIN_PHONE",""));
                    // The barcode dialog is shown only when a non-empty ID is stored, and it is
                    // kept in barcodeDialog.
                    if(!prefs.getString("PREF_LOGIN_ID","").equals("")) {
                        mainActivity.barcodeDialog = new BarcodeDialog(mainActivity, prefs.getString("PREF_LOGIN_ID",""));
                        mainActivity.barcodeDialog.setCancelable(true);
                        mainActivity.barcodeDialog.show();
                    }
                    else {
                        Toast.makeText(mainActivity.getApplicationContext(), "바코드는 로그인 후 확인 가능합니다.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any exception from parsing, saving or showing the dialog ends here.
                    Toast.makeText(mainActivity.getApplicationContext(), "바코드는 로그인 후 확인 가능합니다.", Toast.LENGTH_SHORT).show();
                }
                AppUtils.log(LogLevel.ERROR, "======================================");
            } catch (Exception e) {
            }
        }
        else{
            // With all six keys cleared, a later check of PREF_LOGIN_ID sees no login.
            prefs.saveString("PREF_LOGIN_ID","");
            prefs.saveString("PREF_LOGIN_NICK","");
            prefs.saveString("PREF_LOGIN_NAME","");
            prefs.saveString("PREF_LOGIN_GROUP","");
            prefs.saveString("PREF_LOGIN_EMAIL","");
            prefs.saveString("PREF_LOGIN_PHONE","");

            Toast.makeText(mainActivity.getApplicationContext(), "바코드는 로그인 후 확인 가능합니다.", Toast.LENGTH_SHORT).show();
        }
        AppUtils.log(LogLevel.ERROR, "--selectAddress--");
    }
}
