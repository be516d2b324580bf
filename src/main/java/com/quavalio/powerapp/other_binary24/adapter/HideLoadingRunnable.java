package com.quavalio.powerapp.other_binary24.adapter;

import android.view.View;

class HideLoadingRunnable implements Runnable {

    final ImageLoadListener holder;
    
    HideLoadingRunnable(ImageLoadListener holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.adapter.holder.loadingLayout.setVisibility(View.GONE);
    }
}
