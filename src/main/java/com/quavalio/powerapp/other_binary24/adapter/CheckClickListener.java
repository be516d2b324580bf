/*
 * Forwards a tap on a row's check box to the adapter's listener, passing the position captured
 * when the row was bound.
 */
package com.quavalio.powerapp.other_binary24.adapter;

import android.view.View;

class CheckClickListener implements View.OnClickListener {

    final PushHistoryAdapter adapter;
    final int position;
    
    CheckClickListener(PushHistoryAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.listener.onCheckClicked(position);
    }
}
