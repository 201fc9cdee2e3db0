/*
 * Stand-in for Play services location (the real fused provider needs the Play services app on
 * the device). Its last location is a completed play-services-tasks Task from Android's LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {
	private final Context context;

	FusedLocationProviderClient(Context context) {
		this.context = context;
	}

	/** Fails with the SecurityException when location permission is missing. */
	public Task<Location> getLastLocation() {
		try {
			return Tasks.forResult(LocationServices.lastLocation(context));
		} catch (SecurityException e) {
			return Tasks.forException(e);
		}
	}
}
