/*
 * Holds an integer start-end interval, with helpers to scale, shift and test coverage for
 * intervals and lists of them. Lists convert to and from comma-separated text of the form
 * start-end,start-end. parse accepts only unsigned decimal digits around a single dash and rejects
 * an end below the start, so it reads back only non-negative intervals.
 */
package com.ixneren.common;

import java.util.ArrayList;

public class TimeDuration {
  private int startTime;
  private int endTime;
  
  public TimeDuration(int startTime, int endTime) {
    this.startTime = startTime;
    this.endTime = endTime;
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
  
  public int getDuration() {
    return endTime-startTime;
  }

  @Override
  public String toString() {
    return "" + startTime + "-" + endTime;
  }
  
  /**
   * The compound assignment casts the float product back to int, which truncates toward zero. For
   * example, 333 * 1.5 gives 499.5, stored as 499.
   */
  public void stretch(Float stretchFactor) {
    startTime *= stretchFactor;
    endTime *= stretchFactor;
  }
  
  public boolean equals(TimeDuration dur) {
    return startTime == dur.startTime &&
        endTime == dur.endTime;
  }
  
  public void serialize(StringBuilder builder) {
    builder.append(startTime);
    builder.append('-');
    builder.append(endTime);
  }
  
  /**
   * pos and last are inclusive indices. It returns null for an empty range, any non-digit
   * character, a leading or repeated dash, a missing end value, or an end below the start. For
   * example, "12-30" gives 12 to 30.
   */
  public static TimeDuration parse(String s, int pos, int last) {
    int firstValue = 0;
    int currentValue = 0;
    boolean seenDash = false;
    boolean seenDigit = false;

    for (int i = pos; i <= last; i++) {
      char ch = s.charAt(i);
      if (ch == '-') {
        if (!seenDigit || seenDash) {
          return null;
        }
        // Digits read before the dash become the start value, and accumulation restarts for the
        // end value.
        firstValue = currentValue;
        currentValue = 0;
        seenDash = true;
        seenDigit = false;
      } else {
        int n = ch - '0';
        if (n < 0 || n > 9) {
          return null;
        }
        seenDigit = true;
        currentValue = currentValue * 10 + n;
      }
    }
    if (!seenDash || currentValue == -1 || !seenDigit || currentValue < firstValue) {
      return null;
    }
    return new TimeDuration(firstValue, currentValue);
  }
  
  /**
   * Scales each interval in place, so the same objects held elsewhere change too.
   */
  public static void stretch(ArrayList<TimeDuration> timeDurations, float factor) {
    for (int i = 0; i < timeDurations.size(); i++) {
      timeDurations.get(i).stretch(factor);
    }
  }

  public static StringBuilder serialize(ArrayList<TimeDuration> durations) {
    StringBuilder builder = new StringBuilder(durations.size() * 10);
    for (int i = 0; i < durations.size(); i++) {
      if (i > 0) {
        builder.append(',');
      }
      durations.get(i).serialize(builder);
    }
    return builder;
  }

  /**
   * Keeps only durations strictly longer than minDuration. The comma depends on the builder being
   * non-empty, so skipped entries leave no stray separators.
   */
  public static StringBuilder serialize(ArrayList<TimeDuration> durations, int minDuration) {
    StringBuilder builder = new StringBuilder(durations.size() * 10);
    for (int i = 0; i < durations.size(); i++) {
      if (durations.get(i).getDuration() > minDuration) {
        if (builder.length() > 0) {
          builder.append(',');
        }
        durations.get(i).serialize(builder);
      }
    }
    return builder;
  }

  public static ArrayList<TimeDuration> parseList(String s) {
    int length = s.length();
    ArrayList<TimeDuration> timeDurations = new ArrayList<TimeDuration>(length / 8);

    int pos = 0;
    // For "0-100,200-300", the first pass parses indices 0 to 4 and the second parses indices 6 to
    // 12. Segments that fail to parse are dropped silently.
    while (pos < length) {
      int sepPos = pos + 1;
      while (sepPos < length && s.charAt(sepPos) != ',') {
        sepPos++;
      }

      TimeDuration td = TimeDuration.parse(s, pos, sepPos - 1);
      if (td != null) {
        timeDurations.add(td);
      }

      pos = sepPos + 1;
    }
    return timeDurations;
  }

  /**
   * True only if a single range covers start through end, with bounds inclusive. A span covered
   * only by two adjacent ranges gives false.
   */
  public static boolean contains(ArrayList<TimeDuration> ranges, int start, int end) {
    if (ranges == null) {
      return false;
    }

    for (int i = 0; i < ranges.size(); i++) {
      TimeDuration range = ranges.get(i);
      if (range.startTime <= start && range.endTime >= end) {
        return true;
      }
    }
    return false;
  }

  /**
   * Builds new TimeDuration objects, leaving the input list and its elements unchanged.
   */
  public static ArrayList<TimeDuration> offset(ArrayList<TimeDuration> durations, int offset) {
    ArrayList<TimeDuration> result = new ArrayList<TimeDuration>(durations.size());
    for (TimeDuration dur : durations) {
      result.add(new TimeDuration(dur.startTime + offset, dur.endTime + offset));
    }
    return result;
  }
}
