/*
 * Starts a ZXing barcode scan from the main activity; the result comes back through that
 * activity's onActivityResult.
 */
package com.quavalio.powerapp.other_binary24;

import com.google.zxing.integration.android.IntentIntegrator;

class ScannerStartRunnable implements Runnable {
    final MainActivity mainActivity;

    ScannerStartRunnable(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void run() {
        new IntentIntegrator(mainActivity).initiateScan();
    }
}
