/*
 * Wraps a BitmapLoader and calls it only when a bitmap is first needed, keeping the result in
 * memory for later calls. loadBitmap, getBitmap and getWidthToHeightRatio each trigger the load.
 * If the loader returns null, the next call asks it again.
 */
package com.ixneren.common.android.video;

import android.content.Context;
import android.graphics.Bitmap;

public class LazyMemoryBitmapProvider extends BitmapProvider {
  private String cacheId = null;
  private BitmapLoader bitmapLoader;
  private Bitmap bitmap = null;

  public LazyMemoryBitmapProvider(BitmapLoader bitmapLoader) {
    this.bitmapLoader = bitmapLoader;
  }

  public interface BitmapLoader {
    Bitmap getBitmap();
  }

  @Override
  public String getCacheId() {
    if (cacheId == null) {
      // Computed once from the inherited toString of this instance and reused afterwards.
      cacheId = super.toString();
    }
    return cacheId;
  }

  @Override
  public Bitmap loadBitmap(Context context, int targetWidth, int targetHeight) {
    if (bitmap == null) {
      bitmap = bitmapLoader.getBitmap();
    }

    return bitmap;
  }

  @Override
  public Bitmap getBitmap() {
    if (bitmap == null) {
      bitmap = bitmapLoader.getBitmap();
    }

    return bitmap;
  }

  @Override
  public float getWidthToHeightRatio(Context context) {
    if (bitmap == null) {
      bitmap = bitmapLoader.getBitmap();
    }

    // If the loader yields no bitmap, the ratio falls back to square.
    if (bitmap == null) {
      return 1f;
    }

    return bitmap.getWidth()/((float)bitmap.getHeight());
  }

  @Override
  public boolean isInMemory() {
    return bitmap != null;
  }

  @Override
  public void releaseBitmap(Context context) {

  }
}
