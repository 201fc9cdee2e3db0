/*
 * Stand-in for firebase-jobdispatcher (retired, not served by any package registry; its real
 * driver hands jobs to the Play services app). When a job may run.
 */
package com.firebase.jobdispatcher;

public class JobTrigger {
	public static final class ExecutionWindowTrigger extends JobTrigger {
		final int windowStart;
		final int windowEnd;

		ExecutionWindowTrigger(int windowStart, int windowEnd) {
			this.windowStart = windowStart;
			this.windowEnd = windowEnd;
		}
	}
}
