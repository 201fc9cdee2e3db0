/*
 * Serves typed config values from a private preferences file, falling back to the in-code defaults
 * given to initApp. The refresh job service writes fetched values into the same file as strings,
 * so each getter reads a string and parses it. A getter returns the default when the key is absent
 * or when parsing throws. initApp must run before any getter, since it opens the preferences and
 * loads the defaults. schedulePeriodicRefresh queues the job that keeps the file current.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobTrigger;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.ixneren.common.SerializationUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * An implementation of the {@link RemoteConfigProvider} interface, that fetches
 * a list of key-value pairs from Ixneren servers.
 *
 * The remote config values are fetched from ixneren servers, and is updated only if fetching
 * succeeds and returned data was changed on the server.
 *
 */
public class IxnerenRemoteConfigProvider implements RemoteConfigProvider {
    private static final String TAG = IxnerenRemoteConfigProvider.class.getSimpleName();
    /**
     * Preference file name shared with the refresh job service, which writes into it.
     */
    static final String REMOTE_PREFS = "remotePrefs";
    private static final String PRODUCTION_JOB_TAG = "ixneren-remote-config-refresh";
    private static final String DEBUG_JOB_TAG = "ixneren-debug-remote-config-refresh";

    private SharedPreferences prefs;
    /**
     * Defaults keyed by config key; initApp fills it with string values only.
     */
    private Map<String, Object> defaults = new HashMap<>();

    @Override
    public void initApp(Context context, String[]... remoteConfigDefaultsArray) {
        Log.logMethodStart();
        prefs = context.getSharedPreferences(REMOTE_PREFS, Context.MODE_PRIVATE);
        Map<String, Object> tmpDefaults = new HashMap<>();
        // Each inner array is read as pairs: {"a", "1", "b", "x"} gives a to "1" and b to "x". An
        // odd length throws ArrayIndexOutOfBoundsException at i+1, and a repeated key keeps its
        // last value.
        for (String[] defaultVals : remoteConfigDefaultsArray) {
            for (int i = 0; i < defaultVals.length; i+=2) {
                String key = defaultVals[i];
                String val = defaultVals[i+1];
                tmpDefaults.put(key, val);
            }
        }
        // The map is swapped in only once fully built, so an exception above leaves the previous
        // defaults in place.
        defaults = tmpDefaults;
    }

    @Override
    public void schedulePeriodicRefresh(Context context, boolean runNow, boolean debug, boolean ignoreLastModifiedTime) {
        Log.logMethodStart();

        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));

        // Recurring run with an execution window of 8 to 12 hours (28800 to 43200 seconds).
        JobTrigger.ExecutionWindowTrigger trigger = Trigger.executionWindow(
                (int)TimeUnit.HOURS.toSeconds(8),
                (int)TimeUnit.HOURS.toSeconds(12));

        String jobTag = PRODUCTION_JOB_TAG;
        boolean recurring = true;
        // An immediate run is a one-off job 3 to 5 seconds out under its own tag.
        // setReplaceCurrent only replaces a job with the same tag, so this does not replace the
        // recurring production job.
        if (runNow) {
            jobTag = DEBUG_JOB_TAG;
            recurring = false;
            trigger = Trigger.executionWindow(3, 5);
        }

        Job job = dispatcher.newJobBuilder()
                .setService(IxnerenRemoteConfigRefreshJobService.class)
                .setTag(jobTag)
                .setRecurring(recurring)
                .setLifetime(2)
                .setTrigger(trigger)
                .setReplaceCurrent(true)
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .setConstraints(Constraint.ON_ANY_NETWORK)
                .setExtras(IxnerenRemoteConfigRefreshJobService.getParameterBundle(debug, ignoreLastModifiedTime))
                .build();

        // mustSchedule throws when the job cannot be scheduled. The exception is logged and the
        // method returns without a scheduled refresh.
        try {
            Log.d(TAG, "Scheduled: "+jobTag);
            dispatcher.mustSchedule(job);
        } catch (Exception e) {
            HandledExceptionLoggerFactory.getInstance().logException(e);
        }
    }

    @Override
    public long getLong(String key) {
        checkDefaultExist(key);

        String value = prefs.getString(key, null);
        // A stored "42" returns 42. A stored "abc" fails to parse, is logged, and the default is
        // returned.
        long defaultValue = Long.parseLong((String) defaults.get(key));
        if (value == null) {
            return defaultValue;
        }

        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            HandledExceptionLoggerFactory.getInstance().logException(new IllegalStateException("could not parse long: " + key, e));
            return defaultValue;
        }
    }

    @Override
    public String getString(String key) {
        checkDefaultExist(key);
        String defaultValue = String.valueOf(defaults.get(key));
        try {
            // SharedPreferences.getString throws ClassCastException if the key holds a non-string
            // value, and the catch then returns the default.
            return prefs.getString(key, defaultValue);
        } catch (Exception e) {
            HandledExceptionLoggerFactory.getInstance().logException(new IllegalStateException("could not parse string: " + key, e));
            return defaultValue;
        }
    }

    @Override
    public boolean getBoolean(String key) {
        checkDefaultExist(key);

        String defaultString = (String) defaults.get(key);
        // A default of "1" is read as true, but stored values get no such mapping, so a fetched
        // "1" parses as false. Boolean.parseBoolean never throws and returns true only for "true",
        // ignoring case.
        if (defaultString.equals("1")) {
            defaultString = "true";
        }
        boolean defaultValue = Boolean.parseBoolean(defaultString);

        String value = prefs.getString(key, null);
        if (value == null) {
            return defaultValue;
        }

        try {
            return Boolean.parseBoolean(value);
        } catch (Exception e) {
            HandledExceptionLoggerFactory.getInstance().logException(new IllegalStateException("could not parse boolean: " + key, e));
            return defaultValue;
        }
    }

    @Override
    public int getInt(String key) {
        checkDefaultExist(key);

        String value = prefs.getString(key, null);
        int defaultValue = Integer.parseInt((String)defaults.get(key));
        if (value == null) {
            return defaultValue;
        }

        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            HandledExceptionLoggerFactory.getInstance().logException(new IllegalStateException("could not parse int: " + key, e));
            return defaultValue;
        }
    }

    @Override
    public float getFloat(String key) {
        checkDefaultExist(key);

        String value = prefs.getString(key, null);
        float defaultValue = Float.parseFloat((String)defaults.get(key));
        if (value == null) {
            return defaultValue;
        }

        try {
            return Float.parseFloat(value);
        } catch (Exception e) {
            HandledExceptionLoggerFactory.getInstance().logException(new IllegalStateException("could not parse float: " + key, e));
            return defaultValue;
        }
    }

    @Override
  @NonNull
  public Set<String> getStringSet(String key) {
        checkDefaultExist(key);
        String defaultValue = String.valueOf(defaults.get(key));
        try {
          // When the stored value fails to parse, the default string is parsed instead, outside
          // any catch.
          return SerializationUtil.parseSet(prefs.getString(key, defaultValue));
        } catch (Exception e) {
            HandledExceptionLoggerFactory.getInstance().logException(new IllegalStateException("could not parse: " + key, e));
            return SerializationUtil.parseSet(defaultValue);
        }
    }


  /**
   * Reports a key with no default through Log.debugAssert, after which the getters continue to the
   * preference lookup.
   */
  private void checkDefaultExist(String key) {
    Log.debugAssert(defaults.containsKey(key), "No default for remote config key: " + key);
    }
}
