/*
 * Draws a looping two-finger drag: a hand comes up onto a paper outline, swings it once left and
 * right under two touch dots, then moves back down. onDraw splits each 1.5-second cycle into three
 * phases that set one horizontal or vertical offset. The paper, the dots and the hand all use that
 * offset, so they move together. The hand outline is parsed once into a static Path shared by
 * every instance and copied into a per-instance path each frame.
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
 * A view that draws a hand moving onto a paper square and then dragging it left and right with two fingers.
 */
public class OnboardAnimationGestureTwoFingerDragView extends OnboardAnimationGestureView {
    private Rect areaMove;
    private Path path;
    private Matrix matrix;

    /**
     * One full cycle in milliseconds.
     */
    private static final int ANIMATE_CYCLE_TIME = 1500;
    /**
     * The vertical approach distance, as a fraction of squareSize.
     */
    private static final float MAX_MOVE_DISTANCE_FACTOR = 0.25f;
    /**
     * The maximum horizontal swing, as a fraction of squareSize.
     */
    private static final float MAX_DRAG_DISTANCE_FACTOR = 0.6f;
    /**
     * The fraction of the cycle spent approaching; the final 0.15 of the cycle mirrors it for
     * leaving.
     */
    private static final float MOVE_TO_PLACE_TIME_FACTOR = 0.15f;

    private static Path handPath;

    public OnboardAnimationGestureTwoFingerDragView(Context context) {
        super(context);
        areaMove = new Rect();
        path = new Path();
        matrix = new Matrix();
    }

    public OnboardAnimationGestureTwoFingerDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        areaMove = new Rect();
        path = new Path();
        matrix = new Matrix();
    }

    public OnboardAnimationGestureTwoFingerDragView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        areaMove = new Rect();
        path = new Path();
        matrix = new Matrix();
    }

    @TargetApi(21)
    public OnboardAnimationGestureTwoFingerDragView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        areaMove = new Rect();
        path = new Path();
        matrix = new Matrix();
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
        float squareSize = 0.25f * minSide;
        float radius = 0.05f * minSide;

        // Read after super.onDraw so the base class has already set the start time; during its
        // start delay the negative elapsed time is clamped to 0.
        long curTime = System.currentTimeMillis() - getAnimationStartTime();
        curTime = curTime < 0 ? 0 : curTime % ANIMATE_CYCLE_TIME;

        float t = ((float)curTime)/ANIMATE_CYCLE_TIME;

        float centerX = 0;
        float centerY = 0;

        boolean showTouch = false;


        if (t < MOVE_TO_PLACE_TIME_FACTOR) {
            // t is reversed: at the start of the cycle t = 1, giving centerY = 0.25·squareSize
            // below the centre, and at 0.15 t = 0 puts the hand on the paper.
            t = Range2F.remap(0, MOVE_TO_PLACE_TIME_FACTOR, t, 1, 0);
            centerY = t * MAX_MOVE_DISTANCE_FACTOR * squareSize;

        } else if (t > 0.85f) {
            // Mirror of the approach: centerY rises from 0 to 0.25·squareSize, so the hand moves
            // back down.
            t = Range2F.remap(0.85f, 1f, t, 0, 1);
            centerY = t * MAX_MOVE_DISTANCE_FACTOR * squareSize;
        } else {
            showTouch = true;
            // The middle 70% of the cycle is stretched to 0..1, so the sine covers one full
            // period: at a normalised 0.25 the offset is +0.6·squareSize, and at 0.75 it is
            // -0.6·squareSize.
            t = Range2F.remap(MOVE_TO_PLACE_TIME_FACTOR, 0.85f, t, 0, 1);
            double dx = Math.sin(t * Math.PI * 2.0);

            centerX = ((float) dx) * MAX_DRAG_DISTANCE_FACTOR * squareSize;
        }

        createPaperPath(path, squareSize);
        matrix.reset();
        matrix.postTranslate(areaMove.exactCenterX(), areaMove.exactCenterY());
        // The paper follows the offset only while touched, so it stays centred while the hand
        // moves vertically.
        if (showTouch) {
            matrix.postTranslate(centerX, centerY);
        }
        path.transform(matrix);
        canvas.drawPath(path, getPaperPaint());

        if (showTouch) {
            matrix.reset();
            matrix.postTranslate(areaMove.exactCenterX() + centerX,
                    areaMove.exactCenterY() + centerY);

            path.reset();

            // The first dot sits exactly at the offset point and the second is fixed relative to
            // it, so both move with the drag.
            path.addCircle(0, 0, radius, Path.Direction.CCW);
            path.addCircle(0.3f*squareSize, -squareSize*0.16f, radius, Path.Direction.CCW);

            path.transform(matrix);
            canvas.drawPath(path, getTouchPointPaint());
        }

        if (null == handPath) {
            createHandPath();
        }

        matrix.reset();
        // Shifts the hand's unit-space point (0.28, 0.1) to the origin; after scaling, that point
        // lands on the offset centre.
        matrix.postTranslate(-0.28f, -0.1f);
        matrix.postScale(handSize, handSize);
        matrix.postTranslate(areaMove.exactCenterX() + centerX,
                areaMove.exactCenterY() + centerY);

        handPath.transform(matrix, path);

        canvas.drawPath(path, getHandFillPaint());
        canvas.drawPath(path, getStrokePaint());

        invalidate();
    }

    /**
     * Parses an SVG-style path string (M, L, C, Z commands) in unit coordinates into the shared
     * static handPath. onDraw calls this only while handPath is null.
     */
    private void createHandPath() {
        handPath = GeneralPath.parse("M 0.403 1.26 L 0.757 1.263 C 0.757 1.263 0.823 1.107 0.846 1.077 C 0.869 1.047 0.908 0.971 0.928 0.929 C 0.948 0.887 1 0.638 0.957 0.578 C 0.915 0.519 0.839 0.533 0.82 0.555 C 0.802 0.577 0.804 0.615 0.804 0.615 C 0.804 0.615 0.819 0.496 0.787 0.47 C 0.755 0.444 0.731 0.431 0.688 0.44 C 0.645 0.449 0.625 0.475 0.625 0.508 C 0.625 0.541 0.635 0.614 0.635 0.614 C 0.635 0.614 0.597 0.104 0.546 0.037 C 0.521 0 0.467 0.002 0.445 0.031 C 0.416 0.068 0.443 0.446 0.443 0.486 C 0.444 0.527 0.449 0.634 0.449 0.634 C 0.449 0.634 0.429 0.367 0.416 0.281 C 0.402 0.2 0.392 0.079 0.317 0.074 C 0.242 0.068 0.247 0.22 0.25 0.344 C 0.252 0.468 0.267 0.701 0.271 0.732 C 0.274 0.763 0.303 0.817 0.303 0.817 C 0.303 0.817 0.16 0.626 0.114 0.617 C 0.069 0.607 0.033 0.62 0.02 0.65 C 0.006 0.681 0 0.743 0.032 0.782 C 0.065 0.821 0.216 0.954 0.252 1.002 C 0.288 1.05 0.402 1.254 0.402 1.254 L 0.403 1.26 Z").getPath();
    }
}
