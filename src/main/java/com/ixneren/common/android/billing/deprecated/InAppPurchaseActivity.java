/*
 * Abstract Activity that drives the older in-app billing flow. onCreate builds a Handler, a
 * ProductPurchaseObserver and a BillingService, registers the observer with ResponseHandler and
 * asks whether billing is supported. Billing callbacks reach the observer, which may restore
 * transactions, closes the progress dialog through the handler, and forwards outcomes to
 * onProductPurchaseConfirmed, onProductPurchaseCancelled or onProductPurchaseFailed. A restore
 * flag kept in EncryptedPreferences links the steps: requestPurchase sets it and a PURCHASED state
 * clears it. Whether the progress dialog was open survives activity recreation through the
 * saved-instance Bundle.
 */
package com.ixneren.common.android.billing.deprecated;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.obfuscation.EncryptedPreferences;
import com.ixneren.common.android.obfuscation.PreferenceObfuscator;

import java.util.Locale;

/**
 * Extend this class in order to support in-app. Call requestPurchase()
 * when you want to start a purchase flow.
 * 
 */
@SuppressLint("DefaultLocale")
public abstract class InAppPurchaseActivity extends Activity {
  static private final String TAG = "IAP";

  /**
   * Dialog ids passed to showDialog and mapped to title and message in onCreateDialog.
   */
  private static final int DIALOG_CANNOT_CONNECT_ID = 1;
  private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
  /**
   * Preference key of the restore flag; when no value is stored it reads as true, so a first run
   * restores transactions.
   */
  private static final String RESTORE_TRANSACTIONS = "restore";
  private ProductPurchaseObserver purchaseObserver;
  private BillingService billingService;

  private static final String STATE_PROGRESS_DLG = "purchaseDialogOpen";
  /**
   * Non-null only while the progress dialog is showing; its cancel and dismiss listeners and
   * closeProgressDialog set it back to null.
   */
  private ProgressDialog progress;
  /**
   * Created in onCreate, so runnables posted by closeProgressDialog run on the thread that created
   * the activity.
   */
  private Handler handler;

  /**
   * Used as the cancelable argument only when a progress dialog is next shown; a dialog already
   * open keeps its setting.
   */
  private boolean progressIsCancalable;

  /**
   * Static and mutable, so values set here apply to every instance and are read each time a dialog
   * is built.
   */
  public static class Config {
    /**
     * When true, a failed requestPurchase shows no dialog and takes the branch that sets the
     * restore flag.
     */
    public static boolean silentFailWhenNoMarketIsAvailable = false;

    public static String waitingForPurchase = "Please wait...";
    public static String waitingForPurchaseMessage = "Waiting for Android Market's Response...";
    
    public static String cannotConnectTitle = "Can't connect to Market";
    public static String cannotConnectMessage = "Cannot connect to Market."
      + " Your version of Market may be out of date. You can continue to use this"
      + " app but you won't be able to make purchases.";
    public static String billingNotSupportedTitle = "Can't make purchases";
    public static String billintNotSupportedMessage = "The Market billing service is not available at this time."
      + " You can continue to use this app but you won't be able to make purchases.";
    public static String learnMore = "Learn More";
    /**
     * The %lang% and %region% tokens are filled in by replaceLanguageAndRegion when an alert is
     * built.
     */
    public static String helpUrl = "http://market.android.com/support/bin/answer.py?answer=1050566&hl=%lang%&dl=%region%";

    //insert your application key...
    public static String encodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    handler = new Handler();
    purchaseObserver = new ProductPurchaseObserver(handler);
    billingService = new BillingService();
    billingService.setContext(this);

    // Check if billing is supported.
    ResponseHandler.register(purchaseObserver);
    // Only a false return shows the cannot-connect dialog here; the billing-not-supported dialog
    // comes later from onBillingSupported(false).
    if (!billingService.checkBillingSupported()) {
      showDialog(DIALOG_CANNOT_CONNECT_ID);
    }

    // The Bundle flag was written by onSaveInstanceState from whether progress was non-null.
    if ((savedInstanceState != null) &&
        savedInstanceState.getBoolean(STATE_PROGRESS_DLG)) {
      // dialog was open when activity was destroyed, we should open it again
      displayProgressDialog();
    }
  }

  public void setProgressCancalable(boolean progressIsCancalable) {
    this.progressIsCancalable = progressIsCancalable;
  }

  private void setRestoreTransactions(boolean restore) {
    PreferenceObfuscator prefs = EncryptedPreferences.get(this);
    prefs.putBoolean(RESTORE_TRANSACTIONS, restore);
    prefs.commit();
  }

  /**
   * Defaults to true, so with no stored value the next supported-billing answer triggers
   * restoreTransactions.
   */
  private boolean getRestoreTransactions() {
    PreferenceObfuscator prefs = EncryptedPreferences.get(this);
    return prefs.getBoolean(RESTORE_TRANSACTIONS, true);
  }

  /**
   * Non-abstract with an analytics event as its body; subclasses may override it and call super to
   * keep the event.
   */
  public void onProductPurchaseFailed() {
    AnalyticsFactory.get().trackEvent("iap", "failed");
  }

  public void onProductPurchaseCancelled() {
    AnalyticsFactory.get().trackEvent("iap", "cancelled");
  }

  /**
   * The third argument is the purchaseTime from onPurchaseStateChange.
   */
  abstract public void onProductPurchaseConfirmed(String productId, int quantity, long postPurchaseDownloadTime);

  @Override
  protected void onStart() {
    super.onStart();
    // Registers the observer again on every start, on top of the registration in onCreate.
    ResponseHandler.register(purchaseObserver);
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  public void onDestroy() {
    // The observer is unregistered and the service unbound before the Activity is torn down.
    ResponseHandler.unregister(purchaseObserver);
    billingService.unbind();
    super.onDestroy();
  }
  
  @Override
  protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      
      outState.putBoolean(STATE_PROGRESS_DLG, progress != null);
      
      
  }

  public void requestPurchase(String productId) {
    // Example: if requestPurchase returns false and silentFailWhenNoMarketIsAvailable is false,
    // the dialog is shown; in every other case, including a false return with the silent flag
    // true, the restore flag is set to true.
    if (!billingService.requestPurchase(productId, null) && !Config.silentFailWhenNoMarketIsAvailable) {
      showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
    } else {
      setRestoreTransactions(true);
    }
  }
  
  /**
   * Shows an indeterminate dialog built from Config strings; its listeners null the field, so
   * onSaveInstanceState records false once it is gone.
   */
  private void displayProgressDialog() {
    progress = ProgressDialog.show(this,
        Config.waitingForPurchase, Config.waitingForPurchaseMessage,
        true, progressIsCancalable);
    
    progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
      
      @Override
      public void onCancel(DialogInterface dialog) {
        progress = null;
        
      }
    });
    
    progress.setOnDismissListener(new DialogInterface.OnDismissListener() {
      
      @Override
      public void onDismiss(DialogInterface dialog) {
        progress = null;
        
      }
    });
  }

  /**
   * Android calls this once per id and reuses the dialog; any other id yields null.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    switch (id) {
      case DIALOG_CANNOT_CONNECT_ID:
        return createDialog(Config.cannotConnectTitle, Config.cannotConnectMessage);
      case DIALOG_BILLING_NOT_SUPPORTED_ID:
        return createDialog(Config.billingNotSupportedTitle, Config.billintNotSupportedMessage);
      default:
        return null;
    }
  }

  /**
   * The help URI is computed once when the dialog is built, using the default locale at that
   * moment.
   */
  private Dialog createDialog(String title, String message) {
    final Uri helpUri = Uri.parse(replaceLanguageAndRegion(Config.helpUrl));

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(title)
      .setIcon(android.R.drawable.stat_sys_warning)
      .setMessage(message)
      .setCancelable(false)
      .setPositiveButton(android.R.string.ok, null)
      .setNegativeButton(Config.learnMore, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
          startActivity(intent);
        }
      });
    return builder.create();
  }

  /**
   * Example: with default locale en_US, %lang% becomes "en" and %region% becomes "us"; a string
   * with neither token is returned as given.
   */
  private String replaceLanguageAndRegion(String s) {
    // Substitute language and or region if present in string
    if (s.contains("%lang%") || s.contains("%region%")) {
      Locale locale = Locale.getDefault();
      s = s.replace("%lang%", locale.getLanguage().toLowerCase())
        .replace("%region%", locale.getCountry().toLowerCase());
    }
    return s;
  }

  private void restoreTransactions() {
    billingService.restoreTransactions();
  }

  private class ProductPurchaseObserver extends PurchaseObserver {
    public ProductPurchaseObserver(Handler handler) {
      super(InAppPurchaseActivity.this, handler);
    }

    @Override
    public void onBillingSupported(boolean supported) {
      Log.d(TAG, "isSupported: " + supported);
      // A restore runs only while the flag is true, and the flag is cleared only when a PURCHASED
      // state arrives.
      if (supported) {
        if (getRestoreTransactions()) {
          restoreTransactions();
        }
      } else {
        showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
        closeProgressDialog();
      }
    }

    @Override
    public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String productId,
        int quantity, long purchaseTime, String developerPayload) {
      // Any state other than PURCHASED is ignored here.
      if (purchaseState == Consts.PurchaseState.PURCHASED) {
        Log.d(TAG, "got purchase: " + productId);
        setRestoreTransactions(false);
        closeProgressDialog();

        // Runs right away on the calling thread, while the dialog close posted just before may not
        // have run yet.
        onProductPurchaseConfirmed(productId, quantity, purchaseTime);
      }
    }

    /**
     * Posted to the handler so the dismiss runs on the handler's thread; the field is nulled even
     * when no dialog was open.
     */
    private void closeProgressDialog() {
      handler.post(new Runnable() {
        @Override
        public void run() {
          if (null != progress) {
            progress.dismiss();
          }
          progress = null;
        }
      });
    }

    @Override
    public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
        Consts.ResponseCode responseCode) {
      Log.d(TAG, request.mProductId + ": " + responseCode);
      // RESULT_OK only logs; the progress dialog stays open until a PURCHASED state arrives.
      if (responseCode == Consts.ResponseCode.RESULT_OK) {
        Log.d(TAG, "purchase was successfully sent to server");
      } else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
        Log.d(TAG, "user canceled purchase");
        closeProgressDialog();
        onProductPurchaseCancelled();
      } else {
        Log.d(TAG, "purchase failed: " + responseCode);
        closeProgressDialog();
        onProductPurchaseFailed();
      }
    }

    @Override
    public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
        Consts.ResponseCode responseCode) {
      // Both outcomes only log; the restore flag is left unchanged, so a failed restore is tried
      // again on the next supported-billing answer.
      if (responseCode == Consts.ResponseCode.RESULT_OK) {
        Log.d(TAG, "completed RestoreTransactions request");
      } else {
        Log.d(TAG, "RestoreTransactions error: " + responseCode);
      }
    }
  }
}
