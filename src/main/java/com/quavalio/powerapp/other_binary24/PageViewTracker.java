/*
 * Keeps one shared page-view counter, reached through getInstance. sendPageView raises it only
 * while the flag set by setPageLoaded is false.
 */
package com.quavalio.powerapp.other_binary24;

/**
 * 페이지 로드마다 페이지뷰를 한 번 센다.
 */
public class PageViewTracker {

    private static PageViewTracker instance = new PageViewTracker();

    private boolean pageLoaded;
    private int pageViewCount;

    public static PageViewTracker getInstance() {
        return instance;
    }

    public void sendPageView() {
        if (!this.pageLoaded) {
            this.pageViewCount++;
        }
    }

    public void setPageLoaded(boolean pageLoaded) {
        this.pageLoaded = pageLoaded;
    }
}
