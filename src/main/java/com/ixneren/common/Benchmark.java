/*
 * Times a named span in wall-clock milliseconds; start() records the start time, end() the stop
 * time, and toString() formats the difference through TimeUtil.
 */
package com.ixneren.common;

import java.util.Locale;

public class Benchmark {
	
	private long start;
	private long end;
	private String name;
	
	private Benchmark(String name) {
		this.name = name;
		start = System.currentTimeMillis();
	}
	
	public static Benchmark start(String name) {
		return new Benchmark(name);
	}
	
	public Benchmark end() {
		end = System.currentTimeMillis();
		return this;
	}
	
	@Override
	public String toString() {
		// end() must be called first; until then end is 0 and dt is negative.
		long dt = end - start;
		return String.format(Locale.US, "Total %s {%s} ", name, TimeUtil.longHumanReadableDuration(Locale.US, dt));
	}

}
