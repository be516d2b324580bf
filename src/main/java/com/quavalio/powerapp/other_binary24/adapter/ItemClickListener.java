/*
 * Forwards a row click to the adapter's listener with the position fixed when created, ignoring
 * clicks while the adapter's editing flag is set.
 */
package com.quavalio.powerapp.other_binary24.adapter;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
    final PushHistoryAdapter owner;
    final int position;

    ItemClickListener(PushHistoryAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (!owner.editing) {
            owner.listener.onItemClicked(position, v);
        }
    }
}
