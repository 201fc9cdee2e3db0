/*
 * Runs the widget settings screen. Stored settings are loaded through the nested HebCalPrefs into
 * radio buttons and fields, and the user picks either a detected location, after a permission
 * check, or a place from the Countries list, and sees today's sunrise and sunset for it. The
 * latitude, longitude and lastKnownLocation fields are shared state: detection, manual validation
 * and reloading write them, and savePreferences reads them. OK saves, broadcasts a widget update,
 * hands back the widget id when there is one, and closes the screen. Views must be bound in
 * onCreate first, since the restore and setGeoLocation write into them.
 */
package com.alnotec.android.hebcal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.alnotec.common.Pair;
import com.alnotec.common.geo.Countries;
import com.alnotec.hebrew.calendar.HebrewCalendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.sourceforge.zmanim.ZmanimCalendar;
import net.sourceforge.zmanim.util.GeoLocation;

/**
 * The activity is its own listener for the OK and radio clicks, the location radio group,
 * validation of the manual place name, and touches on that field.
 */
public class PreferencesActivity extends Activity
		implements
			View.OnClickListener,
			RadioGroup.OnCheckedChangeListener,
			AutoCompleteTextView.Validator,
			View.OnTouchListener {
	private static final String TAG = "PreferencesActivity";
	/**
	 * Single settings holder: load fills it when the UI is restored, and set followed by save
	 * writes it back.
	 */
	private HebCalPrefs prefs = new HebCalPrefs();
    /**
     * Stays INVALID_APPWIDGET_ID unless the launching intent carries an id; updateWidget returns a
     * result only when it was set.
     */
    int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private RadioGroup locationGroup;
	private RadioButton autoOption;
	private RadioButton manualOption;
	private RadioButton midnightOption;
	private RadioButton sunsetOption;
	private Button okButton;
	private EditText candlesOffsetEditor;
	private RadioButton hebrewOption;
	private RadioButton englishOption;
	/**
	 * Current coordinates. Only setGeoLocation writes them, and the restore in onCreate replaces
	 * these zero starting values with stored ones.
	 */
	private float latitude = 0;
	private float longitude = 0;
	private TextView currentLocationText;
	private TextView currentLocationSunset;
	private ProgressBar progressBar;
	private FusedLocationProviderClient locationResolver;
	/**
	 * Request code matched in onRequestPermissionsResult.
	 */
	private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 777;
	private AutoCompleteTextView manualLocationText;
	/**
	 * Place text that savePreferences stores; it is set by detection, manual matching, fixText or
	 * the restore.
	 */
	private String lastKnownLocation = "";

	/**
	 * Takes longitude first, the reverse of GeoLocation's order. It stores both coordinates and
	 * writes today's sunrise and sunset, computed with ZmanimCalendar, as 24-hour times such as
	 * 05:42 into currentLocationSunset, so that view must already be bound.
	 */
	private void setGeoLocation(float longitude, float latitude) {
		Log.d(TAG, "Setting geo location");
		this.longitude = longitude;
		this.latitude = latitude;
		// The time zone is the device's default, not one derived from the coordinates, so the
		// times shown are device-local.
		ZmanimCalendar zmanimCalendar = new ZmanimCalendar(new GeoLocation("", latitude, longitude, TimeZone.getDefault()));
		zmanimCalendar.setCalendar(Calendar.getInstance());
		Date sunrise = zmanimCalendar.getSunrise();
		Date sunset = zmanimCalendar.getSunset();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
		String sunriseString = simpleDateFormat.format(sunrise);
		String sunsetString = simpleDateFormat.format(sunset);
		currentLocationSunset.setText("Today's Sunrise: " + sunriseString +
				" Sunset: " + sunsetString);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Leaving without OK reports a cancel to the caller; only updateWidget replaces this with
		// RESULT_OK.
		setResult(RESULT_CANCELED);
		setContentView(R.layout.preferences);

		// Initialize fields from their respective XML elements
		locationResolver = LocationServices.getFusedLocationProviderClient(this);
		locationGroup = (RadioGroup)findViewById(R.id.location_group);
		// Registered before the restore, so setting the saved radio state can fire
		// onCheckedChanged and, when auto location was saved, start the permission check during
		// onCreate.
		locationGroup.setOnCheckedChangeListener(this);
		hebrewOption = (RadioButton)findViewById(R.id.option_hebrew);
		hebrewOption.setOnClickListener(this);
		englishOption = (RadioButton)findViewById(R.id.option_english);
		englishOption.setOnClickListener(this);
		manualOption = (RadioButton)findViewById(R.id.option_manual);
		manualOption.setOnClickListener(this);
		autoOption = (RadioButton)findViewById(R.id.option_user_location);
		autoOption.setOnClickListener(this);
		sunsetOption = (RadioButton)findViewById(R.id.option_sunset);
		midnightOption = (RadioButton)findViewById(R.id.option_midnight);
		progressBar = (ProgressBar)findViewById(R.id.progress);
		okButton = (Button)findViewById(R.id.buttonOk);
		okButton.setOnClickListener(this);
		currentLocationText = (TextView)findViewById(R.id.current_location);
		currentLocationSunset = (TextView)findViewById(R.id.current_location_sunset);
		candlesOffsetEditor = (EditText)findViewById(R.id.candles_offset_editor);
		manualLocationText = (AutoCompleteTextView)findViewById(R.id.manual_location);
		// The same name list backs fixText and isValid, so the dropdown entries are exactly the
		// names that validate.
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, Countries.getSortedLocationNames());
		manualLocationText.setAdapter(adapter);
		// AutoCompleteTextView runs isValid on validation, such as when focus leaves the field,
		// and replaces rejected text with the result of fixText.
		manualLocationText.setValidator(this);
		manualLocationText.setHint(R.string.manualLocationHint);
		manualLocationText.setOnTouchListener(this);

		// Restore UI and get appWidgetId from Intent
		updateUIFromPreferences();
    	Bundle extras = getIntent().getExtras();
		// With extras the button reads as install. The next check falls back to the plain OK label
		// when no usable widget id arrived, for example extras without EXTRA_APPWIDGET_ID.
		if (extras != null) {
			appWidgetId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			okButton.setText(getString(R.string.installWidgetButton));
		}
		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			Log.v(TAG, "Called without a widget id!, proceeding as regular config.");
			okButton.setText(getString(R.string.okButton));
		}
		onNewIntent(getIntent());
	}

	/**
	 * Detection starts at once if either fine or coarse permission is held. Otherwise fine
	 * location is requested: behind an indefinite snackbar with an OK action when a rationale
	 * should be shown, or right after a short notice when it should not. The answer arrives in
	 * onRequestPermissionsResult.
	 */
	private void checkPermissionsAndDetectLocation() {
		final View view = this.findViewById(android.R.id.content);
		if (ActivityCompat.checkSelfPermission(this,
				android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(this,
				android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			Log.v(TAG, "Location permission already granted.");
			startDetectingLocation();
		} else {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					android.Manifest.permission.ACCESS_FINE_LOCATION)) {
				Snackbar.make(view, R.string.location_access_required,
						Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityCompat.requestPermissions(PreferencesActivity.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
								PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
					}
				}).show();
			} else {
				Snackbar.make(view, R.string.location_is_off, Snackbar.LENGTH_SHORT).show();
				ActivityCompat.requestPermissions(this,
						new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
				// An empty result array, as when the request is interrupted, counts as denial:
				// auto is disabled and manual is checked, which through onCheckedChanged swaps in
				// the manual field.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startDetectingLocation();
				} else {
					autoOption.setEnabled(false);
					manualOption.setChecked(true);
				}
			}
		}
	}

	@SuppressLint("MissingPermission")
	private void startDetectingLocation() {
		if (!autoOption.isChecked()) {
			//nothing to do - this may be called mistakenly async when user switch back to manual
			return;
		}
		progressBar.setVisibility(View.VISIBLE);
		// The last known fix can be null when the device has none; the listener is bound to this
		// activity, so it is dropped once the activity stops.
		locationResolver.getLastLocation()
				.addOnSuccessListener(this, new OnSuccessListener<Location>() {
					@Override
					public void onSuccess(Location location) {
						if (location != null) {
							// Logic to handle location object
							lastKnownLocation = String.format(Locale.ENGLISH,"Lat: %.3f, Long: %.3f",location.getLatitude(),
									location.getLongitude());
							setGeoLocation((float)location.getLongitude(), (float)location.getLatitude());
							updateLocationUiString(lastKnownLocation);
						} else {
							Log.e(TAG, "could not detect location, setting to default");
							updateLocationUiString(getString(R.string.cant_determine));
							// Falls back to the Jerusalem defaults so that saving still has
							// coordinates to store.
							setGeoLocation(HebCalPrefs.DEFAULT_LONGITUDE, HebCalPrefs.DEFAULT_LATITUDE);
							lastKnownLocation = HebCalPrefs.DEFAULT_LOCATION;
						}
						progressBar.setVisibility(View.GONE);
					}
				});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void updateLocationUiString(String location) {
		currentLocationText.setText(location);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Every state save, such as on rotation or on leaving the screen, persists the current
		// choices even without OK.
		savePreferences();
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.preferences, menu);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Requires the views to be bound. The locale must equal he_il exactly to check Hebrew; any
	 * other stored value checks English. Each radio pair is set to complementary states, and the
	 * stored place fills both the detected and manual text views before setGeoLocation restores
	 * the coordinates and the sunrise line.
	 */
	protected void updateUIFromPreferences() {
		prefs.load(this);
		String localeStr = prefs.getLocale();
		hebrewOption.setChecked(localeStr.equals("he_il")); 
		englishOption.setChecked(!localeStr.equals("he_il"));
		boolean auto = prefs.isAutoLocation();
		autoOption.setChecked(auto);
		manualOption.setChecked(!auto);
		boolean rollAtSunset = prefs.isRollAtSunset();
		sunsetOption.setChecked(rollAtSunset);
		midnightOption.setChecked(!rollAtSunset);
		String location = prefs.getLocation();
		lastKnownLocation = location;
		currentLocationText.setText(location);
		manualLocationText.setText(location);
		candlesOffsetEditor.setText(String.valueOf(prefs.getCandlesOffset()));
		setGeoLocation(prefs.getLongitude(), prefs.getLatitude());
	}

	/**
	 * Builds the stored values from the UI, and the locale is he_il or en. In manual mode the
	 * typed name is checked with isValid, which on a match also sets the coordinates; anything
	 * else falls back to the Jerusalem defaults. In auto mode the detected place and coordinates
	 * are kept as they are.
	 */
	protected void savePreferences() {
		String locale;
		if (hebrewOption.isChecked()) {
			locale = "he_il";		}
		else {
			locale = Locale.ENGLISH.getLanguage();
		}
		boolean isAutoLocation = autoOption.isChecked();
		if (!isAutoLocation) {
			lastKnownLocation = manualLocationText.getText().toString();
			if (!isValid(lastKnownLocation)) {
				setGeoLocation(HebCalPrefs.DEFAULT_LONGITUDE, HebCalPrefs.DEFAULT_LATITUDE);
				lastKnownLocation = HebCalPrefs.DEFAULT_LOCATION;
			}
		}
		int candlesOffset;
		try {
			// Non-numeric input, including empty or padded text, falls back to 20; a sign is
			// accepted, so -5 stores -5.
			candlesOffset = Integer.valueOf(candlesOffsetEditor.getText().toString());
		} catch (NumberFormatException nfe) {
			candlesOffset = HebCalPrefs.DEFAULT_CANDLE_OFFSET;
		}
		boolean rollAtSunset = sunsetOption.isChecked();
		prefs.set(locale, isAutoLocation,
				lastKnownLocation, longitude, latitude, candlesOffset, rollAtSunset);
		// commit writes synchronously, before the widget update broadcast that follows in
		// updateWidget.
		prefs.save(this);
		Log.v(TAG, String.format("Saved preferences: locale = %s auto = %b " +
				" location: '%s'" +
				" lat: %f  lng: %f" +
				" candlesOffset: %d, rollAtSunset: %b",
					locale, isAutoLocation, lastKnownLocation, latitude, longitude, candlesOffset, rollAtSunset));

		String.format("%s,%b,%s,%f,%f,%d,%b",
					locale, isAutoLocation, lastKnownLocation, latitude, longitude, candlesOffset, rollAtSunset);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each change re-checks the auto radio, so switching to auto always re-runs the permission
		// check and detection, while manual only swaps which views are visible.
		boolean isAuto = autoOption.isChecked();
		if (isAuto) {
			currentLocationText.setVisibility(View.VISIBLE);
			currentLocationSunset.setVisibility(View.VISIBLE);
			manualLocationText.setVisibility(View.GONE);
			checkPermissionsAndDetectLocation();
		} else if (!isAuto) {
			currentLocationText.setVisibility(View.GONE);
			currentLocationSunset.setVisibility(View.GONE);
			manualLocationText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View view) {
		// OK saves and closes; the other registered views, the language and location radios, only
		// hide the soft keyboard.
		if (view.equals(okButton)) {
			updateWidget();
		} else {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
		}
	}

	@Override
	public CharSequence fixText(CharSequence invalidText) {
		String[] locations = Countries.getSortedLocationNames();
		for (int x = 0; x < locations.length; ++x) {
			if (locations[x].contains(invalidText)) {
				setLocationFromManualText(locations[x]);
				return locations[x];
			}
		}
		setLocationFromManualText(HebCalPrefs.DEFAULT_LOCATION);
		return HebCalPrefs.DEFAULT_LOCATION;
	}

	@Override
	public boolean isValid(CharSequence text) {
		Log.d(TAG, "isvalid called");
		// The names are in Countries' own order, not sorted, so each one is compared.
		String listed = null;
		for (String name : Countries.getSortedLocationNames()) {
			if (name.equalsIgnoreCase(text.toString())) {
				listed = name;
			}
		}
		if (listed != null) {
			setLocationFromManualText(listed);
		}
		return listed != null;
	}

	private void setLocationFromManualText(CharSequence text) {
		// The pair is read as latitude first, longitude second. An unknown name still changes
		// lastKnownLocation but leaves the previous coordinates in place.
		lastKnownLocation = text.toString();
		Pair<Float, Float> location = Countries.get(lastKnownLocation);
		if (location != null) {
			setGeoLocation(location.getSecond(), location.getFirst());
		}
	}

	private void updateWidget() {
		// Saves first so that the widget reads fresh settings when the untargeted
		// ACTION_APPWIDGET_UPDATE broadcast arrives.
		savePreferences();
		Log.v(TAG, "Sending update request to Widget");
		sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));

		// Make sure we pass back the original appWidgetId
		if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
			Log.v(TAG, "Returning widget ID to Widget host.");
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			setResult(RESULT_OK, resultValue);
		}
		// Without a widget id the result stays RESULT_CANCELED, as set in onCreate.
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning false lets other menu items go to default handling.
		if (item.getItemId() != R.id.lookup_about) {
			return false;
		}
		showAbout();
		return true;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Clears the field on every touch event. Returning false lets the field still handle the
		// touch, so the keyboard and dropdown appear as usual.
		manualLocationText.setText("");
		return false;
	}

	protected void showAbout() {
		View messageView = getLayoutInflater().inflate(R.layout.about, null, false);
		TextView creditsTextView = (TextView)messageView.findViewById(R.id.about_credits);
		creditsTextView.setTextColor(creditsTextView.getTextColors().getDefaultColor());
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.app_icon);
		builder.setTitle(R.string.app_name);
		builder.setView(messageView);
		builder.create();
		builder.show();
	}
	
	/**
	 * Inclusive bounding box, longitude first: the default 35.13, 31.47 lies inside, while 34.0,
	 * 31.47 falls just west of it and yields false.
	 */
	public static boolean isIsrael(float longitude, float latitude) {
		boolean israel = (longitude >= 34.12 && longitude <= 35.53 &&
				 latitude >= 29.29 && latitude <= 33.18);
		Log.d(TAG, String.format("Long: %f, Lat %f -> isIsrael? : %b", longitude, latitude, israel));
		return israel;
	}
	
	/**
	 * In-memory copy of the widget settings, persisted in the private SharedPreferences file named
	 * by PREFS_ID. The getters hold null, false or zero until load or set runs.
	 */
	public static class HebCalPrefs {
		public static final String PREFS_ID = "HebrewCalendarPreferences";
		public static final String PREFS_LOCALE = "LOCAL";
		public static final Locale DEFAULT_LOCALE = new Locale("he_il");
		public static final String PREFS_IS_AUTO = "IS_AUTO";
		public static final boolean DEFAULT_IS_AUTO = true;
		public static final String PREFS_LOCATION = "LOCATION";
		public static final String DEFAULT_LOCATION = "ISRAEL > Jerusalem";
		public static final String PREFS_LONGITUDE = "LONGITUDE";
		public static final float DEFAULT_LONGITUDE = 35.13f;
		public static final String PREFS_LATITUDE = "LATITUDE";
		public static final float DEFAULT_LATITUDE = 31.47f;
		public static final String PREFS_CANDLE_OFFSET = "CANDLE_OFFSET";
		public static final int DEFAULT_CANDLE_OFFSET = 20;
		private static final String PREFS_IS_ROLL_AT_SUNSET = "ROLL_AT_SUNSET";
		private static final boolean DEFAULT_IS_ROLL_AT_SUNSET = false;
		private static final String TAG = "HebCalPrefs";

		private SharedPreferences prefs;
		private String locale;
		private boolean isAutoLocation;
		private boolean isRollAtSunset;
		private String location;
		private float longitude;
		private float latitude;
		private int candlesOffset;
		
		/**
		 * Each missing key falls back to its DEFAULT constant; the locale default is the display
		 * language string of DEFAULT_LOCALE.
		 */
		public void load(Context context) {
			prefs = context.getSharedPreferences(PREFS_ID, Context.MODE_PRIVATE);
			locale = prefs.getString(PREFS_LOCALE, DEFAULT_LOCALE.getDisplayLanguage());
			isAutoLocation = prefs.getBoolean(PREFS_IS_AUTO, DEFAULT_IS_AUTO);
			location = prefs.getString(PREFS_LOCATION, DEFAULT_LOCATION);
			longitude = prefs.getFloat(PREFS_LONGITUDE , DEFAULT_LONGITUDE);
			latitude = prefs.getFloat(PREFS_LATITUDE, DEFAULT_LATITUDE);
			candlesOffset = prefs.getInt(PREFS_CANDLE_OFFSET, DEFAULT_CANDLE_OFFSET);
			isRollAtSunset = prefs.getBoolean(PREFS_IS_ROLL_AT_SUNSET, DEFAULT_IS_ROLL_AT_SUNSET);
			Log.d(TAG, "loaded: " + toString());
		}

		public boolean isRollAtSunset() {
			return isRollAtSunset;
		}

		public void save(Context context) {
			// Writes all seven values from the last set or load; commit blocks until they are
			// written.
			prefs = context.getSharedPreferences(PREFS_ID, Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString(PREFS_LOCALE, locale);
			edit.putBoolean(PREFS_IS_AUTO, isAutoLocation);
			edit.putString(PREFS_LOCATION, location);
			edit.putFloat(PREFS_LONGITUDE, longitude);
			edit.putFloat(PREFS_LATITUDE, latitude);
			edit.putInt(PREFS_CANDLE_OFFSET, candlesOffset);
			edit.putBoolean(PREFS_IS_ROLL_AT_SUNSET, isRollAtSunset);
			edit.commit();
			Log.d(TAG, "saved: " + toString());
		}

		public void set(String locale, boolean isAutoLocation, String location, float longitude,
				float latitude, int candlesOffset, boolean isRollAtSunset) {
			this.locale = locale;
			this.isAutoLocation = isAutoLocation;
			this.location = location;
			this.longitude = longitude;
			this.latitude = latitude;
			this.candlesOffset = candlesOffset;
			this.isRollAtSunset = isRollAtSunset;
		}

		public String getLocale() {
			return locale;
		}
		
		public boolean isAutoLocation() {
			return isAutoLocation;
		}
		
		public String getLocation() {
			return location;
		}
		
		public float getLongitude() {
			return longitude;
		}

		public float getLatitude() {
			return latitude;
		}
		
		public int getCandlesOffset() {
			return candlesOffset;
		}
		
		@Override
		public String toString()	{ return "locale: " + locale + " Location: " + location +
				" Long: " + longitude + " Lat: " + latitude +
				" isAutoLocation: " + isAutoLocation + " candlesOffset: " + candlesOffset; }
		
		public void setHebrewCalendarFromPrefs(Context context, HebrewCalendar cal) {
			// Builds the calendar locale from the stored string, such as he_il or en, and the
			// Israel flag from isIsrael on the stored coordinates.
			cal.setLocale(new Locale(locale));
			cal.setCandleLightingOffset(getCandlesOffset());
			cal.setLocation(isIsrael(longitude, latitude));
		}
	}

}
