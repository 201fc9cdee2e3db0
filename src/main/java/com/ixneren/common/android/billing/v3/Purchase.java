package com.ixneren.common.android.billing.v3;

/**
 * An in-app purchase, as Google Play reports it.
 */
public class Purchase {
    String mOrderId;
    String mSku;

    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }
}
