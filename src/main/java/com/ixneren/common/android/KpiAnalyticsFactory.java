/*
 * Holds one process-wide KpiAnalyticsProvider that callers fetch to report KPI events. Until
 * setProvider replaces it, a default provider formats each report as a "would log" debug message.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.support.annotation.Nullable;

public class KpiAnalyticsFactory {

  private static final String TAG = KpiAnalyticsFactory.class.getSimpleName();
  /**
   * The Log.d used here forwards to a three-argument d in this package's Log class whose body is
   * empty, so these default reports produce no output at all.
   */
  private static KpiAnalyticsProvider provider = new KpiAnalyticsProvider() {
    @Override
    public void reportShare(String contentType, String itemId) {
      Log.d(TAG, String.format("No KPI analytics set, would log: SHARE: %s -> %s", contentType, itemId));
    }

    @Override
    public void reportSearch(Context context, String query) {
      Log.d(TAG, String.format("No KPI analytics set, would log: QUERY: %s", query));
    }

    @Override
    public void reportRate(Context context, int rating, String itemId) {
      Log.d(TAG, String.format("No KPI analytics set, would log: RATING: %d (%s)", rating, itemId));
    }

    @Override
    public void reportPurchase(Context context, String itemId, String storageType, double price, String priceCurrencyCode) {
      Log.d(TAG, String.format("No KPI analytics set, would log: PURCHASE: %s for %f %s type %s",
          itemId, price, priceCurrencyCode, storageType));
    }

    @Override
    public void reportLogin(Context context, String source) {
      Log.d(TAG, String.format("No KPI analytics set, would log: LOGIN: %s", source));
    }

    @Override
    public void reportContentView(Context context, String contentType, String itemId, @Nullable String source) {
      Log.d(TAG, String.format("No KPI analytics set, would log: CONTENT_VIEW: %s %s %s", contentType, itemId, source));
    }
  };

  public static KpiAnalyticsProvider getProvider() {
    return provider;
  }
  
  /**
   * Replaces the provider for every later getProvider call. Nothing checks for null, so passing
   * null makes getProvider return null.
   */
  public static void setProvider(KpiAnalyticsProvider provider) {
    KpiAnalyticsFactory.provider = provider;
  }
}
