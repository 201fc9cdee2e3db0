package com.ixneren.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.Log;
import com.ixneren.common.concurrent.OneTimeSignal;

/**
 * A util class to enforce an interval between actions.
 * 
 */
public class IntervalEnforcer {
	private static final String TAG = IntervalEnforcer.class.getSimpleName();
	private static final String PREF_KEY_LAST_MARK_TIME = "last";
	private final long intervalMs;
	private long lastMark;
	private final String intervalName;
	private SharedPreferences prefs;
	private OneTimeSignal prefWasRead = new OneTimeSignal();

	/**
	 * Creates an interval enforcer with an interval id (intervalName). The last mark time is stored per interval id, so instances created with the same interval id share it.
	 * 
	 * @param context
	 *            context
	 * @param intervalMs
	 *            interval in ms
	 * @param intervalName
	 *            the interval id, needs to be unique in your app
	 */
	public IntervalEnforcer(final Context context, long intervalMs, @NonNull String intervalName) {
		this.intervalMs = intervalMs;
		this.intervalName = intervalName;
		readLastMarkTime(context);
	}

	public boolean hasEnoughTimePassed() {
		return (System.currentTimeMillis() - getLastTime()) >= intervalMs;
	}

	public long getLastTime() {
		try {
			prefWasRead.await(2000);
		} catch (InterruptedException e) {
			HandledExceptionLoggerFactory.getInstance().logException(e);
			return 0;
		}
		return lastMark;
	}

	public long getDurationSinceLastMark() {
		return System.currentTimeMillis() - getLastTime();
	}

	public void mark() {
		mark(System.currentTimeMillis());
	}

	public void mark(long time) {
		// wait for the stored mark time to be loaded so it cannot overwrite the new one
		getLastTime();
		lastMark = time;
		updateLastDisplayTimePref();
	}

	private void readLastMarkTime(final Context context) {
		Log.debugAssert(!prefWasRead.wasSignaled(), intervalName + ": should only be called if not read already");

		AndroidUtil.runInThread(new Runnable() {
			@Override
			public void run() {
				prefs = context.getSharedPreferences(intervalName, Context.MODE_PRIVATE);
				lastMark = prefs.getLong(PREF_KEY_LAST_MARK_TIME, 0);
				prefWasRead.signal();
				Log.d(TAG, intervalName + ": finished reading lastMarkTime: " + TimeUtil.formatDebugDate(lastMark));
			}
		});
	}

	private void updateLastDisplayTimePref() {
		long now = lastMark;
		Log.d(TAG, intervalName + ": Updating lastMarkTime: " + TimeUtil.formatDebugDate(now));
		Log.debugAssert(prefs != null);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(PREF_KEY_LAST_MARK_TIME, now);
		editor.apply();
	}

	public long getIntervalMs() {
		return intervalMs;
	}

}
