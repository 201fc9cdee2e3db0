/*
 * Restricts later drawing on the video canvas to a rectangle, whose corners are mapped through the
 * matrix passed to draw. The clip uses REPLACE, so it overrides any earlier clip instead of
 * intersecting with it. The hooks move the point (0.5, 0.5) to the origin and scale both axes by
 * the canvas width, so one unit spans the full canvas width.
 */
package com.ixneren.common.android.video;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Region;

/**
 * Clips the surface canvas to a given rectangle, moved and scaled over time.
 */
public class MovieClipRectObject extends MovieObject {

  /**
   * sourceCoords holds left, top, right and bottom as two x,y points. mappedCoords is a buffer
   * reused on every draw.
   */
  float[] sourceCoords = new float[4];
  float[] mappedCoords = new float[4];

  private MovieClipRectObject(float left, float top, float right, float bottom,
                             int startTime, int endTime) {
    super(startTime, endTime);
    sourceCoords[0] = left;
    sourceCoords[1] = top;
    sourceCoords[2] = right;
    sourceCoords[3] = bottom;
  }

  public static MovieClipRectObject create(float left, float top, float right, float bottom,
      int startTimeMs, int durationMs) {
    MovieClipRectObject mcro = new MovieClipRectObject(left, top, right, bottom, startTimeMs, startTimeMs + durationMs);
    mcro.setScale(1);
    return mcro;
  }


  @Override
  protected void draw(Canvas videoCanvas, float timeInMovieMs, Matrix matrix, float alpha, boolean filterBitmap) {
    // Only the two corners are mapped, and the clip is the axis-aligned rectangle between them.
    matrix.mapPoints(mappedCoords, sourceCoords);
    videoCanvas.clipRect(mappedCoords[0], mappedCoords[1], mappedCoords[2], mappedCoords[3], Region.Op.REPLACE);
  }



  @Override
  void applyInitialCenter(Matrix matrix) {
    matrix.postTranslate(-0.5f, -0.5f);
  }

  /**
   * Example: on a 1080-wide canvas, 1 unit becomes 1080 px on both axes, which keeps the
   * rectangle's proportions.
   */
  @Override
  void applyNaturalScale(Canvas videoCanvas, Matrix matrix) {
    // width = 1 unit
    matrix.postScale(videoCanvas.getWidth(), videoCanvas.getWidth());
  }

  public float getLeft() {
    return sourceCoords[0];
  }

  public float getTop() {
    return sourceCoords[1];
  }

  public float getRight() {
    return sourceCoords[2];
  }

  public float getBottom() {
    return sourceCoords[3];
  }
}
