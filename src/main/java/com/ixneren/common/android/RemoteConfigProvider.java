/*
 * Interface for reading remote configuration values by key as typed values, with setup from key
 * arrays and scheduling of periodic refreshes; getStringSet must not return null.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.Set;

/*
 * interface to read remote configuration
 */
public interface RemoteConfigProvider {
  int getInt(String key);
  long getLong(String key);
  float getFloat(String key);
  boolean getBoolean(String key);

  String getString(String key);
  @NonNull
  Set<String> getStringSet(String key);


  void initApp(Context context, String[]... keys);
  void schedulePeriodicRefresh(Context context, boolean isAlarmAction, boolean reconnectListener, boolean isAppOpen);
}
