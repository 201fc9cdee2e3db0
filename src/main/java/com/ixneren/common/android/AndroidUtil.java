/*
 * Static helpers over the Android framework, sharing no state beyond the log tag. They read this
 * app's own package data, post work to the main thread or to new threads, open the store page,
 * query the device and memory, and build share intents. The package-data getters all go through
 * getPackageInfo. The version and time getters return fallback values on failure (-1, "", or 0)
 * instead of throwing.
 */
package com.ixneren.common.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;

/**
 * Static helpers over the Android framework.
 */
public class AndroidUtil {
  private static final String TAG = "AndroidUtil";

  public static String getApplicationPackageName(Context context) {
    return context.getPackageName();
  }

  /**
   * Looks up this app's own package with no flags. The NameNotFoundException it can throw is
   * caught by the getters below and turned into their fallback values.
   */
  private static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
    return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
  }

  /** The version code, or -1 when it can't be read. */
  public static int getApplicationVersionCode(Context context) {
    try {
      return getPackageInfo(context).versionCode;
    } catch (Exception e) {
      Log.e(TAG, "can't read version code", e);
      return -1;
    }
  }

  /** The version name, or "" when it can't be read. */
  public static String getApplicationVersionName(Context context) {
    try {
      String name = getPackageInfo(context).versionName;
      // A missing name is reported as "", the same as a failed read, so callers never get null.
      return name == null ? "" : name;
    } catch (Exception e) {
      Log.e(TAG, "can't read version name", e);
      return "";
    }
  }

  public static String getApplicationName(Context context) {
    return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
  }

  public static long getApplicationFirstInstallTime(Context context) {
    try {
      return getPackageInfo(context).firstInstallTime;
    } catch (Exception e) {
      // Any failure gives 0, and unlike the version getters nothing is logged.
      return 0;
    }
  }

  public static long getApplicationLastUpdateTime(Context context) {
    try {
      return getPackageInfo(context).lastUpdateTime;
    } catch (Exception e) {
      return 0;
    }
  }

  /** A referer naming the app, its version and the caller's tag, for the app's HTTP requests. */
  public static String getApplicationReferrer(Context context, String tag) {
    return "android-app://" + getApplicationPackageName(context) + "/" + getApplicationVersionCode(context) + "/" + tag;
  }

  public static boolean isApplicationInstalled(Context context, String packageName) {
    // A null name counts as not installed, and the package manager is not asked.
    if (packageName == null) {
      return false;
    }
    try {
      context.getPackageManager().getPackageInfo(packageName, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  /** The activity's decor view, to which overlays are added, or null. */
  public static ViewGroup getTopMostViewGroup(Activity activity) {
    if (activity == null || activity.getWindow() == null) {
      return null;
    }
    return (ViewGroup) activity.getWindow().getDecorView();
  }

  public static boolean isMainThread() {
    // True only on the main thread. A background thread with no Looper gets null from myLooper, so
    // it also gets false.
    return Looper.myLooper() == Looper.getMainLooper();
  }

  public static void runOnUiThread(Runnable runnable) {
    // Always posts, even when called on the main thread, so the runnable runs after the current
    // message rather than at once.
    new Handler(Looper.getMainLooper()).post(runnable);
  }

  public static void runInThread(Runnable runnable) {
    new Thread(runnable).start();
  }

  public static void runInBackgroundPriorityThread(final Runnable runnable) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        // The priority is set inside the new thread because setThreadPriority without a thread id
        // acts on the calling thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        runnable.run();
      }
    }).start();
  }

  /** Opens the app's store page, or its web page when no store app is installed. */
  public static void launchMarket(Context context, String packageName) {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
    // A context that is not an Activity has no task to start into, so startActivity needs
    // FLAG_ACTIVITY_NEW_TASK.
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    try {
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      // The same intent, flags included, is reused with the web address. If nothing handles that
      // either, the second ActivityNotFoundException reaches the caller.
      intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
      context.startActivity(intent);
    }
  }

  public static boolean isGooglePlayServicesAvailable(Context context) {
    try {
      return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    } catch (Throwable t) {
      return false;
    }
  }

  public static long getAvailableMemoryInBytes() {
    Runtime runtime = Runtime.getRuntime();
    // The max heap minus the heap in use (total minus free). For example, max 256 MB, total 64 MB
    // and free 16 MB give 256 - 48 = 208 MB.
    return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
  }

  public static String getAndroidId(Context context) {
    try {
      return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    } catch (Exception e) {
      // Any failure gives null instead of an id.
      return null;
    }
  }

  public static void showAlertDialog(Context context, String title, String message) {
    new AlertDialog.Builder(context).setTitle(title).setMessage(message)
        .setPositiveButton(android.R.string.ok, null).show();
  }

  public static boolean isTablet(Context context) {
    // Large and xlarge screens both count as tablets, since their size constants are the ones at
    // or above SCREENLAYOUT_SIZE_LARGE.
    int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
  }

  /** A stable bucket 0..99 for this installation. */
  public static int getUserBucketForExperiment(Context context) {
    // The remainder is taken before abs, so the result stays in 0..99 even for a negative hash:
    // -1234 % 100 is -34, which gives 34.
    return Math.abs(InstallationId.getId(context).hashCode() % 100);
  }

  public static String getPrimaryEmail(Context context) {
    Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
    return accounts.length > 0 ? accounts[0].name : null;
  }

  /** The file extension, without the dot, of the uri's content, or null if unknown. */
  public static String getExtensionFromUri(Context context, Uri uri) {
    String extension = null;
    // For content: uris the extension comes from the MIME type the resolver reports. Other uris
    // use their path.
    if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
      extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
    } else if (uri.getPath() != null) {
      extension = MimeTypeMap.getFileExtensionFromUrl(uri.getPath());
      int dot = uri.getPath().lastIndexOf('.');
      // When MimeTypeMap yields nothing, whatever follows the path's last dot is taken as it
      // stands.
      if ((extension == null || extension.isEmpty()) && dot >= 0) {
        extension = uri.getPath().substring(dot + 1);
      }
    }
    // An empty extension is reported as null, like an unknown one.
    return extension == null || extension.isEmpty() ? null : extension;
  }

  public static Intent createImageShareIntent(Activity activity, ArrayList<Uri> uris, String text) {
    return createShareIntent(uris, text, "image/*");
  }

  public static Intent createVideoShareIntent(Activity activity, ArrayList<Uri> uris, String text) {
    return createShareIntent(uris, text, "video/*");
  }

  private static Intent createShareIntent(ArrayList<Uri> uris, String text, String type) {
    Intent intent;
    // One uri goes as a single EXTRA_STREAM with ACTION_SEND. Any other count, zero included, goes
    // as a list with ACTION_SEND_MULTIPLE.
    if (uris.size() == 1) {
      intent = new Intent(Intent.ACTION_SEND);
      intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
    } else {
      intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
      intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
    }
    intent.setType(type);
    intent.putExtra(Intent.EXTRA_TEXT, text);
    // Lets the receiving app read the content: uris it is handed.
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    return intent;
  }

  /** A factor of at most 1 by which memory-hungry work is scaled down on small devices. */
  public static float computeDecreaseMemoryFactor(Context context) {
    int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
    // A memory class of 64 MB or more gives 1, and 32 MB gives 0.5.
    return Math.min(1f, memoryClass / 64f);
  }
}
