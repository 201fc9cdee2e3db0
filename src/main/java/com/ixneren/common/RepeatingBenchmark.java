package com.ixneren.common;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A utility to allow multiple timestamps of a repeating process for ad hoc profiling / benchmarking. Especially useful when you have a loop where you want to track how much time a certain sub task takes
 * together. 
 * Example code:
 * 
 * <pre>
 * RepeatingBenchmark repeat = new RepeatingBenchmark("someLoop");
 * 
 * for (...) {
 * 
 *  // do stuff
 * 
 * 	repeat.start("task1");
 * 	// some task takes places here...
 *  repeat.end("task1");
 * 
 * 	// do stuff
 * 
 *  repeat.start("task2");
 *  // some other task takes places here...
 *  repeat.end("task2");
 * 
 * 	// do more stuff
 * }
 * logger.log(repeat.toString());
 * </pre>
 * 
 */
public class RepeatingBenchmark {
	private String name;

	private Map<String, Long> durations;
	private Map<String, Long> startTimes;
	private long total;

	public RepeatingBenchmark(String name) {
		this.name = name;
		this.durations = new HashMap<String, Long>();
		this.startTimes = new HashMap<String, Long>();
		total = 0;
	}

	public void start(String key) {
		startTimes.put(key, System.currentTimeMillis());
	}

	public void end(String key) {
		long start = startTimes.get(key);
		startTimes.remove(key);
		long duration = System.currentTimeMillis() - start;

		total += duration;

		Long prevDuration = durations.get(key);
		if (prevDuration != null) {
			duration += prevDuration;
		}

		durations.put(key, duration);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(name).append(": ");
		sb.append(String.format(Locale.US, "Total {%s} ", TimeUtil.longHumanReadableDuration(Locale.US, total)));

		for (String key : durations.keySet()) {
			long duration = durations.get(key);
			sb.append(String.format("%s %s {%.2f%%} ", key, TimeUtil.longHumanReadableDuration(Locale.US, (long) duration), duration / (double) total * 100));
		}

		return sb.toString().trim();
	}
}
