/*
 * Finds the user's country code and caches it both in memory and in a private preferences file,
 * along with the time it was stored. getCountryCode answers at once from the memory or file cache.
 * It then starts a background detection when no code is known or the stored one is over a week
 * old. The detection thread geocodes the last known location, falls back to a network lookup, and
 * saves any result. An atomic flag keeps at most one such thread running.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Process;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Helper for detecting a user's country.<br/> 
 * In order to initiate detection, call {@link #getCountryCode}. Detection runs in a background
 * thread, geocoding the last known location and falling back to a geo-ip lookup.
 */
public class CountryDetector {
	
	/**
	 * One week in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000.
	 */
	private static final long DEFAULT_DETECTION_FREQUENCY = 7*24L*60L*60L*1000L;
	
	public static final String SHARED_PREFS_FILE_NAME = "iic";
	public static final String PREF_KEY_LAST_UPDATED = "lu";
	public static final String PREF_KEY_USER_COUNTRY = "uc";
	
	private static final String TAG = CountryDetector.class.getSimpleName();
	
	private String detectedUserCountry;
	private GoogleApiClient googleApiClient;
	private AtomicBoolean countryDetectionInProgress = new AtomicBoolean(false);
	
	private static CountryDetector instance;
	
	private CountryDetector() {
		
	}
	
	public static CountryDetector getInstance() {
		if (instance == null) {
			instance = new CountryDetector();
		}
		return instance;
	}
	
	/**
	 * Returns a cached country code, or null if none is known yet.
	 * If information is out of date or unavailable, a background detection thread 
	 * is started.
	 * @param context application context (NOT an Activity context)
	 */
	public String getCountryCode(Context context) {
		try {
			// The finally block still runs on this early return, so any call may start a refresh
			// even when a code is cached.
			if (detectedUserCountry != null) {
				return detectedUserCountry;
			}
			
			SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE_NAME, Context.MODE_PRIVATE);
			
			detectedUserCountry = prefs.getString(PREF_KEY_USER_COUNTRY, null);
			return detectedUserCountry;
		} finally {
			maybeStartCountryDetectionThread(context);
		}
	}
	
	private void maybeStartCountryDetectionThread(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE_NAME, Context.MODE_PRIVATE);
		long lastUpdated = prefs.getLong(PREF_KEY_LAST_UPDATED, 0);
		// With no stored timestamp, lastUpdated is 0, so delta equals the current epoch time and
		// exceeds a week, which forces detection.
		long delta = System.currentTimeMillis() - lastUpdated;
		
		if (detectedUserCountry == null || delta > DEFAULT_DETECTION_FREQUENCY) {
			// getAndSet sets the flag and returns its old value in one step, so two concurrent
			// callers cannot both start a thread.
			if (!countryDetectionInProgress.getAndSet(true)) {
				new DetectCountryThread(context, prefs).start();
			}
			return;
		} 

		Log.d(TAG, "Detection already in progress or no need to refresh. ignoring");
	}
	
	private class DetectCountryThread extends Thread {

		private final Context context;
		private final SharedPreferences prefs;
		/**
		 * This is written once blockingConnect succeeds and read afterwards. It stays null when
		 * there is no last location or the connection fails.
		 */
		private Location location;

		public DetectCountryThread(Context context, SharedPreferences prefs) {
			this.context = context;
			this.prefs = prefs;
		}
		
		public void run() {
			Log.logMethodStart();
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			try {
				Log.d(TAG, "Connecting to location services");

				// The client is stored in the outer field. onConnected also reads the last
				// location, writing the same field as the blocking path below.
				googleApiClient = new GoogleApiClient.Builder(context).addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

					@Override
					public void onConnectionSuspended(int cause) {
						Log.logMethodStart();
					}

					@Override
					public void onConnected(Bundle bundle) {
						Log.logMethodStart();

						location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
					}
				}).addApi(LocationServices.API).build();

				// blockingConnect waits on this background thread until the connection succeeds or
				// fails. On failure, location stays null and only the fallback lookup runs.
				if (googleApiClient.blockingConnect().isSuccess()) {
					location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
				}

				String detectedCountryCode = null;
				if (location != null) {
					Log.d(TAG, "Geocoding using GooglePS");
					try {
						detectedCountryCode = LocationUtil.getCountryCodeFromLocation(context, location);
					} catch (Throwable t) {
						Log.e(TAG, "GPS gecoder failed: ", t);
					}
					Log.d(TAG, "GooglePS geocoding result: " + detectedCountryCode);
				}
				
				if (detectedCountryCode == null) {
					Log.d(TAG, "Trying fallback geocoder");
					String url = "https://geoip.example/gip?aid=" + AndroidUtil.getApplicationPackageName(context) + "&av=" + AndroidUtil.getApplicationVersionCode(context);
					byte[] buffer = new byte[10];
					detectedCountryCode = NetworkUtil.readUrlAsString(url, buffer).trim();
					Log.d(TAG, "Fallback geocoding result: " + detectedCountryCode);
				}
				
				// Only a found code updates the cache and timestamp, so after a failed run the
				// next call tries again. apply() writes the file asynchronously, while the memory
				// cache is set at once.
				if (detectedCountryCode != null) {
					Log.d(TAG, "Detected country: " + detectedCountryCode);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString(PREF_KEY_USER_COUNTRY, detectedCountryCode);
					editor.putLong(PREF_KEY_LAST_UPDATED, System.currentTimeMillis());
					editor.apply();
					
					detectedUserCountry = detectedCountryCode;
				}
			} catch (Throwable t) {
				Log.e(TAG, "error: ", t);
			} finally {
				// Disconnecting and clearing the flag happen even after an exception, so a failed
				// run never blocks later detections.
				if (googleApiClient != null) {
					googleApiClient.disconnect();
				}
				countryDetectionInProgress.set(false);
			}
		}
	} 
}
