/*
 * Keeps new bitmaps only in the memory cache and writes a bitmap to disk only when the LRU cache
 * evicts it, through the listener installed in the constructor. storeBitmap therefore returns an
 * ID without any disk write, and the base class's getBitmap later finds evicted bitmaps on disk.
 * Explicit removals, including those made by clear, report evicted as false and are not saved.
 */
package com.ixneren.common.android.bitmaps;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.ixneren.common.android.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * Same as {@link CachedBitmapStorage}, but when bitmaps get evicted from memory cache
 * they are stored in the disk cache.
 *
 */
public class BitmapCacheWithDiskSwapping extends CachedBitmapStorage {
  private static final String TAG = BitmapCacheWithDiskSwapping.class.getSimpleName();

  public BitmapCacheWithDiskSwapping(double percentOfAvailableMemory,
                                     String baseDirectory,
                                     final Executor backgroundThread) {
    super(percentOfAvailableMemory, baseDirectory);
    memoryCache.setOnEntryRemovedListener(new BitmapMemoryCache.BitmapLruCache.OnEntryRemovedListener() {
      @Override
      public void entryRemoved(boolean evicted, String key, Bitmap oldValue) {
        // Only LRU evictions (trimToSize, evictAll) pass true. remove and the key-by-key clear
        // pass false, so deleted bitmaps are not written back.
        if (evicted) {
          Log.d(TAG, "Bitmap evicted: " + key + " storing it to disk swap.");
          saveBitmapToDiskAsync(key, oldValue, backgroundThread);
        }
      }
    });
  }

  public String storeBitmap(final Bitmap bitmap) {
    String bitmapId = BitmapStorage.generateNewBitmapId();

    memoryCache.put(bitmapId, bitmap);

    Log.d(TAG, "Stored bitmap in memory: " + bitmapId);

    return bitmapId;
  }

  public void clear(ExecutorService clearingThread) {
    Log.logMethodStart();
    memoryCache.clear();

    // Memory is emptied on the calling thread, and the shard directories are deleted on
    // clearingThread.
    new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... params) {
        diskStorage.delete();
        return null;
      }
    }.executeOnExecutor(clearingThread, new Void[0]);
  }
}
