package com.ixneren.common;

/**
 * access a clock.
 * implementations may return true system time, or a simulated time
 * that offsets (available in {@link SimulatedClock}
 */
public abstract class Clocks {
	private static SystemClock systemClock;

	public interface Clock {
		long getCurrentTimeMillis();
		
		/**
		 * as Thread.sleep()
		 */
		void sleep(int millis);
	}
	
	/**
	 * Created lazily and then shared. SystemClock holds no state.
	 */
	public static SystemClock getSystemClock() {
		if (systemClock == null) {
			systemClock = new SystemClock();
		}
		return systemClock;
	}
	
	public static AdjustedSpeedClock getAdjustedSpeedClock(float factor) {
		return new AdjustedSpeedClock(factor);
	}
	
	public static SimulatedClock getSimulatedClock() {
		return new SimulatedClock();
	}

	/**
	 * ticks based on the system clock, but moves at a different pace as the system clock
	 * if factor != 1
	 * <br/>A factor < 1 slows the clock, 0.5 runs it twice as slow.
	 * <br/> a factor > 1 speeds it up. 
	 * 2.0 runs it twice as fast.
	 */
	public static class AdjustedSpeedClock implements Clock {
		
		private float factor;
		private long startTimeMs;

		public AdjustedSpeedClock(float factor) {
			this.factor = factor;
			startTimeMs = System.currentTimeMillis();
		}
		@Override
		public long getCurrentTimeMillis() {
			long curSystemMs = System.currentTimeMillis();
			// Time runs at factor speed from construction; e.g. with factor 2, 10 s of real time
			// reads 20 s past startTimeMs.
			return startTimeMs + (long)((curSystemMs - startTimeMs) * factor);
		}
		@Override
		public void sleep(int millis) {
			try {
				Thread.sleep((int)(millis/factor));
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * returns the actual system clock.
	 */
	public static class SystemClock implements Clock{

		@Override
		public long getCurrentTimeMillis() {
			return System.currentTimeMillis();
		}
		
		@Override
		public void sleep(int millis) {
			try {
				// An interrupt ends the sleep early and is only printed.
				Thread.sleep(millis);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * simulates a clock.
	 * useful for tests
	 * has a manually controlled advance() or it can also be set to auto-advance.
	 */
	public static class SimulatedClock implements Clock {

		private volatile long timeMs;
		private boolean autoAdvancing = false;

		public SimulatedClock() {
			timeMs = System.currentTimeMillis();
		}

		@Override 
		public synchronized long getCurrentTimeMillis() {
			if (autoAdvancing) {
				// Each read moves time forward 1 ms, so two reads never return the same value.
				timeMs ++;
			}
			return timeMs;
		}

		@Override
		public void sleep(int millis) {
			// Busy-waits in 1 ms real steps. It returns only once advance(), set() or
			// auto-advancing reads, on another thread, move timeMs to wakeupTime.
			long wakeupTime = timeMs + millis;
			while (timeMs < wakeupTime) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		public synchronized void advance(long dtMs) {
			timeMs += dtMs;
		}
		
		/**
		 * set the time of the clock
		 */
		public synchronized void set(long timeMs) {
			this.timeMs = timeMs;
		}
		
		/**
		 * subsequent calls to {@link #getCurrentTimeMillis()} will increase by 1 on every call.
		 * this is useful for tests
		 */
		public void setAutoAdvance() {
			// There is no way to turn this off again.
			autoAdvancing = true;
		}
		
	}
}
