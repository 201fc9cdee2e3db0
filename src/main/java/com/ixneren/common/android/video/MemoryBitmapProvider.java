/*
 * Serves one bitmap supplied at construction, which is always in memory. The bitmap calls return
 * it unchanged whatever the context or target size, and releasing does nothing.
 */
package com.ixneren.common.android.video;

import android.content.Context;
import android.graphics.Bitmap;

public class MemoryBitmapProvider extends BitmapProvider {
  private Bitmap bitmap;
  private String cacheId;

  public MemoryBitmapProvider(Bitmap bitmap) {
    this.bitmap = bitmap;
    // The id is built from width, height and hash code, such as "bitmap:640/480/" followed by the
    // hash. Passing a null bitmap throws a NullPointerException here.
    this.cacheId="bitmap:"+bitmap.getWidth()+"/"+bitmap.getHeight()+"/"+bitmap.hashCode();
  }

  @Override
  public String getCacheId() {
    return cacheId;
  }

  @Override
  public Bitmap loadBitmap(Context context, int targetWidth, int targetHeight) {
    return bitmap;
  }

  @Override
  public Bitmap getBitmap() {
    return bitmap;
  }

  @Override
  public float getWidthToHeightRatio(Context context) {
    return ((float)bitmap.getWidth())/((float)bitmap.getHeight());
  }

  @Override
  public boolean isInMemory() {
    return true;
  }

  @Override
  public void releaseBitmap(Context context) {

  }

}
