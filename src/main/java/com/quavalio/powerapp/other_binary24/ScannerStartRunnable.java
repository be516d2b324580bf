package com.quavalio.powerapp.other_binary24;

import com.google.a.e.a.a;

class ScannerStartRunnable implements Runnable {
    final MainActivity mainActivity;

    ScannerStartRunnable(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void run() {
        // A new instance is created on each run and none is kept.
        new a(mainActivity).c();
    }
}
