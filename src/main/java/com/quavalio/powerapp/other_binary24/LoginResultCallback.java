/*
 * Handles a login result that is the member ID itself. A non-empty result is stored as
 * PREF_LOGIN_ID, and the barcode dialog opens for it. A null or empty result clears all six login
 * keys and shows a toast saying the barcode needs a login.
 */
package com.quavalio.powerapp.other_binary24;

import android.widget.Toast;

import com.quavalio.powerapp.other_binary24.util.BarcodeDialog;
import com.quavalio.powerapp.other_binary24.util.Cafe24LoginController.LoginCallback;
import com.quavalio.powerapp.other_binary24.util.PreferenceStore;

class LoginResultCallback implements LoginCallback {
    final MainActivity mainActivity;

    LoginResultCallback(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onLoginResult(String result){
        // Hides the spinner on the UI thread before the result is handled.
        mainActivity.runOnUiThread(new HideLoginLoadingRunnable(this));

        if(result!=null && !result.isEmpty() && !result.equals("")) {
            PreferenceStore prefs = new PreferenceStore(mainActivity);
            // Only the ID is written here; nick, name, group, email and phone keep whatever was
            // stored before.
            prefs.saveString("PREF_LOGIN_ID", result);

            // The stored ID is read back, so the dialog gets what the store holds.
            if(!prefs.getString("PREF_LOGIN_ID","").equals("")) {
                mainActivity.barcodeDialog = new BarcodeDialog(mainActivity, prefs.getString("PREF_LOGIN_ID",""));
                mainActivity.barcodeDialog.setCancelable(true);
                mainActivity.barcodeDialog.show();
            }
            else {
                Toast.makeText(mainActivity.getApplicationContext(),
"바코드는 로그인 후 확인 가능합니다.",
                    Toast.LENGTH_SHORT).show();
            }
        }
        else {
            PreferenceStore prefs = new PreferenceStore(mainActivity);
            prefs.saveString("PREF_LOGIN_ID","");
            prefs.saveString("PREF_LOGIN_NICK","");
            prefs.saveString("PREF_LOGIN_NAME","");
            prefs.saveString("PREF_LOGIN_GROUP","");
            prefs.saveString("PREF_LOGIN_EMAIL","");
            prefs.saveString("PREF_LOGIN_PHONE","");

            Toast.makeText(mainActivity.getApplicationContext(),
"바코드는 로그인 후 확인 가능합니다.",
                Toast.LENGTH_SHORT).show();
        }
    }
}
