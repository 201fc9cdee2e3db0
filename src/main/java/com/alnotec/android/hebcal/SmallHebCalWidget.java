/*
 * Supplies the small widget variant: its update task reports this class as the widget and renders
 * a compact layout with the Hebrew day, month and year strings.
 */
package com.alnotec.android.hebcal;

import android.content.Context;
import android.widget.RemoteViews;

import com.alnotec.hebrew.calendar.HebrewCalendar;

public class SmallHebCalWidget extends HebCalWidget{

	@Override
	void startUpdateTask(Context context) {
		// Each update runs a fresh task with the given context.
		new SmallWidgetUpdateTask().execute(context);
	}
	
	public static class SmallWidgetUpdateTask extends UpdateTask {

		@Override
		protected Class<?> getWidgetClass() {
			return SmallHebCalWidget.class;
		}

		@Override
		@SuppressWarnings("deprecation")
		protected RemoteViews renderWidget(Context context, HebrewCalendar cal,
				String rollingDirection, int widgetId, String day, String parasha,
				boolean displayParasha, String todaysHoliday, int todaysHolidayRes,
				String language) {
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.small_widget);
			// Tapping anywhere on the widget fires the menu intent built for this calendar, widget
			// id, language and rolling direction.
			views.setOnClickPendingIntent(R.id.small_widget,
					createMenuIntent(context, cal, language, rollingDirection, widgetId));
			views.setTextViewText(R.id.large_day, cal.getDayOfMonthString());
			views.setTextViewText(R.id.month, cal.getMonthString());
			views.setTextViewText(R.id.year, cal.getYearString());
			return views;
		}
	}
}
