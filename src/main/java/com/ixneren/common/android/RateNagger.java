package com.ixneren.common.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;

import com.ixneren.common.TimeUtil;

import java.util.List;

/**
 * The instance fields hold the thresholds passed to the most recent call.
 */
public class RateNagger {
	private static final String TAG = RateNagger.class.getSimpleName();
	
	private static final int LAUNCHES_UNTIL_FIRST_PROMPT = 4;
	private static final int MIN_DAYS_BETWEEN_PROMPTS = 1;
	private static final int MIN_LAUNCHES_BETWEEN_PROMPTS = 3;
	
	private int launchesUntilFirstPrompt;
	private int minDaysBetweenPrompts;
	private int minLaunchesBetweenPrompts;

	/**
	 * Don't forget to define RateAppDialogActivity in AndroidManifest.xml
	 * 
	 * @param context Activity's context
	 * @return the intent to start a RateAppDialogActivity (or null if no prompt
	 *         required)
	 */
	public Intent maybeGetRateAppDialogActivityIntent(Context context) {
		return maybeGetRateAppDialogActivityIntent(context, LAUNCHES_UNTIL_FIRST_PROMPT,
				MIN_DAYS_BETWEEN_PROMPTS, MIN_LAUNCHES_BETWEEN_PROMPTS);
	}

	/**
	 * Don't forget to define RateAppDialogActivity in AndroidManifest.xml
	 * 
	 * @param context Activity's context
	 * @param launchesUntilFirstPrompt On what launch the first dialog to display
	 * @param minDaysBetweenPrompts The minimum days between reminders
	 * @param minLaunchesBetweenPrompts The minimum launches between reminders
	 * @return The intent to start a RateAppDialogActivity (or null if no prompt
	 *         required)
	 */

	public Intent maybeGetRateAppDialogActivityIntent(Context context, int launchesUntilFirstPrompt,
			int minDaysBetweenPrompts, int minLaunchesBetweenPrompts) {
		// Without Play services the launch counter is not incremented either.
		if(!AndroidUtil.isGooglePlayServicesAvailable(context)){
			Log.w(TAG, "No google play services available");
			return null;
		}
		
		this.launchesUntilFirstPrompt = launchesUntilFirstPrompt;
		this.minDaysBetweenPrompts = minDaysBetweenPrompts;
		this.minLaunchesBetweenPrompts = minLaunchesBetweenPrompts;

		//Maybe Add sanity check here to verify that RateAppDialogActivity is declared in the AndroidManifest.xml
		
		if (shouldDisplayRatingActivity(context)) {
			return new Intent(context, RateAppDialogActivity.class);
		}

		return null;
	}

	private boolean shouldDisplayRatingActivity(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Once the user opts out, the prompt is never shown again and launches stop being counted.
		if (prefs.getBoolean("dont_show_rate", false)) {
			return false;
		}

		SharedPreferences.Editor editor = prefs.edit();

		// Increment launch counter
		long launchCount = prefs.getLong("rate_launch_count_since_last_prompt", 0) + 1;
		editor.putLong("rate_launch_count_since_last_prompt", launchCount);
		// commit writes synchronously on the caller's thread.
		editor.commit();

		// Get time of last prompt (0 if never prompted)
		long lastPromptTime = prefs.getLong("rate_time_last_prompt", 0);
		// With the defaults, the first prompt comes on the 4th counted call. After that, a prompt
		// needs at least 3 calls and at least 1 day since the last one.
		if (lastPromptTime == 0) {
			if(launchCount < launchesUntilFirstPrompt){
				return false;
			}
		} else {
			if(launchCount < minLaunchesBetweenPrompts){
				return false;
			}

			if(!TimeUtil.daysPast(lastPromptTime, minDaysBetweenPrompts)){
				return false;
			}
		}

		return true;
	}

	// call this method from the RateAppDialogActivity when clicking on "Don't show again"
	static void setDontShowAgain(final Context context){
		// commit runs off the UI thread. The caller does not wait for the write to finish.
		new Thread(){
			public void run(){
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("dont_show_rate", true);
				editor.commit();
			}
		}.start();
	}
	
	// marks the dialog as shown (records the prompt time and resets the launch counter)
	static void markProptShown(final Context context){
		new Thread(){
			public void run(){
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putLong("rate_time_last_prompt", System.currentTimeMillis());
				editor.putLong("rate_launch_count_since_last_prompt", 0);
				editor.commit();
				
			}
		}.start();
	}

	@SuppressWarnings("unused")
	private static void assertActivityIsDeclaredInManifest(Context context){
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent(context, RateAppDialogActivity.class);
		
		List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		Log.debugAssert(list.size()>0, "Must define RateAppDialogActivity in AndroidManifest.xml");
	}
}
