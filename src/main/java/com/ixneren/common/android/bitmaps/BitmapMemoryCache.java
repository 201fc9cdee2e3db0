/*
 * Wraps an LruCache of bitmaps keyed by string ID whose size is counted in bytes, so the byte
 * budget given at construction bounds the total pixel memory held. Every removal goes through
 * entryRemoved, whether it comes from eviction, trimming or explicit removal. entryRemoved logs it
 * and forwards it to one optional listener, which the disk-swapping cache uses to save evicted
 * bitmaps. put keeps an existing entry for an ID rather than replacing it.
 */
package com.ixneren.common.android.bitmaps;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.FloatRange;
import android.support.v4.util.LruCache;

import com.ixneren.common.StringUtil;
import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.BitmapHelper;
import com.ixneren.common.android.Log;

import java.util.Map;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class BitmapMemoryCache {
  private static final String TAG = BitmapMemoryCache.class.getSimpleName();

  private BitmapLruCache cache;

  public static class BitmapLruCache extends LruCache<String, Bitmap> {

    public interface OnEntryRemovedListener {

      void entryRemoved(boolean evicted, String key, Bitmap oldValue);
    }

    private OnEntryRemovedListener onEntryRemoved;

    public BitmapLruCache(int maxSize) {
      super(maxSize);
    }

    public void setOnEntryRemovedListener(OnEntryRemovedListener onEntryRemoved) {
      this.onEntryRemoved = onEntryRemoved;
    }


    /**
     * Counting entries in bytes makes maxSize a byte budget. A bitmap's reported size must not
     * change while it is cached, or the cache's running total drifts.
     */
    @Override
    protected int sizeOf(String key, Bitmap value) {
      return BitmapHelper.getBitmapMemorySizeInBytes(value);
    }


    /**
     * newValue is dropped, so the listener learns only the key and the bitmap that left the cache.
     */
    @Override
    protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
      Log.d(TAG, "Entry " + (evicted ? "evicted: " : "removed: ") + key +
          " current memory consumption: " + StringUtil.byteCountToDisplaySize(size()));
      if (onEntryRemoved != null) {
        onEntryRemoved.entryRemoved(evicted, key, oldValue);
      }
    }
  }

  public BitmapMemoryCache(int maxSizeInBytes) {
    cache = new BitmapLruCache(maxSizeInBytes);
  }

  public void setOnEntryRemovedListener(BitmapLruCache.OnEntryRemovedListener onEntryRemoved) {
    cache.setOnEntryRemovedListener(onEntryRemoved);
  }

  /**
   * The double product is cast to int, so the result is clamped at Integer.MAX_VALUE. For example,
   * 400,000,000 bytes available at 0.25 gives 100,000,000. A result of 0 makes LruCache's
   * constructor throw.
   */
  public static BitmapMemoryCache newBitmapMemoryCacheFillingPercentOfAvailableMemory(@FloatRange(from = 0, to = 1) double percentOfAvailableMemory) {
    long availableMemory = AndroidUtil.getAvailableMemoryInBytes();

    int bytesToUse = (int) (availableMemory * percentOfAvailableMemory);

    Log.d(TAG, "Create bitmap memory cache with size: " + StringUtil.byteCountToDisplaySize(bytesToUse));
    return new BitmapMemoryCache(bytesToUse);
  }

  /**
   * The get also marks an existing entry as most recently used. A second put for a cached ID is
   * ignored, so the first bitmap stays.
   */
  public void put(String bitmapId, Bitmap bitmap) {
    Bitmap bitmapInMemory = get(bitmapId);
    if (bitmapInMemory == null) {
      cache.put(bitmapId, bitmap);
    }
  }

  public Bitmap get(String bitmapId) {
    return cache.get(bitmapId);
  }

  public void remove(String bitmapId) {
    cache.remove(bitmapId);
  }

  public int sizeInBytes() {
    return cache.size();
  }

  /**
   * Every entry leaves with evicted true, so a saving listener writes each one to disk.
   */
  public void evictAll() {
    cache.evictAll();
  }

  /**
   * Removing from a snapshot avoids changing the map while it is traversed. Each remove reports
   * evicted false.
   */
  public void clear() {
    Log.logMethodStart();

    Map<String, Bitmap> copy = cache.snapshot();
    for (String key : copy.keySet()) {
      cache.remove(key);
    }
  }

  /**
   * Trims to the current size minus bytesNeeded, evicting least recently used entries first. For
   * example, 30 MB held and 8 MB needed trims to 22 MB. If bytesNeeded exceeds the current size,
   * the target is negative and every entry is evicted.
   */
  public void freeMemory(int bytesNeeded) {
    int currMemoryBytes = cache.size();
    int newSizeInBytes = currMemoryBytes - bytesNeeded;
    Log.d(TAG, String.format("Current size: %s, needed: %s, newSizeInBytes: %s",
        StringUtil.byteCountToDisplaySize(currMemoryBytes),
        StringUtil.byteCountToDisplaySize(bytesNeeded),
        StringUtil.byteCountToDisplaySize(newSizeInBytes)));
    cache.trimToSize(newSizeInBytes);
  }
}
