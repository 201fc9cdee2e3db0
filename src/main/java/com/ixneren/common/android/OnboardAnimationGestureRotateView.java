/*
 * Animates a paper rocking around its centre while a hand turns it, in a 2000 ms loop. Each onDraw
 * turns the elapsed time into a sine wave that sets the angle. It draws the paper and two touch
 * circles through one rotate-and-centre matrix. It then draws the hand rotated slightly further
 * around its own offset pivot. createHandPath parses the hand outline once and all instances share
 * it, and invalidate() keeps the frames coming.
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

public class OnboardAnimationGestureRotateView extends OnboardAnimationGestureView{
    
    private static final int ANIMATE_CYCLE_TIME = 2000; //ms

    private static final float MIN_ROTATE_ANGLE = -25f; //degrees
    private static final float MAX_ROTATE_ANGLE = 20f; //degrees
    
    private Rect areaMove = new Rect();
    
    private Path path = new Path();
    private Matrix matrix = new Matrix();
    
    private static Path handPath;
    
    public OnboardAnimationGestureRotateView(Context context) {
        super(context);
    }

    public OnboardAnimationGestureRotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnboardAnimationGestureRotateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public OnboardAnimationGestureRotateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(w!=0 && h!=0){
            areaMove.top = 0;
            areaMove.left = 0;
            areaMove.bottom = h;
            areaMove.right = w;
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // With a 400 px short side, paperSize is 100, radius 20 and hitScale 144; before a nonzero
        // size arrives, all of these are 0.
        float size = Math.min(areaMove.width(), areaMove.height());
        float hitScale = size * 0.36f;
        float paperSize = size * 0.25f;
        float radius = 0.05f * size;
        
        long animTime = System.currentTimeMillis()-getAnimationStartTime();

        int t = animTime < 0 ? 0 : (int)(animTime % ANIMATE_CYCLE_TIME);
        float animFactor = (float)t/(float)ANIMATE_CYCLE_TIME;
        // The sine of 2π times the loop fraction is 1 at 500 ms and -1 at 1500 ms, and remap
        // receives it against the -1..1 range for the angle limits of -25 and 20 degrees.
        float cycleFactor = (float)Math.sin(2d*Math.PI*(double)animFactor);
        float angle = Range2F.remap(-1, 1, cycleFactor, MIN_ROTATE_ANGLE, MAX_ROTATE_ANGLE);


        createPaperPath(path, paperSize);
        
        matrix.reset();
        // Rotation is about the origin, before the move to the centre, so the paper turns around
        // its own origin.
        matrix.postRotate(angle);
        matrix.postTranslate(areaMove.exactCenterX(), areaMove.exactCenterY());
        path.transform(matrix);
        canvas.drawPath(path, getPaperPaint());
        
        path.reset();
        // One touch circle sits on the pivot and one at (0.54, -0.58) times paperSize; the same
        // matrix makes both turn with the paper.
        path.addCircle(0, 0, radius, Path.Direction.CCW);
        path.addCircle(0.54f * paperSize, -0.58f * paperSize, radius, Path.Direction.CCW);
        path.transform(matrix);
        canvas.drawPath(path, getTouchPointPaint());

        if(handPath == null){
            createHandPath();
        }
        matrix.reset();
        // Shifting the hand up 0.45 hand-path units first puts its pivot 0.45 units below the path
        // origin, and it turns 1.1 times the paper angle, e.g. 22 degrees when the paper is at 20.
        matrix.postTranslate(0, -0.45f);
        matrix.postRotate(angle * 1.1f);
        matrix.postScale(hitScale, hitScale);
        matrix.postTranslate(areaMove.exactCenterX(), areaMove.exactCenterY());

        // transform(matrix, dst) leaves the cached handPath unchanged.
        handPath.transform(matrix, path);
        canvas.drawPath(path, getHandFillPaint());
        canvas.drawPath(path, getStrokePaint());

        invalidate();
    }

    /**
     * Assigns the static field directly instead of returning the path, unlike
     * OnboardAnimationGestureDragView.createHandPath.
     */
    private void createHandPath(){
        handPath = GeneralPath
                .parse("M 0.517 1.036 L 0.823 1.015 C 0.823 1.015 0.946 0.84 0.961 0.79 C 0.976 0.739 1 0.564 0.989 0.493 C 0.984 0.461 0.959 0.412 0.938 0.397 C 0.917 0.382 0.885 0.378 0.859 0.408 C 0.847 0.422 0.857 0.48 0.857 0.48 C 0.857 0.48 0.859 0.392 0.825 0.356 C 0.792 0.32 0.784 0.315 0.752 0.318 C 0.72 0.322 0.716 0.333 0.713 0.348 C 0.709 0.363 0.713 0.454 0.713 0.454 C 0.713 0.454 0.722 0.33 0.698 0.296 C 0.673 0.262 0.665 0.248 0.639 0.243 C 0.612 0.238 0.589 0.244 0.577 0.254 C 0.571 0.261 0.562 0.292 0.562 0.3 C 0.562 0.307 0.566 0.373 0.57 0.397 C 0.574 0.422 0.574 0.45 0.574 0.45 M 0.515 1.037 C 0.515 1.037 0.324 0.924 0.27 0.865 C 0.217 0.806 0.11 0.699 0.101 0.659 C 0.093 0.62 0 0.518 0.011 0.487 C 0.023 0.456 0.104 0.426 0.175 0.491 C 0.245 0.556 0.259 0.59 0.259 0.59 L 0.197 0.594 C 0.197 0.594 0.261 0.576 0.293 0.611 C 0.323 0.644 0.363 0.715 0.397 0.69 C 0.431 0.665 0.437 0.579 0.424 0.472 C 0.412 0.368 0.363 0.208 0.363 0.208 L 0.354 0.177 C 0.354 0.177 0.321 0.158 0.315 0.113 C 0.308 0.069 0.345 0 0.397 0.02 C 0.451 0.04 0.5 0.096 0.519 0.166 C 0.519 0.168 0.569 0.344 0.572 0.38 C 0.575 0.417 0.577 0.459 0.577 0.459 ")
                .getPath();
    }
}
