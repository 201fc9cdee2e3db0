package com.ixneren.common.android.billing.v3;

/**
 * A purchase of an in-app product or subscription, as the billing service reports it.
 */
public class Purchase {
    private final String orderId;
    private final String sku;

    public Purchase(String orderId, String sku) {
        this.orderId = orderId;
        this.sku = sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String toString() {
        return "Purchase(order " + orderId + ", sku " + sku + ")";
    }
}
