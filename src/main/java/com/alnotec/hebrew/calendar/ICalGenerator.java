/*
 * Writes iCalendar (VCALENDAR) text covering each Gregorian day from a start instant up to, but
 * excluding, an end instant. Each day becomes a HebrewCalendar in the requested locale, and
 * generateDayData emits all-day VEVENTs for it. The Hebrew-date event is always written; a
 * special-day event is added when getSpecialDay is not NOT_SPECIAL, and a parasha event is added
 * on Saturdays. main is a command-line entry that takes two years and a locale and prints the
 * result.
 */
package com.alnotec.hebrew.calendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.UUID;

public class ICalGenerator {
	/**
	 * Initial StringBuilder capacity only; the builder grows past it for long ranges.
	 */
	private static final int INITIAL_SIZE = 36500;
	/**
	 * Every event carries this same SEQUENCE value.
	 */
	private static String SEQUENCE = "1";
	public static int counter;
	
	public String generateICal(Calendar start, Calendar end, Locale locale) {
		StringBuilder sb = new StringBuilder(INITIAL_SIZE);
		sb.append("BEGIN:VCALENDAR\n" +
				"VERSION:2.0");
		sb.append("\nPRODID:-//alnotec/hebcal//NONSGML v1.0//EN");
		
		// Advances the caller's start Calendar in place, so after the call it is at or past end;
		// before() compares full instants, time of day included.
		while (start.before(end)) {
			HebrewCalendar hebDate = HebrewCalendar.fromGregorianCalendar(start);
			hebDate.setLocale(locale);
			sb.append(generateDayData(hebDate));
			start.add(Calendar.DAY_OF_MONTH, 1);
		}
		sb.append("\nEND:VCALENDAR");
		return sb.toString();
	}
	
	private String generateDayData(HebrewCalendar cal) {
		StringBuilder sb = new StringBuilder();
		Date startTime = cal.toGregorianCalendar().getTime();
		Calendar endTime = cal.toGregorianCalendar();
		// DTEND is the following day because all-day iCalendar events use an exclusive end date.
		endTime.add(Calendar.DAY_OF_MONTH, 1);
		Date end = endTime.getTime();

		// Formats in the default time zone, the one toGregorianCalendar also uses, so the printed
		// date matches the Hebrew date.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		if (cal.getSpecialDay() != HebrewCalendar.NOT_SPECIAL) {
			sb.append("\nBEGIN:VEVENT").
			append("\nSEQUENCE:").append(SEQUENCE).
			append("\nTRANSP:TRANSPARENT").
			append("\nUID:").append(getUid()).
			append("\nDTSTART;VALUE=DATE:").append(formatter.format(startTime)).
			append("\nURL;VALUE=URI:").append(cal.getNextSpecialDayUrl()).
			append("\nDTSTAMP:").append(formatter.format(startTime)).append("T").append("000001Z").
			append("\nSUMMARY:").append(cal.getSpecialDayForecastString(false)).
			append("\nDTEND;VALUE=DATE:").append(formatter.format(end)).
			append("\nEND:VEVENT");
		}

		// DTSTAMP is the event's own date at a fixed time, not the moment of generation.
		sb.append("\nBEGIN:VEVENT").
		append("\nSEQUENCE:").append(SEQUENCE).
		append("\nTRANSP:TRANSPARENT").
		append("\nUID:").append(getUid()).
		append("\nDTSTART;VALUE=DATE:").append(formatter.format(startTime)).
		append("\nDTSTAMP:").append(formatter.format(startTime)).append("T").append("000001Z").
		append("\nSUMMARY:").append(cal.toString()).
		append("\nDTEND;VALUE=DATE:").append(formatter.format(end)).
		append("\nEND:VEVENT");

		if (cal.get(HebrewCalendar.Field.DAY_OF_WEEK) == Calendar.SATURDAY) {
			sb.append("\nBEGIN:VEVENT").
				append("\nSEQUENCE:").append(SEQUENCE).
				append("\nTRANSP:TRANSPARENT").
				append("\nUID:").append(getUid()).
				append("\nDTSTART;VALUE=DATE:").append(formatter.format(startTime)).
				append("\nURL;VALUE=URI:").append(cal.getParashaUrl()).
				append("\nDTSTAMP:").append(formatter.format(startTime)).append("T").append("000001Z").
				append("\nSUMMARY:").append(cal.getParashaString()).
				append("\nDTEND;VALUE=DATE:").append(formatter.format(end)).
				append("\nEND:VEVENT");
		}
			
		return sb.toString();
	}
	
	
	
	private String getUid() {
		// A fresh random UUID for each event, so two runs over the same range yield different
		// UIDs.
		return UUID.randomUUID().toString();
	}
	
	public static void main(String[] params) {
		if (params.length != 3) {
			usage();
		} else {
			ICalGenerator icg = new ICalGenerator();
			int startYear = Integer.parseInt(params[0]);
			int endYear = Integer.parseInt(params[1]);
			Locale locale = new Locale(params[2]);
			// Only the year is changed; month, day and time of day stay those of the current
			// moment, so arguments 2020 2022 run from today's date in 2020 to today's date in
			// 2022. The locale also becomes the HebrewCalendar locale, and "he_il" matches HE_IL
			// case-insensitively in its Formatter.
			Calendar start = GregorianCalendar.getInstance(locale);
			start.set(Calendar.YEAR, startYear);
			Calendar end = GregorianCalendar.getInstance(locale);
			end.set(Calendar.YEAR, endYear);
			System.out.println(icg.generateICal(start, end, locale));
		}	
	}
	
	private static void usage() {
		System.out.println("Usage: ICalGenerator <start year> <end year> <en|he_il>\n");
	}
}
