/*
 * Finishes the owning ResizeBacode whenever a view using this listener is clicked.
 */
package com.quavalio.powerapp.other_binary24;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final ResizeBacode owner;

    CloseClickListener(ResizeBacode resizeBacode) {
        this.owner = resizeBacode;
    }

    @Override
    public void onClick(View v) {
        owner.finish();
    }
}
