/*
 * Shows one day at a time: its Hebrew date, extra notes, the daily Gemara page, a table of daily
 * times and a list of upcoming special days. The inner Model holds a location-bound ZmanimCalendar
 * and the HebrewCalendar for the shown date. Arrow taps and horizontal flings call nextDay or
 * prevDay, which move the Model by one day and redraw everything through updateView. In the he_il
 * locale the layout runs right to left, and the arrow and swipe mappings are mirrored.
 */
package com.alnotec.android.hebcal;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.format.Time;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.alnotec.common.Pair;
import com.alnotec.common.Util;
import com.alnotec.hebrew.calendar.DafYomiCalculator;
import com.alnotec.hebrew.calendar.HebrewCalendar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import net.sourceforge.zmanim.ZmanimCalendar;
import net.sourceforge.zmanim.util.GeoLocation;

public class BrowseCalendarActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Created first in onCreate; its constructor also sets lang, which isHebrew() reads.
	 */
	private Model model;

	private ImageView rightArrow;
	private ImageView leftArrow;
	private TextView dateEn;
	private TextView extraEn;
	private TextView dafEn;
	private TableLayout zmanimTable;
	private TableLayout nextSpecialDaysTable;
	private TextView upcomingLabelEn;
	private TextView timesLabelEn;
	/**
	 * This is the locale code from preferences. isHebrew() compares it exactly with "he_il", while
	 * the navigation code ignores case.
	 */
	private String lang;
	private static final String TAG = "BrowseCalendarActivity";
	private static final int NUM_SPECIAL_DAYS = 10;
	/**
	 * Vibration length in milliseconds for each day change.
	 */
	private static final int HAPTIC_FEEDBACK_LEN_MS=100;
	private Vibrator vibrator;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before the isHebrew() call below, because lang is only assigned in the
		// Model constructor; without it, lang would be null there.
		model = new Model();
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		setResult(RESULT_CANCELED);

		setContentView(R.layout.browse_calendar);
		
		View main=findViewById(R.id.main_layout);
		
		main.setLayoutDirection(isHebrew() ?  View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);

		zmanimTable = (TableLayout) findViewById(R.id.zmanim_table_en);
		nextSpecialDaysTable = (TableLayout) findViewById(R.id.next_days_table_en);
		rightArrow = (ImageView) findViewById(R.id.right_arrow);
		leftArrow = (ImageView) findViewById(R.id.left_arrow);

		rightArrow.setOnClickListener(this);
		leftArrow.setOnClickListener(this);

		dateEn = (TextView) findViewById(R.id.date_en);
		extraEn = (TextView) findViewById(R.id.extra_en);
		dafEn = (TextView) findViewById(R.id.eng_daf);
		upcomingLabelEn= (TextView) findViewById(R.id.upcoming_label_en);
		timesLabelEn= (TextView) findViewById(R.id.times_label_en);

		// swipe gestures on the main layout and the scroll view switch days
		 flingDetector = new GestureDetector(this, new  FlingDetector());
		 
		 // Passes each touch to the fling detector and consumes an event only when the detector
		 // reports it handled, so other touches still reach the view itself.
		 gestureListener=new View.OnTouchListener() {
		        @Override
		        public boolean onTouch(View v, MotionEvent event) {
		            if(flingDetector.onTouchEvent(event)) {
		                return true;
		            }
		            return false;
		        }
		    };
	    
	    
	    // The listener is attached to both the outer layout and the ScrollView, so flings over
	    // either area are detected.
	    LinearLayout ll=(LinearLayout)findViewById(R.id.main_layout);
		ll.setOnTouchListener(gestureListener);
		ScrollView sv=(ScrollView)findViewById(R.id.scroll_layout);
		sv.setOnTouchListener(gestureListener);
		updateView();
	}
	GestureDetector flingDetector;

	View.OnTouchListener gestureListener;
	/**
	 * Redraws every field from the Model. It runs once at creation and after each day change, and
	 * ends by rebuilding both tables.
	 */
	private void updateView() {
		

		String extra = model.getExtraString();
		String dafYomi;

		
		dateEn.setText(model.getDate().toString());
		dateEn.setVisibility(View.VISIBLE);
		dafEn.setVisibility(View.VISIBLE);
		
		dafYomi = model.getDafYomi();
		String gemara = "Daily Gmara:";
		if(isHebrew())
			gemara = "\u05d4\u05d3\u05e3 \u05d4\u05d9\u05d5\u05de\u05d9:";
		dafEn.setText(gemara+dafYomi);
		dafEn.setTextDirection(isHebrew() ?  View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
		// An empty extra string hides the line entirely instead of leaving a blank row.
		if (!extra.equals("")) {
			extraEn.setText(extra);
			extraEn.setVisibility(View.VISIBLE);
		}
		else
			extraEn.setVisibility(View.GONE);
		
		timesLabelEn.setVisibility(View.VISIBLE);
		upcomingLabelEn.setVisibility(View.VISIBLE);
		populateTables();
	}

	private void populateTables() {

		
		// Clearing first keeps rows from piling up, since this runs again on every day change.
		zmanimTable.removeAllViews();
		nextSpecialDaysTable.removeAllViews();
		boolean isHebrew=isHebrew();
		ZmanimCalendar zmanim = model.getZmanim();

		// Each row pairs a label, chosen by isHebrew, with a time computed for the Model's current
		// date and location. The order of these calls is the order of the rows on screen.
		addTimeRow(isHebrew ? "\u05e2\u05dc\u05d5\u05ea \u05d4\u05e9\u05d7\u05e8" : "Alot Hashachar", zmanim.getAlosHashachar());
		addTimeRow(isHebrew ? "\u05e2\u05dc\u05d5\u05ea \u05e8\u05d0\u05e9\u05d5\u05e0\u05d9\u05dd" : "Alot RISHONIM (72m)", zmanim.getAlos72());
		addTimeRow(isHebrew ? "\u05d6\u05e8\u05d9\u05d7\u05d4" : "Sunrise", zmanim.getSunrise());
		addTimeRow(isHebrew ? "\u05e9\u05de\u05e2 \u05d2\u05e8\u05d0" : "Kriat Shma GRA", zmanim.getSofZmanShmaGRA());
		addTimeRow(isHebrew ? "\u05e9\u05de\u05e2 \u05de\u05d2\u05d0" : "Kriat Shma MGA", zmanim.getSofZmanShmaMGA());
		addTimeRow(isHebrew ? "\u05d4\u05d3\u05dc\u05e7\u05ea \u05e0\u05e8\u05d5\u05ea" : "Candle Lighting", zmanim.getCandelLighting());
		addTimeRow(isHebrew ? "\u05d7\u05e6\u05d5\u05ea \u05d4\u05d9\u05d5\u05dd" : "Chatzot Midday", zmanim.getChatzos());
		addTimeRow(isHebrew ? "\u05de\u05e0\u05d7\u05d4 \u05d2\u05d3\u05d5\u05dc\u05d4" : "Mincha Gdola", zmanim.getMinchaGedola());
		addTimeRow(isHebrew ? "\u05de\u05e0\u05d7\u05d4 \u05e7\u05d8\u05e0\u05d4" : "Micha Ktana", zmanim.getMinchaKetana());
		addTimeRow(isHebrew ? "\u05e4\u05dc\u05d2 \u05de\u05e0\u05d7\u05d4" : "Plag Hamincha", zmanim.getPlagHamincha());
		addTimeRow(isHebrew ? "\u05e9\u05e7\u05d9\u05e2\u05d4" : "Sunset", zmanim.getSunset());
		addTimeRow(isHebrew ? "\u05ea\u05e4\u05d9\u05dc\u05d4 \u05d2\u05e8\u05d0" : "Tfila GRA", zmanim.getSofZmanTfilaGRA());
		addTimeRow(isHebrew ? "\u05ea\u05e4\u05d9\u05dc\u05d4 \u05de\u05d2\u05d0" : "Tfila MGA", zmanim.getSofZmanTfilaMGA());
		addTimeRow(isHebrew ? "\u05e6\u05d0\u05ea \u05db\u05d5\u05db\u05d1\u05d9\u05dd" : "Tzet Kochavim", zmanim.getTzais());
		addTimeRow(isHebrew ? "\u05e6\u05d0\u05ea \u05ea\u05dd" : "Tzet TAM", zmanim.getTzais72());
		
		// Each entry is a three-slot array from Model.getNextSpecialDays, and only slots 0 (the
		// date) and 2 (the name) are read.
		List<String[]> nextDays=model.getNextSpecialDays();
		for(String[] day: nextDays)
		{
			addSpecialDayRow(day);
		}

	}

	private boolean isHebrew() {

		return lang.equals("he_il");
	}

	/**
	 * The name goes at the text start and the date at the end, so in the right-to-left layout the
	 * columns mirror along with the text.
	 */
	private void addSpecialDayRow(String[] day) {
		TableRow tr = new TableRow(this);

		
		TextView lt = new TextView(this);

		lt.setText(day[2]);
		lt.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
		tr.addView(lt);

		TextView t = new TextView(this);
		t.setText(day[0]);
		t.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
		tr.addView(t);
		nextSpecialDaysTable.addView(tr);

	}

	private void addTimeRow(String name, Date time) {
		TableRow tr = new TableRow(this);
		tr.setTextDirection(isHebrew() ?  View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
		TextView lt = new TextView(this);

		lt.setText(name);
		tr.addView(lt);

		TextView t = new TextView(this);

		t.setText(SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT)
				.format(time));
		t.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
		tr.addView(t);
		zmanimTable.addView(tr);

	}

	@Override
	protected void onStart() {

		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Finishing on stop means a later launch creates a new instance, which reloads preferences
		// and rebuilds the Model.
		this.finish();

	}

	@Override
	public void onClick(View v) {
		// The arrows are matched against the stored views. For he_il the left arrow moves forward
		// and the right arrow moves back.
		if (v.equals(leftArrow)) {
			
			//user wanting to see previous day
			//for hebrew, next day
			if(lang.equalsIgnoreCase("HE_IL"))
			{
				nextDay();
			}
			else
			{
			prevDay();
			}
			
		} else if (v.equals(rightArrow)) {
			//user wanting to see next day
			if(lang.equalsIgnoreCase("HE_IL"))
			{
				prevDay();
			}
			else
			{
				nextDay();
			}
		}

	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    return flingDetector.onTouchEvent(event);
	}
	
	/**
	 * Vibrates, moves the Model one day forward, then redraws; prevDay mirrors this in the other
	 * direction.
	 */
	private void nextDay() {

		vibrator.vibrate(HAPTIC_FEEDBACK_LEN_MS);

		model.nextDay();
		updateView();
	}
	
	private void prevDay() {

		vibrator.vibrate(HAPTIC_FEEDBACK_LEN_MS);

		model.prevDay();
		updateView();
	}
	/**
	 * Turns a horizontal fling into a day change, using the same locale mirroring as the arrows.
	 */
	public class FlingDetector extends GestureDetector.SimpleOnGestureListener {
		  private static final int SWIPE_MIN_DISTANCE = 120;
		  private static final int SWIPE_THRESHOLD_VELOCITY = 200;

		  @Override
		  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
		      float velocityY) {

		    float x1 = e1.getX();
		    float x2 = e2.getX();

		    boolean result = false;
		    // Only the start and end x positions are compared. For example, x1 = 400 and x2 = 250
		    // gives 150 > 120, a right-to-left swipe that counts as fromLeft.
		    boolean fromLeft = x1 - x2 > SWIPE_MIN_DISTANCE;
		    boolean fromRight = x2 - x1 > SWIPE_MIN_DISTANCE;

		    // Both the distance and the horizontal speed must exceed their thresholds. A 150-pixel
		    // fling at 100 px/s is ignored and returns false.
		    if (fromLeft && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
		    	if(lang.equalsIgnoreCase("HE_IL"))
				{
		    		prevDay();
		    	}
		    	else
		    	{
		    		nextDay();
		    	}
		      result = true;
		    } else if (fromRight && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
		    	if(lang.equalsIgnoreCase("HE_IL"))
				{
		    		nextDay();
				}
				else
				{
					prevDay();
				}
		      result = true;
		    }
		    return result;
		  }
		}

	/**
	 * Holds the day being shown and everything derived from it. zmanim stays on the same date as
	 * hebrewDate because its calendar is reset after every move.
	 */
	private class Model {
		private ZmanimCalendar zmanim;
		private HebrewCalendar hebrewDate;
		PreferencesActivity.HebCalPrefs prefs = new PreferencesActivity.HebCalPrefs();
		private DafYomiCalculator dafYomi;

		public Model() {

			// Preferences are loaded before any getter is read, so the location, locale and date
			// all come from stored settings.
			prefs.load(getApplicationContext());

			float longitude = prefs.getLongitude();

			float latitude = prefs.getLatitude();

			lang= prefs.getLocale();

			// Times are computed for the device's current time zone at the stored coordinates.
			TimeZone tz = TimeZone.getTimeZone(Time.getCurrentTimezone());

			zmanim = new ZmanimCalendar(new GeoLocation(tz
					.getDisplayName(), latitude, longitude, tz));
			// Candle lighting uses the user's offset, as the widget does.
			zmanim.setCandleLightingOffset(prefs.getCandlesOffset());

			// Starts from the current date and lets the preferences configure it. Only then is
			// that date copied into the zmanim calendar.
			hebrewDate = HebrewCalendar.getInstance();
			prefs.setHebrewCalendarFromPrefs(getApplicationContext(), hebrewDate );
			zmanim.setCalendar(hebrewDate.toGregorianCalendar());
			dafYomi = new DafYomiCalculator(lang);
		}
		



		public String getExtraString(){
			return Util.getExtraString(hebrewDate);
		}

		public ZmanimCalendar getZmanim() {
			return zmanim;
		}

		public HebrewCalendar getDate() {
			return hebrewDate;
		}

		public String getDafYomi() {
			return dafYomi.getDafYomi(hebrewDate.toGregorianCalendar());
		}

		/**
		 * Walks forward on a clone of hebrewDate and on a Gregorian calendar obtained from it,
		 * keeping the two in step.
		 */
		public List<String[]> getNextSpecialDays() {
			
			
			List<String[]> result=new ArrayList<String[]>();
			
			
			HebrewCalendar lookupHC = hebrewDate.clone();
			Calendar lookupCal=hebrewDate.toGregorianCalendar();
			
			for(int i = 0; i < NUM_SPECIAL_DAYS; i++)
			{

				// The forecast's first value is used as a day offset. If it is 3, both calendars
				// advance 3 days to the special day and its date and name are stored. Both then
				// advance 1 more day, so the next search starts after that day.
				Pair<Integer, Integer> result1= lookupHC.getSpecialDayForecast();
				
				//add those days to calendars
				lookupCal.add(Calendar.DAY_OF_MONTH, result1.getFirst());
				
				lookupHC.addDays(result1.getFirst());
				
				String[] resultRow = new String[3];
				
				// The "MMM dd" date uses the default locale, and slot 1 of the row is left unset.
				resultRow[0]= new SimpleDateFormat("MMM dd").format(lookupCal.getTime());
				
				String special_day=lookupHC.getSpecialDayForecastString(false);
				
				resultRow[2]=special_day;
				result.add(resultRow);
				//add 1 day to get to next day to lookup
				lookupCal.add(Calendar.DAY_OF_MONTH, 1);
				
				lookupHC.addDays(1);
			}
			
			return result;
		}


		/**
		 * Both moves keep zmanim on the same date as hebrewDate.
		 */
		public void nextDay() {
			hebrewDate.addDays(1);
			zmanim.setCalendar(hebrewDate.toGregorianCalendar());
		}
		public void prevDay() {
			hebrewDate.addDays(-1);
			zmanim.setCalendar(hebrewDate.toGregorianCalendar());
		}
	}
}
