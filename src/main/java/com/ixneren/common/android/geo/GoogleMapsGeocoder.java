/*
 * Queries the Google Maps geocoding web API for coordinates and takes the first locality short
 * name from the JSON reply. getLocationNameFromCoordinates builds the request URL in the device
 * language. getLocationNameFromUrl fetches it with fixed timeouts and a 20 KB buffer, and
 * getLocationNameFromJson walks the results. Errors are logged and become null.
 */
package com.ixneren.common.android.geo;

import com.ixneren.common.URLUtil;
import com.ixneren.common.VisibleForTesting;
import com.ixneren.common.android.HandledExceptionLogger;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.Log;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GoogleMapsGeocoder {

	/**
	 * 15 seconds, passed as both timeout arguments to URLUtil.readUrlAsString.
	 */
	private static final int TIMEOUT = 15 * 1000;
	private static final int MAX_JSON_SIZE = 20 * 1024;
	
	private static final String TAG = GoogleMapsGeocoder.class.getSimpleName();

	/**
	 * Captured once when the object is created. A later locale change is not seen while
	 * GeoCodingServiceProvider keeps reusing this instance.
	 */
	private final Locale deviceLocale = Locale.getDefault();

	String getLocationNameFromCoordinates(double latitude, double longitude) {

		// Coordinates are appended with Java's default double formatting, for example
		// latlng=48.1,11.5.
		String url = "https://maps.google.com/maps/api/geocode/json?sensor=true&latlng=" + latitude + "," + longitude
				+ "&language=" + deviceLocale.getLanguage();

		return getLocationNameFromUrl(url);
	}

	@VisibleForTesting
	String getLocationNameFromUrl(String url) {
		HandledExceptionLogger ex = HandledExceptionLoggerFactory.getInstance();
        byte buffer[] = new byte[MAX_JSON_SIZE];
		Log.d(TAG, "reading: " + url);
		String responseContent = null;
		try {
            responseContent = URLUtil.readUrlAsString(url, null, TIMEOUT, TIMEOUT, buffer);
            String location = getLocationNameFromJson(responseContent);
            // A reply with no locality is logged as an exception, but the method still returns
            // null normally.
            if (null == location){
                ex.logException(new IllegalStateException("No locality in google maps result - url was [" + url + "]"));
            }
            return location;
        } catch (Exception e) {
            // responseContent is set only if the download succeeded. So the reply is logged, cut
            // to its first 2048 characters, only when parsing failed after a successful fetch.
            if (null != responseContent){
                if (responseContent.length() > 2 * 1024){
                    responseContent = responseContent.substring(0, 2 * 1024);
                }
                ex.log("Google Maps returned [" + responseContent + "]");
            }

            ex.logException(e);
            return null;
		}
	}

	@VisibleForTesting
	String getLocationNameFromJson(String s) throws JSONException {
		JSONObject root = new JSONObject(s);

		JSONArray results = root.getJSONArray("results");
		// Scans results in order and returns the first component typed locality, so earlier
		// results win. A missing results, address_components, types or short_name key makes
		// org.json throw JSONException, which the caller logs.
		for (int i = 0; i < results.length(); i++){

			JSONArray address_components = results.getJSONObject(i).getJSONArray("address_components");
			for (int j = 0; j < address_components.length(); j++){
				JSONObject address_component = address_components.getJSONObject(j);
				JSONArray types = address_component.getJSONArray("types");
				for (int k = 0; k < types.length(); k++){
					String type = types.getString(k);
					if(type.equals("locality")){
						String name = address_component.getString("short_name");
						if (null != name){
							return name;
						}
					}
				}
			}


		}

		// No component of any result has the locality type, including when the results array is
		// empty.
		return null;
	}

}
