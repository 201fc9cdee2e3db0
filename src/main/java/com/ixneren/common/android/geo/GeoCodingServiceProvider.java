/*
 * Turns latitude and longitude into a short place name. It tries the platform Geocoder first, then
 * a web lookup through GoogleMapsGeocoder if that yields nothing and the remote config flag allows
 * it. getDescriptivePlaceName is the entry point: it rejects zero coordinates and offline devices.
 * It also holds a Wi-Fi lock during the lookups and tracks an analytics event for each outcome.
 * The singleton creates each geocoder object on first need and reuses it on later calls, and
 * lookups that find nothing return null.
 */
package com.ixneren.common.android.geo;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.wifi.WifiManager;
import android.support.annotation.Nullable;

import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.NetworkUtil;
import com.ixneren.common.android.RemoteConfigProviderFactory;

import java.util.List;
import java.util.Locale;

public class GeoCodingServiceProvider {
	private static final String TAG = GeoCodingServiceProvider.class.getSimpleName();
	private static final String REMOTE_PREF_KEY_GOOGLE_MAPS_DECODING_ALLOWED = "googleMapDecodingAllowed";
	private static final String EVENT_NAME = "GeoCodingStatus";

    private enum EVENT_TYPE {
        NO_NETWORK("NoNetwork"),
        ZERO_COORDINATES("ZeroCoordinates"),
        GEOCODER_ERROR("GeocoderError"),
        GOOGLE_MAPS_ERROR("GoogleMapsError"),
        GOOGLE_MAPS_DISALLOWED("GoogleMapsDisallowed"),
        GEOCODER_SUCCESS("GeocoderSuccess"),
        GOOGLE_MAPS_SUCCESS("GoogleMapsSuccess");

        private String name;

        EVENT_TYPE(String name){
            this.name = name;
        }
    }

    /**
     * Supplies the remote config default as a flat key/value pair, so the Google Maps fallback
     * stays on unless remote config turns it off.
     */
    public static String[] getRemoteConfigDefaultValues() {
        return new String[] {
                REMOTE_PREF_KEY_GOOGLE_MAPS_DECODING_ALLOWED, "true"
        };
    }

	private static GeoCodingServiceProvider instance;
	
	private GoogleMapsGeocoder googleMapsGeocoder;
	private Geocoder geocoder;

	private GeoCodingServiceProvider() {
	}

	/**
	 * Creates the instance on the first call. The geocoder objects it caches are then shared by
	 * every caller of getInstance.
	 */
	public static GeoCodingServiceProvider getInstance() {
		if (null == instance) {
			instance = new GeoCodingServiceProvider();
		}

		return instance;
	}

	@Nullable
	public String getDescriptivePlaceName(Context context, double latitude, double longitude) {
		Log.logMethodStart();

		// Exactly 0,0 is treated as missing geo data rather than a real point, so no lookup is
		// made.
		if (latitude == 0.0 && longitude == 0.0){
			AnalyticsFactory.get().trackEvent(EVENT_NAME, EVENT_TYPE.ZERO_COORDINATES.name);
			Log.w(TAG, "Zero coordinates. Is your camera configured to store geo info on the photos?");
			return null;
		}

		if (!NetworkUtil.isOnline(context)) {
			AnalyticsFactory.get().trackEvent(EVENT_NAME, EVENT_TYPE.NO_NETWORK.name);
			Log.w(TAG, "Can't decode coordinates while not in network");
			return null;
		}

		// The lock keeps Wi-Fi fully on during the network lookups. The finally block releases it
		// on every exit from the try, including the early returns with a place name.
		WifiManager.WifiLock wifiLock = null;
		try {
			WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "fdm");
			wifiLock.acquire();

			String placeName = getDescriptivePlaceNameUsingGeoCoder(context, latitude, longitude);
			if (null != placeName) {
                AnalyticsFactory.get().trackEvent(EVENT_NAME, EVENT_TYPE.GEOCODER_SUCCESS.name);
				return placeName;
			}

			// Reaching here means the platform geocoder returned no name. That is tracked as
			// GEOCODER_ERROR only when the fallback is allowed; otherwise only
			// GOOGLE_MAPS_DISALLOWED is tracked.
			if (RemoteConfigProviderFactory.get().getBoolean(REMOTE_PREF_KEY_GOOGLE_MAPS_DECODING_ALLOWED)) {
                AnalyticsFactory.get().trackEvent(EVENT_NAME, EVENT_TYPE.GEOCODER_ERROR.name);
				placeName = getDescriptivePlaceNameUsingGoogleMaps(latitude, longitude);
				if (null != placeName) {
                    AnalyticsFactory.get().trackEvent(EVENT_NAME, EVENT_TYPE.GOOGLE_MAPS_SUCCESS.name);
					return placeName;
				}else{
                    AnalyticsFactory.get().trackEvent(EVENT_NAME, EVENT_TYPE.GOOGLE_MAPS_ERROR.name);
                }
			}else{
                AnalyticsFactory.get().trackEvent(EVENT_NAME, EVENT_TYPE.GOOGLE_MAPS_DISALLOWED.name);
            }

		} finally {
			if (null != wifiLock && wifiLock.isHeld()) {
				wifiLock.release();
			}
		}

		// Reached when both lookups return no name or the fallback is disallowed.
		return null;
	}

	private String getDescriptivePlaceNameUsingGoogleMaps(double latitude, double longitude) {
		Log.logMethodStart();
		if (null == googleMapsGeocoder) {
			googleMapsGeocoder = new GoogleMapsGeocoder();
		}
		return googleMapsGeocoder.getLocationNameFromCoordinates(latitude, longitude);
	}

	private String getDescriptivePlaceNameUsingGeoCoder(Context context, double latitude, double longitude) {
		Log.logMethodStart();
		try {
			
			if (null == geocoder) {
				geocoder = new Geocoder(context, Locale.getDefault());
			}
			// Requests at most one address.
			List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);

			if (addresses.size() > 0) {
				Address address = addresses.get(0);
				String subLocality = address.getSubLocality();
				// Prefers the sub-locality and falls back to the locality, which may itself be
				// null and is then returned as null.
				if (subLocality != null) {
					return subLocality;
				} else {
					return address.getLocality();
				}
			} else {
				return null;
			}

		} catch (Exception e) {
            // Don't make the app crash because of this
            HandledExceptionLoggerFactory.getInstance().logException(e);
			return null;
		}

	}

}
