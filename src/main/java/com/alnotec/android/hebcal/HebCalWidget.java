/*
 * Draws the home-screen widget and keeps it current. Every broadcast the provider receives starts
 * an UpdateTask, which reads preferences off the main thread and computes the Hebrew date,
 * parasha, next special day and an optional special-day time. It then pushes a RemoteViews to all
 * instances of the widget class. startUpdateAlarm chains one-shot alarms at sunset or just after
 * midnight, and each alarm comes back through onReceive, which schedules the next. Tapping the
 * widget opens ActionChooserActivity with an options array.
 */
package com.alnotec.android.hebcal;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.alnotec.common.Util;
import com.alnotec.hebrew.calendar.HebrewCalendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import net.sourceforge.zmanim.ZmanimCalendar;
import net.sourceforge.zmanim.util.GeoLocation;

public class HebCalWidget extends AppWidgetProvider {


	/**
	 * Extra name under which createMenuIntent stores the options array that ActionChooserActivity
	 * reads.
	 */
	static final String OPTIONS_KEY = "options";

	/**
	 * Same string as AppWidgetManager.ACTION_APPWIDGET_UPDATE; the alarms broadcast it.
	 */
	public static final String  UPDATE_INTENT = "android.appwidget.action.APPWIDGET_UPDATE";

	private AlarmManager alarmManager;

	private static final String TAG="HebCalWidget";
	@Override
	public void onEnabled(Context context) {

		Log.v(TAG, "On Enabled called.");
		super.onEnabled(context);
		// Starts the alarm chain when the first widget is placed.
		startUpdateAlarm(context);
	}

	/**
	 * gets called when the system determines that it's time to update a user's widget
	 */
	@Override
	public void onUpdate(Context c, AppWidgetManager mgr, int[] ids) {

		Log.v(TAG, "Got OnUpdate");
		startUpdateTask(c);
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// Any broadcast triggers a redraw, and any but the disable broadcast a new alarm. The
		// alarm is one-shot, so rescheduling here keeps the chain going. For the update action,
		// super.onReceive also dispatches to onUpdate.
		String action = intent.getAction();
		Log.v(TAG, "Got " + action + " event. ");
		startUpdateTask(context);
		//schedule the NEXT event
		if (!AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action))
			startUpdateAlarm(context);
		super.onReceive(context, intent);
	}

	/**
	 * Each call builds a new AsyncTask, because a task instance can run only once.
	 */
	void startUpdateTask(Context context) {
		new UpdateTask().execute(context);
	}

	@Override
	public void onDisabled(Context context) {

		// Both widget classes share the alarm, so it stays while the other class still has widgets.
		AppWidgetManager mgr = AppWidgetManager.getInstance(context);
		if (mgr.getAppWidgetIds(new ComponentName(context, HebCalWidget.class)).length
				+ mgr.getAppWidgetIds(new ComponentName(context, SmallHebCalWidget.class)).length == 0) {
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// This matches the scheduled alarm because it is built with the same request code, 0,
			// and an intent with the same action.
			am.cancel(PendingIntent.getBroadcast(context, 0, new Intent(UPDATE_INTENT), PendingIntent.FLAG_ONE_SHOT));
		}
		super.onDisabled(context);
	}

	/**
	 * Schedule the next update at today's sunset, or at midnight if sunset has already passed.
	 * @param context
	 */
	private void startUpdateAlarm(Context context) {
		//Calculate 00:00:01 of the next day
		Calendar c = Calendar.getInstance();
		// Example: at 15:40 on the 5th this yields 00:00:01 on the 6th, which is the fallback time
		// when sunset has passed.
		c.add(Calendar.DATE, 1);

		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 1);

		long midnight = c.getTimeInMillis();

		PreferencesActivity.HebCalPrefs prefs = new PreferencesActivity.HebCalPrefs();
		prefs.load(context);

		float longitude = prefs.getLongitude();

		float latitude = prefs.getLatitude();

		TimeZone timeZone = TimeZone
				.getTimeZone(Time.getCurrentTimezone());

		if (timeZone == null)
			timeZone = TimeZone.getDefault();

		GeoLocation location = new GeoLocation(timeZone.getDisplayName(),
				latitude, longitude, timeZone);

		ZmanimCalendar zman = new ZmanimCalendar(location);

		Calendar c2 = Calendar.getInstance(timeZone);

		zman.setCalendar(c2);
		Date today_sunset = zman.getSunset();

		//get 1 sec after to make sure we pass sunset
		long alarmPoint = today_sunset.getTime() + 1000L;

		SimpleDateFormat df = new SimpleDateFormat();

		Log.d(TAG, "sunset at: " + df.format(new Date(alarmPoint)) + " midnight: " + df.format(new Date(midnight)));

		// With sunset at 18:30, a call at 17:00 schedules 18:30:01, and a call at 19:00 schedules
		// 00:00:01 tomorrow. When that alarm fires, onReceive makes this choice again.
		if (System.currentTimeMillis() > alarmPoint) {//previous sunset is passed

			alarmPoint = midnight;//system time is after sunset - set alarm for midnight

		}

		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Request code 0 with an equal intent means every call refers to the same pending
		// broadcast, so setting the alarm replaces any earlier one instead of adding another.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(UPDATE_INTENT), PendingIntent.FLAG_ONE_SHOT);
		//set the alarm
		alarmManager.set(AlarmManager.RTC, alarmPoint, alarmIntent);

		Log.v(TAG, "Set Update Alarm to: " + df.format(alarmPoint));


	}

	/**
	 * Builds the widget views on a background thread and applies them on the main thread.
	 * getWidgetClass can be overridden to target another provider.
	 */
	public static class UpdateTask extends AsyncTask<Context, Void, RemoteViews>{

		@SuppressLint("StaticFieldLeak")
		private Context context;
		private static final String LOG_TAG="HebCalWidget";

		@Override
		protected RemoteViews doInBackground(Context... params) {
			Log.v(TAG, "Updating Widget.");

			// The context is kept for onPostExecute, while the build itself uses the application
			// context.
			context = params[0];
			return buildUpdate(context.getApplicationContext());
		}

		@Override
		protected void onPostExecute(RemoteViews result) {
			// Updating by ComponentName replaces the views of every placed instance of that class
			// at once.
			ComponentName widget = new ComponentName(context, getWidgetClass());
			AppWidgetManager mgr = AppWidgetManager.getInstance(context);

			mgr.updateAppWidget(widget, result);
		}

		/**
		 * Override this in order to ensure the {@link ComponentName} is unique and will uniquely identify the Widget's PendingIntent
		 * and Icon
		 * @return
		 */
		protected Class getWidgetClass(){
			return HebCalWidget.class;
		}

		public RemoteViews buildUpdate(Context c) {

			PreferencesActivity.HebCalPrefs prefs = new PreferencesActivity.HebCalPrefs();

			prefs.load(c);

			HebrewCalendar hcal = HebrewCalendar.getInstance();
			prefs.setHebrewCalendarFromPrefs(c, hcal);
			String locale = prefs.getLocale();

			float longitude = prefs.getLongitude();

			float latitude = prefs.getLatitude();

			TimeZone timeZone = TimeZone
					.getTimeZone(Time.getCurrentTimezone());

			// When roll-at-sunset is enabled, the shown Hebrew date moves to the next day once the
			// current time is past sunset at the stored location.
			if(prefs.isRollAtSunset()){

				Date now = new Date(System.currentTimeMillis());

				if(hcal.isAfterSunset(now, latitude, longitude, timeZone))
					hcal.addDays(1);
			}

			String parasha;


			parasha = hcal.getParashaString();


			int parashaNumber = hcal.getParasha().ordinal();

			String extra = Util.getExtraString(hcal);


			String special_day = hcal.getSpecialDayForecastString(true);

			String special_day_time = null;

			boolean show_special=false;

			//only in widgets -  on Yom Tov and shabbat show sunset
			int currDay = hcal.get(HebrewCalendar.Field.DAY_OF_WEEK);

			// The day of week is compared with java.util.Calendar constants. A special-day time is
			// looked up only on Friday, Saturday or a Yom Tov, and show_special stays false when
			// none is returned.
			if(currDay == Calendar.SATURDAY || currDay == Calendar.FRIDAY  || hcal.isYomTov()) 
			{
				special_day_time = hcal.getSpecialDayTimeString(latitude,longitude,timeZone);
				show_special = special_day_time != null;
			}
			Log.d(TAG,hcal.toString());

			RemoteViews result = renderWidget(c, hcal, parasha, parashaNumber, special_day, extra.trim(), show_special, special_day_time, hcal.getSpecialDay(), locale);


			return result;
		}

		protected RemoteViews renderWidget(Context c, HebrewCalendar hcal, String parasha, int parashaNumber, String special_event, String extra, boolean isSpecialDay, String specialDayTime, int specialDay, String locale){

			int layout=0;

			// An exact match with "he_il" picks the right-to-left layout, while createMenuIntent
			// compares ignoring case.
			boolean isHebrew=locale.equals("he_il");

			layout=R.layout.large_widget;

			RemoteViews result = new RemoteViews(c.getPackageName(), layout);

			result.setInt(R.id.large_widget, "setLayoutDirection", isHebrew ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);

			PendingIntent menuIntent = createMenuIntent(c, hcal, locale, parasha, parashaNumber);

			result.setOnClickPendingIntent(R.id.large_widget, menuIntent);

			if(isSpecialDay){

				Bitmap eventImage =  BitmapFactory.decodeResource(c.getResources(), R.drawable.shabbat);

				switch(specialDay){
					case 28:
					case 29:
					case 30:
					case 31:
					case 32:
					case 33:
					case 34:
					case 35:
					case 37:
						//pesach bitmap
						eventImage = BitmapFactory.decodeResource(c.getResources(), R.drawable.matza);
						break;
				}

				// The image and the time are shown together or hidden together.
				result.setImageViewBitmap(R.id.bread_bitmap, eventImage);

				result.setTextViewText(R.id.special_day, specialDayTime);
				result.setViewVisibility(R.id.bread_bitmap, View.VISIBLE);
				result.setViewVisibility(R.id.special_day, View.VISIBLE);			

			}
			else{
				result.setViewVisibility(R.id.bread_bitmap, View.GONE);
				result.setViewVisibility(R.id.special_day, View.GONE);
			}

			result.setTextViewText(R.id.large_day, hcal.getDayOfMonthString());
			result.setTextViewText(R.id.long_date, hcal.getMonthYearString());

			result.setTextViewText(R.id.parasha, parasha);
			result.setTextViewText(R.id.extra, extra);
			result.setTextViewText(R.id.next_event, special_event);


			return result;
		}

		int getTextWidth(Paint paint, String s){
			Rect r=new Rect();
			paint.getTextBounds(s, 0, s.length(), r);
			return r.width();
		}

		PendingIntent createMenuIntent(Context c, HebrewCalendar hcal, String locale, String parasha, int parashaNumber)
		{
			String parasha_link=hcal.getParashaUrl();

			String special_day_link=hcal.getNextSpecialDayUrl();

			// The forecast's second value is sent as the day count, as text in slot 5.
			int daysTillNext = hcal.getSpecialDayForecast().getSecond();
			String eventString =  hcal.getSpecialDayForecastString(false);


			// The slot order is fixed: 0 parasha, 1 its link, 2 its number, 3 event name, 4 event
			// link, 5 days until it, 6 settings label, 7 locale, 8 browse label.
			// ActionChooserActivity reads these positions.
			String[] args = { parasha, parasha_link, String.valueOf(parashaNumber),  eventString, special_day_link, String.valueOf(daysTillNext),(locale.equalsIgnoreCase("HE_IL") ? "\u05e7\u05d1\u05e2 \u05d4\u05d2\u05d3\u05e8\u05d5\u05ea" : "Change Settings"), locale, (locale.equalsIgnoreCase("HE_IL") ? "\u05d6\u05de\u05e0\u05d9\u05dd \u05d5\u05d3\u05e4\u05d3\u05d5\u05e3 \u05d1\u05d9\u05d5\u05de\u05df" : "Browse Calendar / Zmanim") };

			Intent activityIntent = new Intent(c, ActionChooserActivity.class);

			activityIntent.putExtra(OPTIONS_KEY, args);

			// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
			// extras, so a tap always carries the latest options.
			return PendingIntent.getActivity(c, 0, activityIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);


		}
	}

}
