/*
 * Holds a Hebrew date (year, month, day) plus a fixed hour and minute, and converts it to and from
 * java.util.Calendar through CalendarImpl's absolute day numbers. Date arithmetic, week numbering
 * and next-Shabbat lookups all go through those conversions. Parasha, special-day and Omer queries
 * are handed to ParashaCalculator and SpecialDays with this object as input. The locale picks
 * between the Hebrew and English tables in the inner Formatter. The candle-lighting offset,
 * together with a caller-supplied latitude, longitude and time zone, feeds ZmanimCalendar for
 * candle-lighting, nightfall and sunset times. Instances are mutable: addDays and the setters
 * change them in place.
 */
package com.alnotec.hebrew.calendar;

import android.util.Log;

import com.alnotec.common.Pair;
import com.alnotec.hebrew.common.HebrewNumeral;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.sourceforge.zmanim.ZmanimCalendar;
import net.sourceforge.zmanim.util.GeoLocation;

import org.torlara.greve.hebrewcalendar.CalendarDate;
import org.torlara.greve.hebrewcalendar.CalendarImpl;

public class HebrewCalendar {
	public static final String HE_IL = "HE_IL";
	/**
	 * Built from the whole string, so getLanguage() returns it lowercased; Formatter compares it
	 * case-insensitively against HE_IL to select the Hebrew tables.
	 */
	public static final Locale DEFAULT_LOCALE = new Locale (HE_IL);
	private static final String HOUR_FORMAT = "HH:mm";
	/**
	 * Used as a whole-day step; getWeekOfYear rounds its day count, so 23- or 25-hour
	 * daylight-saving days do not skew the result.
	 */
	private static final int MILLIS_IN_DAY = 86400000;

	private static String TAG = HebrewCalendar.class.getSimpleName();
	public enum Field {
		MINUTE,
		HOUR,
		DAY_OF_MONTH,
		DAY_OF_WEEK,
		MONTH,
		YEAR,
		WEEK_OF_YEAR};
		
	enum Format {
		ALL,
		DAY_IN_MONTH_ONLY,
		MONTH_YEAR_ONLY,
		DAY_OF_WEEK_ONLY,
		MONTH_ONLY,
		YEAR_ONLY};
		
	/**
	 * Sentinel compared against getSpecialDay results, as ICalGenerator does to skip ordinary
	 * days; it lies above every holiday id declared here.
	 */
	public static final int NOT_SPECIAL = 99;
	
	//Months
	public final static int NISSAN 	 = 1;
	public final static int IYAR   	 = 2;
	public final static int SIVAN  	 = 3;
	public final static int TAMMUZ 	 = 4;
	public final static int AV     	 = 5;
	public final static int ELLUL  	 = 6;
	public final static int TISHREI  = 7;
	public final static int CHESHVAN = 8;
	public final static int KISLEV	 = 9;
	public final static int TEVET    = 10;
	public final static int SHVAT    = 11;
	/**
	 * Only in a leap year does Formatter append a suffix to this month's name; in a common year it
	 * prints as the bare Adar name.
	 */
	public final static int ADAR_A   = 12;
	public final static int ADAR_B   = 13;
	
	//Jewish holidays
	public final static int ROSH_HASHANA 	   = 0;
	/**
	 * Holiday ids are compared by value only; they are not contiguous and not declared in numeric
	 * order.
	 */
	public final static int ROSH_HASHANA_B 	   = 1;
	public final static int ZOM_GDALIA 	   		 = 3;
	
	public final static int EREV_YOM_KIPPUR = 4;
	public final static int YOM_KIPPUR = 5;
	public final static int EREV_SUKKOT = 6;
	public final static int SUKKOT_A      		 = 7;
	public final static int SUKKOT_B      		 = 8;
	public final static int SUKKOT_C      		 = 9;
	public final static int SUKKOT_D      		 = 10;
	public final static int SUKKOT_E      		 = 11;
	public final static int SUKKOT_F      		 = 12;
	public final static int SUKKOT_G      		 = 13;
	public final static int SUKKOT_ISRU		 	 = 14;
	public final static int HANNUKA_A     		 = 15;
	public final static int HANNUKA_B     		 = 16;
	public final static int HANNUKA_C     		 = 17;
	public final static int HANNUKA_D     		 = 18;
	public final static int HANNUKA_E     		 = 19;
	public final static int HANNUKA_F     		 = 20;
	public final static int HANNUKA_G     		 = 21;
	public final static int HANNUKA_H     		 = 22;
	public final static int ZOM_TEVET        = 23;
	public final static int TU_SHVAT         = 24;
	public final static int TANIT_ESTER      = 25;
	public final static int PURIM         	 = 26;
	public final static int SHUSHAN_PURIM	 = 27;
	public final static int EREV_PESACH  	 = 28;
	public final static int PESACH_A     	 = 29;
	public final static int PESACH_B     	 = 30;
	public final static int PESACH_C         = 31;
	public final static int PESACH_D         = 32;
	public final static int PESACH_E         = 33;
	public final static int PESACH_F         = 34;
	public final static int PESACH_G         = 35;
	public final static int PESACH_ISRU      = 37;
	public final static int SECOND_PESACH    = 38;
	public final static int LAG_BAOMER    	 = 39;
	public final static int SHAVUOT    			 = 41;
	public final static int ZOM_TAMUZ	   	   = 43;
	public final static int ZOM_AV	  	   	   = 44;
	public final static int PURIM_MESHULASH    	  = 46;
	public final static int EREV_HANNUKA       	  = 47;
	public final static int SIMCHAT_TORA       	  = 48;

	/**
	 * These share the id space above and fill the gaps left there at 40, 42 and 45.
	 */
	public final static int EREV_ROSH_HASHANA = 45;
	public final static int EREV_SHAVUOT      = 40;
	public final static int SHAVUOT_GOLA      = 42;
	
	/**
	 * Month is numbered as the constants above; after construction only addDays changes these
	 * three fields.
	 */
	private int year;
	private int month;
	private int day;
	/**
	 * Hour and minute never enter date conversion or zmanim; they are only returned by get and
	 * used in equals, hashCode and clone.
	 */
	private final int hour;
	private final int minute;
	private Locale locale = DEFAULT_LOCALE;
	/**
	 * Minutes passed to ZmanimCalendar.setCandleLightingOffset; not part of equals or hashCode.
	 */
	private int candlesOffset;
	/**
	 * Reading DEFAULT_IS_ISRAEL before its declaration compiles because it is a compile-time
	 * constant.
	 */
	private boolean isIsrael = DEFAULT_IS_ISRAEL;
	
	public static final boolean DEFAULT_IS_ISRAEL = true;
	// ************************** C'tors ***************************
	private HebrewCalendar(int year, int month, int day, int hour, int minute, int candlesOffset) {
		this.year = year;
		this.month = month;
		this.day = day;
		this.hour = hour;
		this.minute = minute;
		this.candlesOffset = candlesOffset;
	}

	public static HebrewCalendar getInstance(int year, int month, int day, int hour, int minute) {
		// Takes the candle-lighting offset from a fresh default ZmanimCalendar, cast to int, so
		// every factory-made instance starts with the library default.
		return new HebrewCalendar(year, month, day, hour, minute, (int)new ZmanimCalendar().getCandleLightingOffset());
	}
	
	public void setLocale(Locale locale) {
		this.locale = locale;
	}
	
	public void setCandleLightingOffset(int offset) {
		this.candlesOffset = offset;
	}
	
	public Locale getLocale() {
		return this.locale;
	}
	
	/**
	 * Sets location to Israel or Diaspora
	 * @param isIsrael
	 */
	public void setLocation(boolean isIsrael) {
		this.isIsrael = isIsrael;
	}
	
	public boolean isIsrael() {
		return this.isIsrael;
	}
	
	public static HebrewCalendar getInstance() {
		// Uses today's date in the default time zone; the time of day is dropped, so hour and
		// minute are 0.
		return fromGregorianCalendar(Calendar.getInstance());
	}
	
	public static HebrewCalendar fromGregorianCalendar(Calendar cal) {
		// Only the date fields are read, so the result always has hour 0, minute 0, default locale
		// and default location, whatever the input carried.
		CalendarDate absoluteDate = new CalendarDate(
				cal.get(Calendar.DAY_OF_MONTH),
				cal.get(Calendar.MONTH) + 1, 	//Java defines 0 as Jan, not 1
				cal.get(Calendar.YEAR));
		
		CalendarDate hebrewDate = CalendarImpl.jewishDateFromAbsolute(
				CalendarImpl.absoluteFromGregorianDate(absoluteDate));
		return HebrewCalendar.getInstance(hebrewDate.getYear(), 
										  hebrewDate.getMonth(), 
										  hebrewDate.getDay(), 
										  0, 0);
	}
		
	public Calendar toGregorianCalendar() {
		// Only this object's date is used; its hour and minute are not applied.
		CalendarDate absoluteDate = CalendarImpl.gregorianDateFromJewishDate(this.day, this.month, this.year);
		// Calendar.getInstance() keeps the current time of day and only the date is replaced
		// below, so two calls for the same date can differ by milliseconds.
		Calendar ret = Calendar.getInstance();
		// CalendarDate months are 1-based, java.util.Calendar months 0-based.
		ret.set(absoluteDate.getYear(), absoluteDate.getMonth() - 1, absoluteDate.getDay());
		return ret;
	}
	// ******************* Manipulation methods *********************
		
	/**
	 * Adds the specified number of days (can be negative) and converts the date to a
	 * Hebrew date (moving months accordingly etc.)
	 */
	public void addDays(int days) {
		// Round-trips through the absolute day number so that month and year boundaries are
		// handled by CalendarImpl; hour and minute stay unchanged.
		CalendarDate hebrewDate = new CalendarDate(this.day, this.month, this.year);
		CalendarDate absoluteDate = CalendarImpl.jewishDateFromAbsolute(
				CalendarImpl.absoluteFromJewishDate(hebrewDate) + days);
		this.year = absoluteDate.getYear();
		this.month = absoluteDate.getMonth();
		this.day = absoluteDate.getDay();
	}
	
	// ******************** String conversion ************************
	@Override
	public String toString() {
		// Each string getter builds a new Formatter, which reads the current locale and date at
		// call time.
		return new Formatter().format(Format.ALL);
	}
	
	public String getDayOfMonthString() {
		return new Formatter().format(Format.DAY_IN_MONTH_ONLY);
	}
	
	public String getDayOfWeekString() {
		return new Formatter().format(Format.DAY_OF_WEEK_ONLY);
	}
	
	public String getMonthYearString() {
		return new Formatter().format(Format.MONTH_YEAR_ONLY);
	}
	
	public String getMonthString() {
		return new Formatter().format(Format.MONTH_ONLY);
	}
	
	public String getYearString() {
		return new Formatter().format(Format.YEAR_ONLY);
	}
	
	public ParashaCalculator.P getParasha() {
		return ParashaCalculator.getParasha(this);
	}
	
	public String getParashaString() {
		return ParashaCalculator.getParasha(this).toString(locale);
	}
	
	public String getParashaUrl() {
		return ParashaCalculator.getParasha(this).getUrl(locale);
	}
	
	public Pair<Integer, Integer> getSpecialDayForecast() {
		return SpecialDays.getSpecialDayForecast(this);
	}
	
	public String getNextSpecialDayUrl() {
		return SpecialDays.getSpecialDayUrl(
				SpecialDays.getSpecialDayForecast(this).getSecond(), locale);
	}
	
	public String getOmerCountString() {
		return SpecialDays.getOmerCountString(this);
	}
	
	public String getRoshHodeshString() {
		return SpecialDays.getRoshHodeshString(this);
	}
	
	public int getSpecialDay() {
		return SpecialDays.getSpecialDay(this);
	}
	
	public boolean isYomTov() {
		return SpecialDays.isYomTov(this);
	}
	
	public String getSpecialDayForecastString(boolean full) {
		return SpecialDays.getSpecialDayForecastString(this, full);
	}
	
	public int get(Field f) {
		switch (f) {
			case MINUTE:
				return this.minute;
			case HOUR:
				return this.hour;
			case DAY_OF_MONTH:
				return this.day;
			case DAY_OF_WEEK:
				// Computed from the date on each call; callers treat it like Calendar.DAY_OF_WEEK,
				// 1 for Sunday to 7 for Saturday, since Formatter indexes eDay with it minus 1 and
				// Saturday checks compare it with Calendar.SATURDAY.
				return CalendarImpl.getWeekday(day, month, year);
			case MONTH:
				return this.month;
			case YEAR:
				return this.year;
			case WEEK_OF_YEAR:
				return getWeekOfYear();
			default:
				throw new EnumConstantNotPresentException(Field.class, "UNKNOWN");
		}
	}
	
	public boolean isLeapYear() {
		return CalendarImpl.hebrewLeapYear(year);
	}
	
	public int getMonthLength() {
		return CalendarImpl.getLastDayOfJewishMonth(month, year);
	}
	
	public int getWeekOfYear() {
		// Week 1 runs up to and including the first Saturday on or after 1 Tishrei; each later
		// week ends on a Saturday.
		HebrewCalendar startOfYear = HebrewCalendar.getInstance(year, TISHREI, 1, 0, 0);
		Calendar gregorianStartOfYear = startOfYear.toGregorianCalendar();
		// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so this is the count of
		// days to the first Saturday, 0 when 1 Tishrei is itself Saturday; at most 6, so the int
		// product below cannot overflow.
		int daysBeforeFirstShabat = 7 - gregorianStartOfYear.get(Calendar.DAY_OF_WEEK);
		long startOfWeekOne = gregorianStartOfYear.getTimeInMillis() + 
				(daysBeforeFirstShabat * MILLIS_IN_DAY);
		// Example: 1 Tishrei on Thursday gives daysBeforeFirstShabat 2; that Saturday gives 0 days
		// and ceil(0/7)+1 = 1; ten days later gives ceil(10/7)+1 = 3; 1 Tishrei itself gives -2
		// days and ceil(-0.29)+1 = 1. Math.round snaps the difference to whole days, because both
		// Calendars carry the current time of day and a daylight-saving change shifts them by an
		// hour.
		long gregorianNow = toGregorianCalendar().getTimeInMillis();
		
		// Whole days since the first Shabbat, then weeks
		return (int)(Math.ceil(
				(double) Math.round((gregorianNow - startOfWeekOne) / (double) MILLIS_IN_DAY) / (double)7.0) + 1);
	}
	
	HebrewCalendar getNextShabbat() {
		Calendar gregorianCalendar = toGregorianCalendar();
		// Adds 7 minus the weekday, so a Saturday maps to itself and a Sunday moves 6 days ahead;
		// the result is a new instance with default locale, location and candle offset.
		gregorianCalendar.add(Calendar.DAY_OF_MONTH, 7 - gregorianCalendar.get(Calendar.DAY_OF_WEEK));
		return fromGregorianCalendar(gregorianCalendar);
	}
		
	/**
	 * Returns the time for candle lighting, or on Saturday the time Shabat ends,
	 * according to the current date and the given geographical location and timezone.
	 * Returns null if the time cannot be calculated.
	 * 
	 * Note: The candle lighting offset is controllable within 
	 * the calendar object using setCandleLightingOffset.
	 * 
	 * @param latitude
	 * @param longitude
	 * @param timezone
	 */
	public String getSpecialDayTimeString(
			float latitude, float longitude, TimeZone timezone) {
		
		// A null zone falls back to the device default and is logged as an error instead of
		// throwing.
		if (timezone == null) { 
			timezone = TimeZone.getDefault();
			Log.e(TAG, "Called with null timezone, defaulting to :" + timezone.getDisplayName());
		}
		
		// The location is named after the zone's display name; latitude and longitude are passed
		// through with no range check here.
		ZmanimCalendar zc = new ZmanimCalendar(new GeoLocation(
				timezone.getDisplayName(), 
				latitude, longitude, 
				timezone));
		zc.setCalendar(this.toGregorianCalendar());
		// The stored offset must be set before getCandelLighting is called below, or the library
		// default would be used.
		zc.setCandleLightingOffset(this.candlesOffset);
		Date specialDayTime = null;
		
		// Pinned to the same zone as the location, so "HH:mm" shows local clock time at that place
		// rather than the device's.
		SimpleDateFormat sdf = new SimpleDateFormat(HOUR_FORMAT); 
		sdf.setTimeZone(timezone);
		// Saturday yields the nightfall time that ends Shabbat; every other weekday, not only
		// Friday, yields candle lighting.
		if (this.get(HebrewCalendar.Field.DAY_OF_WEEK) == Calendar.SATURDAY) {
			specialDayTime = zc.getTzais();
			if (specialDayTime != null) {
				Log.d(TAG, "Returning Saturday exit: " + sdf.format(specialDayTime));
			}
		} else {
			specialDayTime = zc.getCandelLighting();
			if (specialDayTime != null) {
				Log.d(TAG, "Returning entrance: " + sdf.format(specialDayTime) + 
						" sunset: " + sdf.format(zc.getSunset()));
			}
		}
					
		if (specialDayTime != null) {
			return sdf.format(specialDayTime);
		}
		
		return null;
	}
	
	public boolean isAfterSunset(Date date, float latitude, float longitude, TimeZone timezone) {
		if (timezone == null) { 
			timezone = TimeZone.getDefault();
			Log.e(TAG, "Called with null timezone, defaulting to :" + timezone.getDisplayName());
		}
		
		ZmanimCalendar zc = new ZmanimCalendar(new GeoLocation(
				timezone.getDisplayName(),
				latitude, longitude, 
				timezone));
		zc.setCalendar(this.toGregorianCalendar());
		// Compares the given instant with sunset on this object's date at the given place; the
		// argument's own day does not choose which sunset is used.
		return date.after(zc.getSunset());
	}
	
	@Override
	public HebrewCalendar clone() {
		// Calls the private constructor directly so the stored candle offset is kept instead of
		// the library default that getInstance would assign.
		HebrewCalendar ret = new HebrewCalendar(year, month, day, hour, minute, candlesOffset);
		ret.setLocale(locale);
		ret.setLocation(isIsrael);
		return ret;
	}
	
	@Override
	public int hashCode() {
		// Mixes the same fields that equals compares; candlesOffset is left out of both, so
		// instances differing only in offset are equal and hash alike.
		final int prime = 31;
		int result = 1;
		result = prime * result + day;
		result = prime * result + hour;
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (isIsrael ? 1231 : 1237);
		result = prime * result + ((locale == null) ? 0 : locale.hashCode());
		result = prime * result + minute;
		result = prime * result + month;
		result = prime * result + year;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof HebrewCalendar))
			return false;
		HebrewCalendar other = (HebrewCalendar) obj;
		if (day != other.day)
			return false;
		if (hour != other.hour)
			return false;
		if (isIsrael != other.isIsrael)
			return false;
		if (locale == null) {
			if (other.locale != null)
				return false;
		} else if (!locale.equals(other.locale))
			return false;
		if (minute != other.minute)
			return false;
		if (month != other.month)
			return false;
		if (year != other.year)
			return false;
		return true;
	}

	// +++++++++++++++++++++++++++ Private classes +++++++++++++++++++++++++
	
	private class Formatter {
		/**
		 * As a non-static inner class it reads the outer date and locale at the moment format is
		 * called.
		 */
		public String format(Format f) {
			StringBuilder res = new StringBuilder();
			if (locale.getLanguage().equalsIgnoreCase(HE_IL)) {
				// Months are 1-based and the name tables 0-based, hence month - 1; a month outside
				// 1..13 would throw ArrayIndexOutOfBoundsException.
				String monthString = hMonth[month - 1];
				if (month == ADAR_A && isLeapYear()) {
					monthString = monthString + " " + "\u05d0";
				}
				switch (f) {
					case ALL:
						// The day and year go through HebrewNumeral, and a fixed prefix character
						// is joined to the month name.
						res.append(hDay[get(Field.DAY_OF_WEEK) - 1]).append(", ")
							.append(HebrewNumeral.stringValue(day)).append(" ").append("\u05d1")
							.append(monthString).append(" ")
							.append(HebrewNumeral.stringValue(year));
						break;
					case YEAR_ONLY:
						res.append(HebrewNumeral.stringValue(year));
						break;
					case MONTH_ONLY:
						res.append(monthString);
						break;
					case MONTH_YEAR_ONLY:
						res.append(monthString).append(" ").append(HebrewNumeral.stringValue(year));
						break;
					case DAY_OF_WEEK_ONLY:
						res.append(hDay[get(Field.DAY_OF_WEEK) - 1]);
						break;
					case DAY_IN_MONTH_ONLY:
						res.append(HebrewNumeral.stringValue(day));
						break;
				}
			} else {							// Non he_il locale
				// Numbers print as digits here; for example day 14, month 12, leap year Y, weekday
				// 1 gives "Sunday, 14 in Adar A Y".
				String monthString = eMonth[month - 1];
				if (month == ADAR_A && isLeapYear()) {
					monthString = monthString + " " + "A";
				}
				switch (f) {
					case ALL:
						res.append(eDay[get(Field.DAY_OF_WEEK) - 1]).append(", ")
							.append(day).append(" in ").append(monthString)
							.append(" ").append(year);
						break;
					case YEAR_ONLY:
						res.append(year);
						break;
					case MONTH_ONLY:
						res.append(monthString);
						break;
					case MONTH_YEAR_ONLY:
						res.append(monthString).append(" ").append(year);
						break;
					case DAY_OF_WEEK_ONLY:
						res.append(eDay[get(Field.DAY_OF_WEEK) - 1]);
						break;
					case DAY_IN_MONTH_ONLY:
						res.append(day);
						break;		
				}
			}
			
			return res.toString();
		}
	}

	/**
	 * Indexed by month constant minus 1, so the order must match NISSAN = 1 through ADAR_B = 13.
	 */
	private static final String[] eMonth = {
		"Nissan", "Iyar", "Sivan", "Tammuz", "Av", "Ellul", 
		"Tishrei", "Chesvan", "Kislev", "Tevet", "Shvat", "Adar", "Adar B"};

	/**
	 * Indexed by Calendar-style weekday minus 1, Sunday first.
	 */
	private static final String[] eDay = {
		"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

	/**
	 * Sized to 13 with placeholders and filled by the static block below; static initializers run
	 * in textual order, so the array exists before the block writes into it.
	 */
	private static final String[] hMonth = {
		"", "", "", "", "", "", "", "", "", "", "", "", ""};
 	
	static {
		hMonth[HebrewCalendar.NISSAN -1] 	= "\u05e0\u05d9\u05e1\u05df";
		hMonth[HebrewCalendar.IYAR -1] 	  = "\u05d0\u05d9\u05d9\u05e8";
		hMonth[HebrewCalendar.SIVAN -1] 	= "\u05e1\u05d9\u05d5\u05d5\u05df";
		hMonth[HebrewCalendar.TAMMUZ -1] 	= "\u05ea\u05de\u05d5\u05d6";
		hMonth[HebrewCalendar.AV -1] 	 	= "\u05d0\u05d1";
		hMonth[HebrewCalendar.ELLUL -1] 	= "\u05d0\u05dc\u05d5\u05dc";
		hMonth[HebrewCalendar.TISHREI -1]   = "\u05ea\u05e9\u05e8\u05d9";
		hMonth[HebrewCalendar.CHESHVAN -1]  = "\u05d7\u05e9\u05d5\u05d5\u05df";
		hMonth[HebrewCalendar.KISLEV -1] 	= "\u05db\u05e1\u05dc\u05d5";
		hMonth[HebrewCalendar.TEVET -1] 	= "\u05d8\u05d1\u05ea";
		hMonth[HebrewCalendar.SHVAT -1] 	= "\u05e9\u05d1\u05d8";
		hMonth[HebrewCalendar.ADAR_A -1] 	= "\u05d0\u05d3\u05e8";
		hMonth[HebrewCalendar.ADAR_B -1] 	= "\u05d0\u05d3\u05e8 \u05d1'";
	}
	
	/**
	 * Same Sunday-first order as eDay.
	 */
	private static final String[] hDay = {
		"\u05e8\u05d0\u05e9\u05d5\u05df", "\u05e9\u05e0\u05d9", "\u05e9\u05dc\u05d9\u05e9\u05d9", 
		"\u05e8\u05d1\u05d9\u05e2\u05d9", "\u05d7\u05de\u05d9\u05e9\u05d9", "\u05e9\u05d9\u05e9\u05d9", 
		"\u05e9\u05d1\u05ea"};
}
