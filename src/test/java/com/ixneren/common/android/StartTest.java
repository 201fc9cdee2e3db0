/*
 * Exercises the library's start path. After init with analytics keys and remote-config defaults,
 * the test checks that a stored remote value beats its default, and that a refresh job and a
 * notification channel are registered. It then checks that events reach both logging analytics
 * backends through the direct, notification, install-referrer and error paths. The second test
 * checks that installation and device ids repeat across calls and that country detection returns a
 * fresh cached value.
 */
package com.ixneren.common.android;

import static org.junit.Assert.*;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.preference.PreferenceManager;

import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** The library's start path, analytics fan-out, remote config, ids and country. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
  private final Application app = RuntimeEnvironment.getApplication();

  /**
   * Joins every message logged under one tag, one per line, so a test can search the whole history
   * of one backend. ShadowLog accumulates entries within a test, so later checks also see earlier
   * events.
   */
  private static String logged(String tag) {
    StringBuilder sb = new StringBuilder();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) sb.append(item.msg).append('\n');
    return sb.toString();
  }

  @Test
  @SuppressWarnings("unchecked")
  public void initRegistersAnalyticsAndRemoteConfigAndFansEventsOut() throws Exception {
    // The stored limit is written before init, so reading 9 below rather than the default 3 shows
    // that stored values take precedence.
    app.getSharedPreferences("remotePrefs", Context.MODE_PRIVATE).edit().putString("limit", "9").commit();
    // Defaults are flat key, value pairs: the first array gives limit 3 and name x, and the second
    // gives on true, which getBoolean reads back.
    IxnerenApplication.init(app, new IxnerenApplication.Features.Builder()
        .setFlurryAnalyticsKey(app, "KEY")
        .enableGoogleAnalytics(app, "UA-1", 100)
        .enableFirebaseAnalytics(app)
        .setRemoteConfigDefaults(new String[] {"limit", "3", "name", "x"}, new String[] {"on", "true"})
        .build());

    RemoteConfigProvider config = RemoteConfigProviderFactory.get();
    assertEquals(9, config.getInt("limit"));
    assertEquals("x", config.getString("name"));
    assertTrue(config.getBoolean("on"));
    // The refresh job is read by reflection from the driver's static pending map. Its extra kilmt
    // must be false, and the default of true in the lookup makes a missing extra fail too.
    java.lang.reflect.Field pending = GooglePlayDriver.class.getDeclaredField("pending");
    pending.setAccessible(true);
    Job job = ((Map<String, Job>) pending.get(null)).get("ixneren-remote-config-refresh");
    assertFalse(job.getExtras().getBoolean("kilmt", true));
    assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(IxnerenApplication.DEFAULT_NOTIFICATION_CHANNEL));

    AnalyticsFactory.get().trackEvent("shared", "photo", "wa");
    assertTrue(logged("GoogleAnalytics").contains("shared"));
    assertTrue(logged("FirebaseAnalytics").contains("shared"));
    // Each backend gets a dialog or error event once.
    AnalyticsFactory.get().trackRateDialogShown();
    AnalyticsFactory.get().onError("failedSave", null, new IllegalStateException());
    for (String backend : new String[] {"GoogleAnalytics", "FirebaseAnalytics"}) {
      // Splitting on either event name with limit -1 keeps trailing empty pieces. One dialog event
      // and one error event give exactly three pieces; a duplicate would give four.
      assertEquals(3, logged(backend).split("RateDialogShown|failedSave", -1).length);
    }

    Intent launch = new Intent();
    // Marking the intent as launched from a notification makes the helper send an event; the test
    // expects its name to combine contentNotification with the suffix Daily.
    ActivityFromNotificationHelper.setKeyCallerIsNotification(launch);
    new ActivityFromNotificationHelper(launch).maybeSendAnalyticsEvent("Daily");
    assertTrue(logged("FirebaseAnalytics").contains("contentNotificationDaily"));

    // The referrer holds an HTML-escaped ampersand and a percent-encoded space. The test expects
    // the campaign to be logged with the space decoded, as b c.
    new OnInstallReceiver().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER")
        .putExtra("referrer", "utm_source=a&amp;utm_campaign=b%20c"));
    assertTrue(logged("FirebaseAnalytics").contains("b c"));

    // The first installed version reads -1 until it is stored, so it is polled up to 100 times at
    // 20 ms, about two seconds, before being compared with the current version code.
    for (int i = 0; i < 100 && IxnerenApplication.getFirstInstalledVersionNumber(app) == -1; i++) Thread.sleep(20);
    assertEquals(AndroidUtil.getApplicationVersionCode(app), IxnerenApplication.getFirstInstalledVersionNumber(app));
    // mapOf puts a single value under the key value.
    assertEquals(Collections.singletonMap("value", "v"), AnalyticsBase.mapOf("v"));
  }

  @Test
  public void idsAreStableAndCountryComesFromCacheOrGeocoder() throws Exception {
    // Each id is read twice and both reads must match, so an id stays fixed once created.
    String installation = InstallationId.getId(app);
    assertEquals(installation, InstallationId.getId(app));
    assertNotNull(DeviceId.getId(app));
    assertEquals(DeviceId.getId(app), DeviceId.getId(app));

    // Stamping the cached country with the current time keeps it fresh, so getCountryCode must
    // return it as stored.
    app.getSharedPreferences(CountryDetector.SHARED_PREFS_FILE_NAME, Context.MODE_PRIVATE).edit()
        .putString(CountryDetector.PREF_KEY_USER_COUNTRY, "IL")
        .putLong(CountryDetector.PREF_KEY_LAST_UPDATED, System.currentTimeMillis()).commit();
    assertEquals("IL", CountryDetector.getInstance().getCountryCode(app));

    Location location = new Location("test");
    location.setLatitude(31.77);
    location.setLongitude(35.21);
    // The test expects no country code from the location path for these coordinates in this
    // environment.
    assertNull(LocationUtil.getCountryCodeFromLocation(app, location));
  }
}
