/*
 * Runs once in the background, and only on a device missing from ScreenCapture's table. It walks
 * external storage and sends RemoteLogger a text report of the watched directories and recently
 * changed image files, then stops the owning Service.
 */
package com.ixneren.common.android;

import android.app.Service;
import android.os.Environment;

import com.ixneren.common.StackTraceUtil;

import java.io.File;

/**
 * The goal of this class is to log the directories on devices for which we don't support in {@link ScreenCapture}
 *
 */
public class ScreenCaptureDirectoryLogger extends Thread {

	private StringBuilder report;
	private static final String TAG = "SC";
	private Service callbackService;
	private long numberOfMillisAgoToMonitor;
	
	/**
	 * Static, so it blocks a second report process-wide. It is set before the work starts, so a
	 * failed run is not retried.
	 */
	public static boolean alreadyRan = false;

	public ScreenCaptureDirectoryLogger(Service callbackService, long numberOfMillisAgoToMonitor) {
		this.callbackService = callbackService;
		this.numberOfMillisAgoToMonitor = numberOfMillisAgoToMonitor;
	}
	
	@Override
	public void run() {
		// If the device is known or a report already ran, the thread ends without stopping
		// callbackService.
		if (!ScreenCapture.isKnownDevice() && !alreadyRan) {
			alreadyRan = true;
			try {
				Log.d(TAG, "running");
				report = new StringBuilder();
				report.append("Monitored dirtectories:\n");
				for (String path : ScreenCapture.Observer.getScreenCaptureDirctories()) {
					report.append(" [" + path + "]\n");
				}
				File picturePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
				String deafultPath = picturePath.getAbsolutePath();
				report.append("Deafult resolves to: [" + deafultPath + "]\n");

				report.append("Found:\n");
				String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
				traverse(rootPath);
				
				RemoteLogger.log(report.toString());
			} catch (Throwable t) {
				Log.d(TAG, "failed: " + StackTraceUtil.getStackTrace(t));
			} finally {
				Log.d(TAG, "Finished");
				// Placed in finally so the service stops whether the report was sent or an error
				// was caught.
				callbackService.stopSelf();
			}
		}
	}

	/**
	 * Walks depth-first, so subdirectories append their lines before the parent's line. Output
	 * looks like "/x/Pictures->a.png,shot.jpg,".
	 */
	private void traverse(String path) {
		File startFile = new File(path);
		File[] files = startFile.listFiles();
		if (files == null) {
			return;
		}
		StringBuilder localReport = new StringBuilder();
		// With 3600000 ms, only files changed in the last hour pass. The cutoff is recomputed for
		// each directory.
		long oldestModifiedAllowed = System.currentTimeMillis() - numberOfMillisAgoToMonitor; 
		for (File file : files) {
			if (file.isDirectory()) {
				traverse(file.getAbsolutePath());
			} else {
				if (file.lastModified() >= oldestModifiedAllowed) {
					String fileName = file.getName().toLowerCase();
					// matches needs the whole name to fit, so ".*png" accepts any name ending in
					// png, with or without a dot.
					if (fileName.matches(".*png|.*jpeg|.*jpg") || fileName.contains("screenshot")) {
						localReport.append(fileName).append(",");
					}
				}
			}
		}
		if (localReport.length() > 0 || path.toLowerCase().contains("screenshot")) {
			report.append(path).append("->").append(localReport).append("\n");
		}
	}
}
