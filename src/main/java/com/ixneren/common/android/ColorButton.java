/*
 * Draws a filled circle with an outline ring and reports clicks from raw touch events.
 * onSizeChanged fits the circle into the padded area, onDraw paints the fill and then the ring,
 * and the pressed flag set by touches switches the ring to the accent color and a wider stroke.
 * setColor picks a black or white ring so it stands out from the fill.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A button of a single color.
 */
public class ColorButton extends View {
  private int color;
  private int strokeColor;
  /**
   * Ring color while pressed, taken from the accent color in init.
   */
  private int strokeColorPressed;
  private Paint paint;
  private int radius;
  private boolean isPressed;
  private int centerX;
  private int centerY;
  /**
   * 1.5dp in pixels; the pressed ring is drawn three times this wide.
   */
  private float strokeWidth;

  public ColorButton(Context context) {
    super(context);
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    color = Color.GREEN;
    strokeColor = Color.WHITE;
    isPressed = false;
    init(context);
  }

  public ColorButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    color = Color.GREEN;
    strokeColor = Color.WHITE;
    isPressed = false;
    init(context);
  }

  public ColorButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    color = Color.GREEN;
    strokeColor = Color.WHITE;
    isPressed = false;
    init(context);
  }

  private void init(Context context) {
    strokeWidth = UnitsHelper.convertDpToPixels(getContext(), 1.5f);
    strokeColorPressed = Colors.getAccentColor(context);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    int paddingLeft = getPaddingLeft();
    int paddingRight = getPaddingRight();
    int paddingTop = getPaddingTop();
    int paddingBottom = getPaddingBottom();
    // The radius is half the smaller padded dimension, and the circle sits at the top-left of the
    // padded area rather than its center: with w=100, h=80 and 10px padding, radius is min(40, 30)
    // = 30 and the center is (40, 40).
    radius = Math.min((w - paddingLeft - paddingRight) / 2, (h - paddingTop - paddingBottom) / 2);
    // Kept at least 1, so tiny or heavily padded views still draw.
    radius = Math.max(1, radius);
    centerX = paddingLeft + radius;
    centerY = paddingTop + radius;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    paint.setColor(color);
    // FILL_AND_STROKE grows the fill by half the stroke width past the radius, so it meets the
    // ring with no gap.
    paint.setStyle(Paint.Style.FILL_AND_STROKE);
    paint.setStrokeWidth(strokeWidth);
    canvas.drawCircle(centerX, centerY, radius, paint);
    
    int strokeRadius = radius;
    if (isPressed) {
      paint.setColor(strokeColorPressed);
      paint.setStrokeWidth(strokeWidth * 3);
      // The pressed ring is pushed out by one stroke width and drawn three times wider.
      strokeRadius = (int) (radius + strokeWidth);
    } else {
      paint.setColor(strokeColor);
    }
    paint.setStyle(Paint.Style.STROKE);
    canvas.drawCircle(centerX, centerY, strokeRadius, paint);
  }

  public void setColor(int color) {
    // The same color returns early, so the outline is recomputed only on a real change.
    if (this.color == color) {
      return;
    }

    this.color = color;

    // Black is chosen only when all three channels exceed 224.
    if (Color.red(color) > 224 && Color.green(color) > 224 && Color.blue(color) > 224) {
      // bright color, use black outline
      this.strokeColor = Color.BLACK;
    } else {
      this.strokeColor = Color.WHITE;
    }
    invalidate();
  }

  public int getColor() {
    return color;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    final int action = event.getAction();

    switch (action & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
        isPressed = true;
        invalidate();
        break;
      case MotionEvent.ACTION_UP:
        isPressed = false;
        // While enabled, a click fires on every UP, even if the finger left the view. CANCEL only
        // clears the pressed state.
        if (isEnabled()) {
          performClick();
        }
        invalidate();
        break;
      case MotionEvent.ACTION_CANCEL:
        isPressed = false;
        invalidate();
        break;
      default:
        return super.onTouchEvent(event);
    }

    return true;
  }

}
