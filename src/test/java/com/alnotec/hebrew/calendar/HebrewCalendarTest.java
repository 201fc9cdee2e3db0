/*
 * Exercises the Hebrew calendar: conversion in both directions, date arithmetic across month and
 * year ends, parasha choice that differs between Israel and abroad, Omer and special-day strings
 * with their Wikipedia links, the daily Talmud page, Hebrew numerals and the iCal generator's
 * command-line output. Conversions read the default zone, so the class forces UTC before its tests
 * and restores the saved zone after them. The helper day builds a calendar from a 1-based
 * Gregorian month and sets location and locale before each check.
 */
package com.alnotec.hebrew.calendar;

import static org.junit.Assert.*;

import com.alnotec.common.Util;
import com.alnotec.hebrew.common.HebrewNumeral;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class HebrewCalendarTest {
	/**
	 * Passed wherever Hebrew output is expected; the same he_il tag is given as a plain string to
	 * DafYomiCalculator.
	 */
	private static final Locale HE = new Locale("he_il");
	private static TimeZone savedZone;

	@BeforeClass
	public static void utc() {
		savedZone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	@AfterClass
	public static void restore() {
		TimeZone.setDefault(savedZone);
	}

	private static HebrewCalendar day(int y, int m, int d, boolean israel, Locale locale) {
		// GregorianCalendar months are 0-based, so m - 1 lets callers write 4 for the fourth
		// month.
		HebrewCalendar h = HebrewCalendar.fromGregorianCalendar(new GregorianCalendar(y, m - 1, d));
		h.setLocation(israel);
		h.setLocale(locale);
		return h;
	}

	@Test
	public void gregorianToHebrewAndBack() {
		HebrewCalendar pesach = day(2025, 4, 13, true, Locale.ENGLISH);
		assertEquals("Sunday, 15 in Nissan 5785", pesach.toString());
		pesach.setLocale(HE);
		assertEquals("ראשון, ט\"ו בניסן תשפ\"ה", pesach.toString());
		assertEquals("Thursday, 1 in Tishrei 5785", day(2024, 10, 3, true, Locale.ENGLISH).toString());

		// In a leap year Purim falls in the second Adar, so the month is ADAR_B and 5784 counts as
		// leap, while the year of pesach does not.
		HebrewCalendar purim = day(2024, 3, 24, true, Locale.ENGLISH);
		assertEquals(HebrewCalendar.ADAR_B, purim.get(HebrewCalendar.Field.MONTH));
		assertEquals(14, purim.get(HebrewCalendar.Field.DAY_OF_MONTH));
		assertEquals(5784, purim.get(HebrewCalendar.Field.YEAR));
		assertTrue(purim.isLeapYear());
		assertFalse(pesach.isLeapYear());
		assertEquals(HebrewCalendar.PURIM, purim.getSpecialDay());

		Calendar back = HebrewCalendar.getInstance(5784, HebrewCalendar.ADAR_B, 14, 0, 0).toGregorianCalendar();
		assertEquals(2024, back.get(Calendar.YEAR));
		assertEquals(Calendar.MARCH, back.get(Calendar.MONTH));
		assertEquals(24, back.get(Calendar.DAY_OF_MONTH));

		// 30 Adar I 5784 + 1 day is 1 Adar II; 29 Elul 5784 + 1 is 1 Tishrei 5785
		HebrewCalendar h = HebrewCalendar.getInstance(5784, HebrewCalendar.ADAR_A, 30, 0, 0);
		h.addDays(1);
		assertEquals(HebrewCalendar.getInstance(5784, HebrewCalendar.ADAR_B, 1, 0, 0), h);
		h = HebrewCalendar.getInstance(5784, HebrewCalendar.ELLUL, 29, 0, 0);
		h.addDays(1);
		assertEquals(HebrewCalendar.getInstance(5785, HebrewCalendar.TISHREI, 1, 0, 0), h);
	}

	@Test
	public void parashaDiffersInIsraelAndAbroad() {
		// 5782: the eighth day of Pesach fell on Shabbat, so abroad ran one week behind
		HebrewCalendar israel = day(2022, 4, 30, true, Locale.ENGLISH);
		HebrewCalendar abroad = day(2022, 4, 30, false, Locale.ENGLISH);
		assertEquals(ParashaCalculator.P.KEDOSHIM, israel.getParasha());
		assertEquals("Acharei", abroad.getParashaString());
		assertEquals("http://en.m.wikipedia.org/wiki/Kedoshim_(parsha)", israel.getParashaUrl());
		abroad.setLocale(HE);
		assertEquals("אחרי מות", abroad.getParashaString());
		assertEquals("http://he.m.wikipedia.org/wiki/פרשת_אחרי_מות", abroad.getParashaUrl());
		// Abroad, the Shabbat a week earlier is itself a festival day, so it gets NO_PARASHA.
		assertEquals(ParashaCalculator.P.NO_PARASHA, day(2022, 4, 23, false, Locale.ENGLISH).getParasha());
	}

	@Test
	public void omerRoshChodeshAndNextSpecialDay() {
		HebrewCalendar iyar = HebrewCalendar.getInstance(5785, HebrewCalendar.IYAR, 1, 0, 0);
		iyar.setLocale(Locale.ENGLISH);
		// Nissan has 30 days and the count starts on the 16th, giving 30 - 16 + 1 = 15 days in
		// Nissan, so 1 Iyar is day 16. It is also the second day of Rosh Chodesh, and
		// getExtraString joins both parts with a space.
		assertEquals("16 laOmer 2nd Rosh Chodesh", Util.getExtraString(iyar));
		// Pesach Sheni on 14 Iyar is 14 - 1 = 13 days away.
		assertEquals("Second Pesach is in 13 days", iyar.getSpecialDayForecastString(true));
		assertEquals("http://en.m.wikipedia.org/wiki/Pesach_Sheni", iyar.getNextSpecialDayUrl());
		iyar.setLocale(HE);
		assertEquals("http://he.m.wikipedia.org/wiki/פסח_שני", iyar.getNextSpecialDayUrl());
		// getWikipediaUrl changes only the language subdomain and passes the title through
		// unchanged.
		assertEquals("http://he.m.wikipedia.org/wiki/Rosh_Hashanah", Util.getWikipediaUrl("Rosh Hashanah", HE));
		assertEquals("http://en.m.wikipedia.org/wiki/Rosh_Hashanah", Util.getWikipediaUrl("Rosh Hashanah", Locale.ENGLISH));
	}

	@Test
	public void dafYomi() {
		// The 14th cycle began with Brachot 2 on 5 January 2020
		Calendar day = new GregorianCalendar(2020, Calendar.JANUARY, 5, 12, 0);
		assertEquals("Brachot 2", new DafYomiCalculator("en").getDafYomi(day));
		assertEquals("ברכות ב'", new DafYomiCalculator("he_il").getDafYomi(day));
		// 62 days later is page 2 + 62 = 64, the last page of Brachot, so the following day starts
		// Shabbat at page 2.
		day.add(Calendar.DAY_OF_MONTH, 62);
		assertEquals("Brachot 64", new DafYomiCalculator("en").getDafYomi(day));
		day.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals("Shabbat 2", new DafYomiCalculator("en").getDafYomi(day));
	}

	@Test
	public void sundayAfterClocksGoForwardTakesTheComingParasha() {
		// Sydney moves its clocks forward on 6 October 2024, after 1 Tishrei 5785
		TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney"));
		try {
			// This Sunday must already give the coming Shabbat's parasha; the clock change since
			// the year start must not shift the week count.
			assertEquals(ParashaCalculator.P.LECH_LECHA, day(2024, 11, 3, false, Locale.ENGLISH).getParasha());
		} finally {
			TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		}
	}

	@Test
	public void dafYomiFollowsTheLocalDay() {
		Calendar day = new GregorianCalendar(TimeZone.getTimeZone("Asia/Jerusalem"));
		// 00:30 in Jerusalem is still the previous evening in UTC, the default zone here. The page
		// must therefore follow the calendar's own zone: one day after the cycle start gives page
		// 3.
		day.set(2020, Calendar.JANUARY, 6, 0, 30);
		assertEquals("Brachot 3", new DafYomiCalculator("en").getDafYomi(day));
	}

	@Test
	public void lastOmerDayIsCounted() {
		HebrewCalendar erevShavuot = HebrewCalendar.getInstance(5785, HebrewCalendar.SIVAN, 5, 0, 0);
		erevShavuot.setLocale(Locale.ENGLISH);
		// 5 Sivan is the 49th and last day. The next day, Shavuot, has no count and yields an
		// empty string.
		assertEquals("49 laOmer", erevShavuot.getOmerCountString());
		erevShavuot.addDays(1);
		assertEquals("", erevShavuot.getOmerCountString());
	}

	@Test
	public void numerals() {
		assertEquals("א'", HebrewNumeral.stringValue(1));
		assertEquals("י\"א", HebrewNumeral.stringValue(11));
		// 15 and 16 are written as 9+6 and 9+7, not as 10+5 and 10+6.
		assertEquals("ט\"ו", HebrewNumeral.stringValue(15));
		assertEquals("ט\"ז", HebrewNumeral.stringValue(16));
		assertEquals("ל'", HebrewNumeral.stringValue(30));
		// 176 = 100 + 70 + 6, one letter for each part.
		assertEquals("קע\"ו", HebrewNumeral.stringValue(176));
		// The thousands are dropped, so 5785 prints as 785.
		assertEquals("תשפ\"ה", HebrewNumeral.stringValue(5785));
		// 999 is spelled 400 + 400 + 100 + 90 + 9, since the largest letter is worth 400.
		assertEquals("תתקצ\"ט", HebrewNumeral.stringValue(5999));
	}

	@Test
	public void iCalCommand() {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// main writes to System.out, so its output is captured in a buffer. The real stream is put
		// back in finally, even if main throws.
		System.setOut(new PrintStream(bytes, true));
		try {
			ICalGenerator.main(new String[] { "2024", "2026", "en" });
			// Without the locale argument, main prints the usage line instead of a calendar; that
			// line appears right after END:VCALENDAR.
			ICalGenerator.main(new String[] { "2024", "2026" });
		} finally {
			System.setOut(out);
		}
		String ical = bytes.toString();
		assertTrue(ical.startsWith("BEGIN:VCALENDAR\nVERSION:2.0"));
		// Every day of 2025 lies between today's date in 2024 and in 2026
		assertTrue(ical.contains("DTSTART;VALUE=DATE:20251002\nURL;VALUE=URI:http://en.m.wikipedia.org/wiki/Yom_Kippur\n"
				+ "DTSTAMP:20251002T000001Z\nSUMMARY:Yom Kippur\n"));
		// The same day also has an entry for the date itself, which ends on the following day.
		assertTrue(ical.contains("DTSTAMP:20251002T000001Z\nSUMMARY:Thursday, 10 in Tishrei 5786\nDTEND;VALUE=DATE:20251003\n"));
		// Shabbat entries carry the parasha name as their summary.
		assertTrue(ical.contains("DTSTAMP:20251004T000001Z\nSUMMARY:Haazinu\n"));
		assertTrue(ical.contains("END:VCALENDAR\nUsage: ICalGenerator <start year> <end year> <en|he_il>"));
	}
}
