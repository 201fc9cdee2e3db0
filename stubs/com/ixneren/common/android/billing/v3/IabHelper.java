/*
 * Each async call needs setup to have finished, and only one may be pending at a time. startAsync
 * sets the in-progress flag, posts the work to the main looper, and clears the flag just before
 * the work runs, so a listener may start the next operation from inside its callback.
 */
package com.ixneren.common.android.billing.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for Google Play in-app billing v3's IabHelper: there is no Play Store billing service
 * here. It answers unpaid: setup succeeds, every inventory is empty, every purchase, subscription
 * and consume fails with "billing unavailable" and no Purchase, and no activity result is handled.
 * Results arrive later on the main thread, as from the service. Only test code sets {@link #store}
 * to answer purchases and consumes in the service's place.
 */
public class IabHelper {
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /** Answers in place of the billing service. Null everywhere but in tests. */
    interface Store {
        Purchase purchase(String sku, String itemType);
        boolean consume(Purchase purchase);
    }
    static Store store;

    boolean mAsyncInProgress;
    private boolean mSetupDone;
    private boolean mDisposed;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        handler.post(() -> {
            mSetupDone = true;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
        });
    }

    public Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus) throws IabException {
        if (mDisposed || !mSetupDone) {
            throw new IllegalStateException("IabHelper is not set up.");
        }
        return new Inventory();
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        queryInventoryAsync(false, null, null, listener);
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
                                    final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        startAsync("refresh inventory", () ->
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), new Inventory()));
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
            throws IabAsyncInProgressException {
        launch(sku, "inapp", listener);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                               String extraData) throws IabAsyncInProgressException {
        launch(sku, "subs", listener);
    }

    private void launch(final String sku, final String itemType, final OnIabPurchaseFinishedListener listener)
            throws IabAsyncInProgressException {
        startAsync("launchPurchaseFlow", () -> {
            Purchase purchase = store == null ? null : store.purchase(sku, itemType);
            listener.onIabPurchaseFinished(purchase == null ? unavailable() : new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        startAsync("consume", () -> listener.onConsumeFinished(purchase, consume(purchase)));
    }

    public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener)
            throws IabAsyncInProgressException {
        startAsync("consume", () -> {
            List<IabResult> results = new ArrayList<IabResult>();
            for (Purchase purchase : purchases) {
                results.add(consume(purchase));
            }
            listener.onConsumeMultiFinished(purchases, results);
        });
    }

    private IabResult consume(Purchase purchase) {
        if (store != null && store.consume(purchase)) {
            return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
        }
        return unavailable();
    }

    private static IabResult unavailable() {
        return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing unavailable");
    }

    /** Runs the operation on the main thread later, unless disposed by then. */
    private void startAsync(String operation, final Runnable work) throws IabAsyncInProgressException {
        if (mDisposed || !mSetupDone) {
            throw new IllegalStateException("IabHelper is not set up. Can't perform operation: " + operation);
        }
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation + ") because another one is in progress.");
        }
        mAsyncInProgress = true;
        handler.post(() -> {
            mAsyncInProgress = false;
            if (!mDisposed) {
                work.run();
            }
        });
    }

    /** No purchase flow activity is ever started, so no result is ours. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() throws IabAsyncInProgressException {
        // Never throws, even while an operation is pending, and that operation's listener is then
        // never called. Google's sample IabHelper instead refuses to dispose while an async
        // operation is in progress.
        mDisposed = true;
    }
}
