/*
 * Stand-in for Google Analytics' Tracker: each hit, with the screen name and referrer set on the
 * tracker, goes to the Android log instead of a server.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
	private final String propertyId;
	private final Map<String, String> params = new HashMap<>();
	private double sampleRate = 100;

	Tracker(String propertyId) {
		this.propertyId = propertyId;
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
		params.put("&aip", enabled ? "0" : "1");
	}

	public void setSampleRate(double sampleRate) {
		this.sampleRate = sampleRate;
	}

	public void setReferrer(String referrer) {
		params.put("&dr", referrer);
	}

	public void setScreenName(String screenName) {
		params.put("&cd", screenName);
	}

	public void send(Map<String, String> hit) {
		Map<String, String> all = new HashMap<>(params);
		all.putAll(hit);
		Log.d("GoogleAnalytics", propertyId + " (" + sampleRate + "%) " + all);
	}
}
