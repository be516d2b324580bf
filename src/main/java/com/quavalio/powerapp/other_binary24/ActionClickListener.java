/*
 * Handles each click by passing the activity's stored launch intent to handleIntent again,
 * whichever view was clicked.
 */
package com.quavalio.powerapp.other_binary24;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
    final MainActivity mainActivity;

    ActionClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(View v) {
        mainActivity.handleIntent(mainActivity.launchIntent);
    }
}
