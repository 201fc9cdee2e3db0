/*
 * Replaces the seek bar's thumb and progress drawables with drawn ones on versions before
 * Lollipop. Thumb picks disabled, pressed or normal from the outer SeekBar on each draw, and
 * animates its radius for a change between normal and pressed. Bar draws a grey track and an
 * accent segment sized from the bar's current progress and maximum.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.SeekBar;

import com.ixneren.common.math.Range2F;

public class SupportSeekBar extends SeekBar {

    private static final int ANIMATION_TIME = 150;
    private static final Interpolator ANIMATION_INTERPOLATOR = new DecelerateInterpolator();

    private int accentColor;

    public SupportSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public SupportSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SupportSeekBar(Context context) {
        super(context);
        init(context);
    }

    /**
     * From Lollipop on, nothing is replaced and accentColor stays 0.
     */
    private void init(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        accentColor = Colors.getAccentColor(context);

        setThumb(new Thumb(context));
        setProgressDrawable(new Bar(context));
    }

    /**
     * Drawn as a filled circle centred in the bounds; for bounds 0,0,48,48 the centre is 24,24.
     */
    class Thumb extends Drawable {
        private static final int STATE_UNKNOWN = 0;
        private static final int STATE_DISABLED = 1;
        private static final int STATE_PRESSED = 2;
        private static final int STATE_NORMAL = 3;

        private int size;

        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        private float innerRadius;
        private float pressedRadius;

        /**
         * lastState starts as STATE_UNKNOWN, so the first draw never animates.
         */
        private int lastState = STATE_UNKNOWN;
        private int animationStartState;
        private long animationStartTime = 0;

        private Thumb(Context context) {
            super();

            // The intrinsic width and height both return this one size.
            size = (int) UnitsHelper.convertDpToPixels(context, 48);
            innerRadius = UnitsHelper.convertDpToPixels(context, 8);
            pressedRadius = UnitsHelper.convertDpToPixels(context, 16);
        }

        @Override
        public void setAlpha(int alpha) {}

        @Override
        public void setColorFilter(ColorFilter cf) {}

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            float x = 0.5f * (bounds.left + bounds.right);
            float y = 0.5f * (bounds.top + bounds.bottom);

            int state;
            // State comes from the outer SeekBar's enabled and pressed flags rather than from the
            // drawable's own state array.
            if (!isEnabled()) {
                state = STATE_DISABLED;
            } else if (isPressed()) {
                state = STATE_PRESSED;
            } else {
                state = STATE_NORMAL;
            }

            if (state != lastState) {
                // Only a change between normal and pressed animates. Entering or leaving disabled
                // resets animationStartTime and jumps straight to the final radius.
                if (lastState == STATE_NORMAL && state == STATE_PRESSED
                        || lastState == STATE_PRESSED && state == STATE_NORMAL) {
                    animationStartTime = System.currentTimeMillis();
                } else {
                    animationStartTime = 0;
                }

                animationStartState = lastState;
                lastState = state;
            }

            float t = 1.0f;
            if (animationStartTime != 0) {
                // While t stays below 1 it is eased and the outer view is invalidated, which
                // redraws the thumb until ANIMATION_TIME has passed.
                t = Range2F.remap(0, ANIMATION_TIME, (int) (System.currentTimeMillis() - animationStartTime), 0, 1);
                if (t >= 1.0f) {
                    animationStartTime = 0;
                } else {
                    t = ANIMATION_INTERPOLATOR.getInterpolation(t);
                    invalidate();
                }
            }

            float radius = this.innerRadius;

            if (state == STATE_DISABLED) {
                paint.setColor(0xffb0b0b0);
            } else {
                paint.setColor(accentColor);
                if (state == STATE_PRESSED) {
                    radius = pressedRadius;
                }

                if (animationStartTime != 0) {
                    // During an animation, the radius moves from the radius of the state it
                    // started in toward the current target. On press it goes from innerRadius
                    // toward pressedRadius; on release it goes the other way.
                    radius = Range2F.remap(0, 1, t, animationStartState == STATE_PRESSED ? pressedRadius : innerRadius, radius);
                }
            }

            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(x, y, radius, paint);
        }
    }

    /**
     * The track has no intrinsic size and reads getMax and getProgress from the outer SeekBar on
     * each draw.
     */
    class Bar extends Drawable {

        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float strokeWidth;

        private Bar(Context context) {
            super();

            strokeWidth = UnitsHelper.convertDpToPixels(context, 1.5f);
        }

        @Override
        public void setAlpha(int alpha) {}

        @Override
        public void setColorFilter(ColorFilter cf) {}

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            float y = 0.5f * (bounds.top + bounds.bottom);

            // The full-width grey line goes first, so the accent segment drawn after it covers its
            // left part.
            paint.setColor(0xffb0b0b0);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            canvas.drawLine(bounds.left, y, bounds.right, y, paint);

            paint.setColor(accentColor);
            // Progress is remapped from 0..getMax onto bounds.left..bounds.right, which sets where
            // the accent segment ends.
            float x = Range2F.remap(0, getMax(), getProgress(), bounds.left, bounds.right);
            canvas.drawLine(bounds.left, y, x, y, paint);
        }
    }
}
