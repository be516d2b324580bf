/*
 * Loading dialog with the app's NewDialog style and its own layout. showProgress builds it,
 * applies the title, cancelable flag and cancel listener, shows it at once, and returns it so the
 * caller can dismiss it later.
 */
package com.quavalio.powerapp.other_binary24.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.quavalio.powerapp.other_binary24.R;

/** 앱에서 사용하는 커스텀 로딩 다이얼로그. */
public class CustomProgressDialog extends Dialog {
    /**
     * Must be called on the UI thread, since show() runs here.
     */
    public static CustomProgressDialog showProgress(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener onCancelListener) {
        CustomProgressDialog dialog = new CustomProgressDialog(context);
        dialog.setTitle(title);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(onCancelListener);
        dialog.setContentView(R.layout.custom_progress_dialog);
        dialog.show();
        return dialog;
    }

    public CustomProgressDialog(Context context) {
        super(context, R.style.NewDialog);
    }
}
