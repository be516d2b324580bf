/*
 * Copies the one-day checkbox state into the dialog's dontShowAgain field. PopupAdDialog reads it
 * on either button click to decide whether to save today's date.
 */
package com.quavalio.powerapp.other_binary24.util;

import android.widget.CompoundButton;

/** 팝업의 "하루 동안 보지 않기" 체크박스 변경 리스너. */
class PopupCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    final PopupAdDialog owner;

    PopupCheckChangeListener(PopupAdDialog dialog) {
        owner = dialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            owner.dontShowAgain = true;
        } else {
            owner.dontShowAgain = false;
        }
    }
}
