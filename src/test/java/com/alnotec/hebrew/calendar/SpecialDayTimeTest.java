/*
 * Checks which Nissan days are yom tov in Israel and abroad, candle-lighting and Shabbat-end times
 * computed from latitude, longitude and a zone, and the after-sunset test. Each test runs with
 * Jerusalem as the default zone. The previous zone is saved before each test and restored after
 * it, so date conversions land on the intended local days.
 */
package com.alnotec.hebrew.calendar;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.GregorianCalendar;
import java.util.TimeZone;

/** The parts of HebrewCalendar that log through android.util.Log. */
@RunWith(RobolectricTestRunner.class)
public class SpecialDayTimeTest {
	private static final TimeZone JERUSALEM = TimeZone.getTimeZone("Asia/Jerusalem");
	private TimeZone savedZone;

	@Before
	public void setZone() {
		savedZone = TimeZone.getDefault();
		TimeZone.setDefault(JERUSALEM);
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(savedZone);
	}

	private static HebrewCalendar nissan(int day, boolean israel) {
		HebrewCalendar h = HebrewCalendar.getInstance(5785, HebrewCalendar.NISSAN, day, 0, 0);
		h.setLocation(israel);
		return h;
	}

	@Test
	public void yomTovInIsraelAndAbroad() {
		// 16 Nissan is yom tov only abroad, where the first festival day is doubled; 17 is yom tov
		// in neither place.
		assertTrue(nissan(14, true).isYomTov());
		assertFalse(nissan(16, true).isYomTov());
		assertTrue(nissan(16, false).isYomTov());
		assertFalse(nissan(17, false).isYomTov());
	}

	@Test
	public void candleLightingAndShabbatEnd() {
		// Friday 22 March 2024 in Jerusalem: sunset about 17:52
		HebrewCalendar friday = HebrewCalendar.fromGregorianCalendar(new GregorianCalendar(2024, 2, 22));
		// The result has a fixed HH:MM form, so comparing the strings orders them like times.
		String at18 = friday.getSpecialDayTimeString(31.783f, 35.217f, JERUSALEM);
		friday.setCandleLightingOffset(40);
		String at40 = friday.getSpecialDayTimeString(31.783f, 35.217f, JERUSALEM);
		assertTrue(at18, at18.compareTo("17:25") > 0 && at18.compareTo("17:45") < 0);
		// Raising the offset to 40 moves lighting 22 minutes earlier, so the default is 18. For
		// example, 17:34 (1054 minutes) becomes 1054 - 22 = 1032, which is 17:12.
		assertEquals(minutes(at18) - 22, minutes(at40));
		friday.addDays(1);
		// On Saturday the same call gives the time Shabbat ends, after sunset.
		String end = friday.getSpecialDayTimeString(31.783f, 35.217f, JERUSALEM);
		assertTrue(end, end.compareTo("18:05") > 0 && end.compareTo("18:30") < 0);

		assertTrue(friday.isAfterSunset(new GregorianCalendar(2024, 2, 23, 18, 30).getTime(), 31.783f, 35.217f, JERUSALEM));
		assertFalse(friday.isAfterSunset(new GregorianCalendar(2024, 2, 23, 17, 30).getTime(), 31.783f, 35.217f, JERUSALEM));
	}

	@Test
	public void candleLightingIsGivenInTheLocationsZone() {
		// Friday 22 March 2024 in New York: sunset about 19:10 EDT, while Jerusalem is 6 hours ahead
		HebrewCalendar friday = HebrewCalendar.fromGregorianCalendar(new GregorianCalendar(2024, 2, 22));
		String time = friday.getSpecialDayTimeString(40.713f, -74.006f, TimeZone.getTimeZone("America/New_York"));
		// The time must be given in New York time. Read in the default Jerusalem zone it would be
		// hours off and fall outside this range.
		assertTrue(time, time.compareTo("18:40") > 0 && time.compareTo("19:10") < 0);
	}

	private static int minutes(String hhmm) {
		// Expects two-digit hours and minutes around the colon: 17:34 gives 17 * 60 + 34 = 1054.
		return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
	}
}
