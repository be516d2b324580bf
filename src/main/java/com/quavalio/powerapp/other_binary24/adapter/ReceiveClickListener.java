/*
 * Forwards a tap on a row's coupon receive button to the adapter's listener with the bound
 * position, but only outside edit mode.
 */
package com.quavalio.powerapp.other_binary24.adapter;

import android.view.View;

class ReceiveClickListener implements View.OnClickListener {

    final PushHistoryAdapter adapter;
    final int position;

    ReceiveClickListener(PushHistoryAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (!adapter.editing) {
            adapter.listener.onReceiveClicked(position);
        }
    }
}
