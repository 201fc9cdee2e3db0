/*
 * Builds a floating action button as a custom circular view added to a FrameLayout root, and
 * places it by converting an anchor view's window position plus a gravity and margin into layout
 * margins on that root. Placement waits for the first global layout, because positions can only be
 * computed once the root has a size. Show and hide run scale animations, position changes slide
 * the button to its new place, and the inner view animates radius and colour changes frame by
 * frame inside onDraw. On API 21 and up the button uses real elevation clipped to an oval outline;
 * below that, shadow circles are painted under the button.
 */
package com.ixneren.common.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.ixneren.android.common.lib.R;
import com.ixneren.common.math.Range2F;

/**
 * Material Design Floating Action Button, which uses native elevation and outline on API 21+
 * and an emulated shadow on lower APIs.
 * The button is added to a FrameLayout root and positioned relative to an anchor view
 * (or the root itself) using a gravity and a margin.
 */
public class Fab {

    public enum GravityX {
        INNER_LEFT,
        INNER_RIGHT,
        OUTER_LEFT,
        OUTER_RIGHT,
        CENTER_ON_LEFT,
        CENTER_ON_RIGHT,
        CENTER;
    }

    public enum GravityY {
        INNER_TOP,
        INNER_BOTTOM,
        OUTER_TOP,
        OUTER_BOTTOM,
        CENTER_ON_TOP,
        CENTER_ON_BOTTOM,
        CENTER;
    }

    private final static Interpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();
    private final static Interpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();

    private static final int ANIMATION_TIME_SHOW_FAB = 250;
    private static final int ANIMATION_TIME_HIDE_FAB = 200;
    private static final int ANIMATION_TIME_MOVE = ANIMATION_TIME_HIDE_FAB;
    private static final int ANIMATION_RADIUS_CHANGE = 160;
    private static final int ANIMATION_COLOR_CHANGE = ANIMATION_TIME_SHOW_FAB * 80 / 100;

    // If set to this value or used by applications as the margin, then we'll use the default margin
    public static final int MARGIN_STANDARD = -1000;

    /** the actual view we draw on */
    private FabView fabView;

    /** the root parent, whose layout our FAB will alter */
    private FrameLayout rootView;

    /**
     * Pixel sizes derived from dp in the constructor. The layout maths relies on fullWidth / 2 -
     * padding being the full circle's radius: 36dp - 8dp = 28dp.
     */
    private int circleRadiusFull;
    private int circleRadiusMini;
    private int padding;
    private int fullWidth;

    private View.OnClickListener onClickListener = null;

    /**
     * The last requested placement. It is kept so resetPosition can apply it again after the first
     * layout.
     */
    private GravityX anchorGravityX = GravityX.INNER_RIGHT;
    /**
     * Holds MARGIN_STANDARD until a laid-out setPosition call replaces it with the resolved
     * edgeMargin.
     */
    private int anchorMarginX = MARGIN_STANDARD;
    private GravityY anchorGravityY = GravityY.INNER_BOTTOM;
    private int anchorMarginY = MARGIN_STANDARD;

    private View anchorView = null;

    private Handler handler = new Handler();

    private FabMenu menu;

    // Dimension of the edge margin of the FAB to be used as default
    private int edgeMargin;

    private boolean isMini = false;

    /**
     * Scratch buffer shared by both getLocationInWindow calls in setPosition.
     */
    private int[] location = new int[2];

    /**
     * The full (non-mini) circle is r=28dp
     */
    public Fab(Activity activity, FrameLayout root) {
        // With padding 8dp and a 56dp circle box, fullWidth is 72dp. The view is square, with the
        // circle centred and padding left around it for the shadow.
        circleRadiusFull = (int)UnitsHelper.convertDpToPixels(activity, 28);
        circleRadiusMini = (int)UnitsHelper.convertDpToPixels(activity, 20);
        padding = (int)UnitsHelper.convertDpToPixels(activity, 8);
        fullWidth = padding * 2 + (int)UnitsHelper.convertDpToPixels(activity, 56);

        // Get the edge margin from the resources.
        edgeMargin = activity.getResources().getDimensionPixelOffset(R.dimen.fab_edge_distance);

        // If parent not provided, use the entire screen
        rootView = root;
        // A null root falls back to the activity's content frame, so the button covers the whole
        // window's coordinate space.
        if (rootView == null) {
            rootView = (FrameLayout) activity.findViewById(android.R.id.content);
        }

        fabView = new FabView(activity);
        // Starts invisible, so nothing is drawn at the default top-left position before
        // setPosition runs.
        fabView.setVisibility(View.INVISIBLE);

        // If the FAB became visible before layout, then start the animation after we're laid out
        ViewTreeObserver viewTreeObserver = fabView.getViewTreeObserver();
        // One-shot listener. It removes itself on the first layout, applies the stored position,
        // and plays the show animation if show() was called while the root still had zero size.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                fabView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                resetPosition();
                if (fabView.getVisibility() == View.VISIBLE) {
                    startAnimationShow();
                }
            }
        });
        rootView.addView(fabView);

        // An attached menu takes precedence: clicks toggle it, and the plain click listener only
        // runs when no menu is set.
        fabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menu != null) {
                    if (menu.isShowing()) {
                        menu.dismiss();
                    } else {
                        menu.show(fabView);
                    }
                } else if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        });

        if (Colors.hasAccentColor(activity)) {
            setColor(Colors.getAccentColor(activity));
        }
    }

    public Fab(Activity a) {
        this(a, null);
    }

    /**
     * Shows the attached menu anchored at the given view rather than at the button.
     */
    public void showMenu(View view) {
        menu.show(view);
    }
    /**
     * Applies the stored anchor, gravity and margins again. Call it after the anchor moves or
     * resizes, since positions are not tracked automatically.
     */
    public void resetPosition() {
        setPosition(anchorView, anchorGravityX, anchorMarginX, anchorGravityY, anchorMarginY);
    }

    /**
     * Sets the background color, the pressed color is derived from it
     * @param color
     */
    public void setColor(int color) {
        // The pressed colour is derived by Colors.getPressedColor.
        setColor(color, Colors.getPressedColor(color));
    }
    /**
     * Sets the background color and the pressed background color
     * @param color
     * @param darkerPressedColor
     */public void setColor(int color, int darkerPressedColor) {
        fabView.setColor(color, darkerPressedColor);
    }

    public void setDrawable(Drawable drawable) {
        fabView.setCenterDrawable(drawable);
    }

    public void setDrawable(int drawableResourceId) {
        fabView.setCenterDrawable(fabView.getContext().getResources().getDrawable(drawableResourceId));
    }

    public void setEnabled(boolean enabled) {
        fabView.setEnabled(enabled);
    }

    public boolean isEnabled() {
        return fabView.isEnabled();
    }

    public boolean isVisible() {
        return fabView.getVisibility() == View.VISIBLE;
    }

    /**
     * Calling this when already visible does nothing. Before the root is laid out it only flips
     * visibility, and the constructor's layout listener starts the animation later.
     */
    public void show() {
        if (fabView.getVisibility() == View.VISIBLE) {
            return;
        }

        fabView.setVisibility(View.VISIBLE);
        fabView.setEnabled(true);

        if (rootView.getWidth() != 0 && rootView.getHeight() != 0) {
            startAnimationShow();
        }
    }

    public View getView() {
        return fabView;
    }

    public void setMenu(FabMenu menu) {
        this.menu = menu;
    }

    private void startAnimationShow() {
        // Scales from zero around the view's centre, so the button grows out of its middle.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, fabView.getWidth() / 2, fabView.getHeight() / 2);
        scaleAnimation.setDuration(ANIMATION_TIME_SHOW_FAB);
        scaleAnimation.setInterpolator(DECELERATE_INTERPOLATOR);
        fabView.startAnimation(scaleAnimation);
    }

    /**
     * Each call posts the shared runnable again; hide() removes every pending post at once.
     */
    public void showDelayed(int delayMillis) {
        handler.postDelayed(showDelayedRunnable, delayMillis);
    }

    public void hide() {
        // Cancels any pending delayed show first, so a showDelayed posted earlier cannot bring the
        // button back after this hide.
        handler.removeCallbacks(showDelayedRunnable);
        if (fabView.getVisibility() != View.VISIBLE) {
            return;
        }

        fabView.setEnabled(false);
        // Visibility is set to GONE before the animation starts, and the view is disabled so
        // touches during the shrink do nothing.
        fabView.setVisibility(View.GONE);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0, fabView.getWidth() / 2, fabView.getHeight() / 2);
        scaleAnimation.setDuration(ANIMATION_TIME_HIDE_FAB);
        scaleAnimation.setInterpolator(ACCELERATE_INTERPOLATOR);
        fabView.startAnimation(scaleAnimation);
    }

    private Runnable showDelayedRunnable = new Runnable() {
        @Override
        public void run() {
            show();
        }
    };

    /**
     * Only the drawn circle shrinks. The view size and the placement offsets in setPosition still
     * use the full radius, so a mini button keeps the same centre as a full one.
     */
    public void setMini(boolean mini) {
        if (isMini == mini) {
            return;
        }

        isMini = mini;
        fabView.setCircleRadius(mini ? circleRadiusMini : circleRadiusFull);
    }

    public boolean isMini() {
        return isMini;
    }

    /**
     * This overload uses margins of 0, not MARGIN_STANDARD, so the circle centre or edge sits
     * exactly on the anchor edge.
     */
    public void setPosition(View anchorView, GravityX anchorGravityX, GravityY anchorGravityY) {
        setPosition(anchorView, anchorGravityX, 0, anchorGravityY, 0);
    }

    public void setPosition(View anchorView, GravityX anchorGravityX, int anchorMarginX,
                            GravityY anchorGravityY, int anchorMarginY) {
        this.anchorView = anchorView;
        this.anchorGravityX = anchorGravityX;
        this.anchorMarginX = anchorMarginX;
        this.anchorGravityY = anchorGravityY;
        this.anchorMarginY = anchorMarginY;
        // The arguments are stored first. Before layout the method returns here and the
        // first-layout listener applies them later through resetPosition.
        if (rootView.getWidth() == 0 || rootView.getHeight() == 0) {
            return;
        }

        // The previous margins are kept so the move can be animated from the old place.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)fabView.getLayoutParams();
        int oldLeft = lp.leftMargin;
        int oldTop = lp.topMargin;

        // Get location of anchor
        if (anchorView == null) {
            anchorView = rootView;
        }

        // The anchor's values are read before the same buffer is overwritten with the root's
        // location below.
        anchorView.getLocationInWindow(location);

        int anchorX = location[0];
        int anchorY = location[1];
        int anchorWidth = anchorView.getWidth();
        int anchorHeight = anchorView.getHeight();

        // Convert the window coordinates to the FAB's parent's coordinates
        // We do this by getting the root's coordinates and subtracting them
        rootView.getLocationInWindow(location);
        int rootX = location[0];
        int rootY = location[1];

        int newX = 0;
        int newY = 0;

        // The MARGIN_STANDARD sentinel is swapped for the resource edge margin and written back to
        // the fields, so a later resetPosition reuses the resolved value.
        this.anchorMarginX = anchorMarginX = (anchorMarginX == MARGIN_STANDARD) ? edgeMargin : anchorMarginX;
        this.anchorMarginY = anchorMarginY = (anchorMarginY == MARGIN_STANDARD) ? edgeMargin : anchorMarginY;

        // Each case computes the circle centre in window coordinates. INNER and OUTER cases offset
        // by the full circle radius (fullWidth / 2 - padding), so the margin is measured from the
        // circle's edge. CENTER_ON cases put the centre on the anchor edge. Example at 1px per dp,
        // for INNER_RIGHT with anchorX 0, width 1080 and margin 16: 1080 - 36 + 8 - 16 = 1036. The
        // circle then spans 1008 to 1064, which is 16px from the right edge.
        switch (anchorGravityX) {
            case INNER_LEFT:
                newX = anchorX + (fullWidth / 2) - padding + anchorMarginX;
                break;
            case INNER_RIGHT:
                newX = anchorX + anchorWidth - (fullWidth / 2) + padding - anchorMarginX;
                break;
            case OUTER_LEFT:
                newX = anchorX - (fullWidth / 2) + padding - anchorMarginX;
                break;
            case OUTER_RIGHT:
                newX = anchorX + anchorWidth + (fullWidth / 2) - padding + anchorMarginX;
                break;
            case CENTER_ON_LEFT:
                newX = anchorX + anchorMarginX;
                break;
            case CENTER_ON_RIGHT:
                newX = anchorX + anchorWidth - anchorMarginX;
                break;
            case CENTER:
                newX = anchorX + anchorWidth / 2 + anchorMarginX;
                break;
        }

        switch (anchorGravityY) {
            case INNER_TOP:
                newY = anchorY + (fullWidth / 2) - padding + anchorMarginY;
                break;
            case INNER_BOTTOM:
                newY = anchorY + anchorHeight - (fullWidth / 2) + padding - anchorMarginY;
                break;
            case OUTER_TOP:
                newY = anchorY - (fullWidth / 2) + padding - anchorMarginY;
                break;
            case OUTER_BOTTOM:
                newY = anchorY + anchorHeight + (fullWidth / 2) - padding + anchorMarginY;
                break;
            case CENTER_ON_TOP:
                newY = anchorY + anchorMarginY;
                break;
            case CENTER_ON_BOTTOM:
                newY = anchorY + anchorHeight - anchorMarginY;
                break;
            case CENTER:
                newY = anchorY + anchorHeight / 2 + anchorMarginY;
                break;

        }
        // Converts the centre to root coordinates and then to the view's top-left corner. In the
        // example above: 1036 - 0 - 36 = 1000.
        newX -= rootX + (fullWidth / 2);
        newY -= rootY + (fullWidth / 2);

        // Save the new margin
        lp.leftMargin = newX;
        lp.topMargin = newY;
        // Only TOP is set, so the margins act as offsets from the FrameLayout's top-left corner.
        lp.gravity = Gravity.TOP;
        fabView.requestLayout();

        // Animate position change
        if (fabView.getVisibility() == View.VISIBLE && (newX != oldLeft || newY != oldTop)) {
            // The view is already laid out at the new margins, so the animation starts offset back
            // to the old spot and slides to zero. For example, old left 100 and new left 40 give a
            // start delta of +60.
            TranslateAnimation translateAnimation = new TranslateAnimation(oldLeft - newX, 0, oldTop - newY, 0);
            translateAnimation.setDuration(ANIMATION_TIME_MOVE);
            translateAnimation.setInterpolator(DECELERATE_INTERPOLATOR);
            fabView.startAnimation(translateAnimation);
        }
    }

    /**
     * Set the position of the fab relative to the root view
     * @param gravityX
     * @param gravityY
     */
    public void setPosition(GravityX gravityX, GravityY gravityY) {
        // A null anchor makes setPosition use the root view as the anchor.
        setPosition((View) null, gravityX, 0, gravityY, 0);
    }

    /**
     * Set the position of the fab relative to the root view
     * with a margin
     * @param gravityX
     * @param marginX
     * @param gravityY
     * @param marginY
     */
    public void setPosition(GravityX gravityX, int marginX, GravityY gravityY, int marginY) {
        setPosition((View) null, gravityX, marginX, gravityY, marginY);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }


    // Oval outline around the view center with the current circle radius
    @SuppressLint("NewApi")
    static class FabViewOutlineProvider extends ViewOutlineProvider {

        /**
         * Must be followed by invalidateOutline on the view for a new radius to take effect; the
         * FabView callers do this.
         */
        private int radius;

        FabViewOutlineProvider(final int radius) {
            this.radius = radius;
        }

        void setRadius(final int newRadius) {
            this.radius = newRadius;
        }

        @Override
        public void getOutline(View view, Outline outline) {
            // Centres the oval in the view, matching the circle drawn in onDraw.
            int center_x = view.getWidth() / 2;
            int center_y = view.getHeight() / 2;
            outline.setOval(
                    center_x - radius,
                    center_y - radius,
                    center_x + radius,
                    center_y + radius);
        }
    }

    class FabView extends View {
        private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Default grey used until setColor or the theme's accent colour replaces it.
         */
        private int backgroundColor = 0xff606060;
        private int backgroundColorPressed = 0xff707070;
        private float circleCenterX;
        private float circleCenterY;
        private float circleRadius;
        private float shadowAddedRadius;
        private float shadowDistance;
        private long radiusAnimationStartTime = 0; // 0 = not animating
        private float radiusAnimationStartRadius;
        private float radiusAnimationEndRadius;
        private long colorAnimationStartTime = 0; // 0 = not animating
        private int colorAnimationStartColor;
        /**
         * Off-screen buffer used only while the colour animation runs. It is dropped on size
         * change so it is recreated at the new size.
         */
        private Bitmap tempBitmap = null;
        private Canvas tempCanvas = null;
        /**
         * SRC_IN keeps the source only where the destination already has pixels. The new colour is
         * therefore clipped to the old circle drawn beneath it.
         */
        private Paint srcInPaint = new Paint();
        private Drawable centerDrawable = null;
        private Rect contentBounds = new Rect();

        private FabViewOutlineProvider outlineProvider;

        @SuppressLint("NewApi")
        public FabView(Context context) {
            super(context);
            setClickable(true);
            setFocusable(true);
            setFocusableInTouchMode(true);
            circlePaint.setStyle(Paint.Style.FILL);
            srcInPaint.setStyle(Paint.Style.FILL);
            srcInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            circleRadius = circleRadiusFull;
            // On API 21+ the rectangular background colour is clipped to the oval outline and
            // elevation gives the real shadow. Below 21 only the shadow sizes used by onDraw are
            // set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setElevation(UnitsHelper.convertDpToPixels(context, 2));
                setClipToOutline(true);
                setBackgroundColor(backgroundColor);
                outlineProvider = new FabViewOutlineProvider((int) circleRadius);
                setOutlineProvider(outlineProvider);
            } else {
                // Emulated shadow sizes for pre-Lollipop devices
                shadowAddedRadius = UnitsHelper.convertDpToPixels(context, 1.5f);
                shadowDistance = UnitsHelper.convertDpToPixels(context, 2);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // The view is always a fullWidth square, whatever the parent's measure specs.
            setMeasuredDimension(fullWidth,fullWidth);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            if (w > 0 && h > 0) {
                circleCenterX = w * 0.5f;
                circleCenterY = h * 0.5f;

                // A 24dp square for the centre icon, centred on the circle centre.
                int contentRadius = (int)UnitsHelper.convertDpToPixels(getContext(),24);
                contentBounds.left = (int)(circleCenterX - contentRadius/2);
                contentBounds.top = (int)(circleCenterY - contentRadius/2);
                contentBounds.right = contentBounds.left + contentRadius;
                contentBounds.bottom = contentBounds.top + contentRadius;
            }
            tempBitmap = null;
            tempCanvas = null;
        }

        @SuppressLint("NewApi")
        void setCircleRadius(int radius) {
            // Returns early only when the radius already matches and no animation is running.
            if (radius == circleRadius && radiusAnimationStartTime == 0) {
                // No change, no need to do anything
                return;
            }

            if (radius == radiusAnimationEndRadius && radiusAnimationStartTime != 0) {
                // We're already playing an animation to get to this radius
                return;
            }

            // Animation is only worth running while visible. A hidden button jumps straight to the
            // new radius, and its outline is updated at once.
            if (getVisibility() == View.VISIBLE) {
                radiusAnimationStartTime = System.currentTimeMillis();
                radiusAnimationStartRadius = circleRadius;
                radiusAnimationEndRadius = radius;
                invalidate();
            } else {
                radiusAnimationStartTime = 0;
                circleRadius = radius;
                if (Build.VERSION.SDK_INT >= 21) {
                    outlineProvider.setRadius((int)circleRadius);
                    invalidateOutline();
                }
            }
        }

        void setCenterDrawable(Drawable drawable) {
            if (centerDrawable != null) {
                centerDrawable.setCallback(null);
            }
            centerDrawable = drawable;
            // The drawable calls back into this view, so its own invalidations redraw the button
            // through invalidateDrawable. The old drawable's callback is cleared first so it stops
            // doing so.
            centerDrawable.setCallback(this);
            invalidate();
        }

        public void setColor(int color, int darkerPressedColor) {
            // Only the main colour is compared, so a call with the same colour but a new pressed
            // colour changes nothing.
            if (color == backgroundColor) {
                // No change, no need to do anything
                return;
            }

            if (getVisibility() == View.VISIBLE) {
                // The start colour is captured before backgroundColor is overwritten below, so the
                // animation blends from the old colour.
                colorAnimationStartTime = System.currentTimeMillis();
                colorAnimationStartColor = backgroundColor;
                invalidate();
            }

            backgroundColor = color;
            backgroundColorPressed = darkerPressedColor;
            // On API 21+ the view background also carries the colour, and it must match the
            // current pressed state.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (isPressed()) {
                    setBackgroundColor(backgroundColorPressed);
                } else {
                    setBackgroundColor(backgroundColor);
                }
            }
        }

        @Override
        public void invalidateDrawable(Drawable drawable) {
            super.invalidateDrawable(drawable);
            invalidate();
        }

        @SuppressLint("NewApi")
        @Override
        protected void onDraw(Canvas canvas) {
            //// Update Radius animation
            //
            if (radiusAnimationStartTime > 0) {
                // We need to animate radius
                int animationTime = (int)(System.currentTimeMillis() - radiusAnimationStartTime);
                // Radius animation runs in onDraw. Each frame sets the radius for the elapsed time
                // over 160 ms, calls invalidate to request the next frame, and stops once the time
                // is used up.
                if (animationTime >= ANIMATION_RADIUS_CHANGE) {
                    // Animation is over
                    circleRadius = radiusAnimationEndRadius;
                    radiusAnimationStartTime = 0;
                } else {
                    // We're animating
                    circleRadius = Range2F.remap(0, ANIMATION_RADIUS_CHANGE,
                            animationTime, radiusAnimationStartRadius, radiusAnimationEndRadius);
                    invalidate();
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    outlineProvider.setRadius((int)circleRadius);
                    invalidateOutline();
                }
            }

            //// Draw emulated shadow on pre-Lollipop devices
            //
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Below API 21 the shadow is painted as layered circles slightly larger than the
                // button. Two of them are offset downward by shadowDistance and half of it, to
                // suggest light from above.
                circlePaint.setColor(0x08000000);
                canvas.drawCircle(circleCenterX, circleCenterY, circleRadius + shadowAddedRadius, circlePaint);
                float innerShadowAddedRadius = shadowAddedRadius / 2;
                circlePaint.setColor(0x18000000);
                canvas.drawCircle(circleCenterX, circleCenterY, circleRadius + innerShadowAddedRadius, circlePaint);

                circlePaint.setColor(0x18000000);
                canvas.drawCircle(circleCenterX, circleCenterY + shadowDistance, circleRadius + innerShadowAddedRadius, circlePaint);
                circlePaint.setColor(0x18000000);
                canvas.drawCircle(circleCenterX, circleCenterY + shadowDistance/2, circleRadius + innerShadowAddedRadius, circlePaint);
            }

            //// Update Color animation
            //
            boolean isColorAnimating = false;
            // The colour animation lasts 250 * 80 / 100 = 200 ms.
            if (colorAnimationStartTime > 0) {
                // We need to animate color
                int animationTime = (int)(System.currentTimeMillis() - colorAnimationStartTime);
                if (animationTime >= ANIMATION_COLOR_CHANGE) {
                    // Animation is over
                    isColorAnimating = false;
                    colorAnimationStartTime = 0;
                } else {
                    isColorAnimating = true;

                    // We're animating
                    ensureTempBitmapCanvasAllocated();
                    // Each frame redraws the old-colour circle into the buffer. A new-colour
                    // circle is then drawn over it with SRC_IN, growing from 1x to 2.5x the radius
                    // as it moves, so the new colour sweeps across the button only inside the old
                    // circle.
                    tempBitmap.eraseColor(Color.TRANSPARENT);
                    circlePaint.setColor(colorAnimationStartColor);
                    tempCanvas.drawCircle(circleCenterX, circleCenterY, circleRadius, circlePaint);
                    float toCircleRadius = Range2F.remap(0, ANIMATION_COLOR_CHANGE, animationTime,
                            1 * circleRadius, 2.5f * circleRadius);
                    float y = Range2F.remap(0, ANIMATION_COLOR_CHANGE, animationTime,
                            1.5f * circleRadius, -1.3f * circleRadius);
                    float x = Range2F.remap(0, ANIMATION_COLOR_CHANGE, animationTime,
                            1.5f * circleRadius, 1 * circleRadius);
                    srcInPaint.setColor(backgroundColor);
                    tempCanvas.drawCircle(x + circleCenterX,y + circleCenterX, toCircleRadius, srcInPaint);

                    // The buffer replaces the normal background draw for this frame;
                    // isColorAnimating skips that draw below, and pressed colouring is not shown
                    // meanwhile.
                    canvas.drawBitmap(tempBitmap, 0, 0, null);
                    invalidate();
                }
            }

            //// Draw background - if there was no animation drawn yet
            //
            if (!isColorAnimating) {
                if (isPressed()) {
                    circlePaint.setColor(backgroundColorPressed);
                } else {
                    circlePaint.setColor(backgroundColor);
                }
                canvas.drawCircle(circleCenterX, circleCenterY, circleRadius, circlePaint);
            }

            //// Draw center
            //
            if (centerDrawable != null) {
                // The icon is drawn last so it stays on top of the background and any colour
                // sweep.
                centerDrawable.setBounds(contentBounds);
                centerDrawable.draw(canvas);
            }
        }

        private void ensureTempBitmapCanvasAllocated() {
            // If we're animating the background color changing, then create / store the bitmap
            if (tempBitmap == null) {
                // Sized to the view itself; onSizeChanged discards it when the size changes.
                tempBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                tempCanvas = new Canvas(tempBitmap);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent motionEvent) {
            int action = motionEvent.getActionMasked();
            float touchX = motionEvent.getX();
            float touchY = motionEvent.getY();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    if (!isEnabled()) {
                        break;
                    }
                    // If touched outside the radius
                    float dX = touchX - circleCenterX;
                    float dY = touchY - circleCenterY;
                    float d = dX * dX + dY * dY;
                    float radius = circleRadius;
                    // Touches in the square's corners, outside the circle, return false so later
                    // events in the gesture go to the views beneath. For example, with centre 36
                    // and radius 28, a touch at (5, 5) gives d = 31² + 31² = 1922, which is more
                    // than 784, so it is rejected.
                    if (d > radius * radius) {
                        return false;
                    }
                    setPressed(true);
                    // While pressed, elevation rises from 2dp to 8dp and the background switches
                    // to the pressed colour.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        setBackgroundColor(backgroundColorPressed);
                        setElevation(UnitsHelper.convertDpToPixels(getContext(),8));
                    }

                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    // A click fires only if the view is enabled and the finger lifts inside the
                    // view bounds. Either way, the code falls through to clear the pressed state.
                    if (isEnabled() && touchX >= 0 && touchY >= 0 && touchX < getWidth() && touchY < getHeight()) {
                        performClick();
                    }
                    // fall through
                case MotionEvent.ACTION_CANCEL:
                    // Resets the pressed colour and elevation whether the gesture ended with a
                    // lift or was cancelled.
                    setPressed(false);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        setBackgroundColor(backgroundColor);
                        setElevation(UnitsHelper.convertDpToPixels(getContext(),2));
                    }
                    invalidate();
                    break;
                default:
                    return super.onTouchEvent(motionEvent);
            }

            // Handled actions return true, even a DOWN ignored because the view is disabled, so
            // the view keeps receiving the gesture.
            return true;
        }
    }
}
