/*
 * Draws a looping pinch gesture: a paper outline grows and shrinks around the view centre, two
 * touch dots move with it, and a hand outline spreads its fingers as the scale rises.
 * onSizeChanged stores the drawable area. onDraw turns the time since the base class's start time
 * into a phase, derives one scale factor from it, and drawing every part from that one value keeps
 * the parts in step. Each frame reuses one Path and one Matrix, resetting them between parts. The
 * frame ends by requesting the next one.
 */
package com.ixneren.common.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.ixneren.common.math.Range2F;

/**
 * A view that draws a paper square being pinched with two fingers
 */
public class OnboardAnimationGestureScaleView extends OnboardAnimationGestureView {
    /**
     * Whole view bounds in pixels. Stays empty (all zeros) until the first non-zero size arrives,
     * so earlier frames draw at zero size at the origin.
     */
    private Rect areaMove;
    private Path path;
    private Matrix matrix;

    /**
     * Length of one full grow-and-shrink cycle in milliseconds.
     */
    private static final int ANIMATE_CYCLE_TIME = 2000;
    private static final float MIN_SCALE_FACTOR = 1f;
    private static final float MAX_SCALE_FACTOR = 1.25f;

    public OnboardAnimationGestureScaleView(Context context) {
        super(context);
        areaMove = new Rect();
        path = new Path();
        matrix = new Matrix();
    }

    public OnboardAnimationGestureScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        areaMove = new Rect();
        path = new Path();
        matrix = new Matrix();
    }

    public OnboardAnimationGestureScaleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        areaMove = new Rect();
        path = new Path();
        matrix = new Matrix();
    }

    @TargetApi(21)
    public OnboardAnimationGestureScaleView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        areaMove = new Rect();
        path = new Path();
        matrix = new Matrix();
    }

    /**
     * Zero sizes are ignored, so the last non-zero bounds stay in use.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (w == 0 || h == 0) {
            return;
        }

        areaMove.top = 0;
        areaMove.left = 0;
        areaMove.bottom = h;
        areaMove.right = w;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Must run before getAnimationStartTime is read, because the base class sets the start
        // time on the first draw; reading it first would give 0 and a huge elapsed time.
        super.onDraw(canvas);

        float minSide = Math.min(areaMove.width(), areaMove.height());

        // Every size is a fraction of the shorter side, so the drawing keeps its proportions in
        // non-square views.
        float handSize = 0.36f * minSide;
        float squareSize = 0.25f * minSide;
        float radius = 0.05f * minSide;

        long curTime = System.currentTimeMillis() - getAnimationStartTime();
        // Elapsed time is negative during the base class's start delay, so it is clamped to 0 and
        // the first frame holds still until then.
        curTime = curTime < 0 ? 0 : curTime % ANIMATE_CYCLE_TIME;

        float t = ((float)curTime)/ANIMATE_CYCLE_TIME;
        // One sine period per cycle: t = 0.25 gives sin 1 and t = 0.75 gives sin -1.
        double dScaleFactor = Math.sin(t*Math.PI*2.0);
        // The sine range -1..1 is mapped onto MIN..MAX, so sin 1 gives a scale of 1.25 and sin -1
        // gives a scale of 1.
        float scaleFactor = Range2F.remap(-1, 1, (float)dScaleFactor, MIN_SCALE_FACTOR, MAX_SCALE_FACTOR);

        // The paper path is centred on the origin, so it has to be scaled before it is translated;
        // that way the growth happens around the view centre.
        createPaperPath(path, squareSize);
        matrix.reset();
        matrix.postScale(scaleFactor, scaleFactor);
        matrix.postTranslate(areaMove.exactCenterX(), areaMove.exactCenterY());

        path.transform(matrix);
        canvas.drawPath(path, getPaperPaint());

        path.reset();

        // The touch dots are placed in unscaled coordinates and reuse the paper's matrix, so they
        // move apart, and their radius grows, as the paper scales.
        path.addCircle(-squareSize*0.25f, squareSize*0.35f, radius, Path.Direction.CCW);
        path.addCircle(squareSize*.2f, -squareSize*0.2f, radius, Path.Direction.CCW);

        path.transform(matrix);
        canvas.drawPath(path, getTouchPointPaint());

        // Links the finger spread to the scale: scale 1 gives -0.025 and scale 1.25 gives 0.045.
        float deltaParam = Range2F.remap(MIN_SCALE_FACTOR, MAX_SCALE_FACTOR, scaleFactor, -0.025f, 0.045f);

        // The first subpath is fixed hand geometry in unit coordinates and does not change with
        // deltaParam.
        path.reset();
        path.moveTo(0.517f, 1.036f);
        path.lineTo(0.823f, 1.015f);
        path.cubicTo(0.823f, 1.015f, 0.946f, 0.84f, 0.961f, 0.79f);
        path.cubicTo(0.976f, 0.739f, 1f, 0.564f, 0.989f, 0.493f);
        path.cubicTo(0.984f, 0.461f, 0.959f, 0.412f, 0.938f, 0.397f);
        path.cubicTo(0.917f, 0.382f, 0.885f, 0.378f, 0.859f, 0.408f);
        path.cubicTo(0.847f, 0.422f, 0.857f, 0.48f, 0.857f, 0.48f);
        path.cubicTo(0.857f, 0.48f, 0.859f, 0.392f, 0.825f, 0.356f);
        path.cubicTo(0.792f, 0.32f, 0.784f, 0.315f, 0.752f, 0.318f);
        path.cubicTo(0.72f, 0.322f, 0.716f, 0.333f, 0.713f, 0.348f);
        path.cubicTo(0.709f, 0.363f, 0.713f, 0.454f, 0.713f, 0.454f);
        path.cubicTo(0.713f, 0.454f, 0.722f, 0.33f, 0.698f, 0.296f);
        path.cubicTo(0.673f, 0.262f, 0.665f, 0.248f, 0.639f, 0.243f);
        path.cubicTo(0.612f, 0.238f, 0.589f, 0.244f, 0.577f, 0.254f);
        path.cubicTo(0.571f, 0.261f, 0.562f, 0.292f, 0.562f, 0.3f);
        path.cubicTo(0.562f, 0.307f, 0.566f, 0.373f, 0.57f, 0.397f);
        path.cubicTo(0.574f, 0.422f, 0.574f, 0.45f, 0.574f, 0.45f);

        // In this subpath, the points in the first group move by (-k·d, +k·d) and those from 0.424
        // onward move by (+k·d, -k·d), with weights k between 0.4 and 1. A larger deltaParam
        // therefore pushes the two groups apart diagonally, and a negative one pulls them
        // together.
        path.moveTo(0.515f, 1.037f);
        path.cubicTo(0.515f - 0.4f*deltaParam, 1.037f + 0.4f*deltaParam, 0.324f - 0.4f*deltaParam, 0.924f + 0.4f*deltaParam, 0.27f - 0.4f*deltaParam, 0.865f - 0.4f*deltaParam);
        path.cubicTo(0.217f - 0.5f*deltaParam, 0.806f + 0.5f*deltaParam, 0.11f  - 0.5f*deltaParam, 0.699f + 0.5f*deltaParam, 0.101f - 0.5f*deltaParam, 0.659f + 0.5f*deltaParam);
        path.cubicTo(0.093f - deltaParam, 0.62f + deltaParam, 0f - deltaParam, 0.518f + deltaParam, 0.011f - deltaParam, 0.487f + deltaParam);
        path.cubicTo(0.023f - deltaParam, 0.456f + deltaParam, 0.104f - 0.75f*deltaParam, 0.426f + 0.75f*deltaParam, 0.175f - 0.5f*deltaParam, 0.491f + 0.5f*deltaParam);
        path.cubicTo(0.245f - 0.5f*deltaParam, 0.556f + 0.5f*deltaParam, 0.259f - 0.5f*deltaParam, 0.59f + 0.5f*deltaParam, 0.259f - 0.5f*deltaParam, 0.59f + 0.5f*deltaParam);
        path.lineTo(0.197f - 0.5f*deltaParam, 0.594f + 0.5f*deltaParam);
        path.cubicTo(0.197f - 0.4f*deltaParam, 0.594f + 0.4f*deltaParam, 0.261f - 0.4f*deltaParam, 0.576f + 0.4f*deltaParam, 0.293f, 0.611f);
        path.cubicTo(0.323f, 0.644f, 0.363f, 0.715f, 0.397f, 0.69f);
        path.cubicTo(0.431f + 0.4f*deltaParam, 0.665f - 0.4f*deltaParam, 0.437f + 0.4f*deltaParam, 0.579f - 0.4f*deltaParam, 0.424f + 0.4f*deltaParam, 0.472f - 0.4f*deltaParam);
        path.cubicTo(0.412f + 0.5f*deltaParam, 0.368f - 0.5f*deltaParam, 0.363f + 0.5f*deltaParam, 0.208f - 0.5f*deltaParam, 0.363f + 0.5f*deltaParam, 0.208f - 0.5f*deltaParam);
        path.lineTo(0.354f + 0.75f*deltaParam, 0.177f - 0.75f*deltaParam);
        path.cubicTo(0.354f + deltaParam, 0.177f - deltaParam, 0.321f + deltaParam, 0.158f - deltaParam, 0.315f + deltaParam, 0.113f - deltaParam);
        path.cubicTo(0.308f + deltaParam, 0.069f - deltaParam, 0.345f + deltaParam, 0f - deltaParam, 0.397f + deltaParam, 0.02f - deltaParam);
        path.cubicTo(0.451f + 0.75f*deltaParam, 0.04f - 0.75f*deltaParam, 0.5f + 0.75f*deltaParam, 0.096f - 0.75f*deltaParam, 0.519f + 0.75f*deltaParam, 0.166f - 0.75f*deltaParam);
        path.cubicTo(0.519f + 0.5f*deltaParam, 0.168f - 0.5f*deltaParam, 0.569f + 0.5f*deltaParam, 0.344f - 0.5f*deltaParam, 0.572f + 0.5f*deltaParam, 0.38f - 0.5f*deltaParam);
        path.cubicTo(0.575f, 0.417f, 0.577f, 0.459f, 0.577f, 0.459f);

        // The matrix is reset only here, after the touch dots have used the paper transform.
        matrix.reset();
        // Shifts the unit-space point (0.2, 0.2) to the origin, scales by handSize, and then
        // places that point at the view centre.
        matrix.postTranslate(-0.2f, -0.2f);
        matrix.postScale(handSize, handSize);
        matrix.postTranslate(areaMove.exactCenterX(), areaMove.exactCenterY());

        path.transform(matrix);

        canvas.drawPath(path, getHandFillPaint());
        canvas.drawPath(path, getStrokePaint());

        // Queues another draw right away, so the animation runs for as long as the view is drawn.
        invalidate();
    }
}
