package org.torlara.greve.hebrewcalendar;

/**
 * An immutable day of a Gregorian (month 1 = January) or Hebrew (month 1 = Nisan,
 * 7 = Tishrei, 13 = Adar II) calendar.
 */
public class CalendarDate {

	private final int day;
	private final int month;
	private final int year;

	public CalendarDate(final int day, final int month, final int year) {
		this.day = day;
		this.month = month;
		this.year = year;
	}

	public int getDay() {
		return day;
	}

	public int getMonth() {
		return month;
	}

	public int getYear() {
		return year;
	}
}
