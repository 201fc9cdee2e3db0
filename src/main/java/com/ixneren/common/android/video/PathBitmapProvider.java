package com.ixneren.common.android.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.ixneren.common.android.media.MediaLoadFailureReason;
import com.ixneren.common.math.MathF;

/**
 *  A BitmapProvider that renders a Path into a Bitmap
 */
public class PathBitmapProvider extends BitmapProvider {
  private Path sourcePath;
  private float aspectRatio;
  private int fillColor;
  private int strokeColor;
  private float strokeWidth;
  private Bitmap bitmap;
  private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

  private Matrix matrix = new Matrix();
  /**
   * Creates a BitmapProvider from a Path with the given fill color
   * @param path the source path. The path should be relative to 1x1 square and at 0,0 (if the aspect ratio is 1).
   * @param aspectRatio the aspect ratio
   * @param fillColor the color to use when filling the Bitmap
   */
  public PathBitmapProvider(Path path, float aspectRatio, int fillColor) {
    this.sourcePath = path;
    this.aspectRatio = aspectRatio;
    this.fillColor = fillColor;
  }

  /**
   * Creates a BitmapProvider from a Path with the given colors
   * @param path the source path. The path should be relative to 1x1 square and at 0,0 (if the aspect ratio is 1).
   * @param aspectRatio the aspect ratio
   * @param fillColor the color to use when filling the Bitmap
   * @param strokeColor the stroke color
   * @param strokeWidth the stroke width relative to the bitmap width
   */
  public PathBitmapProvider(Path path, float aspectRatio, int fillColor, int strokeColor, float strokeWidth) {
    this.sourcePath = path;
    this.aspectRatio = aspectRatio;
    this.fillColor = fillColor;
    this.strokeColor = strokeColor;
    this.strokeWidth = strokeWidth;
  }

  @Override
  public String getCacheId() {
    return "path:" + sourcePath.toString() + ":" +fillColor + ":" + strokeColor + ":" + strokeWidth + ":" + aspectRatio;
  }

  @Override
  public float getWidthToHeightRatio(Context context) {
    return aspectRatio;
  }

  @Override
  public Bitmap getBitmap() {
    return bitmap;
  }

  @Override
  public boolean isInMemory() {
    return bitmap!=null;
  }

  /**
   * This only drops the reference. isInMemory turns false, and the next loadBitmap draws again.
   */
  @Override
  public void releaseBitmap(Context context) {
    bitmap = null;
  }


  /**
   * Redraws the path on every call and replaces any bitmap already held. Path point (0,0) lands at
   * the bitmap centre, and one path unit spans the bitmap width.
   */
  @Override
  public Bitmap loadBitmap(Context context, int maxDimension,
      int maxTextureDimension) {
    maxDimension = MathF.atMost(maxDimension, 2048);
    maxTextureDimension = MathF.atMost(maxTextureDimension, 2048);

    // Both limits are capped at 2048, then the width limit is halved. For example, 4096 becomes
    // 2048 and then 1024.
    maxDimension/=2;

    int bitmapWidth = maxDimension;
    int bitmapHeight = maxTextureDimension;
    // Wide shapes take the halved width and derive the height, so 1024 at ratio 2 gives 512. Tall
    // shapes take the texture limit as height and derive the width, so 2048 at ratio 0.5 gives
    // 1024.
    if (aspectRatio>=1) {
      bitmapHeight = (int)(bitmapWidth/aspectRatio);
    } else {
      bitmapWidth = (int)(bitmapHeight*aspectRatio);
    }

    try {
      bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);

      matrix.reset();
      // Scaling both axes by the width keeps the path undistorted.
      matrix.postScale(bitmap.getWidth(), bitmap.getWidth());
      matrix.postTranslate(bitmap.getWidth()*0.5f, bitmap.getHeight()*0.5f);

      Path path = new Path();
      sourcePath.transform(matrix, path);

      // A color of 0 skips that pass. Fill is drawn before the stroke so the stroke sits on top.
      if (fillColor!=0) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        canvas.drawPath(path, paint);
      }
      if (strokeColor!=0 && strokeWidth!=0) {
        paint.setStyle(Paint.Style.STROKE);
        // Stroke width is a fraction of the bitmap width. For example, 0.05 on 1024 px gives 51.2
        // px.
        paint.setStrokeWidth(strokeWidth*bitmapWidth);
        paint.setColor(strokeColor);
        canvas.drawPath(path, paint);
      }

      clearLoadFailureReason();
    } catch (OutOfMemoryError e) {
      setLoadFailureReason(MediaLoadFailureReason.OUT_OF_MEMORY);
    }
    return bitmap;
  }

}
