/*
 * Gives each app installation a random ten-character alphanumeric id, stored in the private
 * "installation" shared preferences and then cached in a static field, so only the first lookup
 * reads storage.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixneren.common.StringGenerator;

public class InstallationId {
  private static final String TAG = "InstallationId";
  private static final String KEY = "k";
  
  private static String id;
  
  private static void init(Context context) {
    SharedPreferences sp = context.getSharedPreferences("installation", Context.MODE_PRIVATE);
    id = sp.getString(KEY, null);
    // No stored value is found only on first use; apply() writes the new id asynchronously, while
    // the static field already holds it.
    if (id == null) {
      id = StringGenerator.newString(StringGenerator.AlphaBet.ALPHANUMERIC, 10);
      SharedPreferences.Editor editor = sp.edit();
      editor.putString(KEY, id);
      editor.apply();
    }
    Log.d(TAG, "Installation id: " + id);
  }
  
  public static String getId(Context context) {
    if (id == null) {
      init(context);
    }
    return id;
  }
}
