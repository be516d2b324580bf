package com.quavalio.powerapp.other_binary24;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void mainLoadsShop() {
        AppTestSupport.phone();
        MainActivity main = AppTestSupport.openMain(new Intent(Intent.ACTION_MAIN), true);
        assertEquals("http://shop.example/", shadowOf(main.webView).getLastLoadedUrl());
    }
}
