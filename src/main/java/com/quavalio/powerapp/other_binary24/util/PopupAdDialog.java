package com.quavalio.powerapp.other_binary24.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavalio.powerapp.other_binary24.R;

import java.util.Calendar;

/**
 * 서버에서 받은 팝업 이미지를 표시하는 다이얼로그이다.
 * 이미지를 누르면 "Y", 닫기를 누르면 "N"을 리스너에 전달한다.
 * "하루 동안 보지 않기" 체크박스를 지원하며, PreferenceStore에 날짜를 저장한다.
 */
public class PopupAdDialog extends Dialog implements View.OnClickListener {
    private ImageView popupImage;
    private Context context;
    private String todayDate;
    boolean dontShowAgain;
    private PopupChoiceListener choiceListener;
    /**
     * Keeps dontShowAgain matched to the checkbox; onClick reads it.
     */
    private CompoundButton.OnCheckedChangeListener checkListener = new PopupCheckChangeListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.popup_dialog);
        this.popupImage = this.findViewById(R.id.btn_popup);
        LinearLayout closeButton = this.findViewById(R.id.ly_close);
        CheckBox dontShowCheck = this.findViewById(R.id.check_oneday);
        this.popupImage.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        dontShowCheck.setOnCheckedChangeListener(this.checkListener);
        // MONTH is zero-based, hence the +1 below.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String monthStr = month + 1 < 10 ? "0" + String.valueOf(month + 1) : String.valueOf(month + 1);
        String dayStr = day < 10 ? "0" + String.valueOf(day) : String.valueOf(day);
        // Builds year, month, day with zero padding, e.g. month index 2 gives "03" and day 7 gives
        // "07".
        this.todayDate = String.valueOf(year) + monthStr + dayStr;
        // The caller's show() is already showing the dialog; with no image it shows without one.
        if (!TextUtils.isEmpty(AppConfig.settings.get(AppConfig.popupImageKey))) {
            ImageLoader.getInstance().displayImage(AppConfig.settings.get(AppConfig.popupImageKey), this.popupImage, AppUtils.createImageOptions());
        }
    }

    public PopupAdDialog(Context context, PopupChoiceListener listener) {
        // Uses a translucent full-screen theme with no title bar.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.choiceListener = listener;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        PreferenceStore prefs = new PreferenceStore(this.context);
        // Empty when no date has ever been stored.
        String savedDate = prefs.getString("PREF_CHECKONEDAY_VALUE", "");
        int id = v.getId();
        if (id == R.id.btn_popup) {
            // Today is stored only when the box is checked and the saved date differs from today or
            // none is saved.
            if ((AppUtils.daysBetween(this.todayDate, savedDate) != 0L || savedDate.isEmpty()) && this.dontShowAgain) {
                prefs.saveString("PREF_CHECKONEDAY_VALUE", this.todayDate);
            }
            // "Y" means the image was tapped; the listener is optional.
            this.dismiss();
            if (this.choiceListener != null) {
                this.choiceListener.onChoice("Y");
            }
        } else if (id == R.id.ly_close) {
            if ((AppUtils.daysBetween(this.todayDate, savedDate) != 0L || savedDate.isEmpty()) && this.dontShowAgain) {
                prefs.saveString("PREF_CHECKONEDAY_VALUE", this.todayDate);
            }
            this.dismiss();
            if (this.choiceListener != null) {
                this.choiceListener.onChoice("N");
            }
        }
    }

    /** 팝업 클릭 선택 결과를 전달하는 리스너 인터페이스. */
    public static interface PopupChoiceListener {
        public void onChoice(String choice);
    }
}
