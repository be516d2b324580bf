/*
 * Click listener for one history row's Instagram button, sharing that row with code 4. The share
 * handler hides this button when the row has no image URL.
 */
package com.quavalio.powerapp.other_binary24;

import android.view.View;

class InstagramClickListener implements View.OnClickListener {
    final PushHistoryShareHandler shareHandler;
    final int position;

        InstagramClickListener(PushHistoryShareHandler pushHistoryShareHandler, int position) {
            this.shareHandler = pushHistoryShareHandler;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            shareHandler.activity.shareItem(position, 4);//instagram
        }
}
