/*
 * Hands the time picked in the start-time dialog to the popup's setTimeText with type "1", so it
 * appears in the start field as HH:mm.
 */
package com.quavalio.powerapp.other_binary24;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

class StartTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final AlarmSettingsPopup owner;

    StartTimeSetListener(AlarmSettingsPopup alarmSettingsPopup) {
        this.owner = alarmSettingsPopup;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        owner.setTimeText("1", hourOfDay, minute);
    }
}
