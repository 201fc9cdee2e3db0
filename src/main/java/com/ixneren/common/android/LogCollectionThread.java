/*
 * A background thread makes sure the logs directory exists, then runs logcat. Logcat writes the
 * main and system buffers, at every level and with timestamps, into a .log file named after the
 * app's package.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.os.Process;

import com.ixneren.common.FileUtil;

final class LogCollectionThread extends Thread {
	final Context context;
	
	LogCollectionThread(String name, Context context) {
		super(name);
		this.context = context;
	}

	@Override
	public void run() {
		// Lowered priority keeps the long-running capture from competing with the UI thread.
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		try {
			Log.i(LogCatCollector.TAG, "Starting logcat collection");
			String logsDir = LogCatCollector.getLogsDir(context);
			FileUtil.createDirectory(logsDir, true);
            String logfile = FileUtil.appendPath(logsDir, AndroidUtil.getApplicationPackageName(context) + ".log");
            Log.i(LogCatCollector.TAG, "Saving logs to: " + logfile);

            String command = "logcat -v time -b main -b system -n 4 -f " + logfile + " *:V";
            // waitFor blocks this thread for as long as logcat keeps running. Any failure,
            // including one from exec, is only logged.
            Runtime.getRuntime().exec(command).waitFor();
        } catch (Throwable e) {
        	Log.e(LogCatCollector.TAG, "Error: ", e);
        }

	}
}
