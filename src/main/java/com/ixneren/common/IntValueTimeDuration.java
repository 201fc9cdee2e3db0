package com.ixneren.common;

import java.util.ArrayList;

public class IntValueTimeDuration {
	private int startTime;
	private int endTime;
	private int value;

	public IntValueTimeDuration(int startTime, int endTime, int value) {
		super();
		this.startTime = startTime;
		this.endTime = endTime;
		this.value = value;
	}

	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public int getEndTime() {
		return endTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int getDuration() {
		return endTime - startTime;
	}

	@Override
	public String toString() {
		// Uses ':' between the times, unlike serialize's '-', so parse cannot read this output
		// back.
		return startTime + ":" + endTime + ":" + value;
	}

	public boolean equals(IntValueTimeDuration other) {
		return startTime == other.startTime &&
				endTime == other.endTime && 
				value == other.value;
	}
	
	public void serialize(StringBuilder sb) {
		sb.append(startTime);
		sb.append('-');
		sb.append(endTime);
		sb.append(':');
		sb.append(value);
	}

	/**
	 * Reads the inclusive range from..to as "start-end:value" with unsigned digits only. "10-20:3"
	 * gives 10, 20 and 3. Any other character, a misplaced separator or end < start gives null.
	 * Missing digits count as 0.
	 */
	public static IntValueTimeDuration parse(String line, int from, int to) {
		int state = 0;
		int startTime = 0;
		int endTime = 0;
		int v = 0;

		for (int i=from; i<=to; ++i) {
			int c = line.charAt(i);
			switch (c) {
			case '-':
				if (state != 0) {
					return null;
				}
				startTime = v;
				state = 1;
				v = 0;
				break;
			case ':':
				if (state == 1) {
					endTime = v;
					state = 2;
					v = 0;
				} else {
					return null;
				}
				break;
			default:
				c -= '0';
				if (c >=0 && c<=9) {
					v = 10 * v + c;
				} else {
					return null;
				}
			}
		}

		if (state == 2 && endTime >= startTime) {
			return new IntValueTimeDuration(startTime, endTime, v);
		} else {
			return null;
		}

	}

	/**
	 * Serialized the given list of IntValueTimeDuration. format is startTime-endTime:value,startTime-endTime:value...
	 * @param ivtd the list to serialize
	 * @return the serialized list
	 */
	public static StringBuilder serialize(ArrayList<IntValueTimeDuration> ivtd) {
		StringBuilder sb = new StringBuilder(ivtd.size() * 10);
		for (int i=0; i<ivtd.size(); ++i) {
			if (i > 0) {
				sb.append(',');
			}
			ivtd.get(i).serialize(sb);
		}
		return sb;
	}

	/**
	 * 
	 * Serialized the given list of IntValueTimeDuration. format is startTime-endTime:value,startTime-endTime:value...
	 * @param ivtd the list to serialize
	 * @param minDuration only entries whose duration (endTime-startTime) is greater than this are added to the serialized string.
	 * @return the serialized list
	 */
	public static StringBuilder serialize(ArrayList<IntValueTimeDuration> ivtd, int minDuration) {
		StringBuilder sb = new StringBuilder(ivtd.size() * 10);
		for (int i=0; i<ivtd.size(); ++i) {
			if (ivtd.get(i).getDuration() > minDuration) {
				// The comma depends on the output length, not the index, because leading entries
				// may be skipped.
				if (sb.length() > 0) {
					sb.append(',');
				}
				ivtd.get(i).serialize(sb);
			}
		}
		return sb;
	}

	/**
	 * Parses a list of {@link IntValueTimeDuration} serialized strings.
	 * @param line the serialized string, format: startTime-endTime:value,startTime-endTime:value...
	 * @return the parsed list.
	 */
	public static ArrayList<IntValueTimeDuration> parseList(String line) {
		int len = line.length();
		// Capacity is only an estimate of about eight characters per item.
		ArrayList<IntValueTimeDuration> ivtd = new ArrayList<IntValueTimeDuration>(len / 8);
		int end;
		
		for (int from = 0; from < len; from = end + 1) {
			// The first character of an item is not checked for a comma.
			for (end = from + 1; end < len && line.charAt(end) != ','; ++end) {
			}
			IntValueTimeDuration s = parse(line, from, end - 1);
			if (s != null) {
				ivtd.add(s);
			}
		}

		return ivtd;
	}

	public static int getValueAt(ArrayList<IntValueTimeDuration> ivtd, int timeMs, int defaultValue) {
		if (ivtd == null) {
			return defaultValue;
		}
		
		for (int i = 0; i < ivtd.size(); ++i) {
			IntValueTimeDuration ivt = ivtd.get(i);
			// Both ends are inclusive, and when ranges overlap the first match in list order wins.
			if (ivt.startTime <= timeMs && ivt.endTime >= timeMs) {
				return ivt.value;
			}
		}
		
		return defaultValue;
	}
}
