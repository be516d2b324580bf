/*
 * Hides the loading indicator of the adapter's current holder; posted when an image load is
 * cancelled.
 */
package com.quavalio.powerapp.other_binary24.adapter;

import android.view.View;

class HideLoadingRunnable implements Runnable {

    final ImageLoadListener loadListener;
    
    HideLoadingRunnable(ImageLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public void run() {
        loadListener.adapter.holder.loadingLayout.setVisibility(View.GONE);
    }
}
