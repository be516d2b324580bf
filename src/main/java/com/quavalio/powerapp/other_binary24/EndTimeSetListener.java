/*
 * Hands the time picked in the end-time dialog to the popup's setTimeText with type "2", so it
 * appears in the end field as HH:mm.
 */
package com.quavalio.powerapp.other_binary24;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

class EndTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final AlarmSettingsPopup owner;

    EndTimeSetListener(AlarmSettingsPopup alarmSettingsPopup) {
        this.owner = alarmSettingsPopup;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        owner.setTimeText("2", hourOfDay, minute);
    }
}
