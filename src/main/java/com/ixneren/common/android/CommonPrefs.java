/*
 * Keeps the recently picked colours as a nine-slot int array. The array is loaded from the default
 * shared preferences when the single instance is created, and save() writes it back as a
 * colon-separated string.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class CommonPrefs {

	private static CommonPrefs instance;
	
	private final Context context;
	
	private int[] recentColors = new int[9];
	
	private CommonPrefs(Context context) {
		this.context = context;
		recentColors = parseIntArray(
				PreferenceManager.getDefaultSharedPreferences(context).getString(CommonPrefKeys.RECENTLY_PICKED_COLORS, null), recentColors, 0);
	}
	
	public static CommonPrefs get(Context context){
		if (instance==null) {
			instance  = new CommonPrefs(context.getApplicationContext());
		}
		return instance;
	}
	
	public synchronized void save() {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
		sharedPrefsEditor.putString(CommonPrefKeys.RECENTLY_PICKED_COLORS, serializeIntArray(recentColors));
		sharedPrefsEditor.commit();
	}
	
	/**
	 * Returns the live array, not a copy, so changes a caller makes to it are what the next save()
	 * persists.
	 */
	public int[] getRecentColors() {
		return recentColors;
	}
	
	/**
	 * For "5:7" and a nine-slot array, the result is 5, 7 and then seven zeros. Tokens past the
	 * array's length are ignored.
	 */
	private static int[] parseIntArray(String str, int[] arr, int defaultValue) {
		for (int i=0; i<arr.length; i++) {
			arr[i] = defaultValue;
		}
		if (str == null) {
			return arr;
		}
		String[] strArr = str.split(":");
		for (int i=0; i<strArr.length; i++) {
			if (i >= arr.length) {
				return arr;
			}
			arr[i] = Integer.parseInt(strArr[i]);
		}
		return arr;
	}

	/**
	 * Writes {1, 2, 3} as "1:2:3", with no trailing separator, matching the split in
	 * parseIntArray.
	 */
	private static String serializeIntArray(int[] arr) {
		String str = "";
		for (int i=0; i<arr.length; i++) {
			str += Integer.toString(arr[i]);
			if (i<arr.length-1) {
				str += ":";
			}
		}
		return str;
	}
}
