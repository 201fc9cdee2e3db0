/*
 * Stand-in for firebase-jobdispatcher (retired, not served by any package registry; its real
 * driver hands jobs to the Play services app). The service a job runs in.
 */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {
	public abstract boolean onStartJob(JobParameters job);

	public abstract boolean onStopJob(JobParameters job);

	/** Ends a job that onStartJob left running; no scheduler here retries it. */
	public final void jobFinished(JobParameters job, boolean needsReschedule) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
