/*
 * Formats milliseconds as minutes:seconds, rounding up to whole seconds, so 61001 ms gives 1:02.
 */
package com.ixneren.common;

public class TimeFormatter {
  
  public static String formatTimeDurationMinutes(int milliseconds) {
    int duration = (milliseconds + 999) / 1000;
    int seconds = duration % 60;
    int minutes = duration / 60;
    return "" + minutes + (seconds < 10 ? ":0" : ":") + seconds;
  }
}
