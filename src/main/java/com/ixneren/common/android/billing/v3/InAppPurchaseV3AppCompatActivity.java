package com.ixneren.common.android.billing.v3;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ixneren.common.Nullable;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.Log;

import java.util.List;

/**
 * An extension of AppCompatActivity that includes IAPV3.
 */
public abstract class InAppPurchaseV3AppCompatActivity extends AppCompatActivity {
	private static final String TAG = InAppPurchaseV3AppCompatActivity.class.getSimpleName();

    /**
     * Called when the query of the purchased inventory succeeds.
     * @see Purchase
     */
    public abstract void onQueryPurchasedInventoryFinished(IabResult result, Inventory inventory);

    /**
     * Called when the purchase of a product succeeds
     *
     * @param purchase
     *            {@link Purchase}
     */
    public abstract void onProductPurchaseConfirmed(Purchase purchase);

    public void onProductConsumed(Purchase purchase, IabResult result) { }

    private InAppPurchaseV3 inAppV3 = null;

    /**
     * Call this instead of the framework onCreate(Bundle). With a null key no billing helper is
     * created, and the request, consume and tracking methods must then not be called.
     */
    public void onCreate(Bundle savedInstanceState, String base64PublicKey) {
        super.onCreate(savedInstanceState);
        if(base64PublicKey != null) {
            // Forwards purchase, consume and inventory query results to this activity.
            inAppV3 = new InAppPurchaseV3() {
                @Override
                public void onProductPurchaseConfirmed(Purchase purchase) {
                    InAppPurchaseV3AppCompatActivity.this.onProductPurchaseConfirmed(purchase);
                }

                @Override
                public void onProductPurchaseFailed(IabResult result) {
                    InAppPurchaseV3AppCompatActivity.this.onProductPurchaseFailed(result);
                }

                @Override
                public void onProductConsumed(Purchase purchase, IabResult result) {
                    InAppPurchaseV3AppCompatActivity.this.onProductConsumed(purchase, result);
                }

                @Override
                public void onQueryPurchasedInventoryFinished(IabResult result, Inventory inventory) {
                    InAppPurchaseV3AppCompatActivity.this.onQueryPurchasedInventoryFinished(result, inventory);
                }
            };
            inAppV3.onCreate(this, savedInstanceState, base64PublicKey);
        }
    }

    public boolean isIapTaskInProgress() {
        if (inAppV3 != null) {
            return inAppV3.isIapTaskInProgress();
        }

        return false;
    }
/**
	 * Invokes subscription flow. 
	 * Remember to verify subscription signature afterwards!
	 * @param sku The productId.
	 * @param developerPayload the developer payload passed to the purchase flow, or null for none.
	 */
    public void requestSubscription(String sku, @Nullable String developerPayload) {
    	try {
			// An operation already in progress is logged and this request is dropped without any
			// callback.
			inAppV3.requestSubscription(sku, developerPayload);
		} catch (IabHelper.IabAsyncInProgressException e) {
			Log.e(TAG, "Error: ", e);
		}
    }
    
    /**
     * Remember to verify purchase signature afterwards!
     * Invokes purchase flow.
     * @param sku The productId.
     */
    public void requestPurchase(String sku) {
    	try {
			inAppV3.requestPurchase(sku);
		} catch (IabHelper.IabAsyncInProgressException e) {
			Log.e(TAG, "Error: ", e);
		}
    }

    /** Called when a purchase fails. */
    public void onProductPurchaseFailed(IabResult result) {
        Log.d(TAG, "onProductPurchaseFailed: " + result);
    }

    /**
     * Consumes an In-app Product. If consumeProduct was called all
     * Purchases received in onProductPurchaseConfirmed (for the sku
     * of that product) will be removed from the inventory.
     */
    public void consumeProduct(Purchase purchase) {
        try {
            inAppV3.consumeProduct(purchase);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.e(TAG, "Error: ", e);
        }
    }

    public void consumeProducts(List<Purchase> purchases) {
        try {
            inAppV3.consumeProducts(purchases);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.e(TAG, "Error: ", e);
        }
    }

    public void trackIxnerenPurchase(Purchase purchase, float price) {
        inAppV3.trackIxnerenPurchase(this, purchase, price);
    }

    ////////////// Activity Overrides //////////////

    @Override
    protected void onStart() {
        if(inAppV3 != null) {
            // Checked only when a key was given, since without one there is no helper.
            Log.debugAssert(inAppV3.wasOnCreateCalled(), "must call onCreate(bundle, base64publicKey) first.");
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        if(inAppV3 != null) {
            inAppV3.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // Any failure during disposal is logged so that super.onDestroy still runs.
        try {
            if(inAppV3 != null) {
                inAppV3.onDestroy();
            }
        } catch (Throwable t) {
            HandledExceptionLoggerFactory.getInstance().logException(t);
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if(inAppV3 != null) {
            // Stores the progress-dialog flag in the same bundle the framework then saves.
            inAppV3.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }
}
