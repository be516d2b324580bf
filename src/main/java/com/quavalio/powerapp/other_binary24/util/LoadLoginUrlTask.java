/*
 * Loads the page that Cafe24LoginController reads the member id from. It runs on the UI thread via
 * runOnUiThread.
 */
package com.quavalio.powerapp.other_binary24.util;

/** 로그인 페이지 URL을 로드하는 Runnable. */
class LoadLoginUrlTask implements Runnable {
    final Cafe24LoginController owner;

    LoadLoginUrlTask(Cafe24LoginController controller) {
        this.owner = controller;
    }

    @Override
    public void run() {
        if (AppSession.getInstance().getHostingProvider() == AppSession.HostingProvider.NEW_CAFE24) {
            this.owner.webView.loadUrl(this.owner.appConfig.getSettings().get(AppConfig.shopUrlKey));
        } else {
            // Appending the path works because SettingsLoadTask stores the shop URL with a
            // trailing slash. The old-style script then reads mem_id from this board-write page.
            this.owner.webView.loadUrl(this.owner.appConfig.getSettings().get(AppConfig.shopUrlKey) + "Mobilef/Board/?url=write&mode=add&board_no=4&page=1");
        }
    }
}
