/*
 * Contract for stopping work: one side calls requestCancelNow, the other polls shouldCancelNow.
 */
package com.ixneren.common.concurrent;

public interface CancelRequestor {
	void requestCancelNow();
	boolean shouldCancelNow();
}
