/*
 * Draws a clickable horizontal line with a filled triangular arrowhead at its right or left end,
 * depending on the state. setState starts a short slide of the arrowhead to the other end. onDraw
 * drives that slide by comparing wall-clock time with the start time and invalidating itself until
 * the time is up. Line width, arrow length and head size come from the smaller side of the view in
 * onSizeChanged.
 */
package com.ixneren.common.android.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.ixneren.common.math.Range2F;

public class LeftRightButton extends View {
  public enum State {
    LEFT,
    RIGHT
  }
  /**
   * Length of the arrowhead slide, in milliseconds.
   */
  private static final int ANIMATION_TIME = 180;

  private State state = State.RIGHT;
  private int color = 0xffffffff;
  private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Path path = new Path();
  private Matrix matrix = new Matrix();
  private float lineStrokeWidth;
  private float arrowWidth;
  private float arrowHeadSize;
  /**
   * Zero means no slide is running. Otherwise it holds the wall-clock time at which the slide
   * began.
   */
  private long animationStartTime = 0;

  public LeftRightButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  public LeftRightButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public LeftRightButton(Context context) {
    super(context);
    init(context);
  }

  private void init(Context context) {

    setClickable(true);
    paint.setStyle(Paint.Style.STROKE);
  }

  public State getState() {
    return state;
  }

  /**
   * Setting the current state does nothing. A change during a running slide cancels it, so the
   * arrow jumps straight to its resting end on the next draw.
   */
  public void setState(State state) {
    if (state == this.state) {
      return;
    }
    this.state = state;

    // switching again while animating cancels the animation
    if (animationStartTime != 0) {
      animationStartTime = 0;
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
    if (w == 0 || h == 0) {
      return;
    }
    // Example: a 200x100 view uses 100, which gives a stroke of 5, an arrow width of 60 and a head
    // size of 16.8.
    lineStrokeWidth = Math.min(w, h)*0.05f;
    arrowWidth = Math.min(w, h)*0.6f;

    arrowHeadSize = arrowWidth*0.28f;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    int w = getWidth();
    int h = getHeight();
    if (w == 0 || h == 0) {
      return;
    }

    // The arrow is centred horizontally: with a width of 200 and an arrowWidth of 60, the padding
    // is 70, so the ends sit at 70 and 130.
    float arrowPadding = (getWidth()-arrowWidth)*0.5f;
    float leftPos = arrowPadding;
    float rightPos = getWidth() - arrowPadding;
    float centerY = getHeight()*0.5f;
    float arrowHeadHalfH = arrowHeadSize*0.7f;

    paint.setColor(color);
    paint.setStrokeWidth(lineStrokeWidth);

    canvas.drawLine(leftPos+lineStrokeWidth, centerY, rightPos-lineStrokeWidth, centerY, paint);

    float arrowPos;
    float arrowHeadLen;
    if (state == State.RIGHT) {
      arrowPos = rightPos;
    } else {
      arrowPos = leftPos;
    }
    // arrowHeadLen is signed. A negative value puts the triangle's base left of its tip, so it
    // points right.
    if (state == State.RIGHT) {
      arrowHeadLen = -arrowHeadSize;
    } else {
      arrowHeadLen = arrowHeadSize;
    }

    // While fewer than ANIMATION_TIME ms have passed, the position and signed head length are
    // taken from Range2F.remap of the elapsed time, and invalidate schedules another frame. Once
    // the time is up, the timer is cleared and the resting values above are used.
    if (animationStartTime != 0) {
      int stepMs = (int)(System.currentTimeMillis() - animationStartTime);

      if (stepMs >= ANIMATION_TIME) {
        animationStartTime = 0;
      } else {
        float d = stepMs;
        float t = 0;
        float tAnimationTime = ANIMATION_TIME;
        if (state == State.RIGHT) {
          arrowPos = Range2F.remap(t, tAnimationTime, d, leftPos, rightPos);
          arrowHeadLen = Range2F.remap(t, tAnimationTime, d, arrowHeadSize, -arrowHeadSize);
        } else {
          arrowPos = Range2F.remap(t, tAnimationTime, d, rightPos, leftPos);
          arrowHeadLen = Range2F.remap(t, tAnimationTime, d, -arrowHeadSize, arrowHeadSize);
        }
        invalidate();
      }
    }


    // The triangle's base is a vertical edge at arrowPos+arrowHeadLen, spanning arrowHeadHalfH
    // above and below the centre line, and its tip is at arrowPos.
    path.reset();
    path.moveTo(arrowPos+arrowHeadLen, centerY-arrowHeadHalfH);
    path.lineTo(arrowPos+arrowHeadLen, centerY+arrowHeadHalfH);
    path.lineTo(arrowPos, centerY);
    path.close();
    paint.setStrokeWidth(1);
    paint.setStyle(Paint.Style.FILL);
    canvas.drawPath(path, paint);
  }
}
