/*
 * Wraps the Google Analytics SDK in one shared object that sends events, screen views, campaign
 * referrers, purchases and custom dimensions to up to two trackers. The ads tracker is built from
 * an XML resource when the object is first created; the app tracker stays null until
 * setAppTrackerPropertyId is called, and app-tracker calls made before then only log a debug
 * assertion. Public overloads fill missing arguments with null or USER_EVENT and funnel into the
 * private static trackEvent and trackScreenView, which catch any Throwable from the SDK and log
 * it.
 */
package com.ixneren.common.android;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixneren.android.common.lib.R;
import com.ixneren.common.Nullable;
import com.ixneren.common.android.billing.v3.Purchase;

import java.util.Map;

/**
 * Provides utility functions to use Google Analytics
 */
public class GoogleAnalytics {
  private static final String TAG = GoogleAnalytics.class.getSimpleName();

  /**
   * Created on the first getInstance call and kept for the process; later calls ignore their
   * context argument.
   */
  private static GoogleAnalytics instance = null;
  private Context context;
  private Tracker appTracker;
  private Tracker adsTracker;

  public static GoogleAnalytics getInstance(Context context) {
    if (instance == null) {
      instance = new GoogleAnalytics(context);
    }

    return instance;
  }

  private GoogleAnalytics(Context context) {
    // Keeps the application context rather than the caller's, so holding it in the static instance
    // does not keep an activity alive.
    this.context = context.getApplicationContext();
    com.google.android.gms.analytics.GoogleAnalytics ga = com.google.android.gms.analytics.GoogleAnalytics.getInstance(context);
    ga.getLogger().setLogLevel(2);
    // A failure creating the ads tracker is reported through HandledExceptionLoggerFactory and
    // leaves adsTracker null, after which the ads-only methods skip sending.
    try {
      adsTracker = ga.newTracker(R.xml.ads_tracker);
      adsTracker.enableAdvertisingIdCollection(true);
    }
    catch (Throwable t) {
      HandledExceptionLoggerFactory.getInstance().logException(t);
    }
  }

  public void setAppTrackerPropertyId(String propertyId) {
    setAppTrackerPropertyId(propertyId, 100);
  }

  /**
   * Replaces any earlier app tracker; sampleRate goes straight to the SDK, and the one-argument
   * form uses 100.
   */
  public void setAppTrackerPropertyId(String propertyId, double sampleRate) {
    Log.d(TAG, "Enabling GA app analytics");
    appTracker = com.google.android.gms.analytics.GoogleAnalytics.getInstance(context).newTracker(propertyId);
    appTracker.setSampleRate(sampleRate);
    appTracker.enableAdvertisingIdCollection(true);
  }

  public void trackEvent(String category) {
    trackEvent(context, AnalyticsBase.EventType.USER_EVENT, appTracker, category, null, null, null);
  }

  public void trackEvent(AnalyticsBase.EventType eventType, String category) {
    trackEvent(context, eventType, appTracker, category, null, null, null);
  }

  public void trackEvent(AnalyticsBase.EventType eventType, String category, String action) {
    trackEvent(context, eventType, appTracker, category, action, null, null);
  }

  public void trackEvent(String category, String action) {
    trackEvent(context, AnalyticsBase.EventType.USER_EVENT, appTracker, category, action, null, null);
  }

  public void trackEvent(String category, String action, String label) {
    trackEvent(AnalyticsBase.EventType.USER_EVENT, category, action, label);
  }

  public void trackEvent(AnalyticsBase.EventType eventType, String category, String action, String label) {
    trackEvent(context, eventType, appTracker, category, action, label, null);
  }

  public void trackEvent(AnalyticsBase.EventType eventType, String category, @Nullable String action, @Nullable String label, @Nullable Long value) {
    trackEvent(context, eventType, appTracker, category, action, label, value);
  }

  public void trackScreenView(String path) {
    trackScreenView(context, appTracker, path);
  }

  public void trackReferrer(String referrer) {
    try {
      if (appTracker != null) {
        appTracker.setReferrer(referrer);
        // Sends a screen view hit carrying the campaign parameters parsed from the referrer URL.
        appTracker.send(new HitBuilders.ScreenViewBuilder().setCampaignParamsFromUrl(referrer).build());
      }
      else {
        Log.debugAssert("Tracker is null. One must be set before using GA");
      }
    }
    catch (Throwable t) {
      Log.e(TAG, "GA throw exception ", t);
    }
  }
  
  /**
   * Sends one transaction hit and one item hit, both keyed by the purchase's order id, to each
   * tracker that exists; the SKU serves as both item name and SKU, and moneySpent as both revenue
   * and item price.
   */
  public void trackPurchase(Purchase purchase, float moneySpent) {
    Map<String, String> transaction = new HitBuilders.TransactionBuilder()
        .setTransactionId(purchase.getOrderId())
        .setAffiliation("iap")
        .setRevenue(moneySpent)
        .build();
    
    Map<String, String> item = new HitBuilders.ItemBuilder()
        .setTransactionId(purchase.getOrderId())
        .setName(purchase.getSku())
        .setSku(purchase.getSku())
        .setPrice(moneySpent)
        .build();

    Log.debugAssert(adsTracker != null, "Ads tracker null when tracking purchase!");
    if (adsTracker != null) {
      adsTracker.send(transaction);
      adsTracker.send(item);
    }
    
    if (appTracker != null) {
      appTracker.send(transaction);
      appTracker.send(item);
    }
  }
  
  private static void trackScreenView(Context context, Tracker tracker, String path) {
    try {
      if (tracker != null) {
        tracker.setScreenName(path);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
      }
      else {
        Log.debugAssert("Tracker is null. One must be set before using GA");
      }
    }
    catch (Throwable t) {
      Log.e(TAG, "GA throw exception ", t);
    }
  }

  /**
   * Sets only the fields that are non-null, so a category-only call sends an event with no action,
   * label or value; NON_USER_EVENT marks the hit as non-interaction.
   */
  private static void trackEvent(Context context, AnalyticsBase.EventType eventType, Tracker tracker, String category, @Nullable String action, @Nullable String label, @Nullable Long value) {
    try {
      if (tracker != null) {
        HitBuilders.EventBuilder eb = new HitBuilders.EventBuilder();
        eb.setCategory(category);
        if (action != null) {
          eb.setAction(action);
        }
        if (label != null) {
          eb.setLabel(label);
        }
        if (value != null) {
          eb.setValue(value);
        }
        if (eventType == AnalyticsBase.EventType.NON_USER_EVENT) {
          eb.setNonInteraction(true);
        }

        tracker.send(eb.build());
      }
      else {
        Log.debugAssert("Tracker is null. One must be set before using GA");
      }
    }
    catch (Throwable t) {
      Log.e(TAG, "GA throw exception ", t);
    }
  }

  /**
   * Unlike the app-tracker methods, a missing ads tracker is skipped silently here, with no debug
   * assertion.
   */
  public void trackAdsScreenView(String path) {
    if (adsTracker != null) {
      trackScreenView(context, adsTracker, path);
    }
  }


  public void trackAdsEvent(String category, String action, String label, Long value) {
    if (adsTracker != null) {
      trackEvent(context, AnalyticsBase.EventType.USER_EVENT, adsTracker, category, action, label, value);
    }
  }

  /**
   * Sends an event in category experiment_event whose action joins index and value, so index 3 and
   * value "B" give action "3_B", with the custom dimension attached to that hit.
   */
  public void trackCustomDimension(int index, String value) {
      try {
          if (appTracker != null) {
              appTracker.send(new HitBuilders.EventBuilder(
                      "experiment_event",
                      String.valueOf(index) + "_" + value)
                      .setCustomDimension(index, value).build());
          } else {
              Log.debugAssert("Tracker is null. One must be set before using GA");
          }
      } catch (Throwable t) {
          Log.e(TAG, "GA throw exception ", t);
      }
  }
}
