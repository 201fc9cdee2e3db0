/*
 * Wraps an IabHelper for in-app billing and turns its callbacks into four small listener
 * interfaces. setup must run first: it builds the helper and, from its callback, sets
 * wasSetupSuccessful. Querying, purchasing and consuming all check that flag before touching the
 * helper, and otherwise report SETUP_FAILED or throw. A purchase flow starts from an Activity and
 * finishes only when the host forwards its activity result through onActivityResult, which lets
 * the helper call InternalPurchaseListener. onDestroy disposes the helper and nulls the field, and
 * the setup and consume callbacks check for that null before acting.
 */
package com.ixneren.common.android.billing.v3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixneren.android.common.lib.R;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.obfuscation.AESObfuscator;
import com.ixneren.common.android.obfuscation.ValidationException;

import java.util.List;

public class AsyncInAppPurchaseV3 {
    private static final String TAG = "IAP";
    private static final String ANALYTICS_EVENT_ID = "iap3";

    /**
     * Shared result given to listeners when setup has not succeeded or an inventory query cannot
     * start; getAllProducts reuses the same code in its exceptions.
     */
    private static final IabResult SETUP_FAILED = new IabResult(-1008, "Setup failed");

    /**
     * Null before setup and after onDestroy; getIapHelper returns it as it stands.
     */
    private IabHelper iapHelper;
    /**
     * Set only inside the setup callback, so calls made while setup is still running are rejected
     * as if setup had failed.
     */
    private boolean wasSetupSuccessful = false;

    public interface SetupResult {
        void onSetupComplete(IabResult result);
    }

    public interface ProductsResult {
        void requestedProducts(IabResult result, @Nullable Inventory inventory);
    }

    public interface ConsumeResult {
        void onProductConsumed(IabResult result, Purchase purchase);
    }

    public interface PurchaseResult {
        void onProductPurchaseConfirmed(Purchase purchase);
        void onProductPurchaseFailed(IabResult result);
    }

    /**
     * The listener gets the helper's result on both success and failure, except that a success
     * arriving after onDestroy ends with no callback.
     */
    public void setup(Context context, String base64PublicKey, @Nullable final SetupResult resultListener) {
        iapHelper = new IabHelper(context, base64PublicKey);
        iapHelper.enableDebugLogging(false);
        Log.d(TAG, "Starting setup.");

        iapHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isFailure()) {
                    // onDestroy may have nulled the field while setup was running; in that case
                    // neither the flag nor the listener is touched.
                    if (iapHelper == null) {
                        Log.d(TAG, "IAP disposed, doing nothing.");
                        return;
                    }

                    wasSetupSuccessful = true;

                    if (resultListener != null) {
                        resultListener.onSetupComplete(result);
                    }

                    return;
                }

                Log.e(TAG, "Problem setting up in-app billing: " + result);
                wasSetupSuccessful = false;

                if (resultListener != null) {
                    resultListener.onSetupComplete(result);
                }
            }
        });
    }

    /**
     * Results return asynchronously.
     *
     * @param moreItemSkus, a list of product ids, may be null
     * @param moreSubscriptionSkus, a list of subscription ids, may be null
     */
    public void requestAllProducts(@Nullable List<String> moreItemSkus, @Nullable List<String> moreSubscriptionSkus,
                                   @NonNull final ProductsResult resultListener) {
        // The listener is called once: synchronously here with SETUP_FAILED and a null inventory,
        // otherwise later from the query callback with the helper's result.
        if (!wasSetupSuccessful) {
            resultListener.requestedProducts(SETUP_FAILED, null);
            return;
        }

        try {
            iapHelper.queryInventoryAsync(true, moreItemSkus, moreSubscriptionSkus, new IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    Log.d(TAG, "Query inventory finished.");

                    if (result.isFailure()) {
                        Log.e(TAG, "Failed to query inventory: " + result);
                        resultListener.requestedProducts(result, null);
                        return;
                    }

                    Log.d(TAG, "Query inventory was successful.");
                    resultListener.requestedProducts(result, inventory);
                }
            });
        } catch (IabHelper.IabAsyncInProgressException | IllegalStateException e) {
            Log.e(TAG, "Error querying inventory: " + e.getMessage());
            HandledExceptionLoggerFactory.getInstance().logException(e);
            resultListener.requestedProducts(SETUP_FAILED, null);
        }
    }

    /**
     * Synchronous call, returns the result.
     *
     * @param moreItemSkus
     * @param moreSubscriptionSkus
     * @return inventory
     * @throws IabException
     */
    public Inventory getAllProducts(@Nullable List<String> moreItemSkus,
                                                      @Nullable List<String> moreSubscriptionSkus)
            throws IabException {
        // Unlike requestAllProducts, this reports failure by throwing. Any throwable from the
        // query comes back as an IabException that keeps only the original message.
        if (!wasSetupSuccessful) {
            throw new IabException(-1008, "prior call to setup failed");
        }

        try {
            return iapHelper.queryInventory(true, moreItemSkus, moreSubscriptionSkus);
        } catch (Throwable throwable) {
            throw new IabException(-1008, throwable.getMessage());
        }
    }

    public void requestSubscription(Activity activity, int requestCode, String sku, @Nullable String developerPayload,
                                final PurchaseResult resultListener) throws IabHelper.IabAsyncInProgressException {
        // Setup failure is reported synchronously through the listener, but an
        // IabAsyncInProgressException from the helper propagates to the caller.
        if (!wasSetupSuccessful) {
            resultListener.onProductPurchaseFailed(SETUP_FAILED);
            return;
        }

        AnalyticsFactory.get().trackEvent(ANALYTICS_EVENT_ID, "purchaseSubscriptionRequest");
        // A null payload is replaced, so the helper always receives a non-null string.
        if (developerPayload == null) {
            developerPayload = "";
        }

        // The result only arrives after the host Activity passes its onActivityResult, with this
        // requestCode, to onActivityResult below.
        iapHelper.launchSubscriptionPurchaseFlow(activity, sku, requestCode,
                new InternalPurchaseListener(iapHelper, resultListener), developerPayload);

    }

    /**
     * Same path as requestSubscription, without a developer payload.
     */
    public void requestPurchase(Activity activity, int requestCode, String sku, PurchaseResult resultListener)
            throws IabHelper.IabAsyncInProgressException {
        if (!wasSetupSuccessful) {
            resultListener.onProductPurchaseFailed(SETUP_FAILED);
            return;
        }

        AnalyticsFactory.get().trackEvent(ANALYTICS_EVENT_ID, "purchaseRequest");
        iapHelper.launchPurchaseFlow(activity, sku, requestCode,
                new InternalPurchaseListener(iapHelper, resultListener));

    }

    /**
     * Converts the helper's purchase callback into the PurchaseResult pair. For each finished flow
     * it logs, sends an analytics event, then calls exactly one of the two listener methods.
     */
    private static class InternalPurchaseListener implements IabHelper.OnIabPurchaseFinishedListener {
        IabHelper iapHelper;
        PurchaseResult purchaseResultListener;

        InternalPurchaseListener(IabHelper iabHelper, PurchaseResult listener) {
            this.iapHelper = iabHelper;
            this.purchaseResultListener = listener;
        }

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            // With no helper, it returns without calling either listener method.
            if (iapHelper == null) {
                Log.e(TAG, "Purchase finished: " + result + ", purchase: " + purchase + " but iabHelper already disposed!");
                return;
            }

            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // The event label is the full result text, so each distinct outcome is counted under
            // its own label.
            AnalyticsFactory.get().trackEvent(ANALYTICS_EVENT_ID, result.toString());

            if (result.isFailure()) {
                Log.e(TAG, "Error purchasing: " + result);
                purchaseResultListener.onProductPurchaseFailed(result);
                return;
            }

            Log.d(TAG, "Purchase successful.");
            purchaseResultListener.onProductPurchaseConfirmed(purchase);
        }
    };

    public void consumeProduct(final Purchase purchase, final ConsumeResult consumeResult)
            throws IabHelper.IabAsyncInProgressException {
        if (!wasSetupSuccessful) {
            // On setup failure the listener gets a null purchase, not the one passed in.
            consumeResult.onProductConsumed(SETUP_FAILED, null);
            return;
        }

        Log.d(TAG, "consumeProduct: " + purchase);
        AnalyticsFactory.get().trackEvent(ANALYTICS_EVENT_ID, "consumeRequest");
        iapHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
            public void onConsumeFinished(Purchase purchase, IabResult result) {
                Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
                // After onDestroy a late consume result is only logged, neither tracked nor passed
                // on.
                if (iapHelper == null) {
                    Log.w(TAG, "IapHelper already disposed");
                    return;
                }

                // Both success and failure reach the listener; only the analytics label differs.
                if (result.isSuccess()) {
                    Log.d(TAG, "Consumption successful.");
                    AnalyticsFactory.get().trackEvent(ANALYTICS_EVENT_ID, "consumeSuccess");
                } else {
                    Log.e(TAG, "Error while consuming: " + result);
                    AnalyticsFactory.get().trackEvent(ANALYTICS_EVENT_ID, "consumeFail");
                }

                consumeResult.onProductConsumed(result, purchase);
            }
        });
    }

    /**
     * Unobfuscates a key obfuscated with AESObfuscator, using the first 20 bytes of deviceId as salt.
     * Returns null if the key could not be validated.
     */
    public static String unobfuscateIapKey(Context context, String obfuscatedKey, String appSecret, String deviceId) {
        // deviceId must encode to at least 20 bytes in the platform charset, or arraycopy throws
        // IndexOutOfBoundsException. For example, a 16-character ASCII id throws, while a
        // 36-character id gives its first 20 bytes as salt and is still passed whole to the
        // constructor.
        byte[] readSalt = new byte[20];
        System.arraycopy(deviceId.getBytes(), 0, readSalt, 0, 20);
        AESObfuscator obfuscator = new AESObfuscator(readSalt, appSecret, deviceId);

        String publicKey = null;
        // A ValidationException is logged and swallowed, so the caller receives null instead of an
        // exception.
        try {
            publicKey = obfuscator.unobfuscate(obfuscatedKey);
        } catch (ValidationException ve) {
            HandledExceptionLoggerFactory.getInstance().logException(ve);
        }

        return publicKey;
    }

    public void trackIxnerenPurchase(Context context, Purchase purchase, float price) {
        AnalyticsFactory.get().trackPurchase(purchase, price);
    }

    /**
     * Does nothing when there is no helper, either before setup or after onDestroy.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (iapHelper == null) {
            return;
        }

        iapHelper.handleActivityResult(requestCode, resultCode, intent);

    }

    /**
     * If dispose throws because an async operation is running, that is only logged. The field is
     * nulled either way, which is what the callbacks' null checks detect.
     */
    public void onDestroy() {
        Log.d(TAG, "Destroying helper.");
        if (iapHelper != null) {
            try {
                iapHelper.dispose();
            } catch (IabHelper.IabAsyncInProgressException e) {
                Log.e(TAG, "Error: ", e);
            }
            iapHelper = null;
        }
    }

    /**
     * The dialog cannot be cancelled, so the OK button, which runs listener, is the only way to
     * dismiss it.
     */
    public static void showErrorDialog(Activity activity, IabResult result, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(R.string.error).setIcon(android.R.drawable.stat_sys_warning).setMessage(result.getMessage()).setCancelable(false)
                .setPositiveButton(android.R.string.ok, listener);
        dialog.show();
    }

    /**
     * @return helper or null
     */
    public IabHelper getIapHelper() {
        return iapHelper;
    }
}
