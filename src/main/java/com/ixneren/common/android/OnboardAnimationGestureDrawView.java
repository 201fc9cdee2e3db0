/*
 * Animates a finger tracing a green curve and then sliding back to its start while the stroke
 * fades, in a 1500 ms loop. createDrawPath builds the unit-sized curve and return line once,
 * together with their PathMeasure objects and lengths, and all instances share them. Each frame
 * scales the curve by the view's short side. For the first 80% of the loop it picks the finger
 * position by distance along the curve, and for the rest by distance along the return line. The
 * touch circle and hand are placed at that position.
 */
package com.ixneren.common.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;

import com.ixneren.common.math.Range2F;

public class OnboardAnimationGestureDrawView extends OnboardAnimationGestureView {
    
    private static final int ANIMATE_CYCLE_TIME = 1500; //ms

    private static final float DRAW_TIME_FACTOR = 0.8f;
    
    private Rect areaMove = new Rect();
    private Path path = new Path();
    private Matrix matrix = new Matrix();
    private float[] position = new float[2];
    private Paint drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    
    /**
     * Built together by createDrawPath, so the null check on drawPath alone also covers the return
     * fields.
     */
    private static Path drawPath;
    private static PathMeasure drawPathMeasure;
    /**
     * Lengths are in unit coordinates: the return line from (0.1, 0) to (-0.3, -0.2) measures
     * about 0.447, and the curve is at least that long since it joins the same two points.
     */
    private static float drawPathLength;
    
    private static Path returnPath;
    private static PathMeasure returnPathMeasure;
    private static float returnPathLength;
    
    private static Path handPath;
    
    public OnboardAnimationGestureDrawView(Context context) {
        super(context);
        init(context);
    }

    public OnboardAnimationGestureDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OnboardAnimationGestureDrawView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public OnboardAnimationGestureDrawView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context){
        drawPaint.setColor(0xFF00FF00);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeWidth(UnitsHelper.convertDpToPixels(context, 4));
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
        float radius = 0.05f * size;
        
        long animTime = System.currentTimeMillis()-getAnimationStartTime();

        if(drawPath == null){
            createDrawPath();
        }
        
        int t = animTime < 0 ? 0 : (int)(animTime % ANIMATE_CYCLE_TIME);
        float timeFactor = (float)t/(float)ANIMATE_CYCLE_TIME;
        
        float x, y;

        matrix.reset();
        matrix.postScale(size, size);
        matrix.postTranslate(areaMove.exactCenterX(), areaMove.exactCenterY());

        // transform(matrix, dst) fills path with the scaled, centred curve and leaves the static
        // drawPath at unit size for the measures.
        drawPath.transform(matrix, path);
        
        boolean drawing = true;
        
        if(timeFactor <= DRAW_TIME_FACTOR){
            float drawFactor = Range2F.remap(0, DRAW_TIME_FACTOR, timeFactor, 0, 1);
            float distance = drawFactor * drawPathLength;
            // getPosTan gives a point on the unscaled path, so it is multiplied by size to match
            // the drawn curve.
            drawPathMeasure.getPosTan(distance, position, null);
            x = position[0]*size;
            y = position[1]*size;
            
            canvas.save();
            // The curve's control x values rise from -0.3 to 0.1, so x only grows along it, and
            // clipping right of the finger shows just the traced part.
            canvas.clipRect(0, 0, areaMove.exactCenterX()+x, getHeight());
            // Alpha is reset because the return phase leaves the paint faded.
            drawPaint.setAlpha(255);
            canvas.drawPath(path, drawPaint);
            canvas.restore();
        } else{
            float returnFactor = Range2F.remap(DRAW_TIME_FACTOR, 1, timeFactor, 0, 1);            
            float distance = returnFactor * returnPathLength;
            returnPathMeasure.getPosTan(distance, position, null);
            x = position[0]*size;
            y = position[1]*size;

            // The whole curve fades as the finger returns, with its alpha taken from the return
            // phase between 255 and 0.
            drawPaint.setAlpha((int)Range2F.remap(0, 1, returnFactor, 255, 0));
            canvas.drawPath(path, drawPaint);
            
            drawing = false;
        }
        
        // The touch circle is drawn only while tracing, so none appears during the return trip.
        if(drawing){
            matrix.reset();
            matrix.postTranslate(areaMove.exactCenterX()+x, areaMove.exactCenterY()+y);
            path.reset();
            path.addCircle(0, 0, radius, Path.Direction.CCW);
            path.transform(matrix);
            canvas.drawPath(path, getTouchPointPaint());
        }
        
 
        if(handPath == null){
            handPath = OnboardAnimationGestureDragView.createHandPath();
            
        }
        matrix.reset();
        // The hand is placed at the finger position in both phases; -0.28 shifts it in hand-path
        // units before hitScale enlarges it.
        matrix.postTranslate(-0.28f, 0);
        matrix.postScale(hitScale, hitScale);
        matrix.postTranslate(areaMove.exactCenterX() + x, areaMove.exactCenterY() + y);
        
        handPath.transform(matrix, path);
        canvas.drawPath(path, getHandFillPaint());
        canvas.drawPath(path, getStrokePaint());

        invalidate();
    }

    private void createDrawPath(){
        drawPath = new Path();
        drawPath.moveTo(-0.3f, -0.2f);
        drawPath.cubicTo(-0.1f, 0.2f, 0f, -0.2f, 0.1f, 0f);
        drawPathMeasure = new PathMeasure(drawPath, false);
        drawPathLength = drawPathMeasure.getLength();
        
        returnPath = new Path();
        returnPath.moveTo(0.1f, 0f);
        returnPath.lineTo(-0.3f, -0.2f);
        returnPathMeasure = new PathMeasure(returnPath, false);
        returnPathLength = returnPathMeasure.getLength();
    }
}
