package com.ixneren.common;

public class SystemUtil {

	/** Sleeps for the given time, ignoring interruptions. */
	public static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// ignored
		}
	}
}
