package com.quavalio.powerapp.other_binary24.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.quavalio.powerapp.other_binary24.R;

public class BarcodeDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private String barcodeValue;
    private Bitmap barcodeBitmap;

    private ImageView barcodeImage;
    private TextView barcodeText;

    public BarcodeDialog(Context context, String value) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.barcodeValue = value;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bacode_dialog);

        barcodeImage = findViewById(R.id.bacode_img);
        LinearLayout closeButton = findViewById(R.id.ly_close);
        barcodeText = findViewById(R.id.bacode_txt);

        closeButton.setOnClickListener(this);
        barcodeImage.setOnClickListener(this);

        try {
            barcodeBitmap = AppUtils.encodeBarcode(barcodeValue, BarcodeFormat.CODE_128, 400, 100);
            barcodeImage.setScaleType(ImageView.ScaleType.FIT_XY);
            barcodeImage.setImageBitmap(barcodeBitmap);
            barcodeText.setText(barcodeValue);
        } catch (com.google.zxing.WriterException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ly_close:
                this.dismiss();
                break;
            case R.id.bacode_img:
                AppSession appSession = AppSession.getInstance();
                Class<?> targetClass = appSession.getBarcodeActivityClass();

                Intent intent = new Intent(context, targetClass);
                intent.putExtra("name", barcodeValue);
                intent.putExtra("bitmap", barcodeBitmap);
                context.startActivity(intent);
                break;
        }
    }

}
