/*
 * Runs as the job scheduled by IxnerenRemoteConfigProvider: it downloads this app's config text
 * and writes each key=value line into the shared remote preferences. onStartJob reads the debug
 * and last-modified flags from the extras built by getParameterBundle. It does the network work on
 * its own thread and reports the outcome through jobFinished, asking for a retry when fetching
 * failed. A refresh is skipped when the server copy's last-modified time is older than the last
 * successful refresh, unless that check is turned off.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.ixneren.common.FileUtil;
import com.ixneren.common.URLUtil;

import java.io.IOException;
import java.util.Scanner;

public class IxnerenRemoteConfigRefreshJobService extends JobService {
  private static final String TAG = IxnerenRemoteConfigRefreshJobService.class.getSimpleName();
  /**
   * Stored in the same preference file as the config values, holding System.currentTimeMillis() at
   * the last successful refresh.
   */
  private static final String LAST_TIME_SUCCESSFULY_REFRESHED = "IXNEREN_LAST_REMPREF_REFRESH_TIME";
  private static final String baseUrl = "https://remoteconfig.example/";
  /**
   * Bundle keys written by getParameterBundle and read back in onStartJob.
   */
  private static final String KEY_USE_DEBUG_CONFIG = "kudc";
  private static final String KEY_IGNORE_LAST_MODIFICATION_TIME = "kilmt";

  public static Bundle getParameterBundle(boolean useDebugConfig, boolean ignoreLastModificationTime) {
    Bundle bundle = new Bundle(2);
    bundle.putBoolean(KEY_USE_DEBUG_CONFIG, useDebugConfig);
    bundle.putBoolean(KEY_IGNORE_LAST_MODIFICATION_TIME, ignoreLastModificationTime);
    return bundle;
  }

  @Override
  public boolean onStartJob(final JobParameters job) {
    new Thread("IxnerenRemoteConfigRefreshJobServiceThread") {
      @Override
      public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        boolean useDebugConfig = false;
        boolean ignoreLastModificationTime = false;
        // The config URL is the base URL with the app's package name appended as a path segment.
        String baseUrlToUse = FileUtil.appendPath(baseUrl, AndroidUtil.getApplicationPackageName(getApplicationContext()));

        Bundle bundle = job.getExtras();
        if (bundle != null) {
          useDebugConfig = bundle.getBoolean(KEY_USE_DEBUG_CONFIG, false);
          ignoreLastModificationTime = bundle.getBoolean(KEY_IGNORE_LAST_MODIFICATION_TIME, false);
        }

        if (useDebugConfig) {
          baseUrlToUse = FileUtil.appendPath("https://remoteconfig-test.example/",
            AndroidUtil.getApplicationPackageName(getApplicationContext()));
        }

        boolean jobFinishedSuccessfully;
        try {
          jobFinishedSuccessfully = fetchRemoteConfig(baseUrlToUse, ignoreLastModificationTime);
        } catch (Throwable t) {
          // unexpected failure: finish the job without retrying
          Log.d(TAG, "JobFinished: retry? " + false);
          jobFinished(job, false);
          throw t;
        }
        // A false result, from any failure caught inside fetchRemoteConfig, asks the dispatcher to
        // retry using the job's exponential retry strategy.
        boolean needsToRetry = !jobFinishedSuccessfully;
        Log.d(TAG, "JobFinished: retry? " + needsToRetry);
        jobFinished(job, needsToRetry);
      }
    }.start();

    // True tells the dispatcher that the work continues on the thread above, which must call
    // jobFinished.
    return true;
  }

  private boolean fetchRemoteConfig(String remoteConfigUrl, boolean ignoreLastModificationTime) {
    Log.logMethodStart();
    Context context = getApplicationContext();

    try {
      SharedPreferences prefs = context.getSharedPreferences(IxnerenRemoteConfigProvider.REMOTE_PREFS, Context.MODE_PRIVATE);
      long lastTimeSuccessfullyRefreshed = prefs.getLong(LAST_TIME_SUCCESSFULY_REFRESHED, 0);

      long lastModifiedTime = URLUtil.getLastModified(remoteConfigUrl, AndroidUtil.getApplicationReferrer(context, "rpb.getlastmodified"));
      // Skipping still counts as success, so no retry is requested.
      if (!ignoreLastModificationTime && lastModifiedTime < lastTimeSuccessfullyRefreshed) {
        Log.d(TAG, "Not refreshing remote prefs, as server prefs did not change");
        return true;
      }

      Log.d(TAG, "running remotePrefs refresh");
      refreshPrefs(remoteConfigUrl, prefs);
      SharedPreferences.Editor edit = prefs.edit();
      // The timestamp is written only after refreshPrefs has returned, and commit writes it
      // synchronously before the job reports success.
      edit.putLong(LAST_TIME_SUCCESSFULY_REFRESHED, System.currentTimeMillis());
      edit.commit();
      return true;
    } catch (Throwable ex) {
      Log.w(TAG, "error refreshing prefs", ex);
      return false;
    }
  }

  @Override
  public boolean onStopJob(JobParameters job) {
    Log.logMethodStart();

    // returning true here tells the dispatcher that
    // the job did not finish and it needs to be retried.

    return true;
  }

  private void refreshPrefs(String prefsUrl, SharedPreferences prefs) throws IOException {
    Log.logMethodStart("refreshing remote prefs.");

    if (!NetworkUtil.isOnline(getApplicationContext())) {
      throw new IOException("offline");
    }

    byte[] buffer = new byte[8129];
    Log.d(TAG, "Reading: " + prefsUrl);
    String prefsString = NetworkUtil.readUrlAsString(prefsUrl, buffer);
    Scanner scanner = new Scanner(prefsString);
    SharedPreferences.Editor editor = prefs.edit();

    // Lines are trimmed, and blank lines and lines starting with # are skipped. "  ads = 3 "
    // stores "3" under "ads", and only the first = splits, so "a=b=c" stores "b=c" under "a".
    while (scanner.hasNextLine()) {
      String line = scanner.nextLine().trim();

      if (!(line.startsWith("#") || line.length() == 0)) {
        int equalsPos = line.indexOf('=');
        if (equalsPos > 0) {
          String key = line.substring(0, equalsPos).trim();
          String value = line.substring(equalsPos + 1).trim();
          editor.putString(key, value);
          Log.d(TAG, "updating " + key + " = " + value);
        } else {
          // A line with no = or starting with = aborts the whole refresh before apply, so none of
          // this download's values are saved. Keys missing from a download keep their earlier
          // values, since nothing is removed.
          throw new IOException("Illegal line: " + line);
        }
      }
    }

    editor.apply();
  }
}
