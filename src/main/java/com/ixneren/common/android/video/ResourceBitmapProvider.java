/*
 * Decodes a drawable resource once and keeps the bitmap in a field until releaseBitmap drops it.
 * When colorFactor is non-zero, the decoded bitmap is redrawn through a hue-rotating color filter
 * into a new ARGB_8888 bitmap that replaces it. getWidthToHeightRatio triggers loading as a side
 * effect.
 */
package com.ixneren.common.android.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.ixneren.common.android.media.MediaLoadFailureReason;

/**
 * BitmapProvider that loads bitmap from resources directly.
 */
public class ResourceBitmapProvider extends BitmapProvider {
  private String cacheId;
  private int resourceId;
  private int colorFactor = 0;

  private Bitmap bitmap;

  public ResourceBitmapProvider(int resourceId) {
    this(resourceId, 0);
  }

  /**
   *
   * @param resourceId the drawable resource to load
   * @param colorFactor hue rotation factor; the hue is rotated by colorFactor * PI / 50 radians. 0 means no change.
   */
  public ResourceBitmapProvider(int resourceId, int colorFactor) {
    this.resourceId = resourceId;
    this.colorFactor = colorFactor;
    // Includes colorFactor, so the same resource with different hue shifts gets separate cache
    // entries.
    this.cacheId = "res:" + resourceId + " color: " + colorFactor;
  }

  @Override
  public String getCacheId() {
    return cacheId;
  }

  @Override
  public Bitmap loadBitmap(Context context,
      int maxDimension, int maxTextureDimension) {
    // The size limits are ignored: the resource is decoded at its own size, and only when no
    // bitmap is held. An OutOfMemoryError only records the failure reason.
    if (bitmap==null) {
      try {
        bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);

        if (colorFactor!=0) {
          colorizeBitmap();
        }
        clearLoadFailureReason();
      } catch (OutOfMemoryError e) {
        setLoadFailureReason(MediaLoadFailureReason.OUT_OF_MEMORY);
      }
    }

    return bitmap;
  }

  @Override
  public Bitmap getBitmap() {
    return bitmap;
  }

  @Override
  public void releaseBitmap(Context context) {
    if (bitmap!=null) {
      bitmap = null;
    }
  }

  @Override
  public float getWidthToHeightRatio(Context context) {
    loadBitmap(context, 0, 0);

    // A failed load falls back to a square ratio of 1.
    if (bitmap==null) {
      return 1;
    }

    return bitmap.getWidth()/(float)bitmap.getHeight();
  }

  @Override
  public boolean isInMemory() {
    return bitmap!=null;
  }

  private void colorizeBitmap() {
    Paint paint = new Paint();
    paint.setColorFilter(getColorFilter(colorFactor));

    Bitmap bitmap2 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap2);
    canvas.drawBitmap(bitmap, 0, 0, paint);
    // The filtered copy replaces the decoded bitmap, which is no longer referenced here.
    bitmap = bitmap2;
  }

  private static ColorFilter getColorFilter(float multiplier) {
    // A colorFactor of 25 gives PI/2, a quarter turn of hue, and 50 gives a half turn; 0 keeps the
    // identity matrix.
    float hueF = 3.1415927f * multiplier / 50f;

    ColorMatrix hueMatrix = new ColorMatrix();
    if(hueF != 0f)
    {                            
     float cosVal = (float)Math.cos(hueF);
     float sinVal = (float)Math.sin(hueF);
     // These are the luminance weights of the standard hue-rotation matrix. Each row's
     // coefficients sum to 1 for any angle, so grays stay unchanged, and the alpha row passes
     // alpha through.
     float lumR = 0.213f;
     float lumG = 0.715f;
     float lumB = 0.072f;
     ColorMatrix mat = new ColorMatrix(new float[] 
     {
        (lumR + (cosVal * (1 - lumR)) + (sinVal * (-lumR))), (lumG + (cosVal * (-lumG)) + (sinVal * (-lumG))), (lumB + (cosVal 
      * (-lumB)) + (sinVal * (1 - lumB))), 0, 0,
              (lumR + (cosVal * (-lumR)) + (sinVal * 0.143f)), (lumG + (cosVal * (1 - lumG)) + (sinVal * 0.140f)), (lumB + (cosVal 
       * (-lumB)) + (sinVal * -0.283f)), 0, 0,
              (lumR + (cosVal * (-lumR)) + (sinVal * (-(1 - lumR)))), (lumG + (cosVal * (-lumG)) + (sinVal * lumG)), (lumB + (cosVal 
       * (1 - lumB)) + (sinVal * lumB)), 0, 0,
              0f, 0f, 0f, 1f, 0,
              0f, 0f, 0f, 0f, 1f
     });
     hueMatrix.postConcat(mat);
    }

    return new ColorMatrixColorFilter(hueMatrix);
  }

}
