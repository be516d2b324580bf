/*
 * Opens a TimePickerDialog when either time field of AlarmSettingsPopup is touched, choosing the
 * start or end time listener by view id. The picked time reaches the field through setTimeText. A
 * touch on any other view does nothing.
 */
package com.quavalio.powerapp.other_binary24;

import android.app.TimePickerDialog;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;

class TimeFieldTouchListener implements View.OnTouchListener {
    final AlarmSettingsPopup owner;

    TimeFieldTouchListener(AlarmSettingsPopup alarmSettingsPopup) {
        this.owner = alarmSettingsPopup;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int vId = v.getId();
        if (vId == R.id.start_edit) {
            // Only ACTION_UP opens a picker, so one tap opens one picker instead of one per
            // touch event.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The last argument true makes it a 24-hour picker, so hourOfDay is 0–23 and
                // matches the HH:mm text. It opens at the current time, not at the time already in
                // the field.
                TimePickerDialog startTimePicker = new TimePickerDialog(
                        owner.context,
                        owner.startTimeListener,
                        Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
                        Calendar.getInstance().get(Calendar.MINUTE), true);
                startTimePicker.show();
            }

        } else {
            if (vId == R.id.end_edit) {
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    TimePickerDialog endTimePicker = new TimePickerDialog(
                            owner.context,
                            owner.endTimeListener,
                            Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
                            Calendar.getInstance().get(Calendar.MINUTE),
                            true);
                    endTimePicker.show();
                }
            }
        }

        // Returning false leaves the event unconsumed, so the EditText still handles the touch
        // itself.
        return false;
    }
}
