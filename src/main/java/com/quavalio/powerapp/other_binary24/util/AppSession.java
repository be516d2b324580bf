package com.quavalio.powerapp.other_binary24.util;

import android.app.Activity;

public class AppSession {

    private static AppSession instance = new AppSession();

    private Activity currentActivity;
    private HostingProvider hostingProvider;
    private String packageName;
    private Class<?> popupActivityClass;
    private Class<?> commonWebViewClass;
    private Class<?> mainActivityClass;
    private Class<?> barcodeActivityClass;
    private Class<?> introActivityClass;
    private Class<?> pushHistoryActivityClass;
    private Class<?> popupWebViewClass;
    private Class<?> openSourceActivityClass;
    private Class<?> notificationReceiverClass;
    private Class<?> shareActivityClass;

    public enum HostingProvider {
        CAFE24,
        NEW_CAFE24,
        NHN_NEW_GODOMALL,
        NEW_GODOMALL,
        GODOMALL,
        WHOIS,
        GABIA,
        BIZHOST, ETC
    }

    public ShopConfig createShopConfig() {
        return new ShopConfig();
    }

    public class ShopConfig {
        public String shopUrlKey;
        public String shopId;
        public boolean loggingEnabled;
    }

    public void applyShopConfig(ShopConfig shopConfig) {

        AppConfig.shopId = shopConfig.shopId;
        AppConfig.loggingEnabled = shopConfig.loggingEnabled;
        AppConfig.shopUrlKey = shopConfig.shopUrlKey;

    }


    public static AppSession getInstance() {
        return instance;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public Activity getCurrentActivity() {
        return this.currentActivity;
    }

    public void setHostingProvider(HostingProvider hostingProvider) {
        this.hostingProvider = hostingProvider;
    }

    public HostingProvider getHostingProvider() {
        return this.hostingProvider;
    }

    public void setMainActivityClass(Class<?> mainActivityClass) {    this.mainActivityClass = mainActivityClass;  }
    public void setCommonWebViewClass(Class<?> commonWebViewClass) {    this.commonWebViewClass = commonWebViewClass;  }
    public void setPopupActivityClass(Class<?> popupActivityClass) {    this.popupActivityClass = popupActivityClass;  }
    public void setBarcodeActivityClass(Class<?> barcodeActivityClass) {    this.barcodeActivityClass = barcodeActivityClass;  }
    public void setPopupWebViewClass(Class<?> popupWebViewClass) {    this.popupWebViewClass = popupWebViewClass;  }
    public void setPushHistoryActivityClass(Class<?> pushHistoryActivityClass) {    this.pushHistoryActivityClass = pushHistoryActivityClass;  }
    public void setIntroActivityClass(Class<?> introActivityClass) {    this.introActivityClass = introActivityClass;  }
    public void setNotificationReceiverClass(Class<?> notificationReceiverClass) {    this.notificationReceiverClass = notificationReceiverClass;  }
    public void setOpenSourceActivityClass(Class<?> openSourceActivityClass) {    this.openSourceActivityClass = openSourceActivityClass;  }
    public void setShareActivityClass(Class<?> shareActivityClass) {    this.shareActivityClass = shareActivityClass;  }


    public Class<?> getIntroActivityClass() { return this.introActivityClass; }
    public Class<?> getPushHistoryActivityClass() { return this.pushHistoryActivityClass; }
    public Class<?> getMainActivityClass() { return this.mainActivityClass; }
    public Class<?> getBarcodeActivityClass() { return this.barcodeActivityClass; }
    public Class<?> getPopupWebViewClass() { return this.popupWebViewClass; }
    public Class<?> getOpenSourceActivityClass() { return this.openSourceActivityClass; }

    public Class<?> getShareActivityClass() { return this.shareActivityClass; }
}
