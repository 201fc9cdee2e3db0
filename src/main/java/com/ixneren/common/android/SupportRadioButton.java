/*
 * Replaces the radio button's indicator with a drawn Button drawable on platform versions before
 * Lollipop, and keeps the platform indicator from Lollipop on. On each draw, Button reads the
 * drawable state to pick a state, compares it with the last drawn state to decide whether an
 * animation starts, then paints a pressed halo, a checked dot and an outer ring. While an
 * animation runs, each draw invalidates the outer view, so frames keep coming until elapsed time
 * reaches ANIMATION_TIME.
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
import android.widget.RadioButton;

import com.ixneren.common.math.Range2F;

public class SupportRadioButton extends RadioButton {

    private static final int ANIMATION_TIME = 150;
    private static final Interpolator ANIMATION_INTERPOLATOR = new DecelerateInterpolator();

    private int accentColor;

    public SupportRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public SupportRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SupportRadioButton(Context context) {
        super(context);
        init(context);
    }

    /**
     * On Lollipop and later this returns before anything is set, so accentColor stays 0 and the
     * platform drawable is used.
     */
    private void init(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        accentColor = Colors.getAccentColor(context);

        setButtonDrawable(new Button(context));
    }

    /**
     * The drawable reads accentColor on each draw, so invalidating the view is enough to show the
     * new colour.
     */
    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
        invalidate();
    }

    /**
     * Being an inner class, it reads the outer accentColor and calls the outer view's invalidate()
     * to request animation frames.
     */
    class Button extends Drawable {
        private static final int STATE_UNKNOWN = 0;
        private static final int STATE_PRESSED = 1;
        private static final int STATE_CHECKED = 2;
        private static final int STATE_UNCHECKED = 3;
        private static final int STATE_DISABLED = 4;

        private int width;
        private int height;

        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        private float innerRadius;
        private float outerRadius;
        private float outerRadiusStrokeWidth;
        private float pressedRadius;

        /**
         * state is recomputed on every draw; lastState holds the previous draw's state, and
         * starting at STATE_UNKNOWN means the first draw never animates.
         */
        private int state = STATE_UNKNOWN;
        private int lastState = STATE_UNKNOWN;
        private int animationStartState;
        private long animationStartTime = 0;

        private Button(Context context) {
            super();

            // The box is square, with width and height from the same value, and the radii for the
            // dot, ring and halo come from the 4, 8 and 16 values below.
            width = (int) UnitsHelper.convertDpToPixels(context, 32);
            height = width;
            innerRadius = UnitsHelper.convertDpToPixels(context, 4);
            outerRadius = UnitsHelper.convertDpToPixels(context, 8);
            pressedRadius = UnitsHelper.convertDpToPixels(context, 16);
            outerRadiusStrokeWidth = UnitsHelper.convertDpToPixels(context, 2);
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
            return width;
        }

        @Override
        public int getIntrinsicHeight() {
            return height;
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            float x = 0.5f * (bounds.left + bounds.right);
            float y = 0.5f * (bounds.top + bounds.bottom);

            // Priority is disabled, then pressed, then checked, then unchecked, so a pressed
            // checked button draws as pressed.
            int[] drawableStates = getState();
            if (!hasState(drawableStates, android.R.attr.state_enabled)) {
                state = STATE_DISABLED;
            } else if (hasState(drawableStates, android.R.attr.state_pressed)) {
                state = STATE_PRESSED;
            } else if (hasState(drawableStates, android.R.attr.state_checked)) {
                state = STATE_CHECKED;
            } else {
                state = STATE_UNCHECKED;
            }

            if (state != lastState) {
                // Only checked to unchecked, the reverse, and release from pressed into either one
                // animate. A change into pressed or disabled clears animationStartTime and draws
                // at once.
                if (lastState == STATE_CHECKED && state == STATE_UNCHECKED
                        || lastState == STATE_UNCHECKED && state == STATE_CHECKED
                        || lastState == STATE_PRESSED && state == STATE_CHECKED
                        || lastState == STATE_PRESSED && state == STATE_UNCHECKED) {
                    animationStartTime = System.currentTimeMillis();
                } else {
                    animationStartTime = 0;
                }

                animationStartState = lastState;
                lastState = state;
            }

            if (state == STATE_DISABLED) {
                paint.setColor(0xffb0b0b0);
            } else {
                // The halo is the accent colour at alpha 64, filled at pressedRadius behind the
                // ring.
                if (state == STATE_PRESSED) {
                    paint.setColor(accentColor);
                    paint.setAlpha(64);
                    paint.setStrokeWidth(0);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(x, y, pressedRadius, paint);
                }
                // setColor replaces the alpha as well, which undoes the halo's 64 for the dot and
                // ring drawn next.
                paint.setColor(accentColor);
            }

            // A disabled button still shows its dot, in the disabled colour, when the checked
            // state is present.
            if (state == STATE_CHECKED || state == STATE_DISABLED
                    && hasState(drawableStates, android.R.attr.state_checked)) {
                paint.setStrokeWidth(0);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(x, y, innerRadius, paint);
            }

            float t = 1.0f;
            if (animationStartTime != 0) {
                // Elapsed milliseconds pass through Range2F.remap from 0..ANIMATION_TIME onto
                // 0..1. At 1 or more the animation ends; below that t is eased and another frame
                // is requested.
                t = Range2F.remap(0, ANIMATION_TIME, (int) (System.currentTimeMillis() - animationStartTime), 0, 1);
                if (t >= 1.0f) {
                    animationStartTime = 0;
                } else {
                    t = ANIMATION_INTERPOLATOR.getInterpolation(t);
                    invalidate();
                }
            }

            // The local copy lets the animated radius change without altering the field.
            float outerRadius = this.outerRadius;
            // A pressed button fills the ring as a solid disc. Otherwise it is a stroked ring
            // whose radius is remapped from 1 toward outerRadius as t goes from 0 to 1.
            if (state == STATE_PRESSED) {
                paint.setStyle(Paint.Style.FILL);
            } else {
                paint.setStyle(Paint.Style.STROKE);

                if (animationStartTime != 0) {
                    outerRadius = Range2F.remap(0, 1, t, 1, outerRadius);
                }
            }

            paint.setStrokeWidth(outerRadiusStrokeWidth);
            canvas.drawCircle(x, y, outerRadius, paint);
        }

        /**
         * Linear scan over the state array; returns false for an empty array.
         */
        private boolean hasState(int[] drawableStates, int attr) {
            for (int state : drawableStates) {
                if (state == attr) {
                    return true;
                }
            }

            return false;
        }
    }
}
