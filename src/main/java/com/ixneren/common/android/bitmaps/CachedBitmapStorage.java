package com.ixneren.common.android.bitmaps;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.support.annotation.FloatRange;
import android.support.annotation.WorkerThread;

import com.ixneren.common.Callbacks;
import com.ixneren.common.Nullable;
import com.ixneren.common.StringUtil;
import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.BitmapHelper;
import com.ixneren.common.android.Log;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;

/**
 * Cached persistent storage of bitmaps.
 * Allows to store and get bitmaps by bitmap ID.
 * Stores in memory cache, and swapping to disk if needed.
 *
 */
public class CachedBitmapStorage {

  private static final String TAG = CachedBitmapStorage.class
      .getSimpleName();

  /**
   * Shared with subclasses, which hook memory evictions to disk writes.
   */
  protected BitmapMemoryCache memoryCache;
  protected BitmapStorage diskStorage;

  /**
   * Creates new {@link CachedBitmapStorage} with memory cache that has a given portion of the currently available memory.
   * @param percentOfAvailableMemory
   * @param baseDirectory the directory in which to store the file system based backing of the storage.
   */
  public CachedBitmapStorage(@FloatRange(from = 0, to = 1) double percentOfAvailableMemory, String baseDirectory) {
    memoryCache = BitmapMemoryCache.newBitmapMemoryCacheFillingPercentOfAvailableMemory(percentOfAvailableMemory);
    diskStorage = new BitmapStorage(baseDirectory);
  }

  /**
   * This is a removal, not an eviction, so a swapping subclass does not write the bitmap back to
   * disk.
   */
  public void delete(String bitmapId) {
    memoryCache.remove(bitmapId);
    diskStorage.remove(bitmapId);
  }

  /**
   * evictAll reports evicted=true, so in BitmapCacheWithDiskSwapping every entry is queued for
   * saving to disk.
   */
  public void freeMemory() {
    memoryCache.evictAll();
  }

  /**
   * Get a bitmap in the background and return it via callback in UI thread.
   *
   * @param bitmapId
   * @param notificationExecutor
   * @param bitmapSizeCalculator the calculator to use to calculate the size to which a bitmap should be downsampled, for memory and storage reasons.
   * @param callback a callback to use to return the loaded bitmap.
   */
  public void getBitmap(final String bitmapId, Executor notificationExecutor, final SampleSizeCalculator bitmapSizeCalculator,
                        final Callbacks.Callback<Bitmap> callback) {
    // On a memory hit the callback runs immediately on the caller's thread. On a miss it runs
    // later on the UI thread, with null on failure.
    final Bitmap bitmapFromMemory = getBitmapFromMemory(bitmapId);

    if (bitmapFromMemory != null) {
      Log.d(TAG, "Loaded from memory: " + bitmapId);
      callback.callback(bitmapFromMemory);
    } else {
      // spawn a task to load bitmap from disk
      new AsyncTask<Void, Void, Bitmap>() {

        @Override
        protected Bitmap doInBackground(Void... voids) {

          try {
            // The sample size applies only to non-raw files. Raw files always load at full size.
            int sampleSize = bitmapSizeCalculator.calculateSampleSize(getBitmapDiskPath(bitmapId));
            return loadBitmapFromDisk(bitmapId, sampleSize);
          } catch (Exception e) {
            Log.e(TAG, "error loading bitmap from disk: " + bitmapId, e);
            return null;
          }
        }

        @Override
        protected void onPostExecute(Bitmap loadedBitmap) {
          callback.callback(loadedBitmap);
        }
      }.executeOnExecutor(notificationExecutor);
    }
  }

  /**
   * Get a bitmap synchronously.
   *
   * @param bitmapId
   * @return the loaded bitmap, or null if no bitmap was loaded.
   */
  @WorkerThread
  @Nullable
  public Bitmap getBitmap(String bitmapId) {
    Bitmap bitmapFromMemory = getBitmapFromMemory(bitmapId);

    if (bitmapFromMemory != null) {
      Log.d(TAG, "Loaded from memory: " + bitmapId);
      return bitmapFromMemory;
    }

    try {
      // A sample size of 1 loads at full resolution.
      return loadBitmapFromDisk(bitmapId, 1);
    } catch (Exception e) {
      Log.e(TAG, "error loading bitmap from disk: " + bitmapId, e);
      return null;
    }
  }

  /**
   * Stores a bitmap to memory.
   * Asynchronously stores the bitmap to disk (if it's not already there).
   * @param bitmap
   * @return the bitmap ID to be used for further querying of the bitmap.
   */
  public String storeBitmap(final Bitmap bitmap, Executor bitmapSaveExecutor) {
    // Every call creates a fresh random id, so storing the same bitmap twice yields two entries
    // and two files.
    final String bitmapId = BitmapStorage.generateNewBitmapId();

    Log.logMethodStart(bitmapId);
    memoryCache.put(bitmapId, bitmap);
    Log.d(TAG, "Cached bitmap to memory: " + bitmapId + " cache size: " + StringUtil.byteCountToDisplaySize(memoryCache.sizeInBytes()));

    saveBitmapToDiskAsync(bitmapId, bitmap, bitmapSaveExecutor);

    return bitmapId;
  }

  protected void saveBitmapToDiskAsync(final String bitmapId, final Bitmap bitmap, Executor bitmapSaveExecutor) {
    new AsyncTask<Void, Void, String>() {

      @Override
      protected String doInBackground(Void... voids) {
        try {
          // The file for an id is written once and never overwritten, so later saves of the same
          // id are skipped.
          if (diskStorage.contains(bitmapId)) {
            Log.d(TAG, "storage already contains: " + bitmapId + ", skipping save.");
            return null;
          }

          Log.d(TAG, "Saving bitmap to storage: " + bitmapId);
          // Raw saving allocates a buffer of the bitmap's full byte count, so room is made before
          // writing.
          ensureAvailableMemory(BitmapHelper.getBitmapMemorySizeInBytes(bitmap));
          diskStorage.storeRawBitmap(bitmapId, bitmap);

          return bitmapId;
        } catch (Throwable t) {
          Log.e(TAG, "error saving undo bitmap: ", t);
          return null;
        }
      }
    }.executeOnExecutor(bitmapSaveExecutor);
  }

  /**
   * The cache is trimmed by the whole amount needed, not just the shortfall. For example, needing
   * 8 MB with 5 MB available trims 8 MB from the cache.
   */
  public void ensureAvailableMemory(int minAvailable) {
    long availableMemory = AndroidUtil.getAvailableMemoryInBytes();
    if (availableMemory < minAvailable) {
      Log.d(TAG, String.format("Ensuring available memory. needed %s, available: %s, evicting entries.",
          StringUtil.byteCountToDisplaySize(minAvailable),
          StringUtil.byteCountToDisplaySize(availableMemory)));
      memoryCache.freeMemory(minAvailable);
    }
  }

  private Bitmap getBitmapFromMemory(String bitmapId) {
    return memoryCache.get(bitmapId);
  }

  private Bitmap loadBitmapFromDisk(String bitmapId, final int sampleSize) throws IOException {
    Log.d(TAG, "Loading from disk: " + bitmapId);
    String bitmapPath = diskStorage.getStoragePath(bitmapId);

    Bitmap loadedBitmap = null;
    try {
      if (RawBitmapFile.isRawBitmapFile(bitmapPath)) {
        RawBitmapFile.Header header = RawBitmapFile.loadHeader(bitmapPath);
        // The factor of two covers both the byte array read from the file and the bitmap's own
        // pixels.
        ensureAvailableMemory(header.byteCount * 2);
        loadedBitmap = RawBitmapFile.load(bitmapPath);
      } else {
        Point size = BitmapHelper.getImageSize(bitmapPath);
        // The estimate assumes 4 bytes per pixel at full size and ignores sampleSize. For example,
        // 1000x800 gives 3.2 MB.
        ensureAvailableMemory(size.x * size.y * 4);
        loadedBitmap = BitmapHelper.loadMutableImage(bitmapPath, sampleSize, 1);
      }

      // If the id is already cached, put keeps that entry, but the freshly loaded bitmap is still
      // returned.
      memoryCache.put(bitmapId, loadedBitmap);
      return loadedBitmap;
    } catch (OutOfMemoryError oom) {
      Log.e(TAG, "Oom: ", oom);
      return null;
    }
  }

  private String getBitmapDiskPath(String bitmapId) {
    return diskStorage.getStoragePath(bitmapId);
  }

  /**
   * Only the disk is checked. A bitmap held only in memory reports false.
   */
  public boolean contains(String bitmapId) {
    String filePath = getBitmapDiskPath(bitmapId);
    return new File(filePath).exists();
  }

  public interface SampleSizeCalculator {

    int calculateSampleSize(String bitmapPath);
  }
}
