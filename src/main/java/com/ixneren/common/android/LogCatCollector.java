/*
 * Starts a background logcat capture into the app's external "logs" directory, and later zips that
 * directory and opens a send chooser for it.
 */
package com.ixneren.common.android;

import android.content.Context;

import com.ixneren.common.FileUtil;

public class LogCatCollector {
	protected static final String TAG = LogCatCollector.class.getSimpleName();
	
	static String getLogsDir(Context context) {
		return FileUtil.appendPath(context.getExternalFilesDir(null).getAbsolutePath(), "logs");
	}

	public static void sendLogs(Context context) {
		new LogZipTask(context).execute();
	}

	public static void startCollecting(Context context) {
		new LogCollectionThread(TAG, context).start();
	}
}
