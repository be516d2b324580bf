/*
 * Posted to the UI thread when a row image fails to load. It hides both image views and the
 * spinner of the adapter's current holder, blanks the item's image URL so later binds skip the
 * image, and redraws the list.
 */
package com.quavalio.powerapp.other_binary24.adapter;

import android.view.View;

class ClearImageRunnable implements Runnable {

    final ImageLoadListener loadListener;

    ClearImageRunnable(ImageLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override public void run() {
        loadListener.adapter.holder.pushImage.setVisibility(View.GONE);
        loadListener.adapter.holder.smallPushImage.setVisibility(View.GONE);
        loadListener.adapter.holder.loadingLayout.setVisibility(View.GONE);

        // remove imageUrl (안열리도록)
        loadListener.adapter.items.get(loadListener.position).setImageUrl("");

        // refresh listView
        loadListener.adapter.notifyDataSetChanged();
    }
}
