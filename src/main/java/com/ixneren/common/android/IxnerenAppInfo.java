/*
 * Maps each known app to its package name and a short code, and looks entries up by either one.
 * UNKNOWN has both fields null and is what the lookups return when nothing matches. getCurrentApp
 * compares entries against the running app's package name, and isInstalled asks the system about
 * an entry's package.
 */
package com.ixneren.common.android;

import android.content.Context;

import com.ixneren.common.Proguard;

/**
 * Enumeration and helper methods for Ixneren's apps.
 */
public enum IxnerenAppInfo implements Proguard.Keep {
  FACE_CHANGER("com.ixneren.facechanger", "fc"),
  FACE_CHANGER2("com.ixneren.facechanger2", "fc2"),

  COLLAGE_MAKER("com.ixneren.collagemaker", "pcm"),
  VIDEO_COLLAGE_MAKER("com.ixneren.collagemaker.video", "vcm"),

  SLIDESHOW_MAKER("com.ixneren.slideshow", "sm"),

  FACE_EDITOR("com.ixneren.faceeditor", "fe"),

  TALKING_FRIENDS("com.ixneren.talkingfriends", "tf"),

  VOICE_CHANGER("com.ixneren.voicechanger", "vc"),

  PHOTOBOOTH("com.ixneren.photobooth", "pb"),

  XAPPS_COLLAGE_MAKER("com.xapps.collage", "xcm"),

  MOVIE_MAKER("com.ixneren.moviemaker", "mm"),

  UNKNOWN(null, null);

  private final String packageName;
  private final String shortName;

  IxnerenAppInfo(String packageName, String shortName) {
    this.packageName = packageName;
    this.shortName = shortName;
  }

  public String getPackageName() {
    return packageName;
  }

  public String getShortName() {
    return shortName;
  }

  /**
   * Searches every entry in order. A null or unmatched code returns UNKNOWN: for example "vc"
   * gives VOICE_CHANGER and "xyz" gives UNKNOWN.
   */
  public static IxnerenAppInfo valueOfShortName(String shortName) {
    for (IxnerenAppInfo appInfo : values()) {
      if (appInfo != UNKNOWN && appInfo.getShortName() != null && appInfo.getShortName().equals(shortName)) {
        return appInfo;
      }
    }
    return UNKNOWN;
  }

  public static IxnerenAppInfo getCurrentApp(Context context) {
    String current = AndroidUtil.getApplicationPackageName(context);
    for (IxnerenAppInfo info: values()) {
      // UNKNOWN is skipped because its null package name would make the equals call below throw.
      if (info == UNKNOWN) continue;
      if (info.getPackageName().equals(current)) {
        return info;
      }
    }

    return UNKNOWN;
  }

  public static boolean isInstalled(Context context, IxnerenAppInfo app) {
    return AndroidUtil.isApplicationInstalled(context, app.getPackageName());
  }
}
