/*
 * Draws a looping tap gesture: a hand moves onto a grey image, taps, and the image's blue
 * background wipes away and then fades back in. onDraw splits each 2-second cycle into four
 * phases, each setting the hand position, the visibility of the touch dot, and how much background
 * shows and with what alpha. The image shapes and the hand outline are static Paths built on the
 * first draw of any instance and shared by all instances. Each frame copies them into the
 * per-instance path through transform, so the shared shapes are never changed.
 */
package com.ixneren.common.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.ixneren.common.math.Range2F;
import com.ixneren.common.math.RectF;

/**
 * A view that draws a hand tapping an image, after which the image's background is wiped away and then fades
 * back in.
 */
public class OnboardAnimationGestureTapToRemoveBackgroundView extends OnboardAnimationGestureView {
    private Rect areaMove;
    private Path path;
    private Matrix matrix;
    /**
     * Shared by the background and image fills; each draw sets its colour again first.
     */
    private Paint imagePaint;


    private static final int ANIMATE_CYCLE_TIME = 2000;
    /**
     * Phase boundaries as fractions of the cycle: approach until 0.3, tap until 0.4, wipe until
     * 0.8, then fade back in.
     */
    private static final float TOUCH_START_TIME = 0.3f;
    private static final float ERASE_START_TIME = 0.4f;
    private static final float RESTORE_START_TIME = 0.8f;
    private static Path handPath = null;
    /**
     * Filled in by createImagePaths, so it is valid only once imagePath is non-null; the null
     * check in onDraw comes before any use of it.
     */
    private static RectF backgroundRect = new RectF();
    private static Path imagePath;

    public OnboardAnimationGestureTapToRemoveBackgroundView(Context context) {
        super(context);
        areaMove = new Rect();
        path = new Path();
        matrix = new Matrix();
        init(context);
    }

    public OnboardAnimationGestureTapToRemoveBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        areaMove = new Rect();
        path = new Path();
        matrix = new Matrix();
        init(context);
    }

    public OnboardAnimationGestureTapToRemoveBackgroundView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        areaMove = new Rect();
        path = new Path();
        matrix = new Matrix();
        init(context);
    }

    @TargetApi(21)
    public OnboardAnimationGestureTapToRemoveBackgroundView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        areaMove = new Rect();
        path = new Path();
        matrix = new Matrix();
        init(context);
    }

    private void init(Context context) {
        imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        imagePaint.setStyle(Paint.Style.FILL);
    }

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
        super.onDraw(canvas);

        float minSide = Math.min(areaMove.width(), areaMove.height());

        float handSize = 0.36f * minSide;
        float radius = 0.05f * minSide;

        // Must run before the background is drawn, because this call also fills in backgroundRect.
        if (null == imagePath) {
            createImagePaths();
        }

        long curTime = System.currentTimeMillis() - getAnimationStartTime();
        curTime = curTime < 0 ? 0 : curTime % ANIMATE_CYCLE_TIME;

        float t = ((float) curTime) / ANIMATE_CYCLE_TIME;

        // Defaults: a fully opaque background at full height (deltaY 1), and the hand at its start
        // offset in pixels from the centre.
        int backgroundAlpha = 255;
        float backgroundDeltaY = 1;
        float touchX = -0.4f*minSide;
        float touchY = 0.15f*minSide;
        float handMoveX = -0.18f * minSide;
        float handMoveY = -0.4f * minSide;

        boolean showTouch = false;

        // Approach phase: the hand moves from its start offset to the tap point with no dot shown.
        if (t <= TOUCH_START_TIME) {
            touchX = Range2F.remap(0, TOUCH_START_TIME, t, touchX, handMoveX);
            touchY = Range2F.remap(0, TOUCH_START_TIME, t, touchY, handMoveY);
        } else if (t <= ERASE_START_TIME) {
            touchX = handMoveX;
            touchY = handMoveY;
            backgroundDeltaY = 1;
            showTouch = true;
        } else if (t <= RESTORE_START_TIME) {
            touchX = handMoveX;
            touchY = handMoveY;
            backgroundDeltaY = Range2F.remap(ERASE_START_TIME, RESTORE_START_TIME, t, 1, -0.2f);
        } else {
            touchX = Range2F.remap(RESTORE_START_TIME, 1, t, handMoveX, handMoveY);
            touchY = Range2F.remap(RESTORE_START_TIME, 1, t, handMoveY, touchY);
            // Fade phase: deltaY stays 1, so the full rect returns while its alpha rises from 0 to
            // 255.
            backgroundAlpha = (int) Range2F.remap(RESTORE_START_TIME, 1, t, 0, backgroundAlpha);
        }

        matrix.reset();

        // The image shapes are in units of the shorter side and centred on the origin, so a scale
        // by minSide and then a move to the centre place them.
        matrix.postScale(minSide, minSide);
        matrix.postTranslate(areaMove.exactCenterX(), areaMove.exactCenterY());

        if (backgroundDeltaY > 0) {
            // Maps deltaY 1 to the rect's top (the full rect) and deltaY 0 to its bottom (zero
            // height), so the top edge slides downward as deltaY falls.
            float deltaBottom = Range2F.remap(1, 0, backgroundDeltaY,
                    backgroundRect.top, backgroundRect.bottom);
            path.reset();
            path.addRect(backgroundRect.left, deltaBottom,
                    backgroundRect.right, backgroundRect.bottom, Path.Direction.CCW);
            // setColor also sets alpha to 0xff, so an alpha applied here lasts only for this draw
            // and does not carry over to the grey image or the next frame.
            imagePaint.setColor(0xff355984);
            if (backgroundAlpha < 255) {
                imagePaint.setAlpha(backgroundAlpha);
            }
            path.transform(matrix);
            canvas.drawPath(path, imagePaint);
        }

        // Writes the transformed copy into path, leaving the shared imagePath untouched.
        imagePath.transform(matrix, path);
        imagePaint.setColor(0xff808080);
        canvas.drawPath(path, imagePaint);

        if (showTouch) {
            // This matrix has no scale, so the dot's radius stays in pixels.
            matrix.reset();
            matrix.postTranslate(areaMove.exactCenterX() + touchX,
                    areaMove.exactCenterY() + touchY);

            path.reset();

            path.addCircle(0, 0, radius, Path.Direction.CCW);

            path.transform(matrix);
            canvas.drawPath(path, getTouchPointPaint());
        }

        if (null == handPath) {
            handPath = OnboardAnimationGestureDragView.createHandPath();
        }

        matrix.reset();
        // Places the hand's unit-space point (0.28, 0) on the tap point after scaling.
        matrix.postTranslate(-0.28f, 0f);
        matrix.postScale(handSize, handSize);
        matrix.postTranslate(areaMove.exactCenterX() + touchX,
                areaMove.exactCenterY() + touchY);

        handPath.transform(matrix, path);

        canvas.drawPath(path, getHandFillPaint());
        canvas.drawPath(path, getStrokePaint());

        invalidate();
    }

    /**
     * Builds the image in units of the view's shorter side, centred on the origin: a circle above
     * a closed curved shape whose base lies at bottomY. It also sets backgroundRect to span x ±0.3
     * and y from -0.5 to that base, so the background sits behind both shapes.
     */
    private void createImagePaths() {
        float circleRadius = 0.16f;
        float backgroundRadius = 0.3f;
        float bottomY = 0.100000024f;
        float shoulderY = 2.2351742e-08f;

        imagePath = new Path();

        imagePath.addCircle(0, -0.19999999f, circleRadius, Path.Direction.CCW);

        imagePath.moveTo(-backgroundRadius, bottomY);
        imagePath.quadTo(-backgroundRadius/2, shoulderY, 0, shoulderY);
        imagePath.quadTo(backgroundRadius/2, shoulderY, backgroundRadius, bottomY);
        imagePath.close();

        backgroundRect.set(-backgroundRadius, -0.5f, backgroundRadius, bottomY);
    }
}
