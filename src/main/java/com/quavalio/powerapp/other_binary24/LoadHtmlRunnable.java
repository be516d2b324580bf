/*
 * Loads an HTML string into the main WebView with a fixed base URL, so relative links and
 * same-origin rules resolve against that host.
 */
package com.quavalio.powerapp.other_binary24;

class LoadHtmlRunnable implements Runnable {

    final MainActivity.JsBridge owner;
    final String html;

    LoadHtmlRunnable(MainActivity.JsBridge owner, String html) {
        this.owner = owner;
        this.html = html;
    }

    @Override
    public void run() {
        owner.mainActivity.webView.loadDataWithBaseURL("http://shop.example/", html, "text/html", "utf-8", null);
    }
}
