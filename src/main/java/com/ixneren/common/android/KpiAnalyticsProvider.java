/*
 * Lists the KPI events the app reports: content views, shares, searches, ratings, purchases and
 * logins. KpiAnalyticsFactory supplies the active implementation.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.support.annotation.Nullable;

public interface KpiAnalyticsProvider {
	public void reportContentView(Context context, String contentType, String itemId, @Nullable String source);
	/**
	 * Share reporting alone takes no Context, and its item id may be null.
	 */
	public void reportShare(String contentType, @Nullable String itemId);
	public void reportSearch(Context context, String query);
	public void reportRate(Context context, int rating, String contentType);
	public void reportPurchase(Context context, String itemId, String itemType, double itemPrice, String priceCurrencyCode);
	public void reportLogin(Context context, String source);
	
}
