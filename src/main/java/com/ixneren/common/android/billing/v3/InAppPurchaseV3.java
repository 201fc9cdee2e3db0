package com.ixneren.common.android.billing.v3;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.ixneren.common.Nullable;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.obfuscation.AESObfuscator;
import com.ixneren.common.android.obfuscation.ValidationException;

import java.util.List;

/**
 * A wrapper for the API {@link IabHelper} that makes the flow to make a purchase or consume a product
 * much more flat and user friendly.
 *
 * Extend this class to negotiate inApp products purchases in your {@link Activity}. All you have to do
 * is to override the abstract methods.
 *
 * ###Steps:###
 * 1) Add to your manifest:
 *
 *         <uses-permission android:name="com.android.vending.BILLING" />
 *
 * 2) Create a new class that extends this one
 *
 * 3) Override {@link #onQueryPurchasedInventoryFinished(IabResult, Inventory)}
 *
 * 4) Override {@link #onProductPurchaseConfirmed(Purchase)}
 *
 * 5) Call {@link #onCreate(Activity, Bundle, String)} when your {@link Activity} is created, pass the
 *    google play public key.
 *
 * 6) Call {@link #onActivityResult(int, int, Intent)} from your {@link Activity} in the proper method.
 *
 * 7) Call {@link #onDestroy()} when your {@link Activity} is destroyed.
 *
 * 8) To make a purchase call {@link #requestPurchase(String)} passing the sku (Product ID) as param.
 *
 * 9) If you have a product that can be purchased multiple times (like gold coins), call
 *    {@link #consumeProduct(Purchase)} as soon as it is consumed and pass as parameter
 *    the purchase you received in {@link #onProductPurchaseConfirmed(Purchase)}.
 *
 * 10) To make a subscription purchase call {@link #requestSubscription(String, String)} passing the sku (Product ID).
 *
 */
public abstract class InAppPurchaseV3 {
	/**
	 * Used both as the log tag and, through ANALYTICS_EVENT_ID below, to group all billing
	 * analytics events under one id.
	 */
	private static final String TAG = "IAP";
	private static final String ANALYTICS_EVENT_ID = "iap3";
	/**
	 * Bundle key recording whether a progress dialog was up when state was saved, so onCreate can
	 * restore it after the activity is recreated.
	 */
	private static final String STATE_PROGRESS_DLG = "purchaseDialogOpen";
	
	/** request code of the purchase flow launched through the Play Store. */
	private static final int RC_REQUEST = 1007;
	
	/**
	 * Null before onCreate and after onDestroy. Asynchronous callbacks check it so they skip their
	 * work once the helper is disposed.
	 */
	private IabHelper iapHelper;
	private Activity activity;
	private ProgressDialog iapProgress;
	
	/** true when {@link #onCreate(Activity, Bundle, String)} was called. */
	private boolean createCalled;
	
	/** true if billing is supported on this device (false until setup succeeds). */
	private boolean isBillingSupported;
	
	private boolean isProgressDialogCancellable;
	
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
	

	/**
	 * Must run before any request or consume call. Billing counts as unsupported until the
	 * asynchronous setup below succeeds, so a purchase requested earlier only shows the
	 * not-supported dialog.
	 */
	public void onCreate(final Activity a, Bundle savedInstanceState, String base64PublicKey) {
		activity = a;
		createCalled = true;
		
		// A purchase may still be pending when the activity is recreated, so the saved dialog
		// state is restored first.
		if (savedInstanceState != null && savedInstanceState.getBoolean(STATE_PROGRESS_DLG)) {
			displayIapProgressDialog();
		}

		// Create the helper, passing it our context and the public key to verify signatures with
		iapHelper = new IabHelper(a, base64PublicKey);
		iapHelper.enableDebugLogging(false);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.d(TAG, "Starting setup.");
		iapHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				// On failure isBillingSupported stays false, so later purchase and subscription
				// requests show the not-supported dialog instead of launching a flow.
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Log.e(TAG, "Problem setting up in-app billing: " + result);
					isBillingSupported = false;
					return;
				}
				
				// onDestroy may have run while setup was pending. The helper is then null and must
				// not be used.
				if(iapHelper==null) {
					Log.d(TAG, "IAP disposed, doing nothing.");
					return;
				}
				
				Log.d(TAG, "Setup successful. Querying purchased inventory.");

				// IAB is fully set up. Now, let's get an inventory of products we own.
				try {
					iapHelper.queryInventoryAsync(inventoryListListener);
					// Set only after the inventory query starts. If the query throws, billing
					// stays marked unsupported.
					isBillingSupported = true;
				} catch (IabHelper.IabAsyncInProgressException | IllegalStateException e) {
					Log.e(TAG, "Error querying inventory: " + e.getMessage());
					HandledExceptionLoggerFactory.getInstance().logException(e);
				}
			}
		});
	}
	
	/**
	 * True when {@link #onCreate(Activity, Bundle, String)} was called.
	 * If this is false, you can't do an iapTask.
	 */
	public boolean wasOnCreateCalled() {
		return createCalled;
	}
	
	/**
	 * Is there a IAP task running?
	 */
	public boolean isIapTaskInProgress() {
		if (iapHelper != null) {
		    // Reads the helper's own async flag. With no helper, nothing can be running.
		    return iapHelper.mAsyncInProgress;
		}
		
		return false;
	}

    /** Invokes subscription flow.
	 * Remember to verify subscription signature afterwards!
	 * @param sku The productId.
	 * @param developerPayload the developer payload passed to the purchase flow, or null for none.
	 * @throws IabHelper.IabAsyncInProgressException
	 */
	public void requestSubscription(String sku, @Nullable String developerPayload) throws IabHelper.IabAsyncInProgressException {
		Log.debugAssert(createCalled, "must call onCreate(bundle, base64publicKey) first.");
		
		if (!isBillingSupported) {
			showBillingNotSupportedDialog();
		} else {
			displayIapProgressDialog();
			AnalyticsFactory.get().trackEvent(ANALYTICS_EVENT_ID, "purchaseSubscriptionRequest");
			// A null payload is sent as an empty string.
			String payload = developerPayload==null ? "" : developerPayload;
			iapHelper.launchSubscriptionPurchaseFlow(activity, sku, RC_REQUEST, purchaseFinishedListener, payload);
		}
	}
	
	/**
	 * Invokes purchase flow.
	 * Remember to verify purchase signature afterwards!
	 * @param sku The productId.
	 * @throws IabHelper.IabAsyncInProgressException
	 */
	public void requestPurchase(String sku) throws IabHelper.IabAsyncInProgressException {
		Log.debugAssert(createCalled, "must call onCreate(bundle, base64publicKey) first.");
		
		if (!isBillingSupported) {
			showBillingNotSupportedDialog();
		} else {
			displayIapProgressDialog();
			AnalyticsFactory.get().trackEvent(ANALYTICS_EVENT_ID, "purchaseRequest");
			iapHelper.launchPurchaseFlow(activity, sku, RC_REQUEST, purchaseFinishedListener);
		}
	}
	
	/** Called when a purchase fails. */
	public void onProductPurchaseFailed(IabResult result) {
		Log.d(TAG, "onProductPurchaseFailed: " + result);
	}

	/**
	 * Consumes an In-app Product. If consumeProduct was called all
	 * {@link Purchase} received in {@link #onQueryPurchasedInventoryFinished(IabResult, Inventory)}
	 * and {@link #onProductPurchaseConfirmed(Purchase)} for the sku of that product will be
	 * removed from the inventory.
	 */
	public void consumeProduct(Purchase purchase) throws IabHelper.IabAsyncInProgressException {
		Log.debugAssert(createCalled, "must call onCreate(bundle, base64publicKey) first.");
		Log.d(TAG, "consumeProduct: " + purchase);
		AnalyticsFactory.get().trackEvent(ANALYTICS_EVENT_ID, "consumeRequest");
		displayIapProgressDialog();
        // The result arrives in consumeFinishedListener, which hides the dialog and then calls
        // onProductConsumed.
        iapHelper.consumeAsync(purchase, consumeFinishedListener);
	}
	
	public void consumeProducts(List<Purchase> purchases) throws IabHelper.IabAsyncInProgressException {
		Log.debugAssert(createCalled, "must call onCreate(bundle, base64publicKey) first.");
		Log.d(TAG, "consumeProduct: " + purchases);
		
		// An empty list returns before any dialog is shown, so no consume callback fires for it.
		if (purchases.isEmpty()) {
			return;
		}
		
		displayIapProgressDialog();
		
		iapHelper.consumeAsync(purchases, new IabHelper.OnConsumeMultiFinishedListener() {
			
			@Override
			public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
				// Results are matched to purchases by index, so both lists must have the same
				// length. Each pair goes through the single-consume listener, so onProductConsumed
				// fires once per purchase.
				for (int i = 0, c = purchases.size(); i < c; ++i) {
					consumeFinishedListener.onConsumeFinished(purchases.get(i), results.get(i));
				}
			}
		});
	}
	
	////////////// Listeners //////////////
	
	IabHelper.QueryInventoryFinishedListener inventoryListListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");

			// A failed query is only logged. onQueryPurchasedInventoryFinished never receives a
			// failure result.
			if (result.isFailure()) {
				Log.e(TAG, "Failed to query inventory: " + result);
				return;
			}

			Log.d(TAG, "Query inventory was successful.");
			onQueryPurchasedInventoryFinished(result, inventory);
		}
	};
	
	////////////// Purchase and consumption //////////////
	
	IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			
			// After onDestroy, neither subclass callback runs for this purchase.
			if(iapHelper==null) {
				Log.e(TAG, "Purchase finished: " + result + ", purchase: " + purchase + " but iabHelper already disposed!");
				return;
			}
			
			Log.d(TAG, "Purchase finished: " + result + ", purchase: "
					+ purchase);
			// Every outcome, success or failure, is tracked under the result's text.
			AnalyticsFactory.get().trackEvent(ANALYTICS_EVENT_ID, result.toString());
			
			if (result.isFailure()) {
				Log.e(TAG, "Error purchasing: " + result);
				onProductPurchaseFailed(result);
			}  else {
				Log.d(TAG, "Purchase successful.");
				onProductPurchaseConfirmed(purchase);
			}
			
			// Runs after the subclass callback, on both success and failure.
			hideIapProgressDialog();
		}
	};
	
	IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: "
					+ result);

			// The result is logged above even after onDestroy, but no callback runs.
			if(iapHelper==null) {
				Log.w(TAG, "IapHelper already disposed");
				return;
			}
			
			if (result.isSuccess()) {
				Log.d(TAG, "Consumption successful.");
				AnalyticsFactory.get().trackEvent(ANALYTICS_EVENT_ID, "consumeSuccess");
			}  else {
				Log.e(TAG, "Error while consuming: " + result);
				AnalyticsFactory.get().trackEvent(ANALYTICS_EVENT_ID, "consumeFail");
			}
			
			hideIapProgressDialog();
			// Called after the dialog is hidden, for both success and failure.
			onProductConsumed(purchase, result);
		}
	};
	
	////////////// Key generation //////////////
	
    /**
     * Deobfuscates the key. The first 20 bytes of the device id are used as salt.
     *
     * @param context the context
     * @param obfuscatedKey the obfuscated key,
     * @param packageName the package name of the app
     * @param deviceId the unique id of the device
     * @return the unobfuscated key ready to be used, or null if it could not be validated
     */
    public static String unobfuscateIapKey(Context context, String obfuscatedKey, String packageName, String deviceId) {
    	byte[] salt = new byte[20];
    	// deviceId must encode to at least 20 bytes in the platform default charset, otherwise
    	// arraycopy throws IndexOutOfBoundsException. For example, a 16-character ASCII id gives
    	// 16 bytes and fails.
    	System.arraycopy(deviceId.getBytes(), 0, salt, 0, 20);
    	
    	AESObfuscator obfuscator = new AESObfuscator(salt, packageName, deviceId);
    	
    	// A key that fails validation yields null once the exception is logged, so callers must
    	// handle null.
    	String unobfuscatedKey = null;
    	try {
			unobfuscatedKey = obfuscator.unobfuscate(obfuscatedKey);
		} catch (ValidationException e) {
			HandledExceptionLoggerFactory.getInstance().logException(e);
		}
    	
    	return unobfuscatedKey;
    }
    
	////////////// Purchase tracking //////////////
	
	public void trackIxnerenPurchase(Context context, Purchase purchase, float price) {
		AnalyticsFactory.get().trackPurchase(purchase, price);
	}
    
	////////////// Activity Overrides //////////////
    
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results arriving after onDestroy are dropped.
		if (iapHelper == null) return;

		iapHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
	public void onDestroy() {
		Log.d(TAG, "Destroying helper.");
		if (iapHelper != null) {
			try {
				// dispose can throw while an async operation runs. The reference is cleared
				// anyway, so pending callbacks see null and return early.
				iapHelper.dispose();
			} catch (IabHelper.IabAsyncInProgressException e) {
				Log.e(TAG, "Error: ", e);
			}
			iapHelper = null;
		}
	}
	
	protected void onSaveInstanceState(Bundle bundle) {
		// Saves only whether a dialog is showing, not which operation it was waiting for.
		bundle.putBoolean(STATE_PROGRESS_DLG, iapProgress != null);
	}
	
	////////////// Progress dialog //////////////
	
	public static class Config {
		/**
		 * Public, mutable static strings, so an app can replace the dialog texts before any dialog
		 * is shown.
		 */
		public static String waitingForPurchase = "Please wait...";
		public static String waitingForPurchaseMessage =
				"Waiting for Google Play's Response...";
		public static String billingNotSupportedTitle = "Can't make purchases";
		public static String billintNotSupportedMessage = "The Play billing service is not available at this time. "
				+ "You can continue to use this app but you won't be able to make purchases.";
	}
	
	private void displayIapProgressDialog() {
		if (iapProgress == null) {
			iapProgress = ProgressDialog.show(activity,
					Config.waitingForPurchase,
					Config.waitingForPurchaseMessage, true, isProgressDialogCancellable);
			iapProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					// Cancel and dismiss both clear the field, keeping it null whenever no dialog
					// is showing. onSaveInstanceState relies on this.
					iapProgress = null;
				}
			});
			iapProgress.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					iapProgress = null;
				}
			});
		}
	}
	
	private void hideIapProgressDialog() {
		// Does nothing when no dialog is tracked, so repeated calls are harmless.
		if (iapProgress != null) {
			iapProgress.dismiss();
			iapProgress = null;
		}
	}
	
	private void showBillingNotSupportedDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	
		// Not cancelable, so the dialog closes only through its OK button.
		builder.setTitle(Config.billingNotSupportedTitle)
			.setIcon(android.R.drawable.stat_sys_warning)
			.setMessage(Config.billintNotSupportedMessage)
			.setCancelable(false)
			.setPositiveButton(android.R.string.ok, null);
	
		builder.show();
	}
}
