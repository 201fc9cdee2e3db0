/*
 * Draws a three-part animated gesture guide: the view is cut into three equal bands, side by side
 * when wider than tall and stacked otherwise, each showing a gray square and a hand for moving,
 * pinch-scaling and rotating. onSizeChanged lays out the three rects and resets the animation
 * clock. onDraw derives the active stage from the wall clock, builds every square, touch dot and
 * hand in one reused Path with one reused Matrix, then invalidates itself so it redraws every
 * frame. A touch-down is consumed and reported as a click.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixneren.common.math.Range2F;

public class MoveScaleRotateOnboardView extends View {

  /**
   * Length in milliseconds of one gesture stage; a full loop runs three stages, one per band, so
   * it repeats every 3000 ms.
   */
  private static final int ANIMATE_CYCLE_TIME = 1000;
  /**
   * Splits each stage into a rising half and a falling half of the animation fraction.
   */
  private static final int ANIMATE_HALF_CYCLE_TIME = ANIMATE_CYCLE_TIME / 2;
  private Paint handStrokePaint = new Paint();
  private Paint handFillPaint = new Paint();
  private Paint paperFillPaint = new Paint();
  private Paint touchPointFillPaint = new Paint();
  /**
   * The three band rects are filled in by onSizeChanged and read by onDraw for centers and sizing.
   */
  private Rect areaMove = new Rect();
  private Rect areaScale = new Rect();
  private Rect areaRotate = new Rect();
  /**
   * Scratch matrix and path shared by all drawing steps in onDraw; each step resets them before
   * use, so the order of reset, build, transform and draw matters.
   */
  private Matrix matrix = new Matrix();
  private Path path = new Path();
  /**
   * Hand outlines in unit coordinates, built once in init and only used as sources for transform
   * into the scratch path.
   */
  private Path moveHandPath;
  private Path rotateHandPath;
  /**
   * Zero means the clock has not started; the next onDraw sets it one cycle into the future.
   */
  private long animateStartTime;


  private static final int PAPER_COLOR_NORMAL = 0xffb0b0b0;
  private static final int PAPER_COLOR_PRESSED = 0xffc8c8e0;
  private static final int TOUCH_POINT_COLOR = 0xffffc107;

  /**
   * Peak slide of the move square, as a fraction of its half-side s3.
   */
  private static final float MAX_DISTANCE_FACTOR = 0.60f;
  /**
   * Peak extra scale of the middle square, giving at most 1.25 times its size.
   */
  private static final float MAX_SCALE_FACTOR = 0.25f;
  /**
   * Peak rotation of the right square in degrees.
   */
  private static final float MAX_ROTATE_ANGLE = 25f;

  public MoveScaleRotateOnboardView(Context context) {
    super(context);
    init(context);
  }

  public MoveScaleRotateOnboardView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public MoveScaleRotateOnboardView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  private void init(Context context) {
    handStrokePaint.setStyle(Paint.Style.STROKE);
    handStrokePaint.setColor(0xffffffff);
    handFillPaint.setStyle(Paint.Style.FILL);
    handFillPaint.setColor(0xffc0c0c0);
    // Stroke width is 2 dp converted to pixels so the outline looks the same on any density.
    handStrokePaint.setStrokeWidth(UnitsHelper.convertDpToPixels(context, 2));
    paperFillPaint.setStyle(Paint.Style.FILL);
    touchPointFillPaint.setStyle(Paint.Style.FILL);
    touchPointFillPaint.setColor(TOUCH_POINT_COLOR);

    // Define a path roughly being a hand in x=[0..1]
    moveHandPath = new Path();
    moveHandPath.moveTo(0.403f,1.191f);
    moveHandPath.lineTo(0.757f,1.194f);
    moveHandPath.cubicTo(0.757f, 1.194f, 0.823f, 1.037f, 0.846f, 1.007f);
    moveHandPath.cubicTo(0.869f, 0.978f, 0.908f, 0.902f, 0.928f, 0.860f);
    moveHandPath.cubicTo(0.948f, 0.817f, 1.000f, 0.568f, 0.957f, 0.509f);

    moveHandPath.cubicTo(0.915f, 0.450f, 0.839f, 0.464f, 0.820f, 0.486f);
    moveHandPath.cubicTo(0.802f, 0.508f, 0.804f, 0.546f, 0.804f, 0.546f);
    moveHandPath.cubicTo(0.804f, 0.546f, 0.819f, 0.427f, 0.787f, 0.401f);
    moveHandPath.cubicTo(0.755f, 0.375f, 0.731f, 0.362f, 0.688f, 0.370f);
    moveHandPath.cubicTo(0.645f, 0.379f, 0.625f, 0.405f, 0.625f, 0.438f);

    moveHandPath.cubicTo(0.625f, 0.471f, 0.635f, 0.544f, 0.635f, 0.544f);
    moveHandPath.cubicTo(0.635f, 0.544f, 0.632f, 0.378f, 0.594f, 0.341f);
    moveHandPath.cubicTo(0.556f, 0.304f, 0.526f, 0.303f, 0.494f, 0.314f);
    moveHandPath.cubicTo(0.462f, 0.325f, 0.443f, 0.376f, 0.444f, 0.417f);
    moveHandPath.cubicTo(0.445f, 0.458f, 0.449f, 0.565f, 0.449f, 0.565f);
    moveHandPath.cubicTo(0.449f, 0.565f, 0.450f,0.289f,0.428f,0.212f);

    moveHandPath.cubicTo(0.406f, 0.134f, 0.392f, 0.010f, 0.317f, 0.005f);
    moveHandPath.cubicTo(0.242f, 0.000f, 0.247f, 0.151f, 0.250f, 0.276f);
    moveHandPath.cubicTo(0.252f, 0.400f,0.267f,0.633f,0.271f,0.664f);
    moveHandPath.cubicTo(0.274f, 0.695f, 0.303f, 0.749f, 0.303f, 0.749f);
    moveHandPath.cubicTo(0.303f,0.749f,0.160f,0.558f,0.114f,0.549f);

    moveHandPath.cubicTo(0.069f, 0.539f, 0.033f, 0.552f, 0.020f, 0.583f);
    moveHandPath.cubicTo(0.006f, 0.614f,0.000f,0.675f,0.032f,0.715f);
    moveHandPath.cubicTo(0.064f,0.754f,0.216f,0.887f,0.252f,0.935f);
    moveHandPath.cubicTo(0.288f,0.983f,0.402f,1.186f,0.402f,1.186f);
    moveHandPath.close();

    // Two open subpaths, a second one started at the later moveTo; onDraw rebuilds the same
    // coordinates for the scale hand but bends its second subpath.
    rotateHandPath = new Path();
    rotateHandPath.moveTo(0.517f,1.036f);
    rotateHandPath.lineTo(0.823f,1.015f);
    rotateHandPath.cubicTo(0.823f,1.015f,0.946f,0.840f,0.961f,0.790f);
    rotateHandPath.cubicTo(0.976f,0.739f,1.000f,0.564f,0.989f,0.493f);
    rotateHandPath.cubicTo(0.984f,0.461f,0.959f,0.412f,0.938f,0.397f);
    rotateHandPath.cubicTo(0.917f,0.382f,0.885f,0.378f,0.859f,0.408f);
    rotateHandPath.cubicTo(0.847f,0.422f,0.857f,0.480f,0.857f,0.480f);
    rotateHandPath.cubicTo(0.857f,0.480f,0.859f,0.392f,0.825f,0.356f);
    rotateHandPath.cubicTo(0.792f,0.320f,0.784f,0.315f,0.752f,0.318f);
    rotateHandPath.cubicTo(0.720f,0.322f,0.716f,0.333f,0.713f,0.348f);
    rotateHandPath.cubicTo(0.709f,0.363f,0.713f,0.454f,0.713f,0.454f);
    rotateHandPath.cubicTo(0.713f,0.454f,0.722f,0.330f,0.698f,0.296f);
    rotateHandPath.cubicTo(0.673f,0.262f,0.665f,0.248f,0.639f,0.243f);
    rotateHandPath.cubicTo(0.612f,0.238f,0.589f,0.244f,0.577f,0.254f);
    rotateHandPath.cubicTo(0.571f,0.261f,0.562f,0.292f,0.562f,0.300f);
    rotateHandPath.cubicTo(0.562f,0.307f,0.566f,0.373f,0.570f,0.397f);
    rotateHandPath.cubicTo(0.574f,0.422f,0.574f,0.450f,0.574f,0.450f);
    rotateHandPath.moveTo(0.515f,1.037f);
    rotateHandPath.cubicTo(0.515f,1.037f,0.324f,0.924f,0.270f,0.865f);
    rotateHandPath.cubicTo(0.217f,0.806f,0.110f,0.699f,0.101f,0.659f);
    rotateHandPath.cubicTo(0.093f,0.620f,0.000f,0.518f,0.011f,0.487f);
    rotateHandPath.cubicTo(0.023f,0.456f,0.104f,0.426f,0.175f,0.491f);
    rotateHandPath.cubicTo(0.245f,0.556f,0.259f,0.590f,0.259f,0.590f);
    rotateHandPath.lineTo(0.197f,0.594f);
    rotateHandPath.cubicTo(0.197f,0.594f,0.261f,0.576f,0.293f,0.611f);
    rotateHandPath.cubicTo(0.323f,0.644f,0.363f,0.715f,0.397f,0.690f);
    rotateHandPath.cubicTo(0.431f,0.665f,0.437f,0.579f,0.424f,0.472f);
    rotateHandPath.cubicTo(0.412f,0.368f,0.363f,0.208f,0.363f,0.208f);
    rotateHandPath.lineTo(0.354f,0.177f);
    rotateHandPath.cubicTo(0.354f,0.177f,0.321f,0.158f,0.315f,0.113f);
    rotateHandPath.cubicTo(0.308f,0.069f,0.345f,0.000f,0.397f,0.020f);
    rotateHandPath.cubicTo(0.451f,0.040f,0.500f,0.096f,0.519f,0.166f);
    rotateHandPath.cubicTo(0.519f,0.168f,0.569f,0.344f,0.572f,0.380f);
    rotateHandPath.cubicTo(0.575f,0.417f,0.577f,0.459f,0.577f,0.459f);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // A zero size leaves the rects as they were; onDraw also returns early in that case.
    if (w == 0 || h == 0) {
      return;
    }
    // Any resize restarts the animation, including its initial one-cycle pause.
    animateStartTime = 0;
    // Splits the longer side into thirds; for w=900, h=300, m=300 and s=600 give move [0,300),
    // scale [300,600), rotate [600,900]. The remainder of the integer division goes to the last
    // band, so w=1000 gives widths 333, 333 and 334.
    if (w > h) {
      int m = w / 3;
      int s = 2 * m;
      areaMove.top = areaScale.top = areaRotate.top = 0;
      areaMove.bottom = areaScale.bottom = areaRotate.bottom = h;
      areaMove.left = 0;
      areaMove.right = areaScale.left = m;
      areaScale.right = areaRotate.left = s;
      areaRotate.right = w;
    } else {
      int m = h / 3;
      int s = 2 * m;
      areaMove.left = areaScale.left = areaRotate.left = 0;
      areaMove.right = areaScale.right = areaRotate.right = w;
      areaMove.top = 0;
      areaMove.bottom = areaScale.top = m;
      areaScale.bottom = areaRotate.top = s;
      areaRotate.bottom = h;
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    int w = getWidth();
    int h = getHeight();
    if (w == 0 || h == 0) {
      return;
    }
    // The move band's smaller side sizes all three bands; for s=300: s2=150 scales the unit hands,
    // s3=90 is the square half-side, ps=18 is the touch dot radius.
    float s = Math.min(areaMove.width(), areaMove.height());
    float s2 = s * 0.5f;
    float s3 = s * 0.30f;
    float ps = s * 0.06f;
    long animateCurrentTime = System.currentTimeMillis();
    // Starting one cycle ahead makes animateAge negative for the first 1000 ms, a pause with no
    // stage active.
    if (animateStartTime == 0) {
      animateStartTime = animateCurrentTime + ANIMATE_CYCLE_TIME;
    }
    long animateAge = animateCurrentTime - animateStartTime;
    // The cast binds to the modulo result; age 2500 gives 2500 % 3000 / 1000 = 2, the rotate
    // stage. Negative ages give a negative remainder in Java, hence the override to -1 below.
    int animateStage = (int) (animateAge % (3 * ANIMATE_CYCLE_TIME)) / ANIMATE_CYCLE_TIME;
    if (animateAge < 0) {
      animateStage = -1;
    }
    // Position within the current stage; during the pause it is negative, but af is then unused
    // because every effect below is gated on a stage from 0 to 2.
    int ac = (int) (animateAge % ANIMATE_CYCLE_TIME);

    // The two remap calls map the first half-cycle onto 0..1 and the second onto 1..0, so af peaks
    // halfway through each stage.
    float af;
    if (ac <= ANIMATE_HALF_CYCLE_TIME) {
      af = Range2F.remap(0, ANIMATE_HALF_CYCLE_TIME, ac, 0f, 1f);
    } else {
      af = Range2F.remap(ANIMATE_HALF_CYCLE_TIME, ANIMATE_CYCLE_TIME, ac, 1f, 0f);
    }
    // Only the move stage shifts the square; with s3=90 the peak shift is 0.6 * 90 = 54 px to the
    // right.
    float afMove = (animateStage == 0) ? af * MAX_DISTANCE_FACTOR * s3 : 0f;

    // Move onboard
    path.reset();
    // Square centered on the origin with side 2*s3, so later rotation and scaling pivot on its
    // center.
    path.moveTo(-s3, -s3);
    path.lineTo(s3, -s3);
    path.lineTo(s3, s3);
    path.lineTo(-s3, s3);
    path.close();
    matrix.reset();
    matrix.postTranslate(areaMove.exactCenterX() + afMove, areaMove.exactCenterY());
    path.transform(matrix);
    // The band whose stage is active shows its square in the pressed color.
    paperFillPaint.setColor(animateStage == 0 ? PAPER_COLOR_PRESSED : PAPER_COLOR_NORMAL);
    canvas.drawPath(path, paperFillPaint);
    if (animateStage == 0) {
      path.reset();
      // The touch dot goes through the same matrix, so it sits at the square's center and follows
      // the slide.
      path.addCircle(0, 0, ps, Path.Direction.CCW);
      path.transform(matrix);
      canvas.drawPath(path, touchPointFillPaint);
    }

    matrix.reset();
    // Post-calls apply in call order: shift the unit hand left 0.28 units, scale to pixels (0.28 *
    // 150 = 42 px for s2=150), then move to the band center plus the slide.
    matrix.postTranslate(-0.28f, 0f);
    matrix.postScale(s2, s2);
    matrix.postTranslate(areaMove.exactCenterX() + afMove, areaMove.exactCenterY());
    // The source path is left unchanged; the result lands in the scratch path. Fill is drawn
    // before stroke so the outline stays on top.
    moveHandPath.transform(matrix, path);
    canvas.drawPath(path, handFillPaint);
    canvas.drawPath(path, handStrokePaint);

    // Scale onboard
    float scaleFactor = (animateStage == 1) ? (af * MAX_SCALE_FACTOR + 1f) : 1f;
    path.reset();
    path.moveTo(-s3, -s3);
    path.lineTo(s3, -s3);
    path.lineTo(s3, s3);
    path.lineTo(-s3, s3);
    path.close();
    matrix.reset();
    matrix.postScale(scaleFactor, scaleFactor);
    matrix.postTranslate(areaScale.exactCenterX(), areaScale.exactCenterY());
    path.transform(matrix);
    paperFillPaint.setColor(animateStage == 1 ? PAPER_COLOR_PRESSED : PAPER_COLOR_NORMAL);
    canvas.drawPath(path, paperFillPaint);
    if (animateStage == 1) {
      path.reset();
      // Two finger dots, transformed with the square's matrix so they spread as it grows.
      path.addCircle(-0.3f * s3, 0.35f * s3, ps, Path.Direction.CCW);
      path.addCircle(0.2f * s3, -0.2f * s3, ps, Path.Direction.CCW);
      path.transform(matrix);
      canvas.drawPath(path, touchPointFillPaint);
    }

    // Centered on the half-peak scale: 0.3 * (1 - 1 - 0.125) = -0.0375 at rest and 0.3 * 0.125 =
    // 0.0375 at peak, so outside the scale stage the hand holds its most closed pose.
    float scaleFlexFactor = 0.3f * (scaleFactor - 1f - (0.5f * MAX_SCALE_FACTOR));
    path.reset();
    // Rebuilt each frame because the second subpath depends on scaleFlexFactor; the first subpath
    // matches rotateHandPath.
    path.moveTo(0.517f,1.036f);
    path.lineTo(0.823f,1.015f);
    path.cubicTo(0.823f,1.015f,0.946f,0.840f,0.961f,0.790f);
    path.cubicTo(0.976f,0.739f,1.000f,0.564f,0.989f,0.493f);
    path.cubicTo(0.984f,0.461f,0.959f,0.412f,0.938f,0.397f);
    path.cubicTo(0.917f,0.382f,0.885f,0.378f,0.859f,0.408f);
    path.cubicTo(0.847f,0.422f,0.857f,0.480f,0.857f,0.480f);
    path.cubicTo(0.857f,0.480f,0.859f,0.392f,0.825f,0.356f);
    path.cubicTo(0.792f,0.320f,0.784f,0.315f,0.752f,0.318f);
    path.cubicTo(0.720f,0.322f,0.716f,0.333f,0.713f,0.348f);
    path.cubicTo(0.709f,0.363f,0.713f,0.454f,0.713f,0.454f);
    path.cubicTo(0.713f,0.454f,0.722f,0.330f,0.698f,0.296f);
    path.cubicTo(0.673f,0.262f,0.665f,0.248f,0.639f,0.243f);
    path.cubicTo(0.612f,0.238f,0.589f,0.244f,0.577f,0.254f);
    path.cubicTo(0.571f,0.261f,0.562f,0.292f,0.562f,0.300f);
    path.cubicTo(0.562f,0.307f,0.566f,0.373f,0.570f,0.397f);
    path.cubicTo(0.574f,0.422f,0.574f,0.450f,0.574f,0.450f);

    // Points up to the first bare point are moved left and down, later ones right and up, so a
    // positive flex opens the gap between the two parts and a negative flex narrows it. The
    // unshifted points stay fixed.
    float x1 = scaleFlexFactor *0.4f; // top
    float x2 = scaleFlexFactor *0.5f; // rh
    float x3 = scaleFlexFactor *0.75f; // lh
    path.moveTo(0.515f,1.037f);
    path.cubicTo(0.515f - x1,1.037f + x1,0.324f - x1,0.924f+ x1,0.270f-x1,0.865f-x1);
    path.cubicTo(0.217f-x2,0.806f+x2,0.110f-x2,0.699f+x2,0.101f-x2,0.659f+x2);
    path.cubicTo(0.093f-scaleFlexFactor,0.620f+scaleFlexFactor,0f-scaleFlexFactor,0.518f+scaleFlexFactor,0.011f-scaleFlexFactor,0.487f+scaleFlexFactor);
    path.cubicTo(0.023f-scaleFlexFactor,0.456f+scaleFlexFactor,0.104f-x3,0.426f+x3,0.175f-x2,0.491f+x2);
    path.cubicTo(0.245f-x2,0.556f+x2,0.259f-x2,0.590f+x2,0.259f-x2,0.590f+x2);
    path.lineTo(0.197f-x2,0.594f+x2);
    path.cubicTo(0.197f-x1,0.594f+x1,0.261f-x1,0.576f+x1,0.293f,0.611f);
    path.cubicTo(0.323f,0.644f,0.363f,0.715f,0.397f,0.690f);
    path.cubicTo(0.431f+x1,0.665f-x1,0.437f+x1,0.579f-x1,0.424f+x1,0.472f-x1);
    path.cubicTo(0.412f+x2,0.368f-x2,0.363f+x2,0.208f-x2,0.363f+x2,0.208f-x2);
    path.lineTo(0.354f+x3,0.177f-x3);
    path.cubicTo(0.354f+scaleFlexFactor,0.177f-scaleFlexFactor,0.321f+scaleFlexFactor,0.158f-scaleFlexFactor,0.315f+scaleFlexFactor,0.113f-scaleFlexFactor);
    path.cubicTo(0.308f+scaleFlexFactor,0.069f-scaleFlexFactor,0.345f+scaleFlexFactor,0f-scaleFlexFactor,0.397f+scaleFlexFactor,0.020f-scaleFlexFactor);
    path.cubicTo(0.451f+x3,0.040f-x3,0.500f+x3,0.096f-x3,0.519f+x3,0.166f-x3);
    path.cubicTo(0.519f+x2,0.168f-x2,0.569f+x2,0.344f-x2,0.572f+x2,0.380f-x2);
    path.cubicTo(0.575f,0.417f,0.577f,0.459f,0.577f,0.459f);

    matrix.reset();
    // The hand is not scaled by scaleFactor; only the square grows while the hand's outline
    // flexes.
    matrix.postTranslate(-0.20f, -0.20f);
    matrix.postScale(s2, s2);
    matrix.postTranslate(areaScale.exactCenterX(), areaScale.exactCenterY());
    path.transform(matrix);
    canvas.drawPath(path, handFillPaint);
    canvas.drawPath(path, handStrokePaint);

    // Rotate onboard
    float rotateAngle = (animateStage == 2) ? MAX_ROTATE_ANGLE * af : 0;
    path.reset();
    path.moveTo(-s3, -s3);
    path.lineTo(s3, -s3);
    path.lineTo(s3, s3);
    path.lineTo(-s3, s3);
    path.close();
    matrix.reset();
    // Rotating before translating turns the square about its own center.
    matrix.postRotate(rotateAngle);
    matrix.postTranslate(areaRotate.exactCenterX(), areaRotate.exactCenterY());
    path.transform(matrix);
    paperFillPaint.setColor(animateStage == 2 ? PAPER_COLOR_PRESSED : PAPER_COLOR_NORMAL);
    canvas.drawPath(path, paperFillPaint);
    if (animateStage == 2) {
      path.reset();
      path.addCircle(0, 0, ps, Path.Direction.CCW);
      // The second dot, up and right of center, is carried around by the rotation.
      path.addCircle(0.6f * s3, -0.66f * s3, ps, Path.Direction.CCW);
      path.transform(matrix);
      canvas.drawPath(path, touchPointFillPaint);
    }

    matrix.reset();
    // Shifting up 0.45 units before rotating puts the pivot below the hand. The hand turns 1.1
    // times the square's angle, 27.5 degrees at peak.
    matrix.postTranslate(0f, -0.45f);
    matrix.postRotate(rotateAngle*1.1f);
    matrix.postScale(s2, s2);
    matrix.postTranslate(areaRotate.exactCenterX(), areaRotate.exactCenterY());
    rotateHandPath.transform(matrix, path);
    canvas.drawPath(path, handFillPaint);
    canvas.drawPath(path, handStrokePaint);

    // Requesting another draw from onDraw keeps the animation running for as long as the view is
    // drawn.
    invalidate();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    int action = event.getActionMasked();
    // Consuming ACTION_DOWN reports a click at once; every other action goes to the default
    // handling.
    if (action == MotionEvent.ACTION_DOWN) {
      performClick();
      return true;
    }
    return super.onTouchEvent(event);
  }
}
