/*
 * Animates a hand pressing the centre of a paper and sliding it left and right, with the hand
 * lowering in before and lifting out after. onDraw turns the time since getAnimationStartTime()
 * into a phase of a 1500 ms loop. The first and last 15% of the loop only offset the hand
 * vertically, while the middle moves the paper, the touch circle and the hand together by the same
 * x. createHandPath builds the hand outline that the other gesture views also use, and
 * invalidate() at the end of onDraw keeps the loop running.
 */
package com.ixneren.common.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;

import com.ixneren.common.math.Range2F;

/**
 * A view showing a paper being dragged left and right.
 */
public class OnboardAnimationGestureDragView extends OnboardAnimationGestureView {

    private static final int ANIMATE_CYCLE_TIME = 1500; //ms

    private static final float MOVE_TO_PLACE_TIME_FACTOR = 0.15f; // time factor

    /* how long one direction of the dragging is in relation to the paper size */
    private static final float MAX_DRAG_DISTANCE_FACTOR = 0.6f;

    /* fraction of the paper size that the hand moves down while not touching */
    private static final float MAX_MOVE_DISTANCE_FACTOR = 0.25f;

    private Rect areaMove = new Rect();

    private Path path = new Path();
    private Matrix matrix = new Matrix();

    private static Path handPath;

    public OnboardAnimationGestureDragView(Context context) {
        super(context);
    }

    public OnboardAnimationGestureDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnboardAnimationGestureDragView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public OnboardAnimationGestureDragView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != 0 && h != 0) {
            areaMove.top = 0;
            areaMove.left = 0;
            areaMove.bottom = h;
            areaMove.right = w;
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float size = Math.min(areaMove.width(), areaMove.height());
        float hitScale = size * 0.36f;
        // For a 400 px short side, paperSize is 100, radius 20 and hitScale 144; before a nonzero
        // size arrives, all of these are 0.
        float paperSize = size * 0.25f;
        float radius = 0.05f * size;

        long animTime = System.currentTimeMillis() - getAnimationStartTime();
        // Negative elapsed time holds the phase at 0, and the modulo keeps t below 1500.
        int t = animTime < 0 ? 0 : (int) (animTime % ANIMATE_CYCLE_TIME);

        float timeFactor = (float) t / (float) ANIMATE_CYCLE_TIME;

        float x = 0;
        float y = 0;
        boolean touching = false;

        if (timeFactor < MOVE_TO_PLACE_TIME_FACTOR) {
            float fadeInFactor = Range2F.remap(0, MOVE_TO_PLACE_TIME_FACTOR, timeFactor, 1, 0);
            // Positive y is down the screen; only the hand gets it here, since the paper is
            // shifted by x and y only while touching.
            y = fadeInFactor * MAX_MOVE_DISTANCE_FACTOR * paperSize;
        } else if (timeFactor > 1 - MOVE_TO_PLACE_TIME_FACTOR) {
            float fadeOutFactor =
                    Range2F.remap(1 - MOVE_TO_PLACE_TIME_FACTOR, 1, timeFactor, 0, 1);
            y = fadeOutFactor * MAX_MOVE_DISTANCE_FACTOR * paperSize;
        } else {
            touching = true;
            // Doubling the remapped phase before multiplying by π gives one full sine period when
            // that phase spans 0..1, so the paper goes right, back, left and back to centre.
            float sinFactorInPi =
                    2 * (Range2F.remap(MOVE_TO_PLACE_TIME_FACTOR, 1 - MOVE_TO_PLACE_TIME_FACTOR,
                            timeFactor, 0, 1));
            // The swing reaches 0.6 * paperSize each way, which is 60 px for paperSize 100.
            x = MAX_DRAG_DISTANCE_FACTOR * paperSize * (float) Math.sin(Math.PI * sinFactorInPi);
        }

        createPaperPath(path, paperSize);
        matrix.reset();
        matrix.postTranslate(areaMove.exactCenterX(), areaMove.exactCenterY());
        if (touching) {
            // y is still 0 in the touching branch, so this shift is purely horizontal.
            matrix.postTranslate(x, y);
        }
        path.transform(matrix);
        canvas.drawPath(path, getPaperPaint());

        if (touching) {
            matrix.reset();
            matrix.postTranslate(areaMove.exactCenterX() + x, areaMove.exactCenterY() + y);
            // path is cleared and reused for the touch circle, which is built at the origin and
            // then moved to the finger position.
            path.reset();
            path.addCircle(0, 0, radius, Path.Direction.CCW);
            path.transform(matrix);
            canvas.drawPath(path, getTouchPointPaint());
        }

        if (handPath == null) {
            handPath = createHandPath();
        }
        matrix.reset();
        matrix.postTranslate(-0.28f, 0);
        matrix.postScale(hitScale, hitScale);
        // The hand uses the same x and y as the paper, so it follows the touch circle; the -0.28
        // shift happens in hand-path units before hitScale enlarges it.
        matrix.postTranslate(areaMove.exactCenterX() + x, areaMove.exactCenterY() + y);

        // transform(matrix, dst) writes into path and leaves the cached handPath unchanged.
        handPath.transform(matrix, path);
        canvas.drawPath(path, getHandFillPaint());
        canvas.drawPath(path, getStrokePaint());

        invalidate();
    }

    /**
     * Parses a fixed outline through GeneralPath on each call; each shown caller caches the result
     * in its own static handPath.
     */
    static Path createHandPath() {
        return GeneralPath
                .parse("M 0.403 1.191 L 0.757  1.194 C 0.757  1.194  0.823  1.037  0.846  1.007 C 0.869  0.978  0.908  0.902  0.928  0.86 C 0.948  0.817  1  0.568  0.957  0.509 C 0.915  0.45  0.839  0.464  0.82  0.486 C 0.802  0.508  0.804  0.546  0.804  0.546 C 0.804  0.546  0.819  0.427  0.787  0.401 C 0.755  0.375  0.731  0.362  0.688  0.37 C 0.645  0.379  0.625  0.405  0.625  0.438 C 0.625  0.471  0.635  0.544  0.635  0.544 C 0.635  0.544  0.632  0.378  0.594  0.341 C 0.556  0.304  0.526  0.303  0.494  0.314 C 0.462  0.325  0.443  0.376  0.444  0.417 C 0.445  0.458  0.449  0.565  0.449  0.565 C 0.449  0.565  0.45  0.289  0.428  0.212 C 0.406  0.134  0.392  0.01  0.317  0.005 C 0.242  0  0.247  0.151  0.25  0.276 C 0.252  0.4  0.267  0.633  0.271  0.664 C 0.274  0.695  0.303  0.749  0.303  0.749 C 0.303  0.749  0.16  0.558  0.114  0.549 C 0.069  0.539  0.033  0.552  0.02  0.583 C 0.006  0.614  0  0.675  0.032  0.715 C 0.064  0.754  0.216  0.887  0.252  0.935 C 0.288  0.983  0.402  1.186  0.402  1.186 Z")
                .getPath();
    }

}
