/*
 * Picks the CouponHandler subclass for the provider stored in AppSession, returning null when no
 * provider is set or it is BIZHOST, so callers must handle a null handler.
 */
package com.quavalio.powerapp.other_binary24.coupon;

import com.quavalio.powerapp.other_binary24.util.AppSession;

public class CouponHandlerFactory {

    public static CouponHandler create() {
        AppSession.HostingProvider provider = AppSession.getInstance().getHostingProvider();
        if (provider == null) {
            return null;
        }
        // NEW_CAFE24 shares the CAFE24 handler and NEW_GODOMALL the GODOMALL one, while
        // NHN_NEW_GODOMALL gets the offline-number handler.
        if (provider == AppSession.HostingProvider.CAFE24 || provider == AppSession.HostingProvider.NEW_CAFE24) {
            return new Cafe24CouponHandler();
        } else if (provider == AppSession.HostingProvider.NHN_NEW_GODOMALL) {
            return new CouponOfflineHandler();
        } else if (provider == AppSession.HostingProvider.GODOMALL
                || provider == AppSession.HostingProvider.NEW_GODOMALL) {
            return new GodomallCouponHandler();
        } else if (provider == AppSession.HostingProvider.WHOIS) {
            return new WhoisCouponHandler();
        } else if (provider == AppSession.HostingProvider.BIZHOST) {
            // Bizhost has no specific coupon page handling
            return null;
        } else {
            // Any other hosting provider
            return new DefaultCouponHandler();
        }
    }
}
