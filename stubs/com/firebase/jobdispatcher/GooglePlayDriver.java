/*
 * Stand-in for firebase-jobdispatcher (retired, not served by any package registry; its real
 * driver hands jobs to the Play services app). Without that app, this driver keeps the pending jobs by tag; it runs none.
 */
package com.firebase.jobdispatcher;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class GooglePlayDriver {
	private static final Map<String, Job> pending = new HashMap<>();

	public GooglePlayDriver(Context context) {
	}

	void schedule(Job job) {
		synchronized (pending) {
			if (job.shouldReplaceCurrent() || !pending.containsKey(job.getTag())) {
				pending.put(job.getTag(), job);
			}
		}
	}
}
