/*
 * Names the keys used in the default shared preferences. CommonPrefs uses RECENTLY_PICKED_COLORS
 * to persist its recent-colour list as a colon-separated string.
 */
package com.ixneren.common.android;

public class CommonPrefKeys {

	public static final String RATE_REQUEST_DONT_SHOW_AGAIN = "dont_show_rate";
	public static final String RATE_TIME_LAST_PROMPT = "rate_time_last_prompt";
	public static final String RATE_APP_LAUNCH_COUNT_SINCE_LAST_PROMPT = "rate_launch_count_since_last_prompt";
	public static final String RECENTLY_PICKED_COLORS = "recently_picked_colors";
	public static final String UPDATE_AVAILABLE = "update_available";
	public static final String LAST_TIME_UPDATE_DIALOG_DISPLAYED = "last_update_dialog_display_time";
	public static final String LAST_VERSION_UPDATE_TIME = "last_version_update";
	public static final String DEEP_LINK_CONSUMED = "deep_link_consumed";
}
