package com.ixneren.common.android.billing.deprecated;

/**
 * STAND-IN for the retired Android Market in-app billing (v2) constants. The BillingService
 * stand-in never reports any of them.
 */
public class Consts {
    /** The state of a purchased item. */
    public enum PurchaseState {
        PURCHASED, CANCELED, REFUNDED
    }

    /** The response of the Market to a request. */
    public enum ResponseCode {
        RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR
    }
}
