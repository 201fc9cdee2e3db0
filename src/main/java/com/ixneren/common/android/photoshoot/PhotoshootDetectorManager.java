/*
 * Finds "photoshoots", which are runs of photos (and videos in the slideshow app) taken close
 * together, by querying MediaStore. It groups the merged media stream by date taken, filters the
 * groups by size and by which sibling apps are installed, then adds a title and per-image face
 * rectangles before passing them to the static listener, which returns a notification request.
 * There are two scans. The forward scan covers the time from a stored timestamp up to now. The
 * historic scan walks backwards in 90-day windows. Each scan keeps its progress under its own key
 * in the default SharedPreferences. setPhotoshootListener must be called first, or isAllowedToRun
 * rejects every run.
 */
package com.ixneren.common.android.photoshoot;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.facebook.device.yearclass.YearClass;
import com.ixneren.common.StringUtil;
import com.ixneren.common.TimeUtil;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.DebugSettings;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.ImageFaceInfoCache;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.IxnerenAppInfo;
import com.ixneren.common.android.collagemaker.ImageLoader;
import com.ixneren.common.android.geo.GeoCodingServiceProvider;
import com.ixneren.common.android.image.MediaInfo;
import com.ixneren.common.android.media.model.ImageAreaOfInterest2;
import com.ixneren.common.android.notifications.NotificationRequest;
import com.ixneren.common.android.video.VideoAttributesCache;
import com.ixneren.common.android.video.VideoSupportVerifier;
import com.ixneren.common.math.Range2F;
import com.ixneren.facedetection.FaceRectsDetector;
import com.ixneren.facedetection.FaceRectsDetectorFactory;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class PhotoshootDetectorManager {
  private static final String TAG = "PhotoshootDetectorManager";

  /**
   * Width of one historic window: a run with start T queries media dated strictly between T minus
   * 7,776,000,000 ms and T.
   */
  private static final int HISTORIC_LOOKBACK_WINDOW_IN_DAYS = 90;
  /**
   * Photoshoot cap for a historic run on the first scan or under the debug full-detection flag;
   * every other historic run is capped at 1.
   */
  private static final int MAX_INITIAL_PHOTOSHOOTS = 5;
  /**
   * Videos must be strictly longer than this, because the video selection uses "duration > ?".
   */
  private static final int MIN_VIDEO_DURATION_MS = 3000;

  /**
   * Passed to detectFacesRects as the most faces to return per image.
   */
  private static final int MAX_FACES_FOR_FACE_RECTS_DETECTION = 3;

  /**
   * A photoshoot with at least this many items counts as enough for a slideshow in
   * shouldUsePhotoshootBasedOnInstalledApps.
   */
  public static final int PHOTOSHOOT_SIZE_FOR_SM = 10;

  /**
   * The public directories whose absolute paths become LIKE prefixes when the search is limited to
   * camera folders.
   */
  private static final String[] IMAGE_DIR_NAMES = {
      Environment.DIRECTORY_DCIM,
      Environment.DIRECTORY_PICTURES
  };

  /**
   * One shared list returned by every early exit of the scan methods; callers treat it as zero
   * photoshoots.
   */
  private static final List<Photoshoot> EMPTY_PHOTOSHOOTS = new ArrayList<Photoshoot>();

  /**
   * Lower bound for the forward scan; it holds the newest date taken seen, or the app's last
   * update time after the first run.
   */
  private static final String PREF_KEY_NEW_SCAN_LAST_PROCESSED_IMAGE_DATE_KEY = "photoshoot_lastSeenImageDateTaken";
  /**
   * Upper bound of the next historic window; its absence (read as -1) is also what isFirstTimeScan
   * treats as a first scan.
   */
  private static final String PREF_KEY_HISTORY_SCAN_LAST_PROCESSED_IMAGE_DATE_KEY = "photoshoot_lastHistoricDateChecked";

  /**
   * The same mode is passed to both isReady and detectFacesRects, so readiness is checked for the
   * mode actually used.
   */
  private static final FaceRectsDetector.Mode FACE_DETECTION_MODE = FaceRectsDetector.Mode.FACE_RECTS_WITH_EXTRA_INFO;

  /**
   * Static, so one listener serves the whole process; null means the host app does not support
   * photoshoots.
   */
  private static PhotoshootListener photoshootListener;

  /**
   * The earliest point the historic scan may start from; getFirstDateToScanHistoryFrom takes the
   * later of this and the install time.
   */
  private static final Calendar ORIGINAL_PHOTOSHOOT_FEATURE_INTRODUCTION_DATE;

  private static PhotoshootDetectorManager instance = new PhotoshootDetectorManager();

  static {
    ORIGINAL_PHOTOSHOOT_FEATURE_INTRODUCTION_DATE = GregorianCalendar.getInstance();
    // set(year, month, day) keeps the time of day from getInstance, so the millis value depends on
    // when the class was loaded; Calendar months are zero-based.
    ORIGINAL_PHOTOSHOOT_FEATURE_INTRODUCTION_DATE.set(2016, 7, 17);
  }

  /**
   * Output of one detectPhotoshoots pass: the accepted groups plus the date-taken bounds used to
   * advance the stored scan positions.
   */
  private static class DetectorResult {
    @Override
    public String toString() {
      return "DetectorResult{" +
          "photoshoots=" + photoshoots.size() +
          ", mostRecentTsSeen=" + formatDate(mostRecentTsSeen) +
          ", leastRecentTsSeen=" + formatDate(leastRecentTsSeen) +
          '}';
    }

    List<Photoshoot> photoshoots = new ArrayList<>();
    /**
     * Date taken of the first item the merger yields; the forward scan stores it as its next lower
     * bound.
     */
    long mostRecentTsSeen;
    /**
     * Date taken of the last item visited, including skipped invalid items and screenshots; the
     * historic scan stores it as its next upper bound.
     */
    long leastRecentTsSeen;
  }

  public static PhotoshootDetectorManager getInstance() {
    return instance;
  }

  /**
   * Writes the static field, so it affects every caller; it must run before either detect method.
   */
  public void setPhotoshootListener(PhotoshootListener listener) {
    photoshootListener = listener;
  }

  public boolean isPhotoshootSupportedInApp() {
    return photoshootListener != null;
  }

  /**
   * Returns null when the checks fail, nothing qualifies, or an IOException occurs, which includes
   * the "user is in a photoshoot" and "no media found" aborts from detectPhotoshoots.
   */
  @Nullable
  public NotificationRequest detectNewPhotoshoots(Context context, PhotoshootDetectionConfiguration configuration) {
    Log.logMethodStart();
    if (!isAllowedToRun(context)) {
      return null;
    }

    // Reads the historic key, which the forward scan never writes, so this flag only reflects
    // whether a historic run has stored a position.
    boolean firstTimeScan = isFirstTimeScan(context);

    long startTs = System.currentTimeMillis();

    try {
      List<Photoshoot> photoshoots = getNewPhotoshoots(context, configuration);

      long detectTime = System.currentTimeMillis();

      instrumentPhotoshootsWithTitlesAndFaces(context, photoshoots);

      long instrumentTime = System.currentTimeMillis();
      int numPhotoshoots = photoshoots.size();

      long duration = instrumentTime - startTs;
      // 5 × 60 × 1000 = 300,000 ms; runs longer than five minutes are reported with their detect
      // and instrument split.
      if (duration > 5L * 60L * 1000L) {
        HandledExceptionLoggerFactory.getInstance().log("Photoshoot time: detect: " + TimeUtil.humanReadableDuration(Locale.ENGLISH, detectTime - startTs) +
            " instrument:" + TimeUtil.humanReadableDuration(Locale.ENGLISH, instrumentTime - detectTime));
        HandledExceptionLoggerFactory.getInstance().log("Photoshoot detected:" + numPhotoshoots + " isFirst:" + firstTimeScan);
        HandledExceptionLoggerFactory.getInstance().logException(new Exception("Photoshoot running for too long"));
        Log.d(TAG, "Photoshoot running for too long: " + duration);
      }

      if (numPhotoshoots > 0) {
        Log.d(TAG, "Notifying listener. isFirstTimeScan: " + firstTimeScan + " isHistoric: " + false);
        return photoshootListener.handleDetectedPhotoshoot(photoshoots, firstTimeScan, false);
      }
    } catch (IOException e) {
      Log.e(TAG, "Could not get new photoshoots: ", e);
    }

    return null;
  }

  @Nullable
  public NotificationRequest detectHistoricPhotoshoots(Context context, PhotoshootDetectionConfiguration configuration) {
    Log.logMethodStart();
    if (!isAllowedToRun(context)) {
      return null;
    }

    long startTs = System.currentTimeMillis();

    try {
      boolean firstTimeScan = isFirstTimeScan(context);

      // firstTimeScan was read before getHistoricPhotoshoots stores a position, so the first run
      // gets a cap of 5 and later runs a cap of 1.
      List<Photoshoot> photoshoots = getHistoricPhotoshoots(context, configuration, firstTimeScan || DebugSettings.PhotoshootDetector.isPerformFullHistoricDetectionEveryTime() ? MAX_INITIAL_PHOTOSHOOTS : 1);

      long detectTime = System.currentTimeMillis();

      instrumentPhotoshootsWithTitlesAndFaces(context, photoshoots);

      long instrumentTime = System.currentTimeMillis();

      long duration = instrumentTime - startTs;
      if (duration > 5L * 60L * 1000L) {
        HandledExceptionLoggerFactory.getInstance().log("Photoshoot ((historic) time: detect: " + TimeUtil.humanReadableDuration(Locale.ENGLISH, detectTime - startTs) +
            " instrument:" + TimeUtil.humanReadableDuration(Locale.ENGLISH, instrumentTime - detectTime));
        HandledExceptionLoggerFactory.getInstance().log("Photoshoot (historic) detected:" + photoshoots.size() + " isFirst:" + firstTimeScan);
        HandledExceptionLoggerFactory.getInstance().logException(new Exception("Photoshoot (historic) running for too long"));
        Log.d(TAG, "Photoshoot (historic) running for too long: " + duration);
      }

      if (!photoshoots.isEmpty()) {
        Log.d(TAG, "Notifying listener. isFirstTimeScan: " + firstTimeScan + " isHistoric: " + true);
        return photoshootListener.handleDetectedPhotoshoot(photoshoots, firstTimeScan, true);
      } else if (firstTimeScan) {
        AnalyticsFactory.get().trackNonUserEvent("photoshoot_first_scan_detected_nothing");
      }

    } catch (IOException e) {
      Log.e(TAG, "Could not get historic photoshoots: ", e);
    }

    return null;
  }

  /**
   * Scans one window strictly between cutoff and start, then stores where the next window starts;
   * on an IOException from detectPhotoshoots nothing is stored, so the same window is retried.
   */
  @NonNull
  private List<Photoshoot> getHistoricPhotoshoots(Context context, PhotoshootDetectionConfiguration configuration, @Nullable Integer maxPhotoshoots) throws IOException {
    Cursor photosCursor = null;
    Cursor videosCursor = null;
    try {
      SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
      long historySearchStartTime = pref.getLong(PREF_KEY_HISTORY_SCAN_LAST_PROCESSED_IMAGE_DATE_KEY, -1);
      // No stored position yet, so start from the later of install time and the feature date.
      if (historySearchStartTime == -1) {
        historySearchStartTime = getFirstDateToScanHistoryFrom(context);
      }

      long historySearchCutoffTime = historySearchStartTime - TimeUnit.DAYS.toMillis(HISTORIC_LOOKBACK_WINDOW_IN_DAYS);

      Log.d(TAG, String.format("Searching for historic photoshoot: from: %s to %s",
          formatDate(historySearchStartTime),
          formatDate(historySearchCutoffTime)));

      // The same limit applies separately to the photo query and the video query.
      int maxImagesToProcess = getMaxImagesToProcess(context, configuration);
      photosCursor = getCursorOverPhotos(context,
          historySearchCutoffTime,
          configuration.SHOULD_ONLY_USE_CAMERA_FOLDERS,
          maxImagesToProcess,
          historySearchStartTime
      );

      if (photosCursor == null) {
        Log.d(TAG, "Got a null imagesCursor, aborting.");
        return EMPTY_PHOTOSHOOTS;
      }

      boolean isSlideshowApp = IxnerenAppInfo.getCurrentApp(context) == IxnerenAppInfo.SLIDESHOW_MAKER;
      // Unlike the forward scan, videos are queried here only when VideoSupportVerifier also
      // reports support.
      if (isSlideshowApp && VideoSupportVerifier.getInstance().isVideoSupported()) {
        videosCursor = getCursorOverVideos(context,
            historySearchCutoffTime,
            configuration.SHOULD_ONLY_USE_CAMERA_FOLDERS,
            maxImagesToProcess,
            historySearchStartTime,
            MIN_VIDEO_DURATION_MS);
      }

      // Checked here because detectPhotoshoots throws "no media found" on an empty stream, which
      // would otherwise stall the scan on this window.
      if (photosCursor.getCount() == 0 && (videosCursor == null || videosCursor.getCount() == 0)) {
        // Nothing in this window; move the next run to the window before it.
        long nextHistorySearchStartTime = historySearchCutoffTime + 1;
        Log.d(TAG, "No media in window, updating historic last timestamp checked: " + formatDate(nextHistorySearchStartTime));
        SharedPreferences.Editor emptyWindowEditor = pref.edit();
        emptyWindowEditor.putLong(PREF_KEY_HISTORY_SCAN_LAST_PROCESSED_IMAGE_DATE_KEY, nextHistorySearchStartTime);
        emptyWindowEditor.apply();
        return EMPTY_PHOTOSHOOTS;
      }

      DetectorResult result = detectPhotoshoots(context, configuration, photosCursor, videosCursor, maxPhotoshoots);

      Log.d(TAG, "updating historic last timestamp checked: " + formatDate(result.leastRecentTsSeen));

      SharedPreferences.Editor editor = pref.edit();
      // If the LIMIT or the photoshoot cap stopped the pass early, the older unvisited items in
      // this window have dates below this value, so the next window's "< value" picks them up.
      editor.putLong(PREF_KEY_HISTORY_SCAN_LAST_PROCESSED_IMAGE_DATE_KEY, result.leastRecentTsSeen);
      editor.apply();

      return result.photoshoots;

    } finally {
      if (photosCursor != null) {
        photosCursor.close();
      }

      if (videosCursor != null) {
        videosCursor.close();
      }
    }
  }

  /**
   * The bounds "> 0 and < 0" can match nothing and the limit is 0, so this yields an empty cursor
   * that lets the merger always take two cursors.
   */
  private Cursor getEmptyVideosCursor(Context context) {
    return getCursorOverVideos(context, 0, true, 0, 0L, 0);
  }

  private long getFirstDateToScanHistoryFrom(Context context) {
    long firstInstall = AndroidUtil.getApplicationFirstInstallTime(context);
    long cutoffByFeatureIntroduction = ORIGINAL_PHOTOSHOOT_FEATURE_INTRODUCTION_DATE.getTimeInMillis();

    // Example: with an install time later than the feature date, history starts at the install
    // time and goes backwards from there.
    long dateToStartWith = Math.max(firstInstall, cutoffByFeatureIntroduction);

    if (dateToStartWith == 0L) {
      dateToStartWith = System.currentTimeMillis();
      HandledExceptionLoggerFactory.getInstance().logException(new IllegalStateException("error getting app first install time"));
    }
    return dateToStartWith;
  }

  /**
   * The first run only records a baseline and returns nothing; later runs scan from the stored
   * point to now and then store the newest date taken seen.
   */
  @NonNull
  private List<Photoshoot> getNewPhotoshoots(Context context, PhotoshootDetectionConfiguration configuration) throws IOException {
    Log.d(TAG, "Searching for new photoshoots:");
    Log.d(TAG, "MIN_IMAGES_IN_PHOTOSHOOT=" + configuration.MIN_IMAGES_IN_PHOTOSHOOT +
        "\n" +
        "MAX_TIME_BETWEEN_IMAGES=" + configuration.MAX_TIME_BETWEEN_IMAGES +
        "\n" +
        "SHOULD_ONLY_USE_CAMERA_FOLDERS " + configuration.SHOULD_ONLY_USE_CAMERA_FOLDERS +
        "\n" +
        "MAX_IMAGES_TO_PROCESS=" + configuration.MAX_IMAGES_TO_PROCESS +
        "\n");

    Cursor photosCursor = null;
    Cursor videosCursor = null;

    try {
      SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
      long forwardSearchStartTs = pref.getLong(PREF_KEY_NEW_SCAN_LAST_PROCESSED_IMAGE_DATE_KEY, -1);

      if (forwardSearchStartTs == -1) {
        // first run, don't have anything to compare to yet
        long now = AndroidUtil.getApplicationLastUpdateTime(context);
        Log.d(TAG, "First run, don't have new photoshoots. Updated date for next time to: " + formatDate(now));
        updateForwardScanMostRecentSeen(pref, now);
        return EMPTY_PHOTOSHOOTS;
      }

      Log.d(TAG, "Querying images taken after: " + formatDate(forwardSearchStartTs));
      int maxImagesToProcess = getMaxImagesToProcess(context, configuration);
      Log.d(TAG, "processing up to: " + maxImagesToProcess);

      photosCursor = getCursorOverPhotos(context, forwardSearchStartTs, configuration.SHOULD_ONLY_USE_CAMERA_FOLDERS, maxImagesToProcess, null);

      if (photosCursor == null) {
        Log.d(TAG, "Got a null cursor, aborting.");
        return EMPTY_PHOTOSHOOTS;
      }

      boolean isSlideshowApp = IxnerenAppInfo.getCurrentApp(context) == IxnerenAppInfo.SLIDESHOW_MAKER;
      // Videos depend only on the app here; no VideoSupportVerifier check is made on this path.
      if (isSlideshowApp) {
        videosCursor = getCursorOverVideos(context, forwardSearchStartTs, configuration.SHOULD_ONLY_USE_CAMERA_FOLDERS, maxImagesToProcess, null, MIN_VIDEO_DURATION_MS);
      }

      DetectorResult result = detectPhotoshoots(context, configuration, photosCursor, videosCursor, null);

      // Not reached if detectPhotoshoots throws, so an aborted run leaves the lower bound
      // unchanged and the next run rescans the same range.
      updateForwardScanMostRecentSeen(pref, result.mostRecentTsSeen);

      return result.photoshoots;
    } finally {
      if (photosCursor != null) {
        photosCursor.close();
      }

      if (videosCursor != null) {
        videosCursor.close();
      }
    }
  }

  /**
   * Both cursors are sorted by DATE_TAKEN descending and are walked as one stream. The first valid
   * non-screenshot item seeds a group. Each later item joins while its date is within
   * MAX_TIME_BETWEEN_IMAGES of the group's getStartTime(); otherwise the group is finalized and
   * that item seeds the next one. Example with a limit of 600,000 and a start of 3,600,000: an
   * item at 3,100,000 (gap 500,000) joins, and one at 2,900,000 (gap 700,000) closes the group.
   */
  private DetectorResult detectPhotoshoots(Context context, PhotoshootDetectionConfiguration configuration, @NonNull Cursor photosCursor, @Nullable Cursor videosCursor, @Nullable Integer maxPhotoshoots) throws IOException {
    if (videosCursor == null) {
      // Replaces a missing video cursor, so the merger always has two cursors.
      videosCursor = getEmptyVideosCursor(context);
    }

    DetectorResult result = new DetectorResult();

    int imageIndex = 0;
    PhotoVideoDescendingDateCursorsMerger cursorsMerger = new PhotoVideoDescendingDateCursorsMerger(context, photosCursor, videosCursor);
    try {
      if (!cursorsMerger.moveToFirst()) {
        // Thrown as IOException so callers return null without storing a new scan position.
        throw new IOException("no media found");
      }

      Photoshoot currentPhotoshoot = new Photoshoot();
      if (!cursorsMerger.isAfterLast()) { // one result min
        result.mostRecentTsSeen = cursorsMerger.get().getDateTaken();
      }

      while (!cursorsMerger.isAfterLast()) {
        PhotoshootMediaInfo mediaInfo = cursorsMerger.get();

        // abort if the user is currently in a photoshoot
        if (cursorsMerger.isFirst()) {
          long currentTime = System.currentTimeMillis();
          if (currentTime - mediaInfo.getDateTaken() < configuration.MAX_TIME_BETWEEN_IMAGES) {
            String message = "User is currently in a middle of a photoshoot. aborting. Recent media is [" + mediaInfo.getFullMediaUri() + "]";
            Log.d(TAG, message);
            throw new IOException(message);
          }
        }

        boolean shouldFinalizeCurrentPhotoshoot = false;
        boolean startsNextPhotoshoot = false;

        if (isValidMedia(context, mediaInfo)) {
          // Case-insensitive substring match anywhere in the path, so any folder or file name
          // containing "screenshot" is skipped.
          if (!mediaInfo.getFullMediaUri().toLowerCase().contains("screenshot")) {
            if (currentPhotoshoot.isEmpty()) {
              currentPhotoshoot.add(mediaInfo);
            } else {
              // The gap is measured against the group's start, not the previous item, so a long
              // shoot splits even when consecutive shots are close together.
              if (Math.abs(mediaInfo.getDateTaken() - currentPhotoshoot.getStartTime()) < configuration.MAX_TIME_BETWEEN_IMAGES) {
                currentPhotoshoot.add(mediaInfo);
              } else {
                // gap too large, new photoshoot started
                shouldFinalizeCurrentPhotoshoot = true;
                startsNextPhotoshoot = true;
              }

              // The last item forces the open group to be evaluated; if that item did not join,
              // its seeded one-item group is dropped when the loop ends.
              if (cursorsMerger.isLast()) {
                // even if gap isn't too large, it's the end of available data
                shouldFinalizeCurrentPhotoshoot = true;
              }
            }

            if (shouldFinalizeCurrentPhotoshoot) {
              // A group must pass both the size minimum and the installed-apps policy; a rejected
              // group is discarded, but its closing item still seeds the next group.
              if (currentPhotoshoot.size() >= configuration.MIN_IMAGES_IN_PHOTOSHOOT) {
                if (shouldUsePhotoshootBasedOnInstalledApps(context, currentPhotoshoot)) {
                  result.photoshoots.add(currentPhotoshoot);

                  // The break skips moveToNext and the leastRecentTsSeen update, so that value
                  // stays at the item before the one that closed this group, and that item falls
                  // into the next historic window.
                  if (maxPhotoshoots != null && result.photoshoots.size() == maxPhotoshoots) {
                    break;
                  }
                }
              }

              currentPhotoshoot = new Photoshoot();
              if (startsNextPhotoshoot) {
                currentPhotoshoot.add(mediaInfo);
              }
              shouldFinalizeCurrentPhotoshoot = false;
            }
          }
        } else {
          Log.w(TAG, "Skipping bad image: " + mediaInfo.getFullMediaUri());
        }

        cursorsMerger.moveToNext();

        imageIndex++;
        // Updated for every visited item, valid or not, so progress covers skipped media too.
        result.leastRecentTsSeen = mediaInfo.getDateTaken();
      }
    } finally {
      // Runs on the abort paths too, and the summary log shows how many items were visited before
      // the exception.
      cursorsMerger.close();
      Log.d(TAG, "Done.\n media processed: " + imageIndex + "\n result: " + result.toString());
    }

    return result;
  }

  private boolean isValidMedia(Context context, PhotoshootMediaInfo mediaInfo) {
    // Any media type other than IMAGE or VIDEO throws IllegalStateException, which the detect
    // methods' IOException handlers do not catch.
    switch (mediaInfo.getMediaType()) {
      case IMAGE:
        return isValidImage(mediaInfo.getFullMediaUri());
      case VIDEO:
        return isValidVideo(context, mediaInfo.getFullMediaUri());
    }

    throw new IllegalStateException();
  }

  /**
   * A video counts as valid when VideoAttributesCache can read its width and height; the
   * dimensions themselves are discarded.
   */
  private boolean isValidVideo(Context context, String fullMediaUri) {
    try {
      VideoAttributesCache.getInstance().getWidthAndHeight(fullMediaUri);
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * Treats the media URI as a plain file path and checks existence, then size, then whether the
   * bounds can be decoded, stopping at the first failure.
   */
  private boolean isValidImage(String fullMediaUri) {
    // does the file exist?
    File inSure = new File(fullMediaUri);
    if (!inSure.exists())
      return false;

    // files shorter than 32 bytes are not valid images
    if (inSure.length() < 32)
      return false;

    boolean isImageValid = true;

    // decode only the bounds of the file
    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
    // Decoding only the bounds reads the header without allocating pixels; BitmapFactory sets
    // outWidth to -1 when the file cannot be decoded.
    bitmapOptions.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(fullMediaUri, bitmapOptions);

    // a width of -1 means the file could not be decoded
    if (bitmapOptions.outWidth == -1) {
      isImageValid = false;
    }
    return isImageValid;
  }

  /**
   * The loop index i is the position in getImageInfoList, and setImageInfoFaceRects uses it to
   * attach rectangles to that entry; videos and images with no faces keep no rectangles.
   */
  private void instrumentPhotoshootsWithTitlesAndFaces(Context context, List<Photoshoot> photoshoots) {
    for (Photoshoot ss : photoshoots) {
      ss.setTitle(generateTitle(context, ss));

      //add faces
      List<PhotoshootMediaInfo> infoList = ss.getImageInfoList();
      Log.d(TAG, "scanning photoshoot's images for faces");
      int n = infoList.size();
      for (int i = 0; i < n; i++) {
        PhotoshootMediaInfo info = infoList.get(i);
        if (info.getMediaType() == MediaInfo.MediaType.VIDEO) {
          Log.d(TAG, "skipping video");
        } else {
          Log.d(TAG, "scanning: " + info.getFullMediaUri());
          List<ImageAreaOfInterest2> faceRects = getFaceRects(context, info.getFullMediaUri());
          if (faceRects != null && !faceRects.isEmpty()) {
            ss.setImageInfoFaceRects(i, faceRects);
          }
        }
      }
    }
  }

  /**
   * The checks run in order: the preference switch, then the storage read permission, then the
   * listener; the first failure stops the run.
   */
  private boolean isAllowedToRun(Context context) {
    if (!PhotoshootPrefs.get(context).isEnablePhotoshootProcessing()) {
      Log.d(TAG, "Photoshoot processing disabled in prefs.");
      return false;
    }

    if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      Log.d(TAG, "External storage Read permissions not granted.");
      return false;
    }

    if (photoshootListener == null) {
      Log.debugAssert("No photoshoot receiver defined");
      return false;
    }

    return true;
  }

  private void updateForwardScanMostRecentSeen(SharedPreferences pref, long now) {
    SharedPreferences.Editor editor = pref.edit();
    editor.putLong(PREF_KEY_NEW_SCAN_LAST_PROCESSED_IMAGE_DATE_KEY, now);
    Log.d(TAG, "Updating last processed to: " + formatDate(now));
    editor.apply();
  }

  /**
   * Uses DateFormat's default short date and time style in the default locale, and only feeds log
   * messages.
   */
  private static String formatDate(long time) {
    return SimpleDateFormat.getInstance().format(new Date(time));
  }

  /**
   * Decides which installed sibling app should get this photoshoot. The slideshow app takes only
   * groups of 10 or more. The collage app takes any group when the slideshow app is absent,
   * otherwise only groups under 10. Each later case also requires the earlier collage apps to be
   * absent. Example: in VIDEO_COLLAGE_MAKER with the slideshow app installed and the collage app
   * absent, 8 items pass and 12 do not.
   */
  private boolean shouldUsePhotoshootBasedOnInstalledApps(Context context, Photoshoot photoshoot) {
    boolean slideshowMakerInstalled = IxnerenAppInfo.isInstalled(context, IxnerenAppInfo.SLIDESHOW_MAKER);
    boolean collageMakerInstalled = IxnerenAppInfo.isInstalled(context, IxnerenAppInfo.COLLAGE_MAKER);
    boolean videoCollageMakerInstalled = IxnerenAppInfo.isInstalled(context, IxnerenAppInfo.VIDEO_COLLAGE_MAKER);

    IxnerenAppInfo currentApp = IxnerenAppInfo.getCurrentApp(context);

    boolean enoughForSlideshow = photoshoot.size() >= PHOTOSHOOT_SIZE_FOR_SM;

    switch (currentApp) {
      case SLIDESHOW_MAKER:
        return enoughForSlideshow;
      case COLLAGE_MAKER:
        return !slideshowMakerInstalled || (slideshowMakerInstalled && !enoughForSlideshow);
      case VIDEO_COLLAGE_MAKER:
        return !collageMakerInstalled && (!slideshowMakerInstalled || (slideshowMakerInstalled && !enoughForSlideshow));
      case XAPPS_COLLAGE_MAKER:
        return !collageMakerInstalled && !videoCollageMakerInstalled && (!slideshowMakerInstalled || (slideshowMakerInstalled && !enoughForSlideshow));

      default:
        return false;
    }
  }

  /**
   * An unknown year class (-1) is treated as 2012. The year range 2008–2014 is remapped onto MAX/2
   * up to MAX, where MAX/2 uses integer division (1001 gives 500), and the result is rounded to an
   * int.
   */
  private int getMaxImagesToProcess(Context context, PhotoshootDetectionConfiguration configuration) {
    int yearClass = YearClass.get(context);
    // -1 means the device year class is unknown
    if (yearClass == -1) {
      yearClass = 2012;
    }

    int maxImages = Math.round(Range2F.remap(2008, 2014, yearClass, configuration.MAX_IMAGES_TO_PROCESS / 2, configuration.MAX_IMAGES_TO_PROCESS));

    return maxImages;
  }


  /**
   * Builds "datetaken > ? and datetaken < ?", optionally followed by "and (_data like ? or _data
   * like ?)" with one "<dir path>%" argument per camera directory. Both date bounds are exclusive.
   * The LIMIT is appended to the sort-order argument, and the query may return null.
   */
  private static Cursor getCursorOverPhotos(Context context, long fromTs, boolean shouldOnlyUseCameraFolders, int numImages, @Nullable Long toTs) {
    if (toTs == null) {
      toTs = System.currentTimeMillis();
    }

    String[] imagesProjection = {
        MediaStore.Images.Media._ID,
        MediaStore.Images.Media.DATA,
        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
        MediaStore.Images.Media.ORIENTATION,
        MediaStore.Images.ImageColumns.DATE_TAKEN,
        MediaStore.Images.ImageColumns.LONGITUDE,
        MediaStore.Images.ImageColumns.LATITUDE
    };

    List<File> cameraDirs = getCameraDirs();

    // one argument per placeholder only; folder arguments are added only when folders are filtered
    String[] selectionArgsFlat = new String[2 + (shouldOnlyUseCameraFolders ? cameraDirs.size() : 0)];
    selectionArgsFlat[0] = String.valueOf(fromTs);
    selectionArgsFlat[1] = String.valueOf(toTs);

    StringBuilder selectionBuilder = new StringBuilder(String.format("%s > ? and %s < ?", MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATE_TAKEN));
    if (shouldOnlyUseCameraFolders) {
      selectionBuilder.append(" and (");

      int i = 0;
      for (File dir : cameraDirs) {
        selectionBuilder.append(MediaStore.Images.Media.DATA);
        selectionBuilder.append(" like ?");

        if (i < cameraDirs.size() - 1) {
          selectionBuilder.append(" or ");
        }

        // Directory arguments start at index 2, after the two date bounds.
        selectionArgsFlat[i + 2] = String.format("%s%s", dir.getAbsolutePath(), "%");
        i++;
      }

      selectionBuilder.append(")");
    }

    return context.getContentResolver().query(
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        imagesProjection,
        selectionBuilder.toString(),
        selectionArgsFlat,
        MediaStore.Images.Media.DATE_TAKEN + " desc limit " + String.valueOf(numImages));
  }

  /**
   * Same as the photo query, with a third placeholder "duration > ?" for minDurationMs, so
   * directory arguments start at index 3.
   */
  private static Cursor getCursorOverVideos(Context context, long fromTs, boolean shouldOnlyUseCameraFolders, int numVideos, @Nullable Long toTs, int minDurationMs) {
    if (toTs == null) {
      toTs = System.currentTimeMillis();
    }

    String[] videosProjection = {
        MediaStore.Video.Media._ID,
        MediaStore.Video.Media.DATA,
        MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
        MediaStore.Video.VideoColumns.DATE_TAKEN,
        MediaStore.Video.Media.LONGITUDE,
        MediaStore.Video.Media.LATITUDE
    };

    List<File> cameraDirs = getCameraDirs();
    // one argument per placeholder only; folder arguments are added only when folders are filtered
    String[] selectionArgsFlat = new String[3 + (shouldOnlyUseCameraFolders ? cameraDirs.size() : 0)];
    selectionArgsFlat[0] = String.valueOf(fromTs);
    selectionArgsFlat[1] = String.valueOf(toTs);
    selectionArgsFlat[2] = String.valueOf(minDurationMs);
    StringBuilder selectionBuilder = new StringBuilder(String.format("%s > ? and %s < ? and %s > ? ", MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.VideoColumns.DATE_TAKEN, MediaStore.Video.VideoColumns.DURATION));

    if (shouldOnlyUseCameraFolders) {

      selectionBuilder.append(" and (");
      int i = 0;
      for (File dir : cameraDirs) {
        selectionBuilder.append(MediaStore.Video.Media.DATA);
        selectionBuilder.append(" like ?");

        if (i < cameraDirs.size() - 1) {
          selectionBuilder.append(" or ");
        }

        selectionArgsFlat[i + 3] = String.format("%s%s", dir.getAbsolutePath(), "%");
        i++;
      }

      selectionBuilder.append(")");
    }

    return context.getContentResolver().query(
        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
        videosProjection,
        selectionBuilder.toString(),
        selectionArgsFlat,
        MediaStore.Video.Media.DATE_TAKEN + " desc limit " + String.valueOf(numVideos));
  }


  /**
   * Loads the image at the detector's recommended width, detects up to three faces, converts them
   * to coordinates relative to the bitmap size and caches them. Returns null when the detector is
   * not ready, the bitmap is null, or anything is thrown, including errors.
   */
  @Nullable
  private List<ImageAreaOfInterest2> getFaceRects(Context context, String fullMediaUri) {
    Log.logMethodStart();
    try {
      FaceRectsDetector faceRectsDetector = FaceRectsDetectorFactory.getFaceRectsDetector(context);
      if (faceRectsDetector.isReady(FACE_DETECTION_MODE)) {
        Bitmap src = ImageLoader.load(context, fullMediaUri, faceRectsDetector.getRecommendedImageWidthForFaceRectsDetection()).getBitmap();
        if (src != null) {
          List<ImageAreaOfInterest2> faceRects = ImageAreaOfInterest2.toRelative(faceRectsDetector.detectFacesRects(src, MAX_FACES_FOR_FACE_RECTS_DETECTION, FACE_DETECTION_MODE), src.getWidth(), src.getHeight());
          ImageFaceInfoCache.updateImageFaceInfoCache(fullMediaUri, faceRects);
          return faceRects;
        }
      }
    } catch (Throwable t) {
      Log.e(TAG, "can't detect face: ", t);
    }

    return null;
  }

  private String generateTitle(Context context, Photoshoot photoshoot) {
    // Every finalized group was non-empty when added, so index 0 exists; it is the first item
    // added, which in the descending stream is the newest.
    PhotoshootMediaInfo firstMediaInfo = photoshoot.getImageInfoList().get(0);
    // The title is day of week plus a descriptive time of day, e.g. "Sunday Morning", with ",
    // Place" appended only when geocoding returns a name.
    String title = StringUtil.capitalize(com.ixneren.common.android.TimeUtil.getDayOfWeek(firstMediaInfo.getDateTaken())) +
        " " +
        StringUtil.capitalize(com.ixneren.common.android.TimeUtil.getDescriptiveTimeOfDay(context, firstMediaInfo.getDateTaken()));

    String place = GeoCodingServiceProvider.getInstance().getDescriptivePlaceName(context, firstMediaInfo.getLatitude(), firstMediaInfo.getLongitude());
    if (place != null) {
      title += ", " + StringUtil.capitalize(place);
    }

    return title;
  }

  /**
   * True until a historic scan has stored a position, whether it found photoshoots or only moved
   * past an empty window.
   */
  private boolean isFirstTimeScan(Context context) {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    long theValueIfExists = pref.getLong(PREF_KEY_HISTORY_SCAN_LAST_PROCESSED_IMAGE_DATE_KEY, -1);
    boolean isFirstTime = theValueIfExists == -1;

    Log.d(TAG, "Is first time scan? " + isFirstTime);
    return isFirstTime;
  }

  /**
   * Returns one directory per IMAGE_DIR_NAMES entry, in that order, as resolved by Environment.
   */
  private static List<File> getCameraDirs() {
    List<File> result = new ArrayList<>();
    for (String dirName : IMAGE_DIR_NAMES) {
      result.add(Environment.getExternalStoragePublicDirectory(dirName));
    }

    return result;
  }
}
