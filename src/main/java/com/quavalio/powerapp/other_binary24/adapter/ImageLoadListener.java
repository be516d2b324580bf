/*
 * Image-loader callback for a row whose image size is still unknown. Each callback posts a
 * Runnable on the holder's loading layout, so view changes run on the UI thread. Start shows the
 * spinner, failure clears the image, completion records the size, and cancellation hides the
 * spinner. The captured position lets results reach the right entry in adapter.items.
 */
package com.quavalio.powerapp.other_binary24.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class ImageLoadListener implements ImageLoadingListener {

    final PushHistoryAdapter adapter;
    final int position;
    
    ImageLoadListener(PushHistoryAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        adapter.holder.loadingLayout.post(new ShowLoadingRunnable(this));
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        adapter.holder.loadingLayout.post(new ClearImageRunnable(this));
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, final Bitmap bitmap) {
        adapter.holder.loadingLayout.post(new SetBitmapRunnable(this, bitmap));
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        adapter.holder.loadingLayout.post(new HideLoadingRunnable(this));
    }
}
