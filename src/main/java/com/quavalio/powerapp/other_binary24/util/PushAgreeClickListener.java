/*
 * Click handler for both push-consent dialog buttons. It saves the push choice ("Y" or "N"), marks
 * the consent dialog as answered and closes it. It then shows a toast with the shop name and
 * today's date, and passes the click on to the dialog's confirm listener.
 */
package com.quavalio.powerapp.other_binary24.util;

import android.view.View;

import com.quavalio.powerapp.other_binary24.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class PushAgreeClickListener implements android.view.View.OnClickListener {
    final PushAgreeDialog owner;

    PushAgreeClickListener(PushAgreeDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        
        PreferenceStore pref = new PreferenceStore(owner.context);
        // Stays empty if the view is neither button, so the formatted toast text is also empty.
        String resultMessage = "";
        if (viewId == R.id.btn_agree) {
            pref.saveString("PREF_ALIM_VALUE", "Y");
            resultMessage = owner.context.getString(R.string.push_on_toast_msg) + "\n%s (%s)";
        }
        else if (viewId == R.id.btn_cancel) {
            pref.saveString("PREF_ALIM_VALUE", "N");
            resultMessage = owner.context.getString(R.string.push_off_toast_msg) +  "\n%s (%s)";
        }
        
        // Set for either button, so the dialog counts as answered whatever the choice.
        pref.saveBoolean("PREF_AGREE_DIALOG", true);
        owner.dialog.dismiss();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);
        String today = dateFormat.format(new Date());
        // Fills the two %s slots in order: the shop name from AppConfig settings, then today's
        // date, for example "2024.05.01" from the yyyy.MM.dd pattern.
        resultMessage = String.format(resultMessage, AppConfig.getInstance().getSettings().get(AppConfig.shopNameKey), today);
        
        AppUtils.showToast(owner.context, resultMessage);
        if(owner.onConfirmListener != null) owner.onConfirmListener.onClick(v);
    }
}
