/*
 * Base for the per-provider coupon page handlers: it maps the hosting provider to page paths,
 * while subclasses build the injected scripts and read the outcome from the loaded page. The
 * provider is read from AppSession once, when the handler is built, so a later change in the
 * session does not reach an existing handler. Subclasses compare the loaded URL against
 * getCouponMatchKey in resolveResult.
 */
package com.quavalio.powerapp.other_binary24.coupon;

import com.quavalio.powerapp.other_binary24.util.AppSession;

public abstract class CouponHandler {

    /**
     * UNKNOWN is what subclasses return when the page does not settle the outcome, such as a login
     * page, or when the result is not checked at all.
     */
    public enum Result {
        SUCCESS, FAIL, UNKNOWN
    }

    private AppSession.HostingProvider shopPlatform = AppSession.getInstance().getHostingProvider();
    private final String cafe24CouponPath = "myshop/coupon/coupon.html";
    private final String cafe24JoinResultPath = "member/join_result.html?member_id";
    private final String nhnCouponPath = "mypage/coupon.php";
    private final String godomallCouponListPath = "myp/couponlist.php";
    private final String godomallJoinPath = "mem/join.php?mode=endjoin";
    private final String bizhostCouponQuery = "?navi=user@user_coupon_register";
    private final String newCafe24CouponPath = "exec/front/myshop/couponSerial";
    private final String couponListPath = "myp/couponlist.php";
    private final String defaultCouponPath = "exe.php";

    /**
     * Returns false rather than throwing when the provider has no match key, which is the case for
     * BIZHOST.
     */
    public boolean containsCouponPath(String url) {
        String key = getCouponMatchKey();
        return key != null && url.contains(key);
    }

    /**
     * Returns null for BIZHOST, while any provider outside the listed ones, such as WHOIS, gets
     * the query string rather than a path.
     */
    public String getRedirectPath() {
        if (shopPlatform == AppSession.HostingProvider.CAFE24 || shopPlatform == AppSession.HostingProvider.NEW_CAFE24) {
            return cafe24CouponPath;
        } else if (shopPlatform == AppSession.HostingProvider.GODOMALL || shopPlatform == AppSession.HostingProvider.NEW_GODOMALL) {
            return godomallCouponListPath;
        } else if (shopPlatform == AppSession.HostingProvider.NHN_NEW_GODOMALL) {
            return nhnCouponPath;
        } else if (shopPlatform == AppSession.HostingProvider.BIZHOST) {
            return null;
        } else {
            return bizhostCouponQuery;
        }
    }

    /**
     * The key is what the loaded URL must contain to count as the coupon page; for the CAFE24 pair
     * it is the couponSerial exec path, not the coupon page used by getRedirectPath, so the
     * redirect target itself does not match.
     */
    protected String getCouponMatchKey() {
        if (shopPlatform == AppSession.HostingProvider.CAFE24 || shopPlatform == AppSession.HostingProvider.NEW_CAFE24) {
            return newCafe24CouponPath;
        } else if (shopPlatform == AppSession.HostingProvider.GODOMALL || shopPlatform == AppSession.HostingProvider.NEW_GODOMALL) {
            return couponListPath;
        } else if (shopPlatform == AppSession.HostingProvider.NHN_NEW_GODOMALL) {
            return nhnCouponPath;
        } else if (shopPlatform == AppSession.HostingProvider.BIZHOST) {
            return null;
        } else {
            return defaultCouponPath;
        }
    }

    /**
     * Only the CAFE24 and GODOMALL pairs have a join path; every other provider gets null.
     */
    public String getJoinPath() {
        if (shopPlatform == AppSession.HostingProvider.CAFE24 || shopPlatform == AppSession.HostingProvider.NEW_CAFE24) {
            return cafe24JoinResultPath;
        } else if (shopPlatform == AppSession.HostingProvider.GODOMALL || shopPlatform == AppSession.HostingProvider.NEW_GODOMALL) {
            return godomallJoinPath;
        } else {
            return null;
        }
    }

    public abstract Result resolveResult(String currentUrl, String pageSource);

    public abstract String buildLoginCheckScript();

    public abstract String buildCouponScript(String couponCode);
}
