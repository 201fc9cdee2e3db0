/*
 * Abstract source of a bitmap that AnimatedMovieScript and ActiveBitmaps key by getCacheId;
 * subclasses load, hold and release the bitmap and record a load failure reason, where null means
 * no failure.
 */
package com.ixneren.common.android.video;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixneren.common.android.media.MediaLoadFailureReason;

public abstract class BitmapProvider {
  private MediaLoadFailureReason loadFailureReason = null;
  protected void setLoadFailureReason(MediaLoadFailureReason reason) {
    loadFailureReason = reason;
  }

  protected void clearLoadFailureReason() {
    loadFailureReason = null;
  }

  public MediaLoadFailureReason getLoadFailureReason() {
    return loadFailureReason;
  }

  /**
   * True exactly while a failure reason is set; clearLoadFailureReason makes it false again.
   */
  public boolean isLoadFailed() {
    return loadFailureReason != null;
  }

  public abstract String getCacheId();
  
  public abstract float getWidthToHeightRatio(Context context);
  
  public abstract Bitmap loadBitmap(Context context, int renderWidth, int renderHeight);
  
  public abstract Bitmap getBitmap();
  
  public abstract boolean isInMemory();
  
  public abstract void releaseBitmap(Context context);
  
}
