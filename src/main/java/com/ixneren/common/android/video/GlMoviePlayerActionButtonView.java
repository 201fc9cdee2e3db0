/*
 * Round overlay button drawing a play triangle or a share icon. onMeasure keeps it square,
 * onSizeChanged pre-renders a normal and a pressed bitmap, and onDraw picks one by the pressed
 * flag. Touch is handled in the view itself, and performClick fires on a release inside its
 * bounds.
 */
package com.ixneren.common.android.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import com.ixneren.common.android.Colors;

public class GlMoviePlayerActionButtonView extends View {

    public enum Type {
        PLAY, SHARE
    }

    // 50% transparent gray
    private static final int BUTTON_COLOR_NORMAL = 0x80333333;

    private Bitmap bitmapNormal;
    private Bitmap bitmapPressed;
    private Type type;

    private boolean isPressed = false;

    public GlMoviePlayerActionButtonView(Context context, Type type) {
        super(context);

        this.type = type;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The first measure pass yields the height, and the second forces the width to match it.
        int height = getMeasuredHeight();
        // enforce height = width
        super.onMeasure(MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Bitmap.createBitmap throws for a zero size, so rendering waits for a real size.
        if (w == 0 || h == 0) {
            return;
        }

        if (w == oldw && h == oldh) {
            return;
        }

        // Side w is used for both dimensions, relying on the square from onMeasure.
        bitmapNormal = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
        bitmapPressed = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);

        Path path = new Path();

        switch (type) {
            case PLAY:
                // For w=100: padding 33 and dx 5 give triangle corners (38,33), (72,50) and
                // (38,67).
                int padding = (int) (0.33f * w); // padding on sides of button
                float dx = w * 0.05f; // offset for "play" look
                path.moveTo(padding + dx, padding);
                path.lineTo(w - padding + dx, w / 2);
                path.lineTo(padding + dx, w - padding);

                path.close();

                break;
            case SHARE:
                path.setFillType(Path.FillType.WINDING);
                // For w=100: circles of radius 6 at (32,50), (62,35) and (62,65), joined by two
                // 4-pixel-thick bars from the left circle.
                float r = w * 0.06f; // radius of circles
                float x1 = w * 0.32f;
                float y1 = w * 0.5f;
                float x2 = w * 0.62f;
                float y2 = w * 0.35f;

                path.addCircle(x1, y1, r, Path.Direction.CW);
                path.addCircle(x2, y2, r, Path.Direction.CW);
                path.addCircle(x2, w - y2, r, Path.Direction.CW);

                float stroke = w * 0.02f;
                path.moveTo(x1, y1 - stroke);
                path.lineTo(x2, y2 - stroke);
                path.lineTo(x2, y2 + stroke);
                path.lineTo(x1, y1 + stroke);

                path.close();

                path.moveTo(x1, y1 - stroke);
                path.lineTo(x2, w - y2 - stroke);
                path.lineTo(x2, w - y2 + stroke);
                path.lineTo(x1, y1 + stroke);

                path.close();

                break;
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        createButton(bitmapNormal, path, paint, BUTTON_COLOR_NORMAL);
        // The pressed bitmap uses the app accent colour, and the normal one uses the
        // half-transparent gray.
        createButton(bitmapPressed, path, paint, Colors.getAccentColor(getContext()));
    }

    private void createButton(Bitmap bitmap, Path path, Paint paint, int backgroundColor) {
        Canvas c = new Canvas(bitmap);
        // Used as the circle radius: 0.44w leaves a margin of 0.06w on each side.
        float strokeWidth = bitmap.getWidth() * 0.44f;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        c.drawCircle(bitmap.getWidth() * 0.5f, bitmap.getHeight() * 0.5f, strokeWidth, paint);

        // Filling the path in the background colour first composites it twice over the circle, so
        // with the half-transparent gray the icon area is more opaque before the white overlay.
        c.drawPath(path, paint);

        paint.setColor(0xC0FFFFFF);
        c.drawPath(path, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isPressed) {
            canvas.drawBitmap(bitmapPressed, 0, 0, null);
        } else {
            canvas.drawBitmap(bitmapNormal, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        float x = event.getX();
        float y = event.getY();

        // The pressed look stays while the finger moves, until an up or cancel arrives.
        if (action == MotionEvent.ACTION_DOWN) {
            isPressed = true;
            invalidate();
        } else if (action == MotionEvent.ACTION_UP) {
            // A click fires only if the view is enabled and the finger lifts inside its bounds.
            if (isPressed) {
                isPressed = false;
                invalidate();
                if (isEnabled() && x >= 0 && y >= 0 && x < getWidth() && y < getHeight()) {
                    performClick();
                }
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            // Cancel only clears the pressed look and never fires a click.
            isPressed = false;
            invalidate();
        }
        // Returning true for every action, including ACTION_DOWN, claims the gesture so the later
        // up and cancel events reach this view.
        return true;
    }
}
