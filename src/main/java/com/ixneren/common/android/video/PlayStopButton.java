/*
 * Custom view that draws a filled play triangle or stop square at its centre and animates between
 * them. setState stores the state and a start time, and each onDraw builds the shape from the
 * elapsed time, calling invalidate() to get the next frame until ANIMATION_TIME has passed. The
 * shape size comes from radius, which is set only in onSizeChanged.
 */
package com.ixneren.common.android.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.ixneren.common.android.UnitsHelper;
import com.ixneren.common.math.MathF;
import com.ixneren.common.math.Range2F;

/**
 * Draws a play/stop button
 */
public class PlayStopButton extends View {

  public enum State {
    PLAY,
    STOP
  }

  private static final int ANIMATION_TIME = 220;

  private State state = State.PLAY;
  private float radius;

  private int color = 0xFFFFFFFF;

  private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Path path = new Path();
  private Matrix matrix = new Matrix();

  private long animationStartTime = 0L;

  public PlayStopButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  public PlayStopButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public PlayStopButton(Context context) {
    super(context);
    init(context);
  }

  private void init(Context context) {
    setClickable(true);
    paint.setStyle(Paint.Style.FILL);
  }

  public State getState() {
    return state;
  }

  public void setState(State state) {
    if (state == this.state) {
      return;
    }

    this.state = state;

    // A state change during a running transition cancels it, so the new shape appears at once.
    if (animationStartTime != 0L) {
      animationStartTime = 0L;
    } else {
      animationStartTime = System.currentTimeMillis();
    }

    invalidate();
  }

  public void setColor(int color) {
    this.color = color;
    invalidate();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    if (w != 0 && h != 0) {
      // This is 0.22 of the shorter side, capped at the pixel value UnitsHelper returns for 10 dp,
      // so a 100x80 view gives 17.6 before the cap.
      radius = Math.min(w, h) * 0.22f;
      radius = MathF.atMost(radius, UnitsHelper.convertDpToPixels(getContext(), 10));
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    int width = getWidth();
    int height = getHeight();

    if (width == 0 || height == 0) {
      return;
    }

    int cx = width / 2;
    int cy = height / 2;

    float vRadius = radius;
    float xPull = 0;

    // With radius 10, play gives vertices (cx-7, cy-10), (cx+10, cy) and (cx-7, cy+10), a
    // right-pointing triangle, while stop keeps vRadius at 10 and gives a 20x20 square.
    if (state == State.PLAY) {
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
        // Clearing the start time ends the transition, so this frame is drawn static and without
        // rotation.
        animationStartTime = 0L;
      } else {
        if (state == State.PLAY) {
          vRadius = Range2F.remap(0, ANIMATION_TIME, duration, radius, 0);
        } else {
          vRadius = Range2F.remap(0, ANIMATION_TIME, duration, 0, radius);
        }

        invalidate();
      }
    }

    path.lineTo(cx + radius, cy - vRadius);
    // At vRadius zero both right-hand corners would coincide, so skipping one keeps the path a
    // triangle.
    if (vRadius != 0) {
      path.lineTo(cx + radius, cy + vRadius);
    }
    path.lineTo(cx - radius + xPull, cy + radius);

    path.close();

    if (animationStartTime != 0L) {
      float rotate = 0;

      // Going into play the shape turns from -90 to 0 degrees, and going into stop from 0 to 90,
      // about the view centre.
      if (state == State.PLAY) {
        rotate = Range2F.remap(0, ANIMATION_TIME, duration, -90, 0);
      } else {
        rotate = Range2F.remap(0, ANIMATION_TIME, duration, 0, 90);
      }

      matrix.reset();
      matrix.postRotate(rotate, cx, cy);
      path.transform(matrix);
    }

    paint.setColor(color);
    canvas.drawPath(path, paint);
  }

}
