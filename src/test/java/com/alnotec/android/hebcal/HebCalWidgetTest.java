/*
 * Robolectric tests of the home-screen widgets, run with WidgetHost as a shadow and with native
 * graphics so that rendered bitmaps hold real pixels. Its static helpers are shared with the other
 * test classes: savePrefs writes settings, addWidget places a widget and returns its view after
 * the provider's update, today builds the expected HebrewCalendar, and text and direction read the
 * results. The tests compare widget texts with HebrewCalendar strings and check the next update
 * alarm against sunset or midnight. They also render fixed days through UpdateTask.renderWidget
 * and check that disabling the widget stops the alarm.
 */
package com.alnotec.android.hebcal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.alnotec.hebrew.calendar.HebrewCalendar;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import net.sourceforge.zmanim.ZmanimCalendar;
import net.sourceforge.zmanim.util.GeoLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HebCalWidgetTest {
	/**
	 * These are the coordinates savePrefs stores with the Jerusalem entry, and the tests reuse
	 * them to recompute zmanim for expected values.
	 */
	static final float LAT = 31.783333f, LON = 35.216667f;
	private final Application app = RuntimeEnvironment.getApplication();

	/** Saves settings as PreferencesActivity does; rolls the date at midnight. */
	static void savePrefs(String locale, int candlesOffset) {
		PreferencesActivity.HebCalPrefs prefs = new PreferencesActivity.HebCalPrefs();
		// The arguments pass longitude before latitude. save writes them to the preferences that
		// the other tests read back.
		prefs.set(locale, false, "ISRAEL > Jerusalem", LON, LAT, candlesOffset, false);
		prefs.save(RuntimeEnvironment.getApplication());
	}

	/** Places a widget; its provider updates it at once, its AsyncTask running inline. */
	static View addWidget(Class<? extends HebCalWidget> provider, int layout) {
		// Running AsyncTasks on the calling thread and then idling the main looper lets the
		// provider finish its update before getViewFor reads the view.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
		int id = shadowOf(manager).createWidget(provider, layout);
		ShadowLooper.idleMainLooper();
		return shadowOf(manager).getViewFor(id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The direction set on the view, as a detached view doesn't resolve it. */
	static int direction(View view) {
		return ReflectionHelpers.<Integer>callInstanceMethod(view, "getRawLayoutDirection");
	}

	static HebrewCalendar today(String locale) {
		// Sets the same locale and location flag the widget works with, so the strings this
		// calendar yields can be compared with the widget's.
		HebrewCalendar hcal = HebrewCalendar.getInstance();
		hcal.setLocale(new Locale(locale));
		hcal.setLocation(true);
		return hcal;
	}

	@Test
	public void largeWidgetShowsTodayAndSetsNextAlarm() {
		savePrefs("en", 20);
		View widget = addWidget(HebCalWidget.class, R.layout.large_widget);
		HebrewCalendar hcal = today("en");
		assertEquals(hcal.getDayOfMonthString(), text(widget, R.id.large_day));
		assertEquals(hcal.getMonthYearString(), text(widget, R.id.long_date));
		assertEquals(hcal.getParashaString(), text(widget, R.id.parasha));
		assertEquals(hcal.getSpecialDayForecastString(true), text(widget, R.id.next_event));
		assertEquals(View.LAYOUT_DIRECTION_LTR, direction(widget));

		// The provider must have scheduled an RTC alarm whose pending intent carries
		// UPDATE_INTENT.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.getType());
		assertEquals(HebCalWidget.UPDATE_INTENT, shadowOf(alarm.operation).getSavedIntent().getAction());
		ZmanimCalendar zmanim = new ZmanimCalendar(new GeoLocation("", LAT, LON, TimeZone.getDefault()));
		// The expected trigger is one second after today's sunset if that is still ahead, and
		// otherwise one second past the coming midnight. At 22:00, for example, it is midnight
		// plus 1 s. Comparing whole seconds absorbs the drift between the two computations.
		long sunset = zmanim.getSunset().getTime() + 1000;
		Calendar midnight = Calendar.getInstance();
		midnight.add(Calendar.DATE, 1);
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 1);
		long expected = System.currentTimeMillis() > sunset ? midnight.getTimeInMillis() : sunset;
		assertEquals(expected / 1000, alarm.getTriggerAtMs() / 1000);
	}

	@Test
	public void smallWidgetShowsDayMonthAndYear() {
		savePrefs("he_il", 20);
		View widget = addWidget(SmallHebCalWidget.class, R.layout.small_widget);
		HebrewCalendar hcal = today("he_il");
		assertEquals(hcal.getDayOfMonthString(), text(widget, R.id.large_day));
		assertEquals(hcal.getMonthString(), text(widget, R.id.month));
		assertEquals(hcal.getYearString(), text(widget, R.id.year));
	}

	/** Renders the large widget for a fixed Friday or Yom Tov as buildUpdate hands it on. */
	private View render(int year, int month, int day, String locale) {
		// GregorianCalendar months are zero-based, which is why the callers pass Calendar.APRIL
		// and not 4.
		HebrewCalendar hcal = HebrewCalendar.fromGregorianCalendar(new GregorianCalendar(year, month, day));
		hcal.setLocale(new Locale(locale));
		hcal.setLocation(true);
		// The time may be null, and the null check is passed to renderWidget as a flag next to the
		// time itself.
		String time = hcal.getSpecialDayTimeString(LAT, LON, TimeZone.getDefault());
		RemoteViews views = new HebCalWidget.UpdateTask().renderWidget(app, hcal, hcal.getParashaString(),
				hcal.getParasha().ordinal(), hcal.getSpecialDayForecastString(true), "", time != null, time,
				hcal.getSpecialDay(), locale);
		// Inflating into a detached FrameLayout gives a view tree to query. Such a tree doesn't
		// resolve its layout direction, which is why direction reads the raw value.
		return views.apply(app, new FrameLayout(app));
	}

	private static int imageColor(View widget) {
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.bread_bitmap)).getDrawable()).getBitmap();
		// Masking with 0xFFFFFF drops the alpha byte, so only the RGB of the top-left pixel is
		// compared.
		return bitmap.getPixel(0, 0) & 0xFFFFFF;
	}

	@Test
	public void specialDayShowsTimeWithShabbatOrMatzaImage() {
		// The first render, a Friday, must show special_day with a time such as 7:05 or 19:05 and
		// one image colour. The second render, two days later in Hebrew, must show another image
		// colour, its own day string and a right-to-left layout.
		View friday = render(2025, Calendar.APRIL, 11, "en");
		assertEquals(View.VISIBLE, friday.findViewById(R.id.special_day).getVisibility());
		assertTrue(text(friday, R.id.special_day).matches(".*\\d\\d?:\\d\\d.*"));
		assertEquals(0xF2C230, imageColor(friday));

		View pesach = render(2025, Calendar.APRIL, 13, "he_il");
		assertEquals(0xC8A070, imageColor(pesach));
		assertEquals("ט\"ו", text(pesach, R.id.large_day));
		assertEquals(View.LAYOUT_DIRECTION_RTL, direction(pesach));
	}

	@Test
	public void disablingTheLastWidgetStopsTheAlarm() {
		savePrefs("en", 20);
		// The update broadcast is handled with AsyncTasks run inline, so the alarm already exists
		// when it is checked.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		HebCalWidget provider = new HebCalWidget();
		provider.onReceive(app, new Intent(HebCalWidget.UPDATE_INTENT));
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		assertNotNull(alarms.getNextScheduledAlarm());
		// After the disable broadcast and a run of the main looper, no alarm may remain scheduled.
		provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		ShadowLooper.idleMainLooper();
		assertNull(alarms.getNextScheduledAlarm());
	}
}
