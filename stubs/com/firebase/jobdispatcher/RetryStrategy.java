/*
 * Stand-in for firebase-jobdispatcher (retired, not served by any package registry; its real
 * driver hands jobs to the Play services app). How a failed job is retried.
 */
package com.firebase.jobdispatcher;

public final class RetryStrategy {
	public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy(true);

	final boolean exponential;

	private RetryStrategy(boolean exponential) {
		this.exponential = exponential;
	}
}
