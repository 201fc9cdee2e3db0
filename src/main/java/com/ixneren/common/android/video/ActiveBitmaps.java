/*
 * Decides which bitmap providers stay loaded during movie playback. The constructor precomputes,
 * per whole second, the cache ids that objects need from five seconds before they show until their
 * last second. markBitmapAsActive registers providers by cache id, evictInactive releases and
 * unregisters those missing from the current second's set, and releaseAll releases all of them.
 */
package com.ixneren.common.android.video;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps track of which Bitmaps are active
 */
class ActiveBitmaps {
  // retain a bitmap from some seconds before its show time
  private static final int MAX_RETAIN_FROM_SECONDS_BACK = 5;
  public int lastSecondIndex = -1;
  public Set<String>[] keysToRetainBySecond;
  public Map<String, BitmapProvider> activeBitmapProviders = new HashMap<String, BitmapProvider>();

  public ActiveBitmaps(int durationSeconds, List<MovieObject> objects) {
    // One set per second index 0..durationSeconds-1; every bitmap object's retain window must fall
    // inside that range.
    keysToRetainBySecond = new Set[durationSeconds];
    for (int i=0; i<durationSeconds; ++i) {
      keysToRetainBySecond[i] = new HashSet<String>();
    }

    for (MovieObject mo : objects) {
      if (mo instanceof MovieBitmapObject) {
        MovieBitmapObject mbo = (MovieBitmapObject) mo;
        int showTimeSeconds = mo.getShowTime() / 1000;
        int removeTimeSeconds = (mo.getRemoveTime() - 1)/1000; //a MovieBitmapObject with remove = 5000 is maximal removed in second index 4.
        // Example: show 7000 and remove 12000 give show second 7 and last second 11, so the id is
        // retained in seconds 2 through 11; the start is clamped to 0 for objects shown early.
        for (int s=Math.max(0, showTimeSeconds - MAX_RETAIN_FROM_SECONDS_BACK); s<=removeTimeSeconds; ++s) {
          BitmapProvider bitmapProvider = mbo.getBitmapProvider();
          if (bitmapProvider != null) {
            String bitmapCacheId = bitmapProvider.getCacheId();
            if (bitmapCacheId != null) {
              keysToRetainBySecond[s].add(bitmapCacheId);
            }
            // A cut provider also retains its source's id, so eviction does not release the source
            // while the cut is needed.
            if (bitmapProvider instanceof CutBitmapProvider) {
              String sourceCacheId =  ((CutBitmapProvider) bitmapProvider).getSourceProvider().getCacheId();
              if (sourceCacheId != null) {
                keysToRetainBySecond[s].add(sourceCacheId);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Evict any bitmaps not in use for this second
   */
  public void evictInactive(Context context, int secondIndex) {
    // Skips work when called again for the same second; the initial -1 makes the first call run.
    if (lastSecondIndex != secondIndex) {
      Set<String> keysToRetain = keysToRetainBySecond[secondIndex];
      Iterator<String> activeBitmapCacheKeysIterator = activeBitmapProviders.keySet().iterator();
      while (activeBitmapCacheKeysIterator.hasNext()) {
        String activeBitmapProviderKey = activeBitmapCacheKeysIterator.next();
        if (!keysToRetain.contains(activeBitmapProviderKey)) {
          BitmapProvider bitmapProvider = activeBitmapProviders.get(activeBitmapProviderKey);
          bitmapProvider.releaseBitmap(context);
          // Removing through the iterator avoids a ConcurrentModificationException while the key
          // set is walked.
          activeBitmapCacheKeysIterator.remove();
        }
      }
      lastSecondIndex = secondIndex;
    }
  }

  public void markBitmapAsActive(Context context, MovieBitmapObject mo, int showTime, int removeTime) {
    BitmapProvider bitmapProvider = mo.getBitmapProvider();
    if (bitmapProvider != null) {
      markBitmapAsActive(context, bitmapProvider, showTime, removeTime);
    }
  }

  private void markBitmapAsActive(Context context, BitmapProvider bitmapProvider, int showTime, int removeTime) {
    String cacheKey = bitmapProvider.getCacheId();
    BitmapProvider previousBitmapProvider = activeBitmapProviders.get(cacheKey);
    // An existing entry under the same cache id is kept, so the first registered provider is the
    // one later released.
    if (previousBitmapProvider == null) {
      activeBitmapProviders.put(cacheKey, bitmapProvider);
    }
    if (bitmapProvider instanceof CutBitmapProvider) {
      markBitmapAsActive(context, ((CutBitmapProvider) bitmapProvider).getSourceProvider(), showTime, removeTime);
    }
  }

  public void releaseAll(Context context) {
    for (BitmapProvider bitmapProvider : activeBitmapProviders.values()) {
      bitmapProvider.releaseBitmap(context);
    }
    activeBitmapProviders.clear();
  }
}
