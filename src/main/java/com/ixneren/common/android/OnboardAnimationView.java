/*
 * Base for the animated views: provides a white 2 dp outline paint and a start time for the
 * animation. The start time uses 0 to mean "not set". The first onDraw sets it 500 ms in the
 * future, and every size change resets it to 0, so the animation restarts with a new delay after
 * the next draw. Subclasses compute their frame from this time, so they must call super.onDraw
 * before reading it.
 */
package com.ixneren.common.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A base view for animations.
 */
public class OnboardAnimationView extends View {
    /**
     * Wall-clock milliseconds at which the animation starts. A value of 0 means it will be set on
     * the next draw.
     */
    private long animateStartTime;
    private Paint strokePaint;
    private float strokeWidth;

    public OnboardAnimationView(Context context) {
        super(context);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        init(context);
    }

    public OnboardAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        init(context);
    }

    public OnboardAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        init(context);
    }

    @TargetApi(21)
    public OnboardAnimationView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        init(context);
    }

    private void init(Context context) {
        strokeWidth = UnitsHelper.convertDpToPixels(context, 2f);
        strokePaint.setColor(0xffffffff);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        animateStartTime = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (animateStartTime == 0) {
            // The half-second lead makes the elapsed time negative at first, which the subclasses
            // clamp to hold their first frame still.
            animateStartTime = System.currentTimeMillis() + 500;
        }

    }

    protected long getAnimationStartTime() {
        return animateStartTime;
    }

    protected Paint getStrokePaint() {
        return strokePaint;
    }
}
