package com.ixneren.common.android.billing.deprecated;

import android.content.Context;

/**
 * STAND-IN for the retired Android Market in-app billing (v2) service, which no device offers any
 * more. Billing is never supported: checkBillingSupported, requestPurchase and restoreTransactions
 * send nothing and answer false, so no response or purchase state ever reaches a PurchaseObserver.
 */
public class BillingService {
    private Context mContext;

    /** A purchase request as reported back to the PurchaseObserver. */
    public static class RequestPurchase {
        public String mProductId;
    }

    /** A restore-transactions request as reported back to the PurchaseObserver. */
    public static class RestoreTransactions {
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /** @return false: the Market billing service cannot be bound */
    public boolean checkBillingSupported() {
        return false;
    }

    /** @return false: the request could not be sent */
    public boolean requestPurchase(String productId, String developerPayload) {
        return false;
    }

    /** @return false: the request could not be sent */
    public boolean restoreTransactions() {
        return false;
    }

    public void unbind() {
        mContext = null;
    }
}
