/*
 * Base for remote settings read from a key=value text file whose URL a subclass supplies. init
 * stores the default SharedPreferences and starts a background thread that downloads and parses
 * the file, at most once per 12 hours and only when the server copy is not older than the last
 * refresh. Each value is stored as a string under a REMOTE_ prefix. The typed getters read those
 * strings back and fall back to the given default when a key is missing, empty or unparsable.
 * prefs is assigned only in init, so init must run before any getter; the force-update dialog and
 * the exception filter are built on the same values.
 */
package com.ixneren.common.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Process;
import android.preference.PreferenceManager;

import com.ixneren.common.SerializationUtil;
import com.ixneren.common.StringUtil;
import com.ixneren.common.URLUtil;

import java.io.IOException;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

 public abstract class RemotePrefsBase {
  protected static final String TAG = "RemotePrefsBase";

  /**
   * 12 hours in milliseconds.
   */
  private static final long MIN_TIME_BETWEEN_REFRESHES =  1000*60*60*12;
  private static final String REMOTE_PREF_PREFIX = "REMOTE_";
  /**
   * Stored without the prefix; 0 means no refresh has succeeded, which is what isReady checks.
   */
  private static final String LAST_TIME_SUCCESSFULY_REFRESHED = "IXNEREN_LAST_REMPREF_REFRESH_TIME";
  /**
   * Holds a version code; any installed version at or below it must update.
   */
  private static final String FORCE_UPDATE = "SYSTEM_FORCE_UPDATE";
  private static final String FORCE_UPDATE_TITLE = "SYSTEM_FORCE_UPDATE_TITLE";
  private static final String FORCE_UPDATE_REASON = "SYSTEM_FORCE_UPDATE_REASON";
  private static final String FORCE_UPDATE_BTN_TEXT = "SYSTEM_FORCE_UPDATE_BTN_TEXT";

  private static final String REPORT_DEVICE_PROPERTIES = "REP_DP";
  private static final String EXCEPTION_FILTER_RE = "EXCEPTION_FILTER_RE";


  private SharedPreferences prefs;
  /**
   * Runs on the refresh thread after a successful refresh.
   */
  private Runnable onRefreshListener;
  
  public abstract String getRemotePrefsUrl();
  
  /**
   * Returns at once; until the thread finishes, getters see the values from the last stored
   * refresh.
   */
  public void init(final Context context) {
    prefs = PreferenceManager.getDefaultSharedPreferences(context);

    new Thread("RemotePrefsRefresh") {
      @Override
      public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        maybeRefresh(context);
      }

    }.start();
  }

  @Deprecated
  public String get(String key, String defaultValue) {
    return getString(key, defaultValue);
  }

  public String getString(String key, String defaultValue) {
     return prefs.getString(makePrefKey(key),  defaultValue);
  }
  
  /**
   * "42" returns 42, while "abc" raises a debug assertion and returns the default. The int,
   * Integer and float getters below follow the same pattern.
   */
  public long getLong(String key, long defaultValue) {
    String s = prefs.getString(makePrefKey(key),  null);
    if (StringUtil.isEmptyOrNull(s)) {
      return defaultValue;
    }
    
    try{
      return Long.parseLong(s);
    }catch(NumberFormatException e) {
      Log.debugAssert("Error parsing long: " + s);
      return defaultValue;
    }
  }
  
  
  public int getInt(String key, int defaultValue) {
    String s = prefs.getString(makePrefKey(key),  null);
    if (StringUtil.isEmptyOrNull(s)) {
      return defaultValue;
    }
    
    try{
      return Integer.parseInt(s);
    }catch(NumberFormatException e) {
      Log.debugAssert("Error parsing int: " + s);
      return defaultValue;
    }
  }

  /**
   * Boxed so callers can pass null as the default.
   */
  public Integer getInteger(String key, Integer defaultValue) {
    String s = prefs.getString(makePrefKey(key),  null);
    if (StringUtil.isEmptyOrNull(s)) {
      return defaultValue;
    }

    try{
      return Integer.parseInt(s);
    }catch(NumberFormatException e) {
      Log.debugAssert("Error parsing int: " + s);
      return defaultValue;
    }
  }
  
  
  public float getFloat(String key, float defaultValue) {
    String s = prefs.getString(makePrefKey(key),  null);
    if (StringUtil.isEmptyOrNull(s)) {
      return defaultValue;
    }
    
    try{
      return Float.parseFloat(s);      
    }catch(NumberFormatException e) {
      Log.debugAssert("Error parsing float: " + s);
      return defaultValue;
    }
  }

  /**
   * Parses a comma list, so "1, 2,3" gives {1,2,3}; the debug assertion expects as many entries as
   * the default has, and any bad entry returns the default.
   */
  public int[] getIntArray(String key, int[] defaultValue) {
    String s = prefs.getString(makePrefKey(key), null);
    if (StringUtil.isEmptyOrNull(s)) {
      Log.w(TAG,"can't find remotepref: " + key);
      return defaultValue;
    }

    try{
      String []asStrings = s.split(",");
      Log.debugAssert(asStrings.length == defaultValue.length);

      int[] res = new int[asStrings.length];
      for (int i = 0; i<res.length; i++) {
        res[i] = Integer.parseInt(asStrings[i].trim());
      }

      return res;
    }catch(NumberFormatException e) {
      Log.debugAssert("Error parsing intArray: " + s);
      return defaultValue;
    }
  }

  /**
   * Only the exact string 1 is true; any other stored text, including true, gives false.
   */
  public boolean getBoolean(String key, boolean defaultValue) {
    String s = prefs.getString(makePrefKey(key),  null);
    if (StringUtil.isEmptyOrNull(s)) {
      return defaultValue;
    }
    
    return "1".equals(s);
  }

  public Set<String> getStringSet(String key, Set<String> defaultValue) {
    String val = prefs.getString(makePrefKey(key), null);
    if(StringUtil.isEmptyOrNull(val)){
      return defaultValue;
    }
    return SerializationUtil.parseSet(val);
  }

  public boolean isReady() {
    return prefs.getLong(LAST_TIME_SUCCESSFULY_REFRESHED, 0) != 0;
  }

  /**
   * Matches the remote regex anywhere in the stack trace; an empty or uncompilable pattern filters
   * nothing.
   */
  public boolean isExceptionFiltered(String exceptionStacktrace) {
    String re = getString(EXCEPTION_FILTER_RE, "");
    if (StringUtil.isEmptyOrNull(re)) {
      Log.d("RemotePrefsBase", "exception filter is empty");
      return false;
    }

    Pattern p;
    try {
      p = Pattern.compile(re);
    } catch (PatternSyntaxException e) {
      Log.w(TAG, "invalid exception filter: " + re, e);
      return false;
    }
    return p.matcher(exceptionStacktrace).find();
  }

  public boolean shouldReportDeviceProperties() {
    return getBoolean(REPORT_DEVICE_PROPERTIES, false);
  }

  /**
   * returns true if maybeForceUpdate should show an update dialog
   */
  public boolean isForceUpdateNeeded(final Context context) {
    // With FORCE_UPDATE at 57, version 57 must update and 58 need not; the default 0 forces only
    // versions at or below 0.
    int forceUpdateVersion = getInt(FORCE_UPDATE, 0);
    Log.d(TAG, "force update found for version: " + forceUpdateVersion + " I am at: " + AndroidUtil.getApplicationVersionCode(context));
    return AndroidUtil.getApplicationVersionCode(context) <= forceUpdateVersion;
  }

  /**
   * returns true if view should not continue initialization because an update dialog is shown
   */
  public boolean maybeForceUpdate(final Context context, final boolean closeOnOkClick) {
    // Dialog texts come from remote prefs, with built-in defaults; the button opens the store
    // listing for this package and, if asked, finishes the activity.
    if(isForceUpdateNeeded(context)) {
      String title = getString(FORCE_UPDATE_TITLE, "Update needed");
      String message = getString(FORCE_UPDATE_REASON, "A critical bug fix version is available.\nClick OK to download it.");
      String buttonText = getString(FORCE_UPDATE_BTN_TEXT, "OK");


      AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

      dialogBuilder.setTitle(title);
      dialogBuilder.setMessage(message);
      dialogBuilder.setPositiveButton(buttonText, new DialogInterface.OnClickListener(){
        @Override
        public void onClick(DialogInterface arg0, int arg1) {
          AndroidUtil.launchMarket(context, AndroidUtil.getApplicationPackageName(context));

          //close view
          if(context instanceof Activity && closeOnOkClick){
            ((Activity)context).finish();
          }
        }
      });
      dialogBuilder.show();

      return true;
    }
    else{
      return false;
    }
  }


  
  private void maybeRefresh(Context context) {
    long now = System.currentTimeMillis();
    long lastRefreshTime = prefs.getLong(LAST_TIME_SUCCESSFULY_REFRESHED, 0);
    
    // Skips the refresh if the last success was 12 hours ago or less.
    if ((now-lastRefreshTime) > MIN_TIME_BETWEEN_REFRESHES) {
      try {
        long remoteFileLastModified = URLUtil.getLastModified(getRemotePrefsUrl(), AndroidUtil.getApplicationReferrer(context, "rpb.getlastmodified"));
        // An unchanged server file skips the download without updating the stored time, so the
        // next init asks the server again.
        if (remoteFileLastModified < lastRefreshTime) {
          Log.d(TAG,"Not refreshing remote prefs, as server prefs did not change");
          return;
        }
                
        
        Log.d(TAG,"running remotePrefs refresh");
        refreshPrefs();
        
        SharedPreferences.Editor editor = prefs.edit();
        // Records the time taken before the download started.
        editor.putLong(LAST_TIME_SUCCESSFULY_REFRESHED, now);
        editor.commit();  
        
        if (onRefreshListener!=null){
          onRefreshListener.run();
        }
      } catch (Throwable e) {
        // A failure is only logged and the stored time stays as it was, so a later init tries
        // again.
        Log.w(TAG,"error refreshing prefs",e);
      } 
    }
  }
  public void setOnRefreshListener(Runnable onRefreshListener){
    this.onRefreshListener=onRefreshListener;
  }
  
  /**
   * Lines starting with # in the first column and blank lines are skipped; every other line is
   * split at its first =, so "MAX = a=b" stores REMOTE_MAX as "a=b". A line with no = or starting
   * with = throws before apply, so none of that file's values are stored. Keys missing from the
   * new file keep their old values.
   */
  private void refreshPrefs() throws IOException {
    Log.d(TAG,"refreshing remote prefs.");
    
    byte[]buffer = new byte[8129];
    String prefsString = NetworkUtil.readUrlAsString(getRemotePrefsUrl(), buffer);
    
    Scanner scanner = new Scanner(prefsString);
    SharedPreferences.Editor editor = prefs.edit();
    
    while (scanner.hasNextLine()){
      String line = scanner.nextLine();
      if (line.startsWith("#")) {
        continue;
      }
      
      if (line.trim().length()==0){
        continue;
      }
      
      int idx = line.indexOf('=');
      if (idx<=0){
        throw new IOException("Illegal line: " + line);
      }
      String name = line.substring(0, idx).trim();
      String value = line.substring(idx+1).trim();
      editor.putString(makePrefKey(name), value);
      Log.d(TAG,"updating " + name + " = " + value);
    }
    
    // apply writes asynchronously; maybeRefresh then commits the refresh time.
    editor.apply();
  }
  
  private static String makePrefKey(String name){
    return REMOTE_PREF_PREFIX+name;
  }
  
}
