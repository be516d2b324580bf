/*
 * Opens CommonWebView in map mode for a location push. The intent marks the page as a map rather
 * than an ad, gives a fixed map page address, and carries latitude, longitude and title from the
 * MapLocation read when the row was bound.
 */
package com.quavalio.powerapp.other_binary24.adapter;

import android.content.Intent;
import android.view.View;

import com.quavalio.powerapp.other_binary24.CommonWebView;
import com.quavalio.powerapp.other_binary24.db.MapLocation;

class MapClickListener implements View.OnClickListener {

    final PushHistoryAdapter adapter;
    final MapLocation place;
    
    MapClickListener(PushHistoryAdapter adapter, MapLocation place) {
        this.adapter = adapter;
        this.place = place;
    }

    @Override
    public void onClick(View v) {

        Intent intent = new Intent(adapter.context, CommonWebView.class);
        intent.putExtra("isAd", false);
        intent.putExtra("isMap", true);
        intent.putExtra("mUrl", "http://pushapp.example/api/map.html");
        intent.putExtra("latitude", place.latitude);
        intent.putExtra("longitude", place.longitude);
        intent.putExtra("mTitle", place.title);
        adapter.context.startActivity(intent);
    }
}
