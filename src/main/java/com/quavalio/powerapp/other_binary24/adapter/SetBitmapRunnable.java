package com.quavalio.powerapp.other_binary24.adapter;

import android.graphics.Bitmap;
import android.view.View;

class SetBitmapRunnable implements Runnable {

    final ImageLoadListener holder;
    final Bitmap bitmap;

    SetBitmapRunnable(ImageLoadListener holder, final Bitmap bitmap) {
        this.holder = holder;
        this.bitmap = bitmap;

    }

    @Override
    public void run() {
        holder.adapter.holder.loadingLayout.setVisibility(View.GONE);

        // store the loaded bitmap size
        holder.adapter.items.get(holder.position).setImageWidth(bitmap.getWidth());
        holder.adapter.items.get(holder.position).setImageHeight(bitmap.getHeight());
        if (bitmap.getWidth() > 0) {
            // refresh listView
            holder.adapter.notifyDataSetChanged();
        }
    }
}
