/*
 * Stand-in for the Flurry analytics SDK (not served by any package registry). It sends nothing:
 * sessions, page views and events go to the Android log.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";
	private static String apiKey;
	private static boolean captureUncaughtExceptions;
	private static boolean logEnabled;

	private FlurryAgent() {
	}

	public static class Builder {
		private boolean capture;
		private boolean log;

		public Builder withCaptureUncaughtExceptions(boolean capture) {
			this.capture = capture;
			return this;
		}

		public Builder withLogEnabled(boolean log) {
			this.log = log;
			return this;
		}

		public void build(Context context, String key) {
			apiKey = key;
			captureUncaughtExceptions = capture;
			logEnabled = log;
		}
	}

	public static void setUserId(String userId) {
		log("user " + userId);
	}

	/**
	 * Only stores the flag, which nothing here reads; the Flurry SDK reports uncaught exceptions
	 * when it is on.
	 */
	public static void setCaptureUncaughtExceptions(boolean capture) {
		captureUncaughtExceptions = capture;
	}

	public static void onStartSession(Context context) {
		log("session start " + apiKey);
	}

	public static void onEndSession(Context context) {
		log("session end " + apiKey);
	}

	public static void onPageView() {
		log("page view");
	}

	public static void logEvent(String event) {
		log("event " + event);
	}

	public static void logEvent(String event, Map<String, String> params) {
		log("event " + event + " " + params);
	}

	private static void log(String message) {
		if (logEnabled) {
			Log.d(TAG, message);
		}
	}
}
