/*
 * Static helpers for durations and calendar dates, working in epoch milliseconds or
 * java.util.Date. All duration text comes from one formatter, humanReadableDuration, which splits
 * the absolute value into day, hour, minute, second and millisecond parts and lays them out by
 * FormatType; the named wrappers only choose a type. The date helpers build a new Calendar on each
 * call, mostly in the default time zone, so calls share no state beyond the constants.
 */
package com.ixneren.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TimeUtil {
  /**
   * Layouts for humanReadableDuration. HHMMSSXXX folds days into the hour count, and the three
   * minute layouts fold both days and hours into the minute count, so none of these four prints a
   * day part.
   */
  public enum FormatType {LONG, SHORT, PRETTY_PRINT, HHMMSSXXX, MMmSS_Ss, MM_SS, MM_SSs};
  public static final long MILLIS_IN_SECOND = 1000;
  public static final long MILLIS_IN_MINUTE = MILLIS_IN_SECOND * 60;
  public static final long MILLIS_IN_HOUR = MILLIS_IN_MINUTE * 60;
  public static final long MILLIS_IN_DAY = MILLIS_IN_HOUR * 24;
  
  // Aliases for the MILLIS_* constants.
  public static final long ONE_SECOND = MILLIS_IN_SECOND;
  public static final long ONE_MINUTE = MILLIS_IN_MINUTE;
  public static final long ONE_HOUR = MILLIS_IN_HOUR;
  public static final long ONE_DAY = MILLIS_IN_DAY;

  public static String humanReadableDaysUntil(Locale locale, long durationInMs) {
    // Truncates toward zero to whole days and never changes the plural. For example, 129,600,000
    // ms (1.5 days) gives "1 days", and a negative input gives a negative count.
    return String.format(locale, "%d days", durationInMs / (ONE_SECOND * 60 * 60 * 24));
  }
  
  public static String longHumanReadableDuration(Locale locale, long durationInMs) {
    return humanReadableDuration(locale, durationInMs, FormatType.LONG);
  }
  
  public static String humanReadableDuration(Locale locale, long durationInMs) {
    return humanReadableDuration(locale, durationInMs, FormatType.SHORT);
  }
  
  public static String humanReadableDurationPrettyPrint(Locale locale, long durationInMs) {
    return humanReadableDuration(locale, durationInMs, FormatType.PRETTY_PRINT);
  }

  public static String formatDebugDate(long dateMs) {
    // Uses the JVM default time zone and builds a new SimpleDateFormat on each call.
    return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date(dateMs));
  }
  
  public static String humanReadableDuration(Locale locale, long inputDurationInMs, FormatType formatType) {
    long durationInMs = inputDurationInMs;
    String sign = "";
    // Every layout formats the magnitude and then puts the sign in front, so -1,500 ms in SHORT
    // gives "-00:00:01".
    if (durationInMs < 0) {
      durationInMs = -durationInMs;
      sign = "-";
    }
    
    // Worked example for 90,061,500 ms: milliseconds is 500, seconds 90,061, minutes 1,501, hours
    // 25, days 1 and digit 5. The modulo steps below then reduce these to 1 s, 1 min and 1 h.
    long milliseconds = durationInMs % 1000;
    long seconds = durationInMs / 1000;
    long minutes = seconds / 60;
    long hours = minutes / 60;
    long days = hours / 24;
    // Tenths of a second, truncated, so 599 ms gives 5.
    int digit = (int) (milliseconds / 100); //first digit after comma

    seconds = seconds % 60;
    minutes = minutes % 60;
    hours = hours % 24;

    StringBuilder sb = new StringBuilder();
    
    switch(formatType) {
    case SHORT:
      sb.append(sign);
      // For the example value this gives "1d01:01:01". Under one day the day part is left out, as
      // in "00:00:01".
      if (days == 0) {
        sb.append(String.format(locale, "%02d:%02d:%02d", hours, minutes, seconds));
      } else {
        sb.append(String.format(locale, "%dd%02d:%02d:%02d", days, hours, minutes, seconds));
      }
      break;
    case LONG:
      sb.append(sign);
      // Only nonzero parts are written, each followed by a space, so the example gives "1d 1h 1min
      // 1s 500ms". A zero duration gives an empty string.
      if (days > 0) {
        sb.append(String.format(locale, "%dd ", days));
      }
      if (hours > 0) {
        sb.append(String.format(locale, "%dh ", hours));
      }
      if (minutes > 0) {
        sb.append(String.format(locale, "%dmin ", minutes));
      }
      if (seconds > 0) {
        sb.append(String.format(locale, "%ds ", seconds));
      }
      if (milliseconds > 0) {
        sb.append(String.format(locale, "%dms ", milliseconds));
      }
      break;
    case PRETTY_PRINT:
      sb.append(sign);
      // The break inside each if leaves the whole switch, so no smaller unit is appended after it.
      if (days > 0) {
        sb.append(String.format(locale, "%d day", days));
        if (days > 1)
          sb.append("s");
        break;
      }
      
      if (hours > 0) {
        sb.append(String.format(locale, "%d hour", hours));
        if (hours > 1)
          sb.append("s");

        break;
      }
      
      // Only the largest nonzero unit is printed, so 90,000 ms gives "1 minute".
      if (minutes > 0) {
        sb.append(String.format(locale, "%d minute", minutes));
        if (minutes > 1)
          sb.append("s");
        break;
      }
      
      // Three seconds or more prints the count. Anything from 0 to 2 s prints "now", with "-" in
      // front when the input is negative.
      if (seconds > 2) {
        sb.append(String.format(locale, "%d seconds", seconds));
      } else {
        sb.append("now");
      }
      break;
    case HHMMSSXXX:
      // Days become hours here, so the example gives "25:01:01.500".
      if (days > 0) {
        hours += days * 24;
      }
      sb.append(sign);
      sb.append(String.format(locale, "%02d", hours));
      sb.append(":");
      sb.append(String.format(locale, "%02d", minutes));
      sb.append(":");
      sb.append(String.format(locale, "%02d", seconds));
      sb.append(".");
      sb.append(String.format(locale, "%03d", milliseconds));
      break;
    case MMmSS_Ss:
      // Days and hours become minutes, so the example gives "1501m01.5s". The minute part is left
      // out when it is zero, so 1,500 ms gives "01.5s".
      if (days > 0) {
        hours += days * 24;
      }
      if (hours > 0) {
        minutes += hours * 60;
      }
      sb.append(sign);
      if (minutes > 0) {
        sb.append(String.format(locale, "%02dm", minutes));
      }
      sb.append(String.format(locale, "%02d.%01ds", seconds, digit));
      break;
    case MM_SS:
      if (days > 0) {
        hours += days * 24;
      }
      if (hours > 0) {
        minutes += hours * 60;
      }
      sb.append(sign);
      // Minutes are not zero-padded: the example gives "1501:01".
      sb.append(String.format(locale, "%d:%02d", minutes, seconds));
      break;
    case MM_SSs:
      if (days > 0) {
        hours += days * 24;
      }
      if (hours > 0) {
        minutes += hours * 60;
      }
      sb.append(sign);
      // Same as MM_SS plus the tenths digit, so the example gives "1501:01.5".
      sb.append(String.format(locale, "%d:%02d.%01d", minutes, seconds, digit));
      break;
    }
    
    
    // Removes the trailing space that LONG leaves.
    return sb.toString().trim();
  }
  
  public static long getDayStart() {
    return getDayStart(null);
  }
  
  /**
   * A null date means now. The result is local midnight at the start of that date's day in the
   * default time zone, as epoch ms.
   */
  public static long getDayStart(@Nullable Date now) {
    if (now == null) {
      now = new Date();
    }
    GregorianCalendar cal = new GregorianCalendar(TimeZone.getDefault());
    cal.setTime(now);
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);
    return cal.getTime().getTime();
  }

  public static long getDayEnd() {
    return getDayEnd(null);
  }
  
  /**
   * Returns 23:59:59.999 local time. On a day without a clock change, getDayEnd minus getDayStart
   * for the same date is 86,399,999.
   */
  public static long getDayEnd(@Nullable Date now) {
    if (now == null) {
      now = new Date();
    }
    GregorianCalendar cal = new GregorianCalendar(TimeZone.getDefault());
    cal.setTime(now);
    cal.set(Calendar.HOUR_OF_DAY, 23);
    cal.set(Calendar.MINUTE, 59);
    cal.set(Calendar.SECOND, 59);
    cal.set(Calendar.MILLISECOND, 999);
    return cal.getTime().getTime();
  }

  public static Date getYesterday(Date now) {
    return getDaysAgo(now, 1);
  }
  
  public static Date getYesterday() {
    return getDaysAgo(1);
  }

  public static Date getLastWeek(Date now) {
    return getDaysAgo(now, 7);
  }
  
  public static Date getLastWeek() {
    return getDaysAgo(7);
  }
  
  /**
   * A null date means now. Calendar.add clamps the day to the length of the target month, so the
   * 31st becomes the 30th when the previous month has 30 days.
   */
  public static Date getLastMonth(@Nullable Date now) {
    GregorianCalendar cal = new GregorianCalendar(TimeZone.getDefault());
    if (now != null) {
      cal.setTime(now);
    }
    cal.add(Calendar.MONTH, -1);
    return cal.getTime();
  }

  /**
   * A null date means now. A leap day lands on the 28th of the same month in the previous year.
   */
  public static Date getLastYear(@Nullable Date now) {
    GregorianCalendar cal = new GregorianCalendar(TimeZone.getDefault());
    if (now != null) {
      cal.setTime(now);
    }
    cal.add(Calendar.YEAR, -1);
    return cal.getTime();
  }

  public static Date getDaysAgo(int numOfDays) {
    return getDaysAgo(null, numOfDays);
  }
  
  public static Date getDaysAgo(@Nullable Date now, int numberOfDays) {
    return getDaysAgo(now, numberOfDays, TimeZone.getDefault());
  }
  
  /**
   * Steps back by calendar days, not by 24-hour blocks, so the local clock time is kept across a
   * daylight-saving change. Month and year roll back as needed.
   */
  public static Date getDaysAgo(@Nullable Date now, int numberOfDays, @Nullable TimeZone timeZone) {
    GregorianCalendar cal = new GregorianCalendar(timeZone);
    if (now != null) {
      cal.setTime(now);
    }
    cal.add(Calendar.DAY_OF_MONTH, -numberOfDays);
    return cal.getTime();
  }

  public static Date getHoursAgo(int numOfHours) {
    GregorianCalendar cal = new GregorianCalendar(TimeZone.getDefault());
    // Always counts back from the current instant, because no date is set on the calendar.
    cal.add(Calendar.HOUR, -numOfHours);
    return cal.getTime();
  }
  
  /**
   * @return A number representing the current hour, in {0,1,...,23} according to the current time zone. 
   */
  public static int getHour() {
    Date now = new Date();
    GregorianCalendar cal = new GregorianCalendar(TimeZone.getDefault());
    cal.setTime(now);
    return cal.get(Calendar.HOUR_OF_DAY);
  }
  
  /**
   * @return true iff numOfDays past after timestamp
   */
  public static boolean daysPast(long timestamp, int numOfDays) {
    final long oneDayInMS = 24 * 3600 * 1000;
    final long now = System.currentTimeMillis();
    
    // The comparison is strict: with numOfDays=2, more than 172,800,000 ms must have passed. The
    // int count is widened to long before it is multiplied.
    return (timestamp + numOfDays * oneDayInMS < now);
  }
  
  public static long getEstimatedRemainingTimeMs(long startTimeMs, float taskSize, float taskSizeDone) {
    // Speed is work done per whole elapsed second. Example: 10 s elapsed with 50 of 200 done gives
    // speed 5 and 150/5 = 30 s, so 30,000 ms. With under one elapsed second the float division
    // gives an infinite speed, so the result is 0.
    int startTimeSecs = (int) (System.currentTimeMillis() - startTimeMs) / 1000;
    float speed = taskSizeDone / startTimeSecs;
    int timeToGoSecs = (int) ((taskSize-taskSizeDone) / speed);
    return timeToGoSecs * 1000L;
  }
  
  /**
   * @return Number of days of month
   */
  public static int getNumberOfDaysInMonth(Date date) {
    Calendar calendar = new GregorianCalendar();
    calendar.setTime(date);
    // getActualMaximum follows leap years, so a February gives 28 or 29.
    return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
  }
  
  /**
   * @return Day of month of the given date
   */
  public static int getDayOfMonth(Date date) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    return calendar.get(Calendar.DAY_OF_MONTH);
  }
  
  /**
   * 
   * @param dateInWeek - a date in a week
   * @return monday date inside this week
   */
  public static Date getStartOfWeek(Date dateInWeek) {
    Calendar cal = Calendar.getInstance();
    if (dateInWeek != null) {
      cal.setTime(dateInWeek);
    }
    // Moves to Monday within the week as the default Calendar defines it and keeps the time of
    // day. A null date uses the current week.
    cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
    return cal.getTime();
  }
  
  /**
   * 
   * @param firstDate
   * @param secondDate
   * @return the difference in days between two dates
   */
  public static int getDaysBetween(Date firstDate, Date secondDate) {
    return getDaysBetween(firstDate.getTime(), secondDate.getTime());
  }
  
  public static int getDaysBetween(long timestampA, long timestampB) {
    // Takes the absolute difference, truncated to whole days, so 36 hours gives 1 in either
    // argument order.
    long milliseconds = Math.abs(timestampB - timestampA);
    return (int) TimeUnit.MILLISECONDS.toDays(milliseconds);
  }
  
  /**
   * @return number of whole days left until December 31st of the current year
   */
  public static int getNumberOfDaysUntilEndOfYear() {
    Calendar calendar = GregorianCalendar.getInstance();
    // Only month and day are changed, so the target keeps the current time of day. The day before
    // the last day of the year gives 1, and the last day gives 0.
    calendar.set(Calendar.MONTH, Calendar.DECEMBER);
    calendar.set(Calendar.DAY_OF_MONTH, 31); 
    
    return getDaysBetween(System.currentTimeMillis(), calendar.getTimeInMillis());
  }
  
  public static long timeSince(long dateInMs) {
    return System.currentTimeMillis() - dateInMs;
  }
  
  public static Date parseDateYYYYMMDD(String dateString, Locale locale) {
    // Expects year, month and day separated by slashes. A ParseException is rethrown unchecked,
    // with the input string in the message.
    final String dateFormat = "yyyy/MM/dd";
    
    SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, locale);
    try {
      return sdf.parse(dateString);
    } catch (ParseException e) {
      throw new IllegalStateException("Invalid date string to parse: [" + dateString + "]", e);
    }
  }
  
  public static long msToUs(long ms) {
    // 1 ms equals 1,000 µs.
    return ms * 1000;
  }
  
  /**
   * Compares year and day-of-year in the default time zone, so two instants count as the same day
   * only by the local calendar. Unlike the other members, this one needs an instance.
   */
  public boolean isSameDay(long dayA, long dayB) {
    Calendar calA = Calendar.getInstance();
    Calendar calB = Calendar.getInstance();
    calA.setTimeInMillis(dayA);
    calB.setTimeInMillis(dayB);
    return calA.get(Calendar.YEAR) == calB.get(Calendar.YEAR) && calA.get(Calendar.DAY_OF_YEAR) == calB.get(Calendar.DAY_OF_YEAR);
  }
}
