/*
 * Posted to the UI thread when the image of a not-yet-measured row finishes loading. It hides the
 * spinner and stores the bitmap's width and height on the item.
 */
package com.quavalio.powerapp.other_binary24.adapter;

import android.graphics.Bitmap;
import android.view.View;

class SetBitmapRunnable implements Runnable {

    final ImageLoadListener loadListener;
    final Bitmap bitmap;

    SetBitmapRunnable(ImageLoadListener loadListener, final Bitmap bitmap) {
        this.loadListener = loadListener;
        this.bitmap = bitmap;

    }

    @Override
    public void run() {
        loadListener.adapter.holder.loadingLayout.setVisibility(View.GONE);

        // store the loaded bitmap size
        loadListener.adapter.items.get(loadListener.position).setImageWidth(bitmap.getWidth());
        loadListener.adapter.items.get(loadListener.position).setImageHeight(bitmap.getHeight());
        // A positive width triggers the rebind that picks the small or large view; a zero width
        // leaves the list unrefreshed.
        if (bitmap.getWidth() > 0) {
            // refresh listView
            loadListener.adapter.notifyDataSetChanged();
        }
    }
}
