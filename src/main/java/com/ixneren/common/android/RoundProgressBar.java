/*
 * Draws a ring-shaped progress indicator in one of three modes, chosen on every onDraw: a cancel
 * animation that ends in a cross, a spinning gradient arc when indeterminate or at zero progress,
 * or a filled ring segment with a centered label. onSizeChanged derives the center, the outer
 * radius and the inner radius that all modes share, and drops the cached spinner bitmap.
 * setProgress turns progress into an angle and starts a short transition toward it. Each animation
 * keeps itself running by calling invalidate from onDraw until its time window ends. onDraw and
 * the progress setters are synchronized on the view, so drawing does not see a half-updated
 * progress state.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.ViewDebug;
import android.widget.ProgressBar;

import com.ixneren.common.math.MathF;
import com.ixneren.common.math.Range2F;

/**
 * A round ProgressBar
 */
public class RoundProgressBar extends ProgressBar {

  private static final int INDETERMINATE_ROTATE_TIME = 750;
  private static final int SMOOTH_ANIMATE_TIME = 120;
  private static final int CANCEL_ANIMATE_TIME = 350;
  private int textColor;
  private int accentColor;
  private Paint paintArc;
  private Paint paintText;
  private Paint paintLine = null;
  private String text;
  private float progressAngle;
  private boolean isIndeterminate;
  private float centerX;
  private float centerY;
  private float radiusExternal;
  private float radiusInternal;
  /**
   * Translucent white highlight arc that circles over the ring once progress reaches 300 degrees.
   */
  private int overlayAnimationColor = 0x60FFFFFF;
  private float smoothFromProgressAngle;
  /**
   * smoothEndTime of 0 means no progress transition is running.
   */
  private long smoothStartTime;
  private long smoothEndTime;
  private Bitmap indeterminateBitmap = null;
  private Matrix matrix;
  private RectF rect;
  private Path path;
  /**
   * Reset to 0 once the cancel animation has finished, after which the cross is drawn statically.
   */
  private long cancelTime;
  private boolean isCancelled;

  public RoundProgressBar(Context context) {
    super(context);

    path = new Path();
    rect = new RectF();
    paintArc = new Paint(Paint.ANTI_ALIAS_FLAG);
    paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
    textColor = 0xFF808080;
    text = "";
    progressAngle = 0;
    isIndeterminate = true;
    smoothFromProgressAngle = 0;
    matrix = new Matrix();
    isCancelled = false;

    init(context);
  }

  public RoundProgressBar(Context context, AttributeSet attrs) {
    super(context, attrs);

    path = new Path();
    rect = new RectF();
    paintArc = new Paint(Paint.ANTI_ALIAS_FLAG);
    paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
    textColor = 0xFF808080;
    text = "";
    progressAngle = 0;
    isIndeterminate = true;
    smoothFromProgressAngle = 0;
    matrix = new Matrix();
    isCancelled = false;

    init(context);
  }

  public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    path = new Path();
    rect = new RectF();
    paintArc = new Paint(Paint.ANTI_ALIAS_FLAG);
    paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
    textColor = 0xFF808080;
    text = "";
    progressAngle = 0;
    isIndeterminate = true;
    smoothFromProgressAngle = 0;
    matrix = new Matrix();
    isCancelled = false;

    init(context);
  }

  private void init(Context context) {
    accentColor = Colors.getAccentColor(context);
    paintArc.setStyle(Paint.Style.FILL);
  }

  public void setTextColor(int textColor) {
    this.textColor = textColor;
    invalidate();
  }

  public void setAccentColor(int accentColor) {
    this.accentColor = accentColor;
    indeterminateBitmap = null;
    invalidate();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    centerX = getWidth() * 0.5f;
    centerY = getHeight() * 0.5f;
    radiusExternal = Math.min(getWidth(), getHeight()) * 0.5f;
    // The ring is 15% of the outer radius thick; for a 100x60 view radiusExternal is 30,
    // radiusInternal 25.5 and the ring 4.5 px.
    radiusInternal = radiusExternal * 0.85f;

    // The label size is the smaller of 60% of the inner radius and 14 dp.
    paintText.setTextSize(MathF.min(radiusInternal * 0.6f, UnitsHelper.convertDpToPixels(getContext(), 14)));
    // The spinner bitmap is sized to the old dimensions, so it is rebuilt lazily on the next draw.
    indeterminateBitmap = null;
  }

  @Override
  synchronized protected void onDraw(Canvas canvas) {

    if (getWidth() <= 0 || getHeight() <= 0) {
      return;
    }

    // Zero progress is drawn as the spinner even in determinate mode.
    boolean isIndeterminateActual = isIndeterminate || (progressAngle == 0);

    if (isCancelled) {
      float crossDelta = radiusInternal * 0.5f;
      if (cancelTime > 0) {
        int delta = (int) (System.currentTimeMillis() - cancelTime);
        if (delta >= CANCEL_ANIMATE_TIME) {
          cancelTime = 0;
        } else {
					// The first half of the cancel animation shrinks a translucent disc from the
					// full inner radius to 10% with no cross; the second half grows the cross from
					// 10% to its full half-inner-radius size. At delta 175 of 350, f is 0.5, so
					// the second branch runs with a factor of 0.1.
					float f = Range2F.remap(0, CANCEL_ANIMATE_TIME, delta, 0f, 1f);
					if (f < 0.5f) {
						float fi = 0.1f;
						float fo = 1f;
						float fikf = Range2F.remap(0, 0.5f, f, fo, fi);
						paintArc.setColor(accentColor);
						paintArc.setAlpha(80);
						canvas.drawCircle(centerX, centerY, radiusInternal * fikf, paintArc);
						crossDelta = 0;
					} else {
						float fi = 1f;
						float fo = 0.1f;
						crossDelta *= Range2F.remap(0.5f, 1f, f, fo, fi);
					}
          // Redraw is requested only while the animation is running; after it expires the cross
          // stays without further frames.
          invalidate();
        }
      }
      // paintLine exists here because setCancelled creates it before isCancelled can become true.
      if (crossDelta > 0) {
        canvas.drawLine(centerX - crossDelta, centerY - crossDelta, centerX + crossDelta, centerY + crossDelta, paintLine);
        canvas.drawLine(centerX + crossDelta, centerY - crossDelta, centerX - crossDelta, centerY + crossDelta, paintLine);
      }
    } else if (isIndeterminateActual) {
      if (indeterminateBitmap == null) {
        createIndeterminateBitmap();
      }

      // One full turn every 750 ms; when the time modulo 750 is 375, the bitmap is rotated 180
      // degrees.
      float a = Range2F.remap(0, INDETERMINATE_ROTATE_TIME, (int) (System.currentTimeMillis() % INDETERMINATE_ROTATE_TIME), 0, 360);
      matrix.reset();
      // post operations append, so the order is: move the bitmap center to the origin, rotate
      // around it, then move it to the view center.
      matrix.postTranslate(-indeterminateBitmap.getWidth() * 0.5f, -indeterminateBitmap.getHeight() * 0.5f);
      matrix.postRotate(a);
      matrix.postTranslate(getWidth() * 0.5f, getHeight() * 0.5f);
      canvas.drawBitmap(indeterminateBitmap, matrix, null);

      invalidate();

    } else {

      paintText.setColor(textColor);
      float tx = TextHelper.getTextX(centerX, centerX, TextHelper.HAlign.CENTER, paintText, text);
      float ty = TextHelper.getTextY(centerY, centerY, TextHelper.VAlign.CENTER, paintText);
      canvas.drawText(text, tx, ty, paintText);

      float a = progressAngle;
      if (smoothEndTime > 0) {
        long now = System.currentTimeMillis();
        if (now >= smoothEndTime) {
          smoothEndTime = 0;
        } else {
          // Eases from the previous target angle to the new one over 120 ms.
          a = Range2F.remap(0, SMOOTH_ANIMATE_TIME, (int) (now - smoothStartTime), smoothFromProgressAngle, progressAngle);
        }

        invalidate();
      }

      // In Android canvas angles, 0 is at 3 o'clock and grows clockwise, so 270 starts the arc at
      // the top.
      float deltaStart = 270;

      paintArc.setColor(accentColor);
      // A faint full ring serves as the track; the progress arc is then drawn over it at full
      // opacity.
      paintArc.setAlpha(40);
      drawArc(canvas, centerX, centerY, 0, 360, paintArc);

      paintArc.setAlpha(255);
      drawArc(canvas, centerX, centerY, deltaStart, a, paintArc);

      // At 300 degrees (about 83% of max), a 40-degree highlight sweeps around once per second.
      if (progressAngle >= 300) {
        paintArc.setColor(overlayAnimationColor);
        float ida = Range2F.remap(0, 1000, System.currentTimeMillis() % 1000, 0, 360);
        drawArc(canvas, centerX, centerY, ida, 40, paintArc);
        invalidate();
      }
    }

  }

  private void drawArc(Canvas canvas, float x, float y, float startAngle, float deltaAngle, Paint paint) {
    if (deltaAngle >= 360) {
      // prevent from drawing an empty, off-proportions shape
      // when angle is too close to 360 degrees
      deltaAngle = 360 - 0.01f;
    }
    // The outline runs along the outer arc forward, then back along the inner arc from the end
    // angle, and closing it yields a filled ring segment.
    path.reset();
    rect.left = x - radiusExternal;
    rect.right = x + radiusExternal;
    rect.top = y - radiusExternal;
    rect.bottom = y + radiusExternal;
    path.arcTo(rect, startAngle, deltaAngle);

    rect.left = x - radiusInternal;
    rect.right = x + radiusInternal;
    rect.top = y - radiusInternal;
    rect.bottom = y + radiusInternal;
    path.arcTo(rect, startAngle + deltaAngle, -deltaAngle);

    path.close();
    canvas.drawPath(path, paint);
  }

  private void createIndeterminateBitmap() {

    // A square bitmap with the side of the smaller view dimension holds a 60-degree ring segment,
    // shaded left to right from almost transparent to opaque accent.
    int deviceSize = Math.min(getWidth(), getHeight());

    indeterminateBitmap = Bitmap.createBitmap(deviceSize, deviceSize, Bitmap.Config.ARGB_8888);
    Canvas bitmapCanvas = new Canvas(indeterminateBitmap);

    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(accentColor);

    int a = 0x10000000;
    int color1 = accentColor;
    // Keeps the accent's RGB and replaces its alpha with 0x10.
    int color0 = a | (accentColor & 0xffffff);
    paint.setShader(new LinearGradient(0, 0, deviceSize, 0, color0, color1, Shader.TileMode.CLAMP));
    drawArc(bitmapCanvas, deviceSize * 0.5f, deviceSize * 0.5f, 240, 60, paint);
  }

  @Override
  synchronized public void setProgress(int progress) {
    if (progress == getProgress()) {
      return;
    }
    // The label is a percentage of max; with max 200 and progress 50 it reads "25%". A negative
    // result gives an empty label.
    int pint = (int) Range2F.remap(0, getMax(), progress, 0, 100);
    String text = pint >= 0 ? pint + "%" : "";
    setProgress(progress, text);
  }

  synchronized public void setProgress(int progress, String text) {

    if (progress == getProgress() && this.text.equals(text)) {
      return;
    }

    // Only a real progress change leaves indeterminate mode and restarts the transition; a
    // text-only change just redraws.
    if (progress != getProgress()) {
      super.setProgress(progress);
      isIndeterminate = false;

      smoothFromProgressAngle = progressAngle;
      smoothStartTime = System.currentTimeMillis();
      smoothEndTime = smoothStartTime + SMOOTH_ANIMATE_TIME;

      // With max 100, progress 25 becomes 90 degrees.
      progressAngle = Range2F.remap(0, getMax(), progress, 0, 360);
    }

    this.text = text;
    invalidate();

  }

  @Override
  synchronized public void setIndeterminate(boolean indeterminate) {
    isIndeterminate = indeterminate;
    invalidate();
  }

  @Override
  @ViewDebug.ExportedProperty(category = "progress")
  synchronized public boolean isIndeterminate() {
    return isIndeterminate;
  }

  public void setCancelled(boolean isCancelled) {
    if (isCancelled) {
      setCancelled();
    } else {
      this.isCancelled = false;
    }
  }

  public void setCancelled() {
    // Repeated calls do not restart the cancel animation.
    if (isCancelled) {
      return;
    }
    isCancelled = true;
    cancelTime = System.currentTimeMillis();
    // Created once with the accent color and the current ring thickness; later color or size
    // changes do not update it.
    if (paintLine == null) {
      paintLine = new Paint(Paint.ANTI_ALIAS_FLAG);
      paintLine.setColor(accentColor);
      paintLine.setStyle(Paint.Style.STROKE);
      paintLine.setStrokeWidth(radiusExternal - radiusInternal);
    }
    invalidate();
  }

  public boolean isCancelled() {
    return isCancelled;
  }
}
