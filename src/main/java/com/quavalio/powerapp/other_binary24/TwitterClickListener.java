/*
 * Click listener for one history row's Twitter button. It asks the activity to share that row with
 * target code 3, using the row index fixed at creation.
 */
package com.quavalio.powerapp.other_binary24;

import android.view.View;

class TwitterClickListener implements View.OnClickListener {
    final PushHistoryShareHandler shareHandler;
    final int position;

    TwitterClickListener(PushHistoryShareHandler pushHistoryShareHandler, int position) {
        this.shareHandler = pushHistoryShareHandler;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        this.shareHandler.activity.shareItem(this.position, 3);
    }
}
