package com.ixneren.common.concurrent;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A one-time signal. Useful to signal one thread from another, without some
 * messaging construct. Should probably not be reused because of concurrency
 * issues.
 * 
 *
 */
public class OneTimeSignal {
	/**
	 * Starts at count 1, so later signals do nothing and wasSignaled stays true once set.
	 */
	private CountDownLatch latch;
	
	public OneTimeSignal() {
		latch = new CountDownLatch(1);
	}
	
	public void signal() {
		latch.countDown();
	}
	
	public void await() throws InterruptedException {
		latch.await();
	}
	
	/**
	 * On interruption this prints the trace, restores the interrupt flag and
	 * returns without the signal; check wasSignaled() to tell the cases apart.
	 */
	public void awaitNoThrow() {
		try {
			await();
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
	}
	
	/**
	 * Returns false on timeout or interruption.
	 */
	public boolean awaitNoThrow(long timeoutMillis) {
		try {
			return await(timeoutMillis);
		} catch (InterruptedException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public boolean await(long timeoutMillis) throws InterruptedException{
		return latch.await(timeoutMillis, TimeUnit.MILLISECONDS);
	}
	
	public boolean wasSignaled() {
		return latch.getCount() == 0;
	}
}
