/*
 * Landscape screen that shows a bitmap and a name passed in the launching intent, with an image
 * button that closes it.
 */
package com.quavalio.powerapp.other_binary24;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

public class ResizeBacode extends Activity {

    private ImageView imgResize;
    private TextView txtName;
    private ImageView btnClose;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resize_bacode);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        imgResize = findViewById(R.id.bacode_large);
        txtName = findViewById(R.id.bacode_txt);
        btnClose = findViewById(R.id.bacode_close);
        Intent intent = getIntent();
        // The intent's extras are expected to carry a "name" string and a "bitmap" parcelable.
        txtName.setText(intent.getExtras().getString("name"));
        Bitmap bmp = intent.getParcelableExtra("bitmap");
        imgResize.setImageBitmap(bmp);
        // The close button is handled by CloseClickListener, which receives this activity.
        btnClose.setOnClickListener(new CloseClickListener(this));

    }

}
