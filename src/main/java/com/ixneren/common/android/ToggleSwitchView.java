/*
 * Draws a two-label switch: a rounded track with both labels in grey, and a slider over the chosen
 * half under which the labels are redrawn in white. onSizeChanged derives every size and position
 * from the view's width and height, so drawing relies on it having run. Until then the setters
 * only store values. A touch down flips the side, notifies the listener and starts a slide that
 * onDraw advances one step per frame.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ToggleSwitchView extends View {
    
    /**
     * Any value other than SIDE_LEFT draws the slider on the right half.
     */
    int side = SIDE_LEFT;
    RectF viewRect = new RectF(0, 0, 0, 0);
    RectF sliderRect = new RectF(0, 0, 0, 0);
    String labelLeft = "";
    String labelRight = "";
    int textY;
    int leftTextX;
    int rightTextX;
    float textSize;
    /**
     * Pixel shift of the slider from its resting place. It is non-zero only while the slide runs,
     * and each frame moves it toward 0 by sliderAnimationMove.
     */
    int sliderAnimationOffset = 0;
    int sliderAnimationMove;
    float sliderWidth;
    float roundedCornerRadius;
    
    float touchDownX;
    
    Paint bgPaint = new Paint();
    Paint inactiveTextPaint = new Paint();
    Paint activeTextPaint = new Paint();
    Paint sliderPaint = new Paint();
    Paint sliderBorderPaint = new Paint();
    
    OnSelectionChanged selectionHandler = null;
    
    public final static int SIDE_LEFT = 0;
    public final static int SIDE_RIGHT = 1;
    
    public ToggleSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setAntiAlias(true);
        
        sliderPaint.setStyle(Paint.Style.FILL);
        sliderPaint.setAntiAlias(true);
        sliderBorderPaint.setColor(Color.rgb(27, 78, 166));
        sliderBorderPaint.setStyle(Paint.Style.STROKE);
        sliderBorderPaint.setAntiAlias(true);
        
        inactiveTextPaint.setColor(Color.rgb(80, 80, 80));
        inactiveTextPaint.setAntiAlias(true);
        activeTextPaint.setColor(Color.WHITE);
        activeTextPaint.setAntiAlias(true);
    }
    
    public void setLeftLabel(String label) {
        this.labelLeft = label;
        // viewRect.right stays 0 until the first size change, so a view with no size yet is not
        // repainted.
        if (viewRect.right > 0) {
            invalidate();
        }
    }
    
    public void setRightLabel(String label) {
        this.labelRight = label;
        if (viewRect.right > 0) {
            invalidate();
        }
    }
    
    public void setOnSelectionChangedListener(OnSelectionChanged selectionHandler) {
        this.selectionHandler = selectionHandler;
    }
    
    
    protected void onSizeChanged (int w, int h, int oldw, int oldh){
        super.onSizeChanged(w, h, oldw, oldh);
        viewRect.right = w;
        viewRect.bottom = h;
        sliderRect.bottom = h;
        // Integer division: a width of 201 gives a slider 100 px wide.
        sliderWidth = w / 2;
        // With a height of 50, the corner radius is 10, the text size 30, the border stroke 3 and
        // the left label margin 15.
        roundedCornerRadius = h * 0.2f;
        textSize = h * 0.6f; 
        inactiveTextPaint.setTextSize(textSize);
        activeTextPaint.setTextSize(textSize);
        bgPaint.setShader(
                new LinearGradient(
                        0, 0, 0, h, 
                        Color.rgb(220, 220, 220), Color.rgb(140, 140, 140), 
                        Shader.TileMode.CLAMP));

        sliderPaint.setShader(
                new LinearGradient(
                        0, 0, 0, h, 
                        Color.rgb(50, 109, 211), 
                        Color.rgb(114, 171, 252),
                        Shader.TileMode.CLAMP));
        sliderBorderPaint.setStrokeWidth(h*0.06f);
        
        leftTextX = (int)(0.3f * h);
        Paint.FontMetrics fontMetrics = inactiveTextPaint.getFontMetrics();
        Rect textSizeRect = new Rect();
        inactiveTextPaint.getTextBounds(labelRight, 0, labelRight.length(), textSizeRect );
        // The right label ends as far from the right edge as the left label starts from the left.
        // It is measured only here, from labelRight as it is at this size change.
        rightTextX = w - leftTextX - textSizeRect.right;
        // Centers text of height textSize vertically. Because ascent is negative, subtracting it
        // moves down from the top of the text to its baseline.
        textY = (int)((h-textSize) / 2f - fontMetrics.ascent);

        // Each frame moves the slider 5% of the width, so a half-width slide takes about 10
        // frames.
        sliderAnimationMove = (int)(w * 0.05f);
    }
    
    public void setSide(int side) {
        this.side = side;
        if (viewRect.right > 0) {
            invalidate();
        }
    }
    
    public int getSide() {
        return this.side;
    }
    
    protected void onDraw (Canvas canvas) {
        super.onDraw(canvas);
        
        canvas.drawRoundRect(viewRect, roundedCornerRadius, roundedCornerRadius, bgPaint);
        canvas.drawText(labelLeft, leftTextX, textY, inactiveTextPaint);
        canvas.drawText(labelRight, rightTextX, textY, inactiveTextPaint);
        
        // Resting position, then shifted by the animation offset.
        sliderRect.left = side == SIDE_LEFT ? 0 : getWidth() / 2;

        sliderRect.left += sliderAnimationOffset;
        sliderRect.right = sliderRect.left + sliderWidth;
        canvas.drawRoundRect(sliderRect, roundedCornerRadius, roundedCornerRadius, sliderPaint);
        canvas.drawRoundRect(sliderRect, roundedCornerRadius, roundedCornerRadius, sliderBorderPaint);

        // Clipping to the slider shows the white labels only where the slider covers them, over
        // the grey ones drawn earlier.
        canvas.save();
        canvas.clipRect(sliderRect);
        canvas.drawText(labelLeft, leftTextX, textY, activeTextPaint);
        canvas.drawText(labelRight, rightTextX, textY, activeTextPaint);
        canvas.restore();
        // Moves the offset toward 0 without passing it, and asks for another frame until it gets
        // there.
        if (sliderAnimationOffset != 0) {
            if (sliderAnimationOffset < 0) {
                sliderAnimationOffset = Math.min(0, sliderAnimationOffset + sliderAnimationMove);
            } else {
                sliderAnimationOffset = Math.max(0, sliderAnimationOffset - sliderAnimationMove);
            }
            invalidate();
        }
    }
    
    
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            
            if (side == SIDE_LEFT) {
                side = SIDE_RIGHT;
                // The offset makes the slider start at its old place. For a width of 200, moving
                // to the right starts at 100 minus 100, that is 0.
                sliderAnimationOffset = -getWidth() / 2;
            } else {
                side = SIDE_LEFT;        
                sliderAnimationOffset = getWidth() / 2;
            }
            invalidate();
            if (selectionHandler != null) {
                selectionHandler.onSelectionChanged(side);
            }
            // Consuming the down event makes each press toggle once. Every other action goes to
            // the default handling.
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }
    
    public interface OnSelectionChanged {
        void onSelectionChanged(int side);
    }
}
