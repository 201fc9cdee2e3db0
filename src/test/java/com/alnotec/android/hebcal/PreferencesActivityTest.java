/*
 * Robolectric tests of the settings screen. They open PreferencesActivity with AsyncTasks run
 * inline, change its views as a user would, and then read back three things: the SharedPreferences
 * file named by HebCalPrefs.PREFS_ID, the sent broadcasts and the activity result. They cover
 * widget configuration, matching of typed location names, agreement between the saved name and its
 * coordinates, the location-manager and permission paths, and the about dialog. Tests that depend
 * on starting settings save them first with HebCalWidgetTest.savePrefs or HebCalPrefs.save.
 */
package com.alnotec.android.hebcal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private PreferencesActivity open(Intent intent) {
		// Inline AsyncTasks make tasks started during setup complete before setup returns, so the
		// views are filled when the test reads them.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		return Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
	}

	@Test
	public void configureSavesSettingsUpdatesWidgetsAndReturnsId() {
		HebCalWidgetTest.savePrefs("he_il", 20);
		// Opened as the configure step for widget id 7, the OK button must carry the install
		// label. On OK the activity must save, broadcast a widget update, return RESULT_OK with
		// the same id, and finish.
		PreferencesActivity activity = open(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
		assertEquals(app.getString(R.string.installWidgetButton), ((TextView) activity.findViewById(R.id.buttonOk)).getText().toString());
		((RadioButton) activity.findViewById(R.id.option_english)).setChecked(true);
		((RadioButton) activity.findViewById(R.id.option_sunset)).setChecked(true);
		((AutoCompleteTextView) activity.findViewById(R.id.manual_location)).setText("BRAZIL > Brasilia");
		((EditText) activity.findViewById(R.id.candles_offset_editor)).setText("40");
		activity.findViewById(R.id.buttonOk).performClick();

		SharedPreferences prefs = app.getSharedPreferences(PreferencesActivity.HebCalPrefs.PREFS_ID, 0);
		assertEquals("en", prefs.getString("LOCAL", null));
		assertEquals("BRAZIL > Brasilia", prefs.getString("LOCATION", null));
		// The saved coordinates belong to the chosen location name, and the 1e-5 tolerance absorbs
		// float rounding.
		assertEquals(-15.866667f, prefs.getFloat("LATITUDE", 0), 1e-5);
		assertEquals(-47.916668f, prefs.getFloat("LONGITUDE", 0), 1e-5);
		assertEquals(40, prefs.getInt("CANDLE_OFFSET", 0));
		assertTrue(prefs.getBoolean("ROLL_AT_SUNSET", false));
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, shadowOf(app).getBroadcastIntents().get(0).getAction());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void typedLocationIsCheckedAgainstTheNamesInAnyOrder() {
		HebCalWidgetTest.savePrefs("en", 20);
		PreferencesActivity activity = open(new Intent());
		// Names must be found at any depth, from two parts up to three, and an unknown name is
		// invalid. fixText turns a bare city into its full entry and anything unknown into
		// DEFAULT_LOCATION.
		for (String name : new String[] { "ISRAEL > Jerusalem", "BOLIVIA > La Paz", "BRAZIL > Belem", "US > TEXAS > El Paso AP (S)" }) {
			assertTrue(name, activity.isValid(name));
		}
		assertFalse(activity.isValid("Atlantis"));
		assertEquals("JAPAN > Tokyo", activity.fixText("Tokyo"));
		assertEquals(PreferencesActivity.HebCalPrefs.DEFAULT_LOCATION, activity.fixText("Atlantis"));
	}

	@Test
	public void manualNameAndCoordinatesAlwaysAgree() {
		PreferencesActivity.HebCalPrefs saved = new PreferencesActivity.HebCalPrefs();
		saved.set("en", false, "FRANCE > Paris", 2.483333f, 48.816666f, 20, false);
		saved.save(app);
		PreferencesActivity activity = open(new Intent());
		SharedPreferences prefs = app.getSharedPreferences(PreferencesActivity.HebCalPrefs.PREFS_ID, 0);
		((AutoCompleteTextView) activity.findViewById(R.id.manual_location)).setText("");
		activity.findViewById(R.id.buttonOk).performClick();
		assertEquals(PreferencesActivity.HebCalPrefs.DEFAULT_LOCATION, prefs.getString("LOCATION", null));
		assertEquals(PreferencesActivity.HebCalPrefs.DEFAULT_LATITUDE, prefs.getFloat("LATITUDE", 0), 1e-5);

		activity = open(new Intent());
		((AutoCompleteTextView) activity.findViewById(R.id.manual_location)).setText("japan > tokyo");
		activity.findViewById(R.id.buttonOk).performClick();
		assertEquals("JAPAN > Tokyo", prefs.getString("LOCATION", null));
		assertEquals(139.76666f, prefs.getFloat("LONGITUDE", 0), 1e-5);
	}

	@Test
	public void autoLocationComesFromTheLocationManager() {
		// With the permission granted and a fresh GPS fix supplied, the screen must show the fix
		// rounded to three decimals once the main looper has run, so 40.7128 appears as 40.713.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(40.7128);
		location.setLongitude(-74.006);
		location.setTime(System.currentTimeMillis());
		LocationManager manager = app.getSystemService(LocationManager.class);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		PreferencesActivity activity = open(new Intent());
		ShadowLooper.idleMainLooper();
		assertEquals("Lat: 40.713, Long: -74.006", ((TextView) activity.findViewById(R.id.current_location)).getText().toString());
		assertTrue(((TextView) activity.findViewById(R.id.current_location_sunset)).getText().toString().startsWith("Today's Sunrise: "));
	}

	@Test
	public void refusedPermissionSwitchesToManual() {
		PreferencesActivity activity = open(new Intent());
		// Without a grant the activity requests fine location at start and shows the location-off
		// snackbar. A denial in the callback must disable the user-location option and check the
		// manual one.
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		assertEquals(app.getString(R.string.location_is_off),
				((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
		activity.onRequestPermissionsResult(777, new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
				new int[] { PackageManager.PERMISSION_DENIED });
		assertFalse(activity.findViewById(R.id.option_user_location).isEnabled());
		assertTrue(((RadioButton) activity.findViewById(R.id.option_manual)).isChecked());
	}

	@Test
	public void aboutShowsFromTheMenu() {
		PreferencesActivity activity = open(new Intent());
		// An action bar must be present, and choosing the about item must show a dialog that holds
		// the credits string.
		assertNotNull(activity.getActionBar());
		assertTrue(shadowOf(activity).clickMenuItem(R.id.lookup_about));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.about_credits),
				((TextView) dialog.findViewById(R.id.about_credits)).getText().toString());
	}
}
