/*
 * Abstract Activity base that hands billing to an InAppPurchaseV3 and relays its callbacks to
 * overridable methods. Subclasses must call the two-argument onCreate, which creates inAppV3;
 * onStart asserts that this happened. The request and consume methods catch
 * IabAsyncInProgressException and only log it, so a call made during another operation is dropped;
 * isIapTaskInProgress lets callers check first. Saved state, activity results and destruction are
 * forwarded to inAppV3.
 */
package com.ixneren.common.android.billing.v3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixneren.common.Nullable;
import com.ixneren.common.android.Log;

import java.util.List;

public abstract class InAppPurchaseActivityV3 extends Activity {
    private static final String TAG = "InAppPurchaseActivityV3";
    private InAppPurchaseV3 inAppV3;

    /**
     * Until this runs inAppV3 is null, so every other method here that uses it throws
     * NullPointerException.
     */
    public void onCreate(Bundle bundle, String publicKey) {
        // Forwards purchase, consume and inventory query results from the helper to this
        // activity's methods.
        inAppV3 = new InAppPurchaseV3() {
            @Override
            public void onProductPurchaseConfirmed(Purchase purchase) {
                InAppPurchaseActivityV3.this.onProductPurchaseConfirmed(purchase);
            }

            @Override
            public void onProductPurchaseFailed(IabResult result) {
                InAppPurchaseActivityV3.this.onProductPurchaseFailed(result);
            }

            @Override
            public void onProductConsumed(Purchase purchase, IabResult result) {
                InAppPurchaseActivityV3.this.onProductConsumed(purchase, result);
            }

            @Override
            public void onQueryPurchasedInventoryFinished(IabResult result, Inventory inventory) {
                InAppPurchaseActivityV3.this.onQueryInventoryFinished(result, inventory);
            }
        };
        inAppV3.onCreate(this, bundle, publicKey);
        super.onCreate(bundle);
    }

    public boolean isIapTaskInProgress() {
        return inAppV3.isIapTaskInProgress();
    }

    public void requestSubscription(final String sku, final @Nullable String developerPayload) {
        try {
            inAppV3.requestSubscription(sku, developerPayload);

        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.e(TAG, "Error: ", e);
        }
    }

    public void requestPurchase(final String sku) {
        try {
            inAppV3.requestPurchase(sku);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.e(TAG, "Error: ", e);
        }
    }

    public abstract void onProductPurchaseConfirmed(Purchase purchase);

    /**
     * By default a failure is only logged; subclasses override this to react.
     */
    public void onProductPurchaseFailed(IabResult result) {
        Log.d(TAG, "onProductPurchaseFailed: " + result);
    }

    public void consumeProduct(Purchase purchase) {
        try {
            inAppV3.consumeProduct(purchase);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.e(TAG, "Error: ", e);
        }
    }

    public void consumeProducts(List<Purchase> purchaseList) {
        try {
            inAppV3.consumeProducts(purchaseList);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.e(TAG, "Error: ", e);
        }
    }

    public void trackIxnerenPurchase(Purchase purchase, float price) {
        inAppV3.trackIxnerenPurchase(this, purchase, price);
    }

    @Override
    protected void onStart() {
        Log.debugAssert(inAppV3.wasOnCreateCalled(), "must call onCreate(bundle, base64publicKey) first.");
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Billing state goes into outState before the framework saves its own.
     */
    protected void onSaveInstanceState(Bundle outState) {
        inAppV3.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Every result goes to inAppV3 and super.onActivityResult is not called.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        inAppV3.onActivityResult(requestCode, resultCode, data);
    }

    public abstract void onQueryInventoryFinished(IabResult result, Inventory inventory);

    /**
     * Optional hook; subclasses override it to act on consume results.
     */
    public void onProductConsumed(Purchase purchase, IabResult result) {
        //nothing by default
    }

    @Override
    public void onDestroy() {
        // Billing is torn down before the Activity itself is destroyed.
        inAppV3.onDestroy();
        super.onDestroy();
    }

}
