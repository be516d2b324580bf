/*
 * Runnable whose run does nothing; it holds a JsBridge reference but never uses it.
 */
package com.quavalio.powerapp.other_binary24;

class EmptyRunnable implements Runnable {

    final MainActivity.JsBridge owner;

    EmptyRunnable(MainActivity.JsBridge owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

    }
}
