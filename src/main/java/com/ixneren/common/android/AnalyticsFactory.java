/*
 * Holds one process-wide AnalyticsBase that setAnalytics must store before get is called, because
 * get otherwise returns null after a debug assert.
 */
package com.ixneren.common.android;

public class AnalyticsFactory {
	private static AnalyticsBase analytics;
	
	public static AnalyticsBase get() {
		Log.debugAssert(analytics != null, "You must call AnalyticsFactory.setAnalytics() first.");
		return analytics;
	}
	
	public static void setAnalytics(AnalyticsBase analytics) {
		AnalyticsFactory.analytics = analytics; 
	}

}
