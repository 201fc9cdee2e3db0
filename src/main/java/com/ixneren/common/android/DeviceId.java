/*
 * Resolves a device identifier once and caches it in a static field, trying the Android ID first,
 * then Build.SERIAL, then an installation-specific id, and logging each fallback. Both getId
 * overloads share that cache, and the callback variant invokes its callback synchronously with the
 * result.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.os.Build;

import com.ixneren.common.Callbacks;

public class DeviceId {
	private static final String TAG = "DeviceId";
	private static String id;

	public static String getId(Context context) {
		return getDeviceId(context);
	}
	
	public static void getId(Context context, Callbacks.Callback<String> callback) {
		callback.callback(getDeviceId(context));
	}

	private static String getDeviceId(Context context) {
		if (null != id) {
			return id;
		}

		String ret = AndroidUtil.getAndroidId(context);
		if (null == ret) {
			Log.e(TAG, "could not get from androidId falling back");
			ret = Build.SERIAL;
		}

		if (null == ret) {
			Log.e(TAG, "no serial either - using installation one");
			ret = InstallationId.getId(context);
		}

		Log.d(TAG, "calculated: " + ret);
		id = ret;

		return ret;
	}
}
