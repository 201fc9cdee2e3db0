package com.ixneren.common.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.ixneren.common.TimeUtil;

/**
 * A base class for checking version upgrade and presenting a dialog asking the user whether he wants to upgrade.
 */
public abstract class VersionUpgradeDialogBase  {
	protected final static String TAG = "UpdateRequestorBase";
	
	private static final int MIN_DAYS_BETWEEN_DIALOG_SHOW = 3;
	private static final int DAYS_UNTIL_CHECK = 3;
	
	public static class Config {
		/**
		 * The string to show as the message in the dialog
		 */
		public int resIdTextUpdateMessage;
		/**
		 * The string to show as the dialog title
		 */
		public int resIdTextUpdateAvailable;
		
		/**
		 * The icon representing the app
		 */
		public int drawable_icon;
	}
	
	private Config config;
	
	public VersionUpgradeDialogBase(Config config) {
		this.config = config;
	}
	
	/**
	 * Check if a new version of the app is available, and store the result on shared preferences.
	 * @param url The url to a text file which contains the version code of the latest published version of the app
	 * @param context
	 */
	public void checkUpgradeAvailability(final String url, final Context context) {
		final SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
		boolean shouldCheckForUpdate = 
				TimeUtil.daysPast(p.getLong("last_version_update", 0), DAYS_UNTIL_CHECK);
		
		if (!shouldCheckForUpdate) {
			return;
		}
	
		// The network read runs on a separate thread, so this method returns at once. Its result
		// reaches get() only through the shared preferences.
		new Thread() {
			public void run() {
				try {
					Log.d(TAG, "Checking for updated version availability.");
					byte[] buffer = new byte[50];
					

					String latestVersionStr = NetworkUtil.readUrlAsString(url, buffer);
					// trim() drops surrounding whitespace such as a trailing newline. Non-numeric
					// text throws here and is logged below.
					int latestVersion = Integer.valueOf(latestVersionStr.trim());
					int appVersion = AndroidUtil.getApplicationVersionCode(context);
					
					SharedPreferences.Editor e = p.edit();
					e.putBoolean("update_available", latestVersion>appVersion);
					// The check time is stored only after the read and the parse succeed. Any
					// exception skips it, so the next call checks again.
					e.putLong("last_version_update", System.currentTimeMillis());
					
					e.commit();
				} catch (Exception ex) {
					Log.e(TAG, "can't check for new app version" + ex.getMessage());
				}
			}
		}.start();
		
	}
	
	/**
	 * Get the alert dialog asking the user for update
	 * @param context
	 * @return the dialog, or null if one shouldn't be shown
	 */
	public AlertDialog get(final Context context) {
		final SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);

		//check if i can show at all 
		long lastDialogDisplay = p.getLong("last_update_dialog_display_time", 0);
		// Returns null when no newer version is recorded or the last answer is too recent, so
		// callers must handle null.
		if (!p.getBoolean("update_available", false) || 
				!TimeUtil.daysPast(lastDialogDisplay, MIN_DAYS_BETWEEN_DIALOG_SHOW)) {
			return null;
		}
		
		AlertDialog d = new AlertDialog.Builder(context)
		.setIcon(config.drawable_icon)
		.setTitle(config.resIdTextUpdateAvailable)
		.setMessage(config.resIdTextUpdateMessage)
		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The display time is saved only when the user presses a button, not when the
				// dialog is built. The spacing between dialogs counts from the user's answer.
				saveDialogDisplayTime(p);
				
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AndroidUtil.getApplicationPackageName(context)));
				context.startActivity(intent);
			}
		})
		.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				saveDialogDisplayTime(p);
			}
		})
		.create();
		
		// This is counted when the dialog is built and returned, whether or not the caller shows
		// it.
		AnalyticsFactory.get().trackUpgradeDialogShown();
		
		return d;
	}

	private void saveDialogDisplayTime(SharedPreferences p) {
		SharedPreferences.Editor e = p.edit();
		e.putLong("last_update_dialog_display_time", System.currentTimeMillis());
		e.commit();
	}
	
	
	
}
