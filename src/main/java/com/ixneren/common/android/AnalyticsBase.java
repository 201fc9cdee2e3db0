package com.ixneren.common.android;

import android.content.Context;

import com.appbrain.AppBrain;
import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;
import com.ixneren.common.android.billing.v3.Purchase;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends each tracked event to Flurry every time, and to GA, Facebook and Firebase only after their
 * enable call has succeeded.
 */
public class AnalyticsBase{
	protected static final String TAG = "Analytics";
	private static final String INVALID_CALL_ERROR_MSG = "tracking events from onCreate will not work as expected if you don't have a valid flurry session";
	private static final String SINGLE_VALUE_KEY = "value";
	
	private boolean gaEnabled = false;
	private GoogleAnalytics ga = null;

	private boolean isAppBrainAnalyticsEnabled = true;

	private boolean fbaEnabled = false;
	private FacebookAnalytics fba = null;

	private boolean firebaseEnabled = false;
	private FirebaseAnalytics firebaseAnalytics;

	public void setAppBrainAnalyticsEnabled(final boolean isAppBrainAnalyticsEnabled) {
		this.isAppBrainAnalyticsEnabled = isAppBrainAnalyticsEnabled;
	}

	/**
	 * Uncaught exceptions are not captured until enableCrashReports is called.
	 */
	public AnalyticsBase(final Context context, final String apiKey) {
		new FlurryAgent.Builder()
				.withCaptureUncaughtExceptions(false)// avoid the flurry dialog from showing
				.withLogEnabled(false)
				.build(context, apiKey);
	}

	public void setUserId(final String userId) {
		FlurryAgent.setUserId(userId);
	}

	public void enableCrashReports() {
		FlurryAgent.setCaptureUncaughtExceptions(true);
	}

	/**
	 * enabled GA
	 * @param context
	 * @return true if succeeded
	 */
	public boolean enalbeGoogleAnalytics(Context context, String gaPropertyId, double sampleValue) {
		// Any Throwable here leaves GA disabled, so later tracking calls skip it. The return value
		// reports whether it started.
		try {
			ga = GoogleAnalytics.getInstance(context);
			ga.setAppTrackerPropertyId(gaPropertyId, sampleValue);
			gaEnabled = true;
		} catch (Throwable t) {
			// GA stays disabled if it fails to start
			gaEnabled = false;
			Log.e(TAG, "Failed to start GA", t);
		}
		return gaEnabled;
	}

	/**
	 * enabled firebase analytics
	 * @param context
	 * @return true if succeeded
	 */
	public boolean enableFirebaseAnalytics(Context context) {
		try {
			firebaseAnalytics = FirebaseAnalytics.getInstance(context);
			firebaseEnabled =true;
		} catch (Throwable t) {
			firebaseEnabled = false;
			Log.e(TAG, "Failed to start firebase analytics: ", t);
		}
		return firebaseEnabled;
	}

    /**
     * enabled Facebook Analytics
     * @param context
     * @return true if succeeded
     */
    public boolean enableFacebookAnalytics(Context context) {
        try {
			fba = FacebookAnalytics.getInstance(context);
			FacebookSdk.setIsDebugEnabled(false);
			fbaEnabled =true;
        } catch (Throwable t) {
            fbaEnabled = false;
            Log.e(TAG, "Failed to start FBA", t);
        }
		return fbaEnabled;
    }

	/**
	 * Call this every time you finished drawing a new screen
	 */
	public void trackScreenView(String screenName) {
		HandledExceptionLoggerFactory.getInstance().addToTrace("Screen View", screenName);

		FlurryAgent.onPageView();
		
		// send the screen view as an event as well
		String screenNameForEvent = "ScreenView_" + screenName;
		// Each screen view is also logged as an event named "ScreenView_" plus the screen name,
		// for example "ScreenView_Main".
		FlurryAgent.logEvent(screenNameForEvent);
		
		if (gaEnabled) {
			ga.trackEvent(screenNameForEvent);
			ga.trackScreenView(screenName);
		}

		if (fbaEnabled) {
			fba.trackEvent(screenNameForEvent);		
		}

		if (firebaseEnabled){ firebaseAnalytics.trackEvent(screenNameForEvent);
		}
	}
	
	/**
	 * call this in onStart()
	 */
	public void trackVisitStart(Context context) {
		// Every Throwable is caught and logged, so an analytics failure never propagates out of
		// onStart.
		try {
			FlurryAgent.onStartSession(context);
			// The activity's simple class name serves as the screen name.
			String screenName = context.getClass().getSimpleName();
			trackScreenView(screenName);
			if (fbaEnabled) {
				fba.trackActivityStart(context);
			}
			if (isAppBrainAnalyticsEnabled) {
				AppBrain.init(context);
			}
		} catch(Throwable t) {
			t.printStackTrace();
			Log.e(TAG, "Analytics exception: " + t);
		}
	}

	/**
	 * call this when the visit ends
	 */
	public void trackVisitEnd(Context context) {
		try {
			FlurryAgent.onEndSession(context);
			if (fbaEnabled) {
				fba.trackActivityEnd(context);
			}
		} catch(Throwable t) { Log.e(TAG, "Analitics exception: " + t);};
	}

	public void trackRateDialogShown() {
		trackEvent(E_RATE_DIALOG_SHOWN);
	}
	public void trackUpgradeDialogShown() {
		trackEvent(E_UPDATE_DIALOG_SHOWN);
	}

	private static final String E_REFERRER = "Referrer";
	private static final String E_RATE_DIALOG_SHOWN = "RateDialogShown";
	private static final String E_UPDATE_DIALOG_SHOWN = "UpdateDialogShown";

	/**
	 * tracks the install referrer, splitting it into key/value parameters
	 */
	public void trackReferrer(Context context, String referrer) {
		// Example: "a=1&amp;b=x%20y" becomes "a=1&b=x%20y", which is split into {a: "1", b: "x
		// y"}.
		Map<String, String> map = new HashMap<String, String>();
		String gaReferrer = "NA";
		if (referrer != null) {
			referrer = referrer.replaceAll("&amp;", "&");
			gaReferrer = referrer;
			
			// Separators may be literal or URL-encoded (%26, %3D). Parsing stops at the first
			// field that is not exactly one key=value pair, and the pairs before it are kept.
			String[] fields = referrer.split("%26|&");
			for (String field : fields) {
				String[] keyValue = field.split("%3D|=");
				if (keyValue.length != 2) {
					break;
				}
				map.put(keyValue[0], keyValue[1].replaceAll("%20", " "));
			}
		}
		// A null referrer sends an empty map here and "NA" to GA. GA always gets the whole unsplit
		// string.
		FlurryAgent.logEvent(E_REFERRER, map);
		if (fbaEnabled) {
			fba.trackEvent(E_REFERRER, map);
		}
		if (gaEnabled) {
			ga.trackReferrer(gaReferrer);
		}

		if (firebaseEnabled) {
			firebaseAnalytics.trackEvent(E_REFERRER, map);
		}
	}
	
	public void trackNonUserEvent(String eventName) {
		this.trackEvent(EventType.NON_USER_EVENT, eventName);
	}

	/**
	 * call this in general to track stuff
	 * should not be called in context of onCreate() of activities. in this case, the required overloading with
	 * user parmas will fail.
	 */
	public void trackEvent(String eventName) {
		this.trackEvent(EventType.USER_EVENT, eventName);
	}

	/**
	 * call this in general to track stuff
	 * should not be called in context of onCreate() of activities. in this case, the required overloading with
	 * user parmas will fail.
	 */
	public void trackEvent(AnalyticsBase.EventType eventType, String eventName) {
		// Debug check that this is not called from an activity's onCreate.
		Log.DebugAssertNotCalledFrom("onCreate", INVALID_CALL_ERROR_MSG);

		HandledExceptionLoggerFactory.getInstance().addToTrace(eventType.name(), eventName);

		FlurryAgent.logEvent(eventName);

		if (gaEnabled) {
			ga.trackEvent(eventType, eventName);
		}
		
		if (fbaEnabled) {
			fba.trackEvent(eventName);
		}

		if (firebaseEnabled) {
			firebaseAnalytics.trackEvent(eventName);
		}
	}

	/**
	 * call this in general to track stuff
	 * should not be called in context of onCreate() of activities. in this case, the required overloading with
	 * user parmas will fail.

	 * @param eventName
	 * @param params: in google analytics, params are <category, action>, <category, action,label> or <category, action, label, value>
	 */

	public void trackEvent(String eventName, String... params){
		trackEvent(EventType.USER_EVENT, eventName, params);
	}

	/**
	 * call this in general to track stuff
	 * @param params: in google analytics, params are <category, action>, <category, action,label> or <category, action, label, value>
	 * should not be called in context of onCreate() of activities. in this case, the required overloading with
	 * user parmas will fail.
	 */
	public void trackEvent(AnalyticsBase.EventType eventType, String eventName, String... params){
		Log.DebugAssertNotCalledFrom("onCreate", INVALID_CALL_ERROR_MSG);

		HandledExceptionLoggerFactory.getInstance().addToTrace(eventType.name(), eventName);
		HandledExceptionLoggerFactory.getInstance().log("Tracked Event: " + eventType.name() + " : " + eventName + " : " + Arrays.toString(params));

		// Flurry, Facebook and Firebase get the params as a map built by mapOf.
		FlurryAgent.logEvent(eventName, mapOf(params));

		if (gaEnabled) {
			// GA takes one to three params, chosen by their count. Zero or more than three params
			// send nothing to GA.
			switch(params.length) {
				case 1:
					ga.trackEvent(eventType, eventName, params[0]);
					break;
				case 2:
					ga.trackEvent(eventType, eventName, params[0], params[1]);
					break;
				case 3:
					try {
						// With three params the last must parse as a long. Otherwise only the GA
						// event is dropped, with a warning.
						long value = Long.parseLong(params[2]);
						ga.trackEvent(eventType, eventName, params[0], params[1], value);
					} catch (NumberFormatException e) {
						Log.w(TAG, "Could not send GA event, expecting numerical value, but got: " + params[2]);
					}
					break;
				default:
					Log.debugAssert("Invalid event sent to GA");
					break;
			}
		}
		
		if (fbaEnabled) {
			fba.trackEvent(eventName, mapOf(params));
		}
		
		if (firebaseEnabled) {
			firebaseAnalytics.trackEvent(eventName, mapOf(params));
		}
	}

	public void trackEvent(String eventName, boolean paramValue) {
		// A single param is stored by mapOf under the key "value", so true becomes {"value":
		// "true"}.
		trackEvent(eventName, String.valueOf(paramValue));
	}


	/**
	 * name() is written to the exception trace and the value is passed on to GA.
	 */
	public static enum EventType {
		USER_EVENT,
		NON_USER_EVENT
	}

	/*
	 *  call when user has bought something
	 *  inAppProductPrice is the actual price in usd
	 */
	public void trackPurchase(Purchase purchase, float inAppProductPrice) {
		if (gaEnabled) {
			ga.trackPurchase(purchase, inAppProductPrice);
		}
		
		if (fbaEnabled) {
			fba.trackPurchase(inAppProductPrice);
		}

		// Firebase receives no purchase events.
		if (firebaseEnabled) {
			// purchases are not tracked in firebase
		}
		
	}

	public void trackCustomDimension(int index, String value) {
		if (gaEnabled) {
			ga.trackCustomDimension(index, value);
		}
	}

	/**
	 * label is not used. With a throwable, its simple class name is sent as the single param of
	 * the action event.
	 */
	public void onError(String action, String label, Throwable t) {
		if (t != null) {
			String eventName = t.getClass().getSimpleName();
			this.trackEvent(action, eventName);
		} else {
			this.trackEvent(action);
		}
	}

	/**
	 * @param value to add to map
	 * @return a map of a single value
	 */
	public static Map<String, String> mapOf(String value) {
		// The single entry uses the key "value".
		Map<String, String> map = new HashMap<String, String>(1);
		map.put(SINGLE_VALUE_KEY, value);
		return map;
	}

	/**
	 * One argument gives {"value": arg}; otherwise consecutive elements form key/value pairs. An
	 * odd trailing element is dropped, so ("a","1","b") gives {a: "1"}, and no arguments give an
	 * empty map.
	 */
	public static Map<String, String> mapOf(String... keysAndVals) {
		if (keysAndVals.length == 1) {
			return mapOf(keysAndVals[0]);
		}

		Map<String, String> map = new HashMap<String, String>((1 + keysAndVals.length)/2);
		for (int i = 0; i < keysAndVals.length -1; i += 2) {
			map.put(keysAndVals[i], keysAndVals[i+1]);
		}
		return map;
	}
}
