/*
 * Stand-in for Google Mobile Ads' MobileAds (the ads SDK needs the Play services app and an ad
 * server): it loads no ads, so initialising it does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
	public static void initialize(Context context, String applicationId) {
	}
}
