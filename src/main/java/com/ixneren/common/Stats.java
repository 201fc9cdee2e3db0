package com.ixneren.common;

import java.io.PrintWriter;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A utility class for tracking/printing runtime stats for an app. The stats are tracked in memory and re-set between runs.
 * 
 * These should be tracked across an app and so Stats is a singleton that manages all of the individual statistics. Users of the app can then "create" whatever type of statistic that they would like and the
 * statistic can be used generically. The stat that is created can then be printed for debuging, email, etc.
 * 
 * 
 */
public enum Stats {

	INSTANCE;

	/**
	 * An individual statistic. Statistics are created with a name and then updated as the app runs. Any time, the stats can be made "pretty", yes "pretty".
	 */
	public interface Stat {

		/**
		 * @return a pretty string that can be printed.
		 */
		String prettyPrint();
	}

	private final SortedMap<String, Stat> stats;

	private Stats() {
		this.stats = new TreeMap<String, Stat>();
	}

	/**
	 * An exception that occurs when a stat with the name already exists.
	 */
	public static class StatAlreadyExistsException extends Exception {
	}

	public synchronized boolean createStat(String name, Stat stat) {
		if (stats.containsKey(name)) {
			return false;
		} else {
			stats.put(name, stat);
			return true;
		}
	}

	public synchronized void print(PrintWriter pw) {
		for (Map.Entry<String, Stat> entry : stats.entrySet()) {
			print(entry.getKey(), pw);
		}
	}

	public synchronized void print(String name, PrintWriter pw) {
		Stat s = stats.get(name);
		pw.print(name);
		pw.print(": ");
		pw.println(s.prettyPrint());
	}

	/**
	 * A counter can be incremented.
	 */
	public static class CounterStat implements Stat {
		private AtomicInteger value;

		public CounterStat() {
			this.value = new AtomicInteger();
		}

		public void increment() {
			this.value.addAndGet(1);
		}

		public void decrement() {
			this.value.addAndGet(-1);
		}

		@Override
		public String prettyPrint() {
			return String.valueOf(value.get());
		}
	}

	/**
	 * A simple string that can have its value changed
	 */
	public static class StringStat implements Stat {

		private String value;

		public StringStat() {
		}

		public void put(String value) {
			this.value = value;
		}

		@Override
		public String prettyPrint() {
			return this.value;
		}
	}

	/**
	 * Keeps track of an average of the last length values recorded.
	 */
	public static class MovingAverageStat implements Stat {
		private double[] values;
		private double sum;
		private int counter;
		private int length;
		private int filled;

		public MovingAverageStat(int length) {
			this.length = length;
			this.values = new double[length];
		}

		public void addItem(double value) {
			sum -= values[counter % length];
			values[counter % length] = value;
			sum += values[counter % length];
			counter = (counter + 1) % length;
			if (filled < length) {
				filled++;
			}
		}

		public double getAverage() {
			return filled == 0 ? 0 : sum / filled;
		}

		@Override
		public String prettyPrint() {
			return String.valueOf(getAverage());
		}
	}

	/**
	 * Keeps track of an average of a time duration based on the last length time durations recorded.
	 */
	public static class AverageDurationStat extends MovingAverageStat {

		public AverageDurationStat(int length) {
			super(length);
		}

		public void addItem(long duration) {
			super.addItem(duration);
		}

		/**
		 * Format as a human duration
		 */
		@Override
		public String prettyPrint() {
			long prettyTime = (long) getAverage();
			return TimeUtil.humanReadableDuration(Locale.US, prettyTime);
		}

	}

	/**
	 * Keeps track of a counter that is incremented and keeps a breakdown of the number of events per hour that the counter is incremented.
	 */
	public static class PerHourCounter implements Stat {
		private int value;
		private int[] perHour;

		public PerHourCounter() {
			this.perHour = new int[24];
		}

		public synchronized void increment() {
			int hour = TimeUtil.getHour();
			this.perHour[hour]++;
			this.value++;
		}

		@Override
		public String prettyPrint() {
			StringBuilder sb = new StringBuilder();
			sb.append(this.value);
			sb.append(" [");
			for (int i = 0; i < 24; i++) {
				sb.append(String.format(Locale.US, "%02d", i)).append(":").append(this.perHour[i]).append(" ");
			}
			sb.delete(sb.length() - 1, sb.length());
			return sb.append("]").toString();
		}
	}
}
