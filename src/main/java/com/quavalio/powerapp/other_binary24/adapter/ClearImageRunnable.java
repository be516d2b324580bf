package com.quavalio.powerapp.other_binary24.adapter;

import android.view.View;

class ClearImageRunnable implements Runnable {

    final ImageLoadListener holder;

    ClearImageRunnable(ImageLoadListener holder) {
        this.holder = holder;
    }

    @Override public void run() {
        holder.adapter.holder.pushImage.setVisibility(View.GONE);
        holder.adapter.holder.smallPushImage.setVisibility(View.GONE);
        holder.adapter.holder.loadingLayout.setVisibility(View.GONE);

        // remove imageUrl (안열리도록)
        holder.adapter.items.get(holder.position).setImageUrl("");

        // refresh listView
        holder.adapter.notifyDataSetChanged();
    }
}
