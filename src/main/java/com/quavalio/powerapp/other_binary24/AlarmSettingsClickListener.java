package com.quavalio.powerapp.other_binary24;

import android.annotation.SuppressLint;
import android.view.View;

import com.quavalio.powerapp.other_binary24.util.AppConfig;
import com.quavalio.powerapp.other_binary24.util.AppUtils;
import com.quavalio.powerapp.other_binary24.util.PreferenceStore;
import com.quavalio.powerapp.other_binary24.util.PushTokenUpdateTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One listener for all four popup buttons, chosen by view id. The push toggle is saved and sent
 * to the server at once; the other toggle changes only the popup's in-memory values and views.
 */
class AlarmSettingsClickListener implements View.OnClickListener {
    final AlarmSettingsPopup owner;

    AlarmSettingsClickListener(AlarmSettingsPopup alarmSettingsPopup) {
        this.owner = alarmSettingsPopup;
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Preferences are written in the OK branch, and the push value also when it is toggled.
        PreferenceStore pref = new PreferenceStore(owner.context);

        //전체 Push 허용 버튼
        if (vId == R.id.btn_alim) {
            String toastMsgFormat;
            // Only an exact "N" switches push on. Any other value counts as on and switches it
            // off.
            if (owner.alarmValue.equals("N")) {
                toastMsgFormat = owner.context.getString(R.string.push_on_toast_msg);
                // The two placeholders are filled at the format call below: first the shop name,
                // then a yyyy.MM.dd date.
                toastMsgFormat += "\n%s (%s)";

                owner.alarmIcon.setBackgroundResource(R.drawable.alim_y);
                owner.alarmValue = "Y";
                owner.managerButton.setVisibility(View.VISIBLE);

                // 보조버튼(기능적 부가 버튼(알림방해금지버튼)이 켜져있는 경우시에만...
                if (owner.managerValue.equals("Y")) {
                    owner.mannerLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    owner.mannerLayout.setVisibility(View.GONE);
                }
            }
            else
            {
                toastMsgFormat = owner.context.getString(R.string.push_off_toast_msg);
                toastMsgFormat += "\n%s (%s)";
                owner.alarmIcon.setBackgroundResource(R.drawable.alim_n);
                owner.alarmValue = "N";
                owner.managerButton.setVisibility(View.GONE);
                owner.mannerLayout.setVisibility(View.GONE);
            }

            // Push Token 업데이트 처리
            pref.saveString("PREF_ALIM_VALUE", owner.alarmValue);
            new PushTokenUpdateTask(owner.context, owner.alarmValue).execute();

            // 기기등록, 등록일, 등록매장 출력
            String toastMessage = "";

            // The token update above has already run with the new value, and it is saved. A later
            // Cancel does not undo it.
            SimpleDateFormat datePattern = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);
            String dateStr = datePattern.format(new Date());

            // The argument order must match the placeholders: shop name first, then date.
            toastMessage = String.format(toastMsgFormat, AppConfig.getInstance().getSettings().get(AppConfig.shopNameKey), dateStr);
            AppUtils.showToast(owner.context, toastMessage);

        } else if (vId == R.id.btn_alim_manager_setting) {
            if (owner.managerValue.equals("N")) {
                owner.managerIcon.setBackgroundResource(R.drawable.alim_y);
                owner.managerValue = "Y";
                owner.mannerLayout.setVisibility(View.VISIBLE);

                // Alarm 아이콘상태에 따라...
                if (owner.alarmValue.equals("N")) {
                    owner.mannerLayout.setVisibility(View.GONE);
                }
            } else {

                owner.managerIcon.setBackgroundResource(R.drawable.alim_n);
                owner.managerValue = "N";
                owner.mannerLayout.setVisibility(View.GONE);
            }
        } else if (vId == R.id.dialog_cancel) {
            if (owner.isShowing()) {
                owner.dismiss();
            }
        } else if (vId == R.id.dialog_ok) {

            // 알림 설정값 저장
            pref.saveString("PREF_ALIM_VALUE", owner.alarmValue);

            // 알림 방해 금지 설정값 저장
            pref.saveString("PREF_MANAGER_VALUE", owner.managerValue);

            // 보조 메뉴가 켜졌을때 시간 설정 적용
            if (owner.managerValue.equals("Y")) {

                // 시작시간
                if (owner.startEdit.getText().toString().isEmpty()) {
                    // Times are saved only while the manager option is "Y", so with "N" the
                    // earlier times stay stored. An empty field clears the stored time.
                    pref.saveString("PREF_MANAGER_START_VALUE", "");
                } else {

                    pref.saveString("PREF_MANAGER_START_VALUE", owner.startEdit.getText().toString());
                }

                // 종료시간
                if (owner.endEdit.getText().toString().isEmpty()) {
                    pref.saveString("PREF_MANAGER_END_VALUE", "");
                } else {
                    pref.saveString("PREF_MANAGER_END_VALUE", owner.endEdit.getText().toString());
                }
            }

            if (owner.isShowing()) {
                owner.dismiss();
            }
        }
    }
}
