/*
 * A round save button whose picture follows a State that callers set. SAVE strokes a glyph, SAVING
 * adds an accent arc spinning around it, SAVED draws a filled circle with a white check, and ERROR
 * draws a filled triangle with a white mark. onSizeChanged scales the unit-coordinate glyph paths
 * to pixels and must run before drawing. setState records an animation start time, which onDraw
 * uses to grow the SAVED and ERROR shapes while it keeps requesting redraws.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixneren.common.math.MathF;
import com.ixneren.common.math.Range2F;

public class SaveButton extends View {

  /**
   * Coordinates are relative to the icon center, in units multiplied by twice iconRadius in
   * onSizeChanged.
   */
  private static final String PATH_SAVE = "M 0 -.25 L 0 .125 M -.18 -.04 L 0 .125 L .18 -.04 M -.33 .28 L .33 .28";
  private static final String PATH_SAVED = "M -.26 -.03 L -.08 .135 L .25 -.2";
  private static final String PATH_ERROR = "M 0 -.1 L 0 0.08 M 0 .14 L 0 .2";
  private static final int CIRCLE_GROW_ANIMATION_TIME = 220; // ms
	private static final int PROGRESS_CYCLE_TIME = 1000; // ms
  private Paint strokePaint;
  private Paint fillPaint;
  private float iconRadius;
  private Matrix matrix;
  private RectF rect;
  private Path path;
  private float circleRadius;
  private State state = State.SAVE;
  private Path saveIconPath;
  private Path savedIconPath;
  private Path errorIconPath;
  private int color = 0xFF888888;
  private float strokeWidth;
  private int accentColor;
  /**
   * Nonzero while a state change is still animating; during that time the save glyph is drawn
   * under the new shape too.
   */
  private long animationStartTime = 0;

  public SaveButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  public SaveButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public SaveButton(Context context) {
    super(context);
    init(context);
  }

  private void init(Context context) {
    strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    strokePaint.setStyle(Paint.Style.STROKE);
    fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    fillPaint.setStyle(Paint.Style.FILL);
    matrix = new Matrix();
    rect = new RectF();
    path = new Path();
    accentColor = Colors.getAccentColor(getContext());
  }

  public State getState() {
    return state;
  }

  public void setState(State state) {
    if (state == this.state) {
      return;
    }
    this.state = state;
    animationStartTime = System.currentTimeMillis();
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
    iconRadius = Math.min(w, h) * 0.5f;
    // The radius is half the smaller side, capped at 48 dp.
    iconRadius = MathF.atMost(iconRadius, UnitsHelper.convertDpToPixels(getContext(), 48f));

    // Scaling by twice the radius makes a coordinate of .25 equal half the radius; with radius 40,
    // y -.25 becomes -20 px.
    saveIconPath = GeneralPath.parse(PATH_SAVE).scale(iconRadius * 2).getPath();
    savedIconPath = GeneralPath.parse(PATH_SAVED).scale(iconRadius * 2).getPath();
    errorIconPath = GeneralPath.parse(PATH_ERROR).scale(iconRadius * 2).getPath();

    // The stroke is 12% of the radius, and the SAVED/ERROR shapes use 83.3% of it.
    strokeWidth = iconRadius * 0.12f;
    strokePaint.setStrokeWidth(strokeWidth);
    circleRadius = iconRadius * 0.833f;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    int w = getWidth();
    int h = getHeight();
    if (w == 0 || h == 0) {
      return;
    }

    final float cx = w / 2;
    final float cy = h / 2;

    final long time = System.currentTimeMillis();

    if (state == State.SAVE || state == State.SAVING || animationStartTime > 0) {
      strokePaint.setColor(color);
      path.set(saveIconPath);
      matrix.reset();
      matrix.postTranslate(cx, cy);
      path.transform(matrix);
      canvas.drawPath(path, strokePaint);
    }

    if (state == State.SAVING) {
			// sin(startAngle / 2) rises from 0 to 1 and back over one cycle, so the sweep goes
			// from 30 to 120 degrees and back. At delta 500, the angle is 180 and the sweep is
			// 120.
			final int delta = (int) (time - animationStartTime) % PROGRESS_CYCLE_TIME;
			final float startAngle = Range2F.remap(0, PROGRESS_CYCLE_TIME, delta, 0, 360f);
      float sweep = 30 + 90 * (float) (Math.sin(Math.toRadians(startAngle / 2)));

      path.reset();
      // Inset by the stroke width so the arc stays inside the icon radius.
      float r = iconRadius - strokeWidth;

      rect.set(cx - r, cy - r, cx + r, cy + r);
      path.arcTo(rect, startAngle, sweep);
      strokePaint.setColor(accentColor);
      canvas.drawPath(path, strokePaint);

      invalidate();
    }

    if (state == State.SAVED) {
      float sc = 1;
      if (animationStartTime > 0) {
				int delta = (int) (time - animationStartTime);
        // The circle grows from 20% to full size over 220 ms; at delta 110, sc is 0.6.
        if (delta < CIRCLE_GROW_ANIMATION_TIME) {
					sc = Range2F.remap(0, CIRCLE_GROW_ANIMATION_TIME, delta, 0.2f, 1f);
        } else {
          animationStartTime = 0;
        }
        invalidate();
      }

      fillPaint.setColor(color);
      canvas.drawCircle(cx, cy, circleRadius * sc, fillPaint);
      // The check appears once sc exceeds 0.8, that is, after about 165 ms of the animation.
      if (sc > 0.8f) {
        strokePaint.setColor(0xFFFFFFFF);
        path.set(savedIconPath);
        matrix.reset();
        matrix.postTranslate(cx, cy);
        path.transform(matrix);
        canvas.drawPath(path, strokePaint);
      }
    }

    if (state == State.ERROR) {
      float sc = 1;
      if (animationStartTime > 0) {
				int delta = (int) (time - animationStartTime);
        if (delta < CIRCLE_GROW_ANIMATION_TIME) {
					sc = Range2F.remap(0, CIRCLE_GROW_ANIMATION_TIME, delta, 0.2f, 1f);
        } else {
          animationStartTime = 0;
        }
        invalidate();
      }

      fillPaint.setColor(color);
      // warning triangle
      path.reset();
      // The triangle's apex is 0.9 radius above the center, its base 0.8 radius below and 0.96
      // radius to each side, all scaled by sc.
      path.moveTo(cx, cy - circleRadius * 0.9f * sc);
      path.lineTo(cx - circleRadius * 0.96f * sc, cy + circleRadius * 0.8f * sc);
      path.lineTo(cx + circleRadius * 0.96f * sc, cy + circleRadius * 0.8f * sc);
      path.close();
      canvas.drawPath(path, fillPaint);
      if (sc > 0.8f) {
        strokePaint.setColor(0xFFFFFFFF);
        path.set(errorIconPath);
        matrix.reset();
        matrix.postTranslate(cx, cy);
        path.transform(matrix);
        canvas.drawPath(path, strokePaint);
      }
    }
  }

  public static enum State {
    SAVE, SAVING, SAVED, ERROR
  }
}
