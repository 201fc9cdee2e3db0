package com.ixneren.common.android;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Wraps the tragic MediaScannerConnection in a niceish interface.
 * Make sure to call scanFile on a thread other than the UI thread, because it is blocking (or use an AsyncTask).
 */
public class MediaScanner {
	private static final String TAG = MediaScanner.class.getSimpleName();
	
	/**
	 * A fresh instance per scan keeps the lock and result of separate calls apart.
	 */
	private Lock lock = new ReentrantLock();
	private Uri result;
	private boolean scanCompleted;
	private Context context;

	private MediaScanner(Context context) {
		this.context = context;
	}
	
	public static Uri scanFile(Context context, String filePath, long timeoutMillis) {
		MediaScanner mediaScanner = new MediaScanner(context);
		return mediaScanner.scanFile(filePath, timeoutMillis);
	}
	
	private Uri scanFile(String filePath, long timeoutMillis) {
		final Condition scanFinished = lock.newCondition();
		Log.d(TAG, "Requesting scan of: " + filePath);
		long start = System.currentTimeMillis();
		// The completion callback arrives on another thread; it stores the uri and signals under
		// the same lock.
		MediaScannerConnection.scanFile(context, new String[] { filePath},
				null, new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String path, Uri uri) {
						lock.lock();
						result = uri;
						scanCompleted = true;
						scanFinished.signal();
						lock.unlock();
					}
				});

		lock.lock();
		
		try {
			// await releases the lock while waiting, letting the callback take it. A timeout or an
			// interrupt both give null. A callback that came before this point is not waited for.
			boolean timedOut = !scanCompleted && !scanFinished.await(timeoutMillis, TimeUnit.MILLISECONDS);
			if (timedOut) {
				Log.d(TAG, "MediaScanner did not return within timeout of: " + timeoutMillis);
				return null;
			} else {
				Log.d(TAG, "scan complete in: " + String.valueOf(System.currentTimeMillis() - start) + " uri: " + result);
				return result;
			}
		} catch (InterruptedException e) {
			Log.d(TAG, "MediaScanner interrupted");
			return null;
		} finally {
			lock.unlock();
		}
	}
}
