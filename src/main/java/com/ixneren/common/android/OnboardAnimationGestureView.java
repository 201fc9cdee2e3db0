/*
 * Base for the gesture animations: holds the hand fill, paper outline and touch dot paints, and
 * builds the paper outline that subclasses draw. The constructors create the paints and set the
 * square shape, then init sets the colours and styles, so the getters return ready-to-use paints.
 * createPaperPath builds the shape around the origin and leaves scaling and placement to the
 * caller's matrix.
 */
package com.ixneren.common.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

public class OnboardAnimationGestureView extends OnboardAnimationView {
    private Paint handFillPaint;
    /**
     * Outline only, 2.5 dp wide, so the paper is drawn as a border rather than filled.
     */
    private Paint paperPaint;
    private Paint touchPointPaint;

    private static final int PAPER_COLOR = 0xffc8c8c8;
    private static final int TOUCH_POINT_COLOR = 0xffff4081;

    public enum PaperShape {
        SQUARE,
        CIRCLE
    }

    private PaperShape paperShape;

    public OnboardAnimationGestureView(Context context) {
        super(context);
        handFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paperPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        touchPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paperShape = PaperShape.SQUARE;

        init(context);
    }

    public OnboardAnimationGestureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paperPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        touchPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paperShape = PaperShape.SQUARE;
        init(context);
    }

    public OnboardAnimationGestureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        handFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paperPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        touchPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paperShape = PaperShape.SQUARE;
        init(context);
    }

    @TargetApi(21)
    public OnboardAnimationGestureView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        handFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paperPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        touchPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paperShape = PaperShape.SQUARE;
        init(context);
    }

    private void init(Context context) {
        handFillPaint.setStyle(Paint.Style.FILL);

        handFillPaint.setColor(0xff555555);
        paperPaint.setStyle(Paint.Style.STROKE);
        paperPaint.setStrokeWidth(UnitsHelper.convertDpToPixels(context, 2.5f));
        paperPaint.setColor(PAPER_COLOR);

        touchPointPaint.setStyle(Paint.Style.FILL);
        touchPointPaint.setColor(TOUCH_POINT_COLOR);
    }


    /**
     * There is no invalidate here; the new shape shows on the next createPaperPath call, which the
     * subclasses make on every frame. A null value makes the switch in createPaperPath throw a
     * NullPointerException.
     */
    public void setPaperShape(PaperShape paperShape) {
        this.paperShape = paperShape;
    }

    /**
     * Clears the given path and then adds the shape centred on the origin. squareSize is a
     * half-size: the square spans 2·squareSize per side, and the circle uses it as its radius.
     */
    void createPaperPath(Path path, float squareSize) {
        path.reset();
        switch (paperShape) {
            case SQUARE:
                path.moveTo(-squareSize, -squareSize);
                path.lineTo(squareSize, -squareSize);
                path.lineTo(squareSize, squareSize);
                path.lineTo(-squareSize, squareSize);

                path.close();
                break;
            case CIRCLE:
                path.addCircle(0, 0, squareSize, Path.Direction.CCW);
                break;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public Paint getPaperPaint() {
        return paperPaint;
    }

    public Paint getTouchPointPaint() {
        return touchPointPaint;
    }

    public Paint getHandFillPaint() {
        return handFillPaint;
    }
}
