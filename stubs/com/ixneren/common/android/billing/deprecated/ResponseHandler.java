package com.ixneren.common.android.billing.deprecated;

/**
 * STAND-IN for the retired Android Market in-app billing (v2) response dispatcher: it holds the
 * registered PurchaseObserver, to which the BillingService stand-in never has anything to report.
 */
public class ResponseHandler {
    private static PurchaseObserver sPurchaseObserver;

    public static synchronized void register(PurchaseObserver observer) {
        sPurchaseObserver = observer;
    }

    public static synchronized void unregister(PurchaseObserver observer) {
        if (sPurchaseObserver == observer) {
            sPurchaseObserver = null;
        }
    }
}
