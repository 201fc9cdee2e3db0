package com.ixneren.common;

/**
 * utility class to allow actions only after exponentially backing off on repeating failed attempts
 */
public class ExponentialBackoff {
	/**
	 * how many seconds to wait the first time.
	 * every attempt after this will double this sleep time
	 */
	private final int firstWaitSeconds;
	private int attemptCount = 0;
	private long lastFailTime;
	private int maxBackoffSeconds;

	public ExponentialBackoff(int firstWaitSeconds, int maxBackoffSeconds) {
		this.firstWaitSeconds = firstWaitSeconds;
		this.maxBackoffSeconds = maxBackoffSeconds;
	}

	public void onFail() {
		lastFailTime = System.currentTimeMillis();
		attemptCount++;
	}

	public void onSuccess() {
		attemptCount = 0;
		lastFailTime = 0;
	}

	public long getNextTimeAllowed() {
		if (attemptCount == 0) {
			// A time of 0 means canExecute() passes at any time.
			return 0;
		} else {
			// Waits firstWaitSeconds * 2^(failures-1), capped at maxBackoffSeconds and counted
			// from the latest failure; e.g. a 5 s first wait after 3 failures allows the next try
			// 20 s after the latest failure.
			double delay = firstWaitSeconds * Math.pow(2, attemptCount - 1);
			if (delay > maxBackoffSeconds) {
				delay = maxBackoffSeconds;
			}
			return lastFailTime + (long) (delay * 1000);
		}
	}

	public boolean canExecute() {
		return System.currentTimeMillis() >= getNextTimeAllowed();
	}
}
