/*
 * Shows the loading indicator of the adapter's current holder; posted when an image load starts.
 */
package com.quavalio.powerapp.other_binary24.adapter;

import android.view.View;

class ShowLoadingRunnable implements Runnable {

    final ImageLoadListener loadListener;

    ShowLoadingRunnable(ImageLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public void run() {
        loadListener.adapter.holder.loadingLayout.setVisibility(View.VISIBLE);
    }
}
