/*
 * Shows a settings popup for push alerts and a secondary manager option with start and end times,
 * all kept in PreferenceStore. initViews looks up the views, reads the saved values, sets icons
 * and visibility, fills the time fields and attaches the listeners, and display runs it before
 * show. reloadSettings repeats the preference read on views already found. Touching a time field
 * opens a picker whose callback writes the chosen time back through setTimeText. The manager
 * button shows only when alarmValue is "Y", and mannerLayout only when managerValue is "Y" and
 * alarmValue is not "N".
 */
package com.quavalio.powerapp.other_binary24;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavalio.powerapp.other_binary24.util.AppUtils;
import com.quavalio.powerapp.other_binary24.util.PreferenceStore;

/**
 * Popup for push settings. alarmValue and managerValue hold "Y" or "N" in memory. They reach
 * preferences when OK is pressed in AlarmSettingsClickListener, alarmValue also when toggled.
 */
public class AlarmSettingsPopup extends PopupWindow {

    private LinearLayout alarmButton;
    LinearLayout mannerLayout;
    EditText startEdit;
    EditText endEdit;
    LinearLayout managerButton;
    ImageView alarmIcon;
    ImageView managerIcon;
    /**
     * Push toggle, "Y" or "N", read with default "Y". AlarmSettingsClickListener changes it and
     * saves it directly through this package-private field.
     */
    String alarmValue;
    /**
     * Manager toggle, default "N". The click listener changes it in memory and saves it only on
     * OK.
     */
    String managerValue;
    /**
     * Used for preferences, the window service, display metrics, the time pickers and starting the
     * open source screen.
     */
    Context context;
    private View rootView;

    // 버튼 클릭 이벤트 리스너
    private View.OnClickListener clickListener = new AlarmSettingsClickListener(this);
    /**
     * Built during field initialization with this popup, before the constructor body runs. The
     * listeners only store the reference, so creating them here works before any view exists.
     */
    private View.OnTouchListener touchListener = new TimeFieldTouchListener(this);

    // 시간 설정을 위한 TimePickLister 정의
    // 타임피커에서 시간 설정 시
    TimePickerDialog.OnTimeSetListener startTimeListener = new StartTimeSetListener(this);
    /**
     * Both picker callbacks go to setTimeText: the start listener passes type "1" and this one
     * passes "2".
     */
    TimePickerDialog.OnTimeSetListener endTimeListener = new EndTimeSetListener(this);

    /**
     * Only stores the context and content view. No view is looked up until initViews, so the view
     * fields stay null until then.
     */
    AlarmSettingsPopup(Context context, View contentView, int width, int height)
    {
        super(contentView, width, height);
        this.context = context;
        this.rootView = contentView;
    }

    // 초기화
    @SuppressLint("NewApi")
    public void initViews()
    {
        // Every lookup is on the content view given to the constructor.
        alarmButton = rootView.findViewById(R.id.btn_alim);
        mannerLayout = rootView.findViewById(R.id.btn_alim_manner);

        startEdit = rootView.findViewById(R.id.start_edit);
        endEdit = rootView.findViewById(R.id.end_edit);

        managerButton = rootView.findViewById(R.id.btn_alim_manager_setting);
        alarmIcon = rootView.findViewById(R.id.iconAlim);
        managerIcon = rootView.findViewById(R.id.iconAlim2);

        PreferenceStore prefStore = new PreferenceStore(context);


        // 보조 메뉴 아이콧값 및 유무 체크
        // Alarm 아이콘, 및 보조메뉴 유무 확인
        alarmValue = prefStore.getString("PREF_ALIM_VALUE", "Y");

        // With push off, the manager button and mannerLayout are hidden whatever managerValue
        // holds.
        if (alarmValue.equals("Y")) {
            alarmIcon.setBackgroundResource(R.drawable.alim_y);
            managerButton.setVisibility(View.VISIBLE);

        } else {

            alarmIcon.setBackgroundResource(R.drawable.alim_n);
            managerButton.setVisibility(View.GONE);
            mannerLayout.setVisibility(View.GONE);
        }
        // Manager 아이콘, 및 보조메뉴 유무 확인
        managerValue = prefStore.getString("PREF_MANAGER_VALUE", "N");

        if (managerValue.equals("Y")) {
            managerIcon.setBackgroundResource(R.drawable.alim_y);

            // Shown first, then hidden again below when push is "N". So alarm "N" with manager "Y"
            // gives the alim_y icon but no mannerLayout.
            mannerLayout.setVisibility(View.VISIBLE);

            // Alarm 아이콘상태에 따라...
            if (alarmValue.equals("N")) {
                mannerLayout.setVisibility(View.GONE);
            }
        } else {
            managerIcon.setBackgroundResource(R.drawable.alim_n);
            mannerLayout.setVisibility(View.GONE);
        }

        // 시간 가져오기
        String startTime = prefStore.getString("PREF_MANAGER_START_VALUE", "");
        String endTime = prefStore.getString("PREF_MANAGER_END_VALUE", "");

        // With no saved times, the empty defaults leave both fields blank.
        startEdit.setText(startTime);
        endEdit.setText(endTime);

        // 하단 버튼(취소/확인) 초기화
        Button cancelButton = rootView.findViewById(R.id.dialog_cancel);
        Button okButton = rootView.findViewById(R.id.dialog_ok);

        // 버튼 클릭 리스너 등록
        alarmButton.setOnClickListener(clickListener);
        managerButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        okButton.setOnClickListener(clickListener);

        // edit text 터치 이벤트 등록
        startEdit.setOnTouchListener(touchListener);
        endEdit.setOnTouchListener(touchListener);

        /**
         * 오픈소스 안내.
         */
        TextView openSourceTV = rootView.findViewById(R.id.open_source_text);
        // fromHtml turns the bold tag into bold text.
        openSourceTV.setText(Html.fromHtml("Serviced by <b>StoreApp.</b> opensource license."));
        openSourceTV.setOnClickListener(new OpenSourceClickListener(this));
    }

    // 리로드
    public void reloadSettings() {
        // Same read as initViews, but on views it already found and without attaching listeners.
        // initViews must have run first, or the view fields are still null.
        PreferenceStore prefStore = new PreferenceStore(context);
        // Alarm 아이콘, 및 보조메뉴 유무 확인
        alarmValue = prefStore.getString("PREF_ALIM_VALUE", "Y");

        if (alarmValue.equals("Y")) {
            alarmIcon.setBackgroundResource(R.drawable.alim_y);
            managerButton.setVisibility(View.VISIBLE);

        } else {
            alarmIcon.setBackgroundResource(R.drawable.alim_n);
            managerButton.setVisibility(View.GONE);
            mannerLayout.setVisibility(View.GONE);
        }
        // Manager 아이콘, 및 보조메뉴 유무 확인
        managerValue = prefStore.getString("PREF_MANAGER_VALUE", "N");

        if (managerValue.equals("Y")) {
            managerIcon.setBackgroundResource(R.drawable.alim_y);

            mannerLayout.setVisibility(View.VISIBLE);

            // Alarm 아이콘상태에 따라...
            if (alarmValue.equals("N")) {
                mannerLayout.setVisibility(View.GONE);
            }
        } else {
            managerIcon.setBackgroundResource(R.drawable.alim_n);
            mannerLayout.setVisibility(View.GONE);
        }

        // 시간 가져오기
        String startTime = prefStore.getString("PREF_MANAGER_START_VALUE", "");
        String endTime = prefStore.getString("PREF_MANAGER_END_VALUE", "");

        startEdit.setText(startTime);
        endEdit.setText(endTime);
    }

    // 팝업을 화면 중앙에 보여준다 (첫 파라미터가 true면 이미 떠 있는 팝업을 갱신)
    public void show(boolean updateExisting)
    {
        // Always passes withNotice true, so the 150dp offset is used.
        showPopup(updateExisting, true);
    }

    /**
     * yPos is half the display height minus 150dp, or minus 100dp and another 50 px without the
     * notice. At height 1920 and density 3 that gives 510 or 610. It is only logged: the popup
     * itself is placed at the centre with zero offsets.
     */
    @SuppressLint("NewApi")
    public void showPopup(boolean checkWithOldPopup, boolean withNotice) {
        WindowManager mgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        int yAdjust = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, withNotice ? 150 : 100, context.getResources().getDisplayMetrics());
        int yPos;
        // Display.getSize needs a newer API level, so older ones fall back to getHeight.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            mgr.getDefaultDisplay().getSize(size);
            yPos = (size.y / 2) - yAdjust;
        } else {
            yPos = (mgr.getDefaultDisplay().getHeight() / 2) - yAdjust;
        }

        if (!withNotice) {
            yPos -= 50;
        }


        AppUtils.log(AppUtils.LogLevel.ERROR, "y value is " + yPos);

        // When true, update(0, 0, -1, -1) moves an already showing popup to offset 0,0 and keeps
        // its current size. Otherwise the popup is shown centred over rootView's window.
        if (checkWithOldPopup) {
            this.update(0, 0, -1, -1);
        } else {
            this.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        }
    }

    // 초기화 후 화면에 보여준다
    public void display() {
        // initViews comes first, so the views are filled and wired before the popup appears.
        initViews();
        show(false);
    }

    public void refresh() {
        // Re-reads preferences into the views of an already initialized popup.
        reloadSettings();
    }

    // 바깥 영역 터치 시 닫힘 여부
    public void setTouchDismiss(boolean touchDismiss) {
        // Passes straight through to setOutsideTouchable.
        setOutsideTouchable(touchDismiss);
    }

    // 시분 설정하여 화면에 보여주기
    final void setTimeText(String type, int hourOfDay, int minute) {

        String hour = "";
        String min = "";

        // Pads a one-digit hour or minute with a leading zero. For example, 9 and 5 become
        // "09:05", while 14 and 30 stay "14:30".
        if(String.valueOf(hourOfDay).length() == 1)
        {
            hour = "0" + String.valueOf(hourOfDay);
        }
        else
        {
            hour = String.valueOf(hourOfDay);
        }
        if(String.valueOf(minute).length() == 1)
        {
            min = "0" + String.valueOf(minute);
        }
        else
        {
            min = String.valueOf(minute);
        }
        // Type "1" writes the start field. Any other type, such as "2" from the end listener,
        // writes the end field.
        if(type.equals("1"))
        {
            startEdit.setText(hour+":"+min);
        }
        else
        {
            endEdit.setText(hour+":"+min);
        }
    }
}
