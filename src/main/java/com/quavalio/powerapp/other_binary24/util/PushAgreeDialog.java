/*
 * Builds and shows a push-notification consent dialog from a caller-supplied view. show() wires
 * both buttons to a shared PushAgreeClickListener, which reads the package-visible dialog, context
 * and onConfirmListener fields back from this object. The dialog is not cancelable, so one of the
 * two buttons must close it. The window takes 80% of the screen width, and the title and message
 * text take 80% of that.
 */
package com.quavalio.powerapp.other_binary24.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quavalio.powerapp.other_binary24.R;

public class PushAgreeDialog {
    /**
     * One listener instance serves both buttons and tells them apart by view id.
     */
    private View.OnClickListener buttonListener = new PushAgreeClickListener(this);
    Dialog dialog;
    Context context;
    private View dialogView;
    /**
     * Optional; the click listener calls it after saving the choice, only when it is non-null.
     */
    View.OnClickListener onConfirmListener;
    
    public PushAgreeDialog(Context context, View dialogView) {
        this.dialogView = dialogView;
        this.context = context;
    }
    
    public void setOnConfirmListener(View.OnClickListener listener) {
        onConfirmListener = listener;
    }
    
    /**
     * Builds a new Dialog on every call, so repeated calls replace the dialog field the listener
     * later dismisses.
     */
    public void show() {
        setupDialog();
        dialog.show();
    }
    
    @SuppressLint("NewApi")
    private void setupDialog() {
        final Button negativeButton = this.dialogView.findViewById(R.id.btn_cancel);
        final Button positiveButton = this.dialogView.findViewById(R.id.btn_agree);
        final TextView dialogTitle = this.dialogView.findViewById(R.id.push_dialog_title);
        final TextView dialogMessage = this.dialogView.findViewById(R.id.push_dialog_message);

        negativeButton.setOnClickListener(buttonListener);
        positiveButton.setOnClickListener(buttonListener);
        
        // Back press and outside taps are disabled, so only the agree and cancel buttons can
        // dismiss it.
        dialog = new Dialog(context);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(dialogView);
        
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        int popupWidth = 0;

        // Display.getSize() is available from API 13
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            // Example: a 1080-pixel-wide display gives a window width of 864 and a text width of
            // 691 (864 × 0.8 = 691.2, truncated).
            params.width = (int)(size.x * 0.8);
            popupWidth = (int)(params.width * 0.8);
        }
        else {
            params.width = (int)(wm.getDefaultDisplay().getWidth() * 0.8);
            popupWidth = (int)(params.width * 0.8);
        }
        dialogTitle.setWidth(popupWidth);
        dialogTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        dialogMessage.setWidth(popupWidth);
        dialogMessage.setGravity(Gravity.CENTER_HORIZONTAL);
        // Applied after the width change so the window picks up the new size.
        dialog.getWindow().setAttributes(params);
    }
    
}
