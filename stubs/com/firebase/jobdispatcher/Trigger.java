/*
 * Stand-in for firebase-jobdispatcher (retired, not served by any package registry; its real
 * driver hands jobs to the Play services app). Makes triggers.
 */
package com.firebase.jobdispatcher;

public final class Trigger {
	private Trigger() {
	}

	/** A window from windowStart to windowEnd seconds after scheduling. */
	public static JobTrigger.ExecutionWindowTrigger executionWindow(int windowStart, int windowEnd) {
		if (windowStart < 0 || windowEnd < windowStart) {
			throw new IllegalArgumentException("bad execution window");
		}
		return new JobTrigger.ExecutionWindowTrigger(windowStart, windowEnd);
	}
}
