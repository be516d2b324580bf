package com.quavalio.powerapp.other_binary24.util;

import android.app.Activity;

public class AppSession {

    private static AppSession instance = new AppSession();

    private Activity currentActivity;
    private HostingProvider hostingProvider;
    private String shopUrl;
    private Class<?> thirdClass;
    private Class<?> secondClass;
    private Class<?> primaryClass;
    private Class<?> fourthClass;
    private Class<?> seventhClass;
    private Class<?> sixthClass;
    private Class<?> fifthClass;
    private Class<?> ninthClass;
    private Class<?> eighthClass;
    private Class<?> tenthClass;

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
        public String shopUrl;
        public String shopId;
        public boolean loggingEnabled;
    }

    public void applyShopConfig(ShopConfig shopConfig) {

        AppConfig.shopId = shopConfig.shopId;
        AppConfig.loggingEnabled = shopConfig.loggingEnabled;
        AppConfig.shopUrlKey = shopConfig.shopUrl;

    }


    public static AppSession getInstance() {
        return instance;
    }

    public void setShopUrl(String shopUrl) {
        this.shopUrl = shopUrl;
    }

    public String getShopUrl() {
        return this.shopUrl;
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

    public void setPrimaryClass(Class<?> primaryClass) {    this.primaryClass = primaryClass;  }
    public void setSecondClass(Class<?> secondClass) {    this.secondClass = secondClass;  }
    public void setThirdClass(Class<?> thirdClass) {    this.thirdClass = thirdClass;  }
    public void setFourthClass(Class<?> fourthClass) {    this.fourthClass = fourthClass;  }
    public void setFifthClass(Class<?> fifthClass) {    this.fifthClass = fifthClass;  }
    public void setSixthClass(Class<?> sixthClass) {    this.sixthClass = sixthClass;  }
    public void setSeventhClass(Class<?> seventhClass) {    this.seventhClass = seventhClass;  }
    public void setEighthClass(Class<?> eighthClass) {    this.eighthClass = eighthClass;  }
    public void setNinthClass(Class<?> ninthClass) {    this.ninthClass = ninthClass;  }
    public void setTenthClass(Class<?> tenthClass) {    this.tenthClass = tenthClass;  }


    public Class<?> getSeventhClass() { return this.seventhClass; }
    public Class<?> getSixthClass() { return this.sixthClass; }
    public Class<?> getPrimaryClass() { return this.primaryClass; }
    public Class<?> getFourthClass() { return this.fourthClass; }
    public Class<?> getFifthClass() { return this.fifthClass; }
    public Class<?> getNinthClass() { return this.ninthClass; }

    public Class<?> getTenthClass() { return this.tenthClass; }
}
