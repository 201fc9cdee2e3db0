/*
 * Reports app events and purchases through one lazily created wrapper around an AppEventsLogger,
 * obtained with getInstance. The short trackEvent overloads pass nulls to the four-argument one,
 * which picks the logEvent variant matching what was given. Each tracking call catches any
 * Throwable and logs it instead of passing it on.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.ixneren.common.Nullable;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;

/**
 * Logs events to Facebook analytics
 */
public class FacebookAnalytics {

	private static final String TAG = "FacebookAnalytics";
    static private FacebookAnalytics instance;

	AppEventsLogger logger;

    /**
     * Purchases are always reported in US dollars.
     */
    private static final Currency USD_CURRENCY = Currency.getInstance("USD");

	static FacebookAnalytics getInstance(Context context) {
	    if (instance == null) {
	        instance = new FacebookAnalytics(context);
        }
        return instance;

    }

	private FacebookAnalytics(Context context) {
		logger = AppEventsLogger.newLogger(context);
		// This flag applies to the SDK as a whole, not only to this logger.
		FacebookSdk.setIsDebugEnabled(false);
	}

	/*
	Logs a purchase event with Facebook, in the given amount of USD.
     */
    public void trackPurchase(float amount) {
		try {
            logger.logPurchase(BigDecimal.valueOf(amount), USD_CURRENCY);
        } catch (Throwable t) {
		    Log.e(TAG, "FBA threw exception ", t);
        }
    }

    public void trackEvent(String eventName) {
		trackEvent(eventName, null, null);
    }
    public void trackEvent(String eventName, Long eventValue) { trackEvent(eventName, null, eventValue); }
    public void trackEvent(String eventName, Map<String, String> parameters) {
        trackEvent(eventName, parameters, null);
    }

	/**
	 * Each parameter is copied into a Bundle as a string; a null map or null value selects the
	 * logEvent overload without it.
	 */
	public void trackEvent(String eventName, Map<String, String> parameters, @Nullable Long eventValue) {
		try {
			if (logger != null) {
				if (parameters == null) {
					if (eventValue == null) {
						logger.logEvent(eventName);
					} else {
						logger.logEvent(eventName, eventValue);
					}
				} else {
					Bundle bundle = new Bundle();
					for (String key : parameters.keySet()) {
						bundle.putString(key, parameters.get(key));
					}
					if (eventValue == null) {
						logger.logEvent(eventName, bundle);
					} else {
						logger.logEvent(eventName, eventValue, bundle);
					}
				}
			} else {
				Log.debugAssert("Logger is null. One must be set before using FBA");
			}
		} catch (Throwable t)  {
			Log.e(TAG, "FBA threw exception ", t);
		}
	}

	public void trackActivityEnd(Context context) {
	}

	public void trackActivityStart(Context context) {
	}
}
