/*
 * Strokes a Path on a canvas, using the matrix and alpha that MovieObject's public draw computes
 * for each frame. The path is placed from its own origin, and applyNaturalScale scales it by
 * canvas width on both axes. The protected draw copies the source path through that matrix into a
 * reused path and strokes the result.
 */
package com.ixneren.common.android.video;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public class MoviePathObject extends MovieObject {

  private Path sourcePath;
  private Path drawPath;
  private float aspectRatio;
  private int strokeColor;
  private float strokeWidth;
  /**
   * Shared by every instance, so draw sets color, width and alpha again on each call before
   * stroking.
   */
  private static Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  private MoviePathObject(Path path, float aspectRatio, int strokeColor,
      float strokeWidth, int showTime, int removeTime) {
    super(showTime, removeTime);

    this.drawPath = new Path();
    this.sourcePath = path;
    this.aspectRatio = aspectRatio;
    this.strokeColor = strokeColor;
    this.strokeWidth = strokeWidth;
    strokePaint.setStyle(Paint.Style.STROKE);
  }

  public static MoviePathObject create(Path path, float aspectRatio, int strokeColor,
      float strokeWidth, int showTime, int duration) {
    // For example, showTime 1000 and duration 500 give removeTime 1500.
    return new MoviePathObject(path, aspectRatio, strokeColor, strokeWidth,
        showTime, showTime + duration);
  }

  @Override
  protected void draw(Canvas canvas, float timeFactor, Matrix m, float alpha,
      boolean drawBorder) {
    if (sourcePath == null) {
      return;
    }

    strokePaint.setColor(strokeColor);
    // Width is a fraction of canvas width: 0.01 on a 1080-pixel canvas gives 10.8 pixels.
    strokePaint.setStrokeWidth(strokeWidth * canvas.getWidth());
    strokePaint.setAlpha((int)(alpha * 255));

    // Writing into drawPath leaves sourcePath unchanged from frame to frame.
    sourcePath.transform(m, drawPath);

    canvas.drawPath(drawPath, strokePaint);
  }

  @Override
  void applyInitialCenter(Matrix m) {
    // do nothing. start path from 0,0

  }

  @Override
  void applyNaturalScale(Canvas canvas, Matrix matrix) {
    // the path size is 1x1
    matrix.postScale(canvas.getWidth(), canvas.getWidth());

  }

  public float getAspectRatio() {
    return aspectRatio;
  }

  public BitmapProvider getBitmapProvider() {
    return new PathBitmapProvider(sourcePath, aspectRatio, 0, strokeColor, strokeWidth);
  }

}
