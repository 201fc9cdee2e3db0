/*
 * Turns a millisecond time into a localized part-of-day word based on its hour in the default time
 * zone, and into the full weekday name for the default locale.
 */
package com.ixneren.common.android;

import android.content.Context;

import com.ixneren.android.common.lib.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeUtil {
	public static String getDescriptiveTimeOfDay(Context ctx, long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		// Buckets by hour: 5-11 is morning, 12-14 noon, 15-18 afternoon and 19-20 evening; 21
		// through 4 falls to night.
		if (hour >= 5 && hour < 12) {
			return ctx.getString(R.string.morning);
		} else if (hour >= 12 && hour < 15) {
			return ctx.getString(R.string.noon);
		} else if (hour >= 15 && hour < 19) {
			return ctx.getString(R.string.afternoon);
		} else if (hour >= 19 && hour < 21) {
			return ctx.getString(R.string.evening);
		} else {
			return ctx.getString(R.string.night);
		}
	}

	public static String getDayOfWeek(long time) {
		// EEEE gives the full weekday name, and a Long passed to format is read as epoch
		// milliseconds.
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
		return sdf.format(time);
	}
}
