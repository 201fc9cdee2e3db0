/*
 * Drawable form of the play/stop shape: a filled right-pointing triangle for PLAY and a square for
 * STOP, with a short rotating transition between them. setMode stores the mode and a start time,
 * and draw derives the shape from the elapsed time and calls invalidateSelf() for further frames.
 * setBounds sizes the shape.
 */
package com.ixneren.common.android.video;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.ixneren.common.math.Range2F;

/**
 * Draws a play/stop button
 */

public class PlayStopDrawable extends Drawable {
  public enum Mode {
    PLAY,
    STOP
  }

  private static final int ANIMATION_TIME = 220;
  /**
   * Shape half-size as a fraction of the shorter bounds side, so 100x60 bounds give radius 21.6.
   */
  private static final float RADIUS_RATIO = 0.36f;

  private Mode mode = Mode.PLAY;
  private float radius;

  private int color = 0xFFFFFFFF;
  private int alpha = 255;

  private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Path path = new Path();
  private Matrix matrix = new Matrix();

  private long animationStartTime = 0L;

  public PlayStopDrawable() {
    paint.setStyle(Paint.Style.FILL);
  }

  public Mode getMode() {
    return mode;
  }

  public void setMode(Mode mode) {
    if (mode == this.mode) {
      return;
    }

    this.mode = mode;

    // A mode change during a running transition cancels it, and the new shape is drawn at once.
    if (animationStartTime != 0L) {
      animationStartTime = 0L;
    } else {
      animationStartTime = System.currentTimeMillis();
    }

    invalidateSelf();
  }

  public void setColor(int color) {
    this.color = color;
    invalidateSelf();
  }

  @Override
  public void setAlpha(int alpha) {
    this.alpha = alpha;
    invalidateSelf();
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {

  }

  @Override
  public void setBounds(int left, int top, int right, int bottom) {
    super.setBounds(left, top, right, bottom);
    // Both setBounds overloads recompute radius, so it follows every bounds change.
    radius = Math.min(right - left, bottom - top) * RADIUS_RATIO;
  }


  @Override
  public void setBounds(Rect bounds) {
    super.setBounds(bounds);
    radius = Math.min(bounds.width(), bounds.height()) * RADIUS_RATIO;
  }

  @Override
  public void draw(Canvas canvas) {
    Rect r = getBounds();

    int width = r.width();
    int height = r.height();

    if (width == 0 || height == 0) {
      return;
    }

    // Uses the centre of the bounds, not of the canvas, so the shape follows bounds that do not
    // start at 0,0.
    float cx = r.centerX();
    float cy = r.centerY();


    float vRadius = radius;
    float xPull = 0;

    // Play moves the left edge in by 0.3 radius and collapses the right side to a point, so with
    // radius 10 the vertices are (cx-7, cy-10), (cx+10, cy) and (cx-7, cy+10).
    if (mode == Mode.PLAY) {
      xPull = radius * 0.3f;
      vRadius = 0;
    }

    path.reset();

    path.moveTo(cx - radius + xPull, cy - radius);

    // The animation is done by using a gap between the lines changing over time, hopefully smoothly enough

    int duration = -1;

    if (animationStartTime != 0L) {
      duration = (int)(System.currentTimeMillis() - animationStartTime);
      if (duration >= ANIMATION_TIME) {
        animationStartTime = 0L;
      } else {
        if (mode == Mode.PLAY) {
          vRadius = Range2F.remap(0, ANIMATION_TIME, duration, radius, 0);
        } else {
          vRadius = Range2F.remap(0, ANIMATION_TIME, duration, 0, radius);
        }

        // Requests another frame while the transition runs; at ANIMATION_TIME the start time is
        // cleared and the frame is drawn unrotated.
        invalidateSelf();
      }
    }

    path.lineTo(cx + radius, cy - vRadius);
    if (vRadius != 0) {
      path.lineTo(cx + radius, cy + vRadius);
    }
    path.lineTo(cx - radius + xPull, cy + radius);

    path.close();

    if (animationStartTime != 0L) {
      float rotate = 0;

      if (mode == Mode.PLAY) {
        rotate = Range2F.remap(0, ANIMATION_TIME, duration, -90, 0);
      } else {
        rotate = Range2F.remap(0, ANIMATION_TIME, duration, 0, 90);
      }

      matrix.reset();
      matrix.postRotate(rotate, cx, cy);
      path.transform(matrix);
    }

    paint.setColor(color);
    // This must follow setColor, which replaces the paint alpha. The color's own alpha is scaled
    // by the drawable alpha, so a color alpha of 0x80 with setAlpha(128) draws at 64.
    paint.setAlpha((color >>> 24) * alpha / 255);
    canvas.drawPath(path, paint);
  }

  @Override
  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }

}
