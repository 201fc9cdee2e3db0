/*
 * Robolectric tests that drive the day-browsing screen and check what it shows against values
 * recomputed here with the same HebrewCalendar and ZmanimCalendar libraries. Each test first
 * writes settings through HebCalWidgetTest.savePrefs, so the locale and candle offset chosen there
 * decide both the layout direction and the expected texts. The static helpers read a table cell,
 * read the shown date, and build the expected date for today plus an offset. fling feeds a view a
 * synthetic down, move, up gesture.
 */
package com.alnotec.android.hebcal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.alnotec.hebrew.calendar.HebrewCalendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import net.sourceforge.zmanim.ZmanimCalendar;
import net.sourceforge.zmanim.util.GeoLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BrowseCalendarActivityTest {

	/**
	 * Cells are addressed by a row index in the TableLayout and a column index within that row,
	 * and the casts fail if a child is not a TableRow of TextViews.
	 */
	private static String cell(TableLayout table, int row, int column) {
		return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(column)).getText().toString();
	}

	private static String date(BrowseCalendarActivity activity) {
		return ((TextView) activity.findViewById(R.id.date_en)).getText().toString();
	}

	/**
	 * Builds the expected header: today in the given locale, moved by offset days and printed by
	 * HebrewCalendar, so an offset of -1 gives yesterday.
	 */
	private static String day(String locale, int offset) {
		HebrewCalendar hcal = HebCalWidgetTest.today(locale);
		hcal.addDays(offset);
		return hcal.toString();
	}

	@Test
	public void showsDayZmanimWithUserOffsetAndNextSpecialDays() {
		// The 40 minute candle offset saved here is what the lighting-time check below subtracts
		// from sunset.
		HebCalWidgetTest.savePrefs("en", 40);
		ActivityController<BrowseCalendarActivity> controller = Robolectric.buildActivity(BrowseCalendarActivity.class).setup();
		BrowseCalendarActivity activity = controller.get();
		assertEquals(day("en", 0), date(activity));
		assertTrue(((TextView) activity.findViewById(R.id.eng_daf)).getText().toString().startsWith("Daily Gmara:"));

		TableLayout zmanim = activity.findViewById(R.id.zmanim_table_en);
		assertEquals(15, zmanim.getChildCount());
		// Recomputes sunset for the coordinates savePrefs stored, in the default time zone. Row 5
		// must show that sunset less 40 * 60000 ms, formatted in the short time style.
		ZmanimCalendar zc = new ZmanimCalendar(new GeoLocation("", HebCalWidgetTest.LAT, HebCalWidgetTest.LON, TimeZone.getDefault()));
		zc.setCalendar(Calendar.getInstance());
		assertEquals("Candle Lighting", cell(zmanim, 5, 0));
		assertEquals(SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT).format(new Date(zc.getSunset().getTime() - 40 * 60000)),
				cell(zmanim, 5, 1));

		TableLayout next = activity.findViewById(R.id.next_days_table_en);
		assertEquals(10, next.getChildCount());
		HebrewCalendar hcal = HebCalWidgetTest.today("en");
		// The forecast's first value is used as a day count, and both the Gregorian and the Hebrew
		// calendar are moved by it. Row 0 must then name that special day and show its date as a
		// month plus a two-digit day.
		Calendar first = Calendar.getInstance();
		first.add(Calendar.DATE, hcal.getSpecialDayForecast().getFirst());
		hcal.addDays(hcal.getSpecialDayForecast().getFirst());
		assertEquals(hcal.getSpecialDayForecastString(false), cell(next, 0, 0));
		assertEquals(new SimpleDateFormat("MMM dd").format(first.getTime()), cell(next, 0, 1));

		// Stopping the activity must leave it finishing.
		controller.stop();
		assertTrue(activity.isFinishing());
	}

	/**
	 * Sends down, a midpoint move and up, 20 ms apart, all at y 300, so calls differ only in
	 * horizontal travel. From 400 to 100 is a leftward swipe.
	 */
	private static void fling(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 300, 0));
	}

	@Test
	public void arrowsAndFlingsMoveOneDayReversedInHebrew() {
		HebCalWidgetTest.savePrefs("en", 20);
		BrowseCalendarActivity activity = Robolectric.buildActivity(BrowseCalendarActivity.class).setup().get();
		// In English the right arrow and a leftward fling each move one day forward, and the left
		// arrow moves one day back. The Vibrator shadow must record a 100 ms buzz from the click.
		activity.findViewById(R.id.right_arrow).performClick();
		assertEquals(day("en", 1), date(activity));
		assertEquals(100, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
		fling(activity.findViewById(R.id.main_layout), 400, 100);
		assertEquals(day("en", 2), date(activity));
		activity.findViewById(R.id.left_arrow).performClick();
		assertEquals(day("en", 1), date(activity));

		// A new activity under the Hebrew locale starts at today again and lays out right to left.
		// The directions swap: the right arrow goes back a day and a rightward fling (100 to 400)
		// goes forward.
		HebCalWidgetTest.savePrefs("he_il", 20);
		activity = Robolectric.buildActivity(BrowseCalendarActivity.class).setup().get();
		assertEquals(View.LAYOUT_DIRECTION_RTL, HebCalWidgetTest.direction(activity.findViewById(R.id.main_layout)));
		activity.findViewById(R.id.right_arrow).performClick();
		assertEquals(day("he_il", -1), date(activity));
		fling(activity.findViewById(R.id.main_layout), 100, 400);
		assertEquals(day("he_il", 0), date(activity));
	}
}
