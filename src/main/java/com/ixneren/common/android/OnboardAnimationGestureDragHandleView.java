/*
 * Animates a hand pressing a round handle on the corner of a dashed paper outline while the paper
 * grows and tilts, with the hand lowering in before and lifting away after. Each onDraw turns the
 * time since getAnimationStartTime() into a phase of a 2000 ms loop. It builds the outline with
 * createPaperPath, moves it with one shared Matrix, and maps the handle point through that same
 * matrix. The hand from OnboardAnimationGestureDragView.createHandPath is then placed on the
 * mapped point, and invalidate() requests the next frame.
 */
package com.ixneren.common.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;

import com.ixneren.common.math.Range2F;

/**
 * A view displaying a paper with a handle that is dragged back and forth on it.
 */
public class OnboardAnimationGestureDragHandleView extends OnboardAnimationGestureView{
    
    private static final int ANIMATE_CYCLE_TIME = 2000; //ms

    private static final float MAX_SCALE = 1.25f; //factor
    
    private static final float MAX_ROTATE_ANGLE = -18f; //degrees

    private static final float MOVE_TO_PLACE_TIME_FACTOR = 0.15f; // time factor
    
    /* fraction of the paper size that the hand moves down while not touching */
    private static final float MAX_MOVE_DISTANCE_FACTOR = 0.4f;
    
    private Rect areaMove = new Rect();
    private Path path = new Path();
    /**
     * Hand outline built on the first draw and shared by every instance of this class; it is only
     * read through transform(matrix, dst).
     */
    private static Path handPath;
    private Matrix matrix = new Matrix();
    
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float[] location = new float[2];
    
    public OnboardAnimationGestureDragHandleView(Context context) {
        super(context);
        init(context);
    }

    public OnboardAnimationGestureDragHandleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OnboardAnimationGestureDragHandleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public OnboardAnimationGestureDragHandleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context){
        borderPaint.setColor(0xFFA0A0A0);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(UnitsHelper.convertDpToPixels(context, 2.5f));
        
        float dash = UnitsHelper.convertDpToPixels(context, 6);
        DashPathEffect dashEffect = new DashPathEffect(new float[]{dash, dash}, 0);
        borderPaint.setPathEffect(dashEffect);
        
        handlePaint.setColor(0xFFC8C8C8);
        handlePaint.setStyle(Paint.Style.FILL);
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
        
        float size = Math.min(areaMove.width(), areaMove.height());
        float hitScale = size * 0.36f;
        // With a 400 x 600 view, size is 400, so paperSize is 60, radius 20, handleRadius 40 and
        // hitScale 144.
        float paperSize = size * 0.25f * 0.6f;
        float radius = 0.05f * size;
        float handleRadius = 2*radius;
        
        float centerX = areaMove.exactCenterX();
        // height()/4 is integer division, so a 600 px tall view puts the paper centre at y = 150.
        float centerY = areaMove.top+areaMove.height()/4; 
        
        long animTime = System.currentTimeMillis()-getAnimationStartTime();
        // A clock earlier than the start time pins the phase at 0; otherwise the modulo loops it,
        // e.g. 3500 ms gives t = 1500 and timeFactor 0.75.
        int t = animTime < 0 ? 0 : (int)(animTime % ANIMATE_CYCLE_TIME);
        
        float timeFactor = (float)t/(float)ANIMATE_CYCLE_TIME;
        
        boolean touching = false;
        float scale = 1;
        float rotate = 0;
        float y = 0;
        
        // The first and last 15% of the loop only shift the hand vertically off the handle without
        // touching; positive y is down the screen, scaled by 0.4 * paperSize (24 px in the example
        // above).
        if(timeFactor < MOVE_TO_PLACE_TIME_FACTOR){
            float fadeInFactor = Range2F.remap(0, MOVE_TO_PLACE_TIME_FACTOR, timeFactor, 1, 0);
            y = fadeInFactor * MAX_MOVE_DISTANCE_FACTOR * paperSize;
        } else if(timeFactor > 1-MOVE_TO_PLACE_TIME_FACTOR){
            float fadeOutFactor = Range2F.remap(1-MOVE_TO_PLACE_TIME_FACTOR, 1, timeFactor, 0, 1);
            y = fadeOutFactor * MAX_MOVE_DISTANCE_FACTOR * paperSize;
        } else{
            touching = true;
            double cycleFactor = Range2F.remap(MOVE_TO_PLACE_TIME_FACTOR, 1-MOVE_TO_PLACE_TIME_FACTOR, timeFactor, 0, 1);
            // sinFactor lies in -1..1, and the paper is tilted only on the upper part of the wave,
            // once sinFactor reaches 0.4.
            float sinFactor = (float)Math.sin(cycleFactor * Math.PI * 2);
            scale = Range2F.remap(0, 1, sinFactor, 1, MAX_SCALE);
            if(sinFactor >= 0.4f){
                rotate = Range2F.remap(0.4f, 1, sinFactor, 0, MAX_ROTATE_ANGLE);
            }
        }

        
        createPaperPath(path, paperSize);
        
        //draw frame and touch point
        matrix.reset();
        if(touching){
            // Post calls apply in order: scale, then rotate, both about the origin, then the move
            // to the paper centre; outside the touching phase only the move applies.
            matrix.postScale(scale, scale);
            matrix.postRotate(rotate);
        }
        matrix.postTranslate(centerX, centerY);
        path.transform(matrix);
        
        canvas.drawPath(path, borderPaint);
        
        // The handle sits at (paperSize, paperSize) in paper coordinates, and mapping it through
        // the same matrix keeps it on the paper as the paper scales and tilts.
        location[0] = paperSize;
        location[1] = paperSize;
        matrix.mapPoints(location);
        canvas.drawCircle(location[0], location[1], handleRadius, handlePaint);
        
        if(touching){
            canvas.drawCircle(location[0], location[1], radius, getTouchPointPaint());
        }
        
        //draw hand
        if(handPath == null){
            handPath = OnboardAnimationGestureDragView.createHandPath();
        }
        matrix.reset();
        // The -0.28 shift is in hand-path units before scaling, so it grows with hitScale: about
        // -40 px when hitScale is 144. The hand is then placed on the handle and lowered by y.
        matrix.postTranslate(-0.28f, 0);
        matrix.postScale(hitScale, hitScale);
        matrix.postTranslate(location[0], location[1]);
        matrix.postTranslate(0, y);
        
        handPath.transform(matrix, path);
        canvas.drawPath(path, getHandFillPaint());
        canvas.drawPath(path, getStrokePaint());

        invalidate();
    }

}
