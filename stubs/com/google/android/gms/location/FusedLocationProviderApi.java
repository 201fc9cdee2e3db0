/*
 * Stand-in for Play services location (the real fused provider needs the Play services app on
 * the device). The GoogleApiClient form of the fused provider.
 */
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {
	Location getLastLocation(GoogleApiClient client);
}
