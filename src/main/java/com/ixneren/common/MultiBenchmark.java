package com.ixneren.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A utility to allow multiple timestamps of a process for ad hoc profiling / benchmarking Example code:
 * 
 * <pre>
 * MultiBenchmark multi = new MultiBenchmark(&quot;templateList&quot;);
 * // do stuff
 * multi.mark(&quot;init loop&quot;);
 * for (...) {
 * 	// do stuff
 * }
 * multi.mark(&quot;num images&quot;);
 * for (...) {
 * 	// do stuff
 * }
 * multi.end();
 * log.info(multi.toString());
 * </pre>
 */
public class MultiBenchmark {
	private String name;
	private List<Pair<String, Long>> timestamps;
	private static final String END = "___EnD";
	private java.util.logging.Logger log;

	public MultiBenchmark(String name) {
		this.name = name;
		this.log = java.util.logging.Logger.getLogger(name);
		timestamps = new ArrayList<Pair<String, Long>>();
	}

	public void mark(String msg) {
		timestamps.add(Pair.of(msg, System.currentTimeMillis()));
	}

	public MultiBenchmark end() {
		timestamps.add(Pair.of(END, System.currentTimeMillis()));
		return this;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		long durationMillis = 0;
		List<Long> durations = new ArrayList<Long>(timestamps.size());
		for (int i = 0; i < timestamps.size() - 1; i++) {
			long duration = timestamps.get(i + 1).getSecond() - timestamps.get(i).getSecond();
			durations.add(i, duration);
			durationMillis += duration;
		}

		sb.append(name).append(": ");
		sb.append(String.format(Locale.US, "Total {%s} ", TimeUtil.longHumanReadableDuration(Locale.US, durationMillis)));
		for (int i = 0; i < timestamps.size() - 1; i++) {
			double durationMs = durations.get(i);
			sb.append(String.format(Locale.US, "%s %s {%.2f%%} ", timestamps.get(i).getFirst(), TimeUtil.longHumanReadableDuration(Locale.US, (long) durationMs), durationMs / durationMillis * 100));
		}
		return sb.toString().trim();
	}
}
