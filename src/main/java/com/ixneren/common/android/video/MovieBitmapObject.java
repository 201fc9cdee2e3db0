/*
 * Draws a BitmapProvider's bitmap on the video canvas, using the matrix, alpha and filtering flag
 * passed to draw. The two overridden hooks move the bitmap's centre to the origin and scale it so
 * its width matches the canvas width. If there is no provider or no bitmap, nothing is drawn.
 */
package com.ixneren.common.android.video;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * A movie object that draws the bitmap of a bitmap provider, moving it on screen over time.
 */
public class MovieBitmapObject extends MovieObject {
  /**
   * One Paint is shared by all instances. draw sets its alpha and filtering on every call before
   * using it.
   */
  private static Paint filterBitmapAlphaPaint = new Paint();

  private BitmapProvider bitmapProvider;

  protected MovieBitmapObject(BitmapProvider bitmapProvider, int startTimeMs, int endTimeMs) {
    super(startTimeMs, endTimeMs);

    this.bitmapProvider = bitmapProvider;
  }

  public static MovieBitmapObject create(BitmapProvider bitmapProvider, int startTimeMs, int durationMs) {
    // Turns a duration into an end time: a start of 1000 with a duration of 500 ends at 1500.
    return new MovieBitmapObject(bitmapProvider, startTimeMs, startTimeMs+durationMs);
  }

  public BitmapProvider getBitmapProvider() {
    return bitmapProvider;
  }

  @Override
  protected void draw(Canvas videoCanvas, float timeInMovieMs, Matrix matrix, float alpha, boolean filterBitmap) {
    if (bitmapProvider == null) {
      return;
    }

    Bitmap bitmap = bitmapProvider.getBitmap();

    if (bitmap == null) {
      return;
    }

    // Maps alpha from 0..1 to 0..255 by truncation, so 0.5 becomes 127.
    filterBitmapAlphaPaint.setAlpha((int)(alpha*255));
    filterBitmapAlphaPaint.setFilterBitmap(filterBitmap);
    videoCanvas.drawBitmap(bitmap, matrix, filterBitmapAlphaPaint);
  }

  @Override
  protected void applyInitialCenter(Matrix matrix) {
    Bitmap b = bitmapProvider.getBitmap();

    if (b == null) {
      return;
    }

    matrix.postTranslate(-0.5f*b.getWidth(), -0.5f*b.getHeight());
  }

  @Override
  protected void applyNaturalScale(Canvas videoCanvas, Matrix matrix) {
    Bitmap b = bitmapProvider.getBitmap();
    if (b == null) {
      return;
    }
    // Example: a 1080-wide canvas and a 540-wide bitmap give a uniform scale of 2.
    float scale = ((float)videoCanvas.getWidth())/b.getWidth();
    matrix.postScale(scale, scale);
  }
}
