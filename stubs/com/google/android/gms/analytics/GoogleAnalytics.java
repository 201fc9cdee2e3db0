/*
 * Stand-in for Google Analytics for Android (retired, not served by any package registry): its
 * trackers send no hits to a server, they write them to the Android log.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
	private static GoogleAnalytics instance;
	private final Context context;
	private final Logger logger = new Logger();

	private GoogleAnalytics(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics(context);
		}
		return instance;
	}

	public Logger getLogger() {
		return logger;
	}

	/** A tracker whose property id is the configuration xml's resource name. */
	public Tracker newTracker(int configResId) {
		return new Tracker(context.getResources().getResourceEntryName(configResId));
	}

	public Tracker newTracker(String propertyId) {
		return new Tracker(propertyId);
	}

	public static final class Logger {
		private int logLevel;

		public void setLogLevel(int level) {
			logLevel = level;
		}
	}
}
