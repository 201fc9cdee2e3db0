/*
 * Stand-in for firebase-jobdispatcher (retired, not served by any package registry; its real
 * driver hands jobs to the Play services app). Conditions a job waits for.
 */
package com.firebase.jobdispatcher;

public final class Constraint {
	public static final int ON_ANY_NETWORK = 2;

	private Constraint() {
	}
}
