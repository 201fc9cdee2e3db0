package com.ixneren.common.android.billing.deprecated;

import android.app.Activity;
import android.os.Handler;

/**
 * STAND-IN for the retired Android Market in-app billing (v2) observer: the callbacks an activity
 * implements. With the BillingService stand-in none of them is ever called.
 */
public abstract class PurchaseObserver {

    public PurchaseObserver(Activity activity, Handler handler) {
    }

    public abstract void onBillingSupported(boolean supported);

    public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity,
                                               long purchaseTime, String developerPayload);

    public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode);

    public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode);
}
