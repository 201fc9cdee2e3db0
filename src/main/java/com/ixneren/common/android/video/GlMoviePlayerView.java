package com.ixneren.common.android.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ixneren.common.android.UnitsHelper;
import com.ixneren.common.math.Range2F;

/**
 * UI element that renders an {@link GlAnimatedMovieScript} and a timeline at its bottom.
 *
 * Note: an {@link GlAnimatedMovieScript} is not required, and this view can be used to render a screen+seekbar only.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class GlMoviePlayerView extends FrameLayout implements GlMoviePlayerSeekBarView.OnSeekBarChangeListener,
        GlMoviePlayerRenderView.OnDrawFrameListener, GlMoviePlayerRenderView.OnPlayEndListener,
        GlMoviePlayerRenderView.OnPlayErrorListener {

    /**
     * Used for {@link #setVisibleBottomForActionControls(int)}. Indicates that the full bottom of the view is fully visible.
     */
    public final static int BOTTOM_FULLY_VISIBLE = -1;

    /**
     * Durations in milliseconds for the alpha animations on the action buttons layout.
     */
    public static final int SHOW_ACTION_BUTTONS_ANIMATION_DURATION = 200;
    public static final int HIDE_ACTION_BUTTONS_ANIMATION_DURATION = 200;

    public static final int MOVE_BOTTOM_ANIMATION_DURATION = 250;
    public static final Interpolator MOVE_BOTTOM_ANIMATION_INTERPOLATOR = new FastOutSlowInInterpolator();

    /**
     * Heights are in dp and converted to pixels with the current density when used.
     */
    private static final int ACTION_BUTTON_HEIGHT_DP = 96;
    private static final int SEEKBAR_HEIGHT_DP = 48;

    /**
     * Controls how the time line is shown.
     */
    public enum TimeLineMode {
        /**
         * The time-line is not shown.
         */
        NONE,

        /**
         * Show a thin time-line.
         */
        THIN_LINE,

        /**
         * Show a slider as well, but only when the player is paused.
         */
        SLIDER_ON_PAUSE
    }

    /**
     * How the video is aligned inside the view area.
     *
     * @see #setMovieGravity(int)
     */
    public enum ScaleType {
        /**
         * Uniformly scales the movie so its both dimensions (width and height) are inside the view. Gravity takes effect on the free axis.
         */
        FIT_CENTER,
        /**
         * Uniformly scales the movie so both dimensions (width and height) are equal to or larger than the view. Gravity is ignored.
         */
        CENTER_CROP
    }

    /**
     * Width divided by height. It must be positive, because FIT_CENTER divides the view width by
     * it.
     */
    private float movieAspectRatio = 1f;
    private int movieGravity = Gravity.CENTER;
    private ScaleType movieScaleType = ScaleType.FIT_CENTER;
    private boolean showControlsOnMovieEnd = true;
    private boolean pauseOnTouch = true;
    private OnPlayerActionListener onPlayerActionListener;
    private OnMovieStateChangeListener onMovieStateChangeListener;
    private LinearLayout actionButtonsLayout;
    private GlMoviePlayerActionButtonView buttonPlay;
    private GlMoviePlayerActionButtonView buttonShare;

    private FrameLayout movieFrameView;
    private GlMoviePlayerRenderView renderView;
    private GlMoviePlayerSeekBarView timeSeekbar;
    private OnPlayEndListener onPlayEndListener;
    private OnPlayErrorListener onPlayErrorListener;
    private OnSeekListener onSeekListener;

    public GlMoviePlayerView(Context context) {
        super(context);
        init(context);
    }

    public GlMoviePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GlMoviePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        createInnerViews();
    }

    /**
     * Interface definition for callbacks to be invoked when player actions happen.
     */
    public interface OnPlayerActionListener {
        /**
         * Called when the user clicks the `Play` button.
         * @param moviePlayerView
         */
        void onPlayClick(GlMoviePlayerView moviePlayerView);

        /**
         * Called when the user clicks the `Share` button.
         * @param moviePlayerView
         */
        void onShareClick(GlMoviePlayerView moviePlayerView);

        /**
         * Called when the user clicks the rendered frame.
         * @param moviePlayerView
         */
        void onFrameTouch(GlMoviePlayerView moviePlayerView);
    }

    protected void setOnPlayerActionListener(OnPlayerActionListener listener) {
        onPlayerActionListener = listener;
    }

    /**
     * Interface definition for callbacks to be invoked when the state of the movie changes.
     */
    public interface OnMovieStateChangeListener {
        /**
         * Called when the movie starts playing.
         * @param moviePlayerView
         */
        void onPlayStart(GlMoviePlayerView moviePlayerView);

        /**
         * Called when the movie is paused. This can be triggered by either a user action (for example, touching the rendered video) or when the video
         * ends.
         * @param moviePlayerView
         */
        void onPlayPause(GlMoviePlayerView moviePlayerView);
    }

    protected void setOnMovieStateChangeListener(OnMovieStateChangeListener listener) {
        onMovieStateChangeListener = listener;
    }

    /**
     * Interface definition for a callback to be invoked when the movie playback ended.
     */
    public interface OnPlayEndListener {
        void onPlayEnd();
    }

    protected void setOnPlayEndListener(OnPlayEndListener listener) {
        this.onPlayEndListener = listener;
    }

    /**
     * Interface definition for a callback to be invoked when the movie playback encountered an error.
     */
    public interface OnPlayErrorListener {
        /**
         * Called when an error occurs. The video playback stops.
         */
        void onPlayError();
    }

    protected void setOnPlayErrorListener(OnPlayErrorListener listener) {
        this.onPlayErrorListener = listener;
    }

    /**
     * Interface definition for a callback to be invoked on seek operations.
     */
    public interface OnSeekListener {
        /**
         * Called when the time-line slider is moved.
         */
        void onSeek();
    }

    public void setOnSeekListener(OnSeekListener listener) {
        this.onSeekListener = listener;
    }

    /**
     * Sets the script that the {@link GlMoviePlayerView} will render, with optional capability to prevent showing the control buttons.
     * @param script the script to render.
     * @param hideButtons if the action buttons should not be animated in.
     */
    void setScript(GlAnimatedMovieScript script, boolean hideButtons) {
        renderView.setScript(script);
        timeSeekbar.setProgress(0f);
        // The buttons fade in only when there is a script and at least one button is shown. In
        // every other case the layout is hidden without animation.
        if (script != null && hasVisibleActionButton() && !hideButtons) {
            animateInActionControls();
        } else {
            actionButtonsLayout.setVisibility(View.INVISIBLE);
        }
    }

    boolean hasScript() {
        return renderView.hasScript();
    }

    /**
     * Indicate if this {@link GlMoviePlayerView} should start by showing the time-line slider as if on playing or paused state.
     * If this method is not called, playing state is the default.
     * @param startInPlayMode if the {@link GlMoviePlayerView} should start as if playing.
     */
    public void setStartInPlayMode(boolean startInPlayMode) {
        if (startInPlayMode) {
            timeSeekbar.setMovieState(GlMoviePlayerSeekBarView.MovieState.PLAYING);
        } else {
            timeSeekbar.setMovieState(GlMoviePlayerSeekBarView.MovieState.PAUSED);
        }
    }

    void createInnerViews() {
        // Inner views are built exactly once, from init. Many methods dereference them without a
        // null check.
        if (movieFrameView != null) {
            throw new IllegalStateException("Inner views already created");
        }
        final Context context = getContext();

        movieFrameView = new FrameLayout(context);

        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Gravity only matters when FIT_CENTER leaves the frame smaller than this view.
        // CENTER_CROP fills both axes.
        fl.gravity = movieGravity;
        addView(movieFrameView, fl);

        renderView = new GlMoviePlayerRenderView(context);

        FrameLayout.LayoutParams fl2 = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        movieFrameView.addView(renderView, fl2);

        renderView.setOnDrawFrameListener(this);
        renderView.setOnPlayEndListener(this);
        renderView.setOnPlayErrorListener(this);

        timeSeekbar = new GlMoviePlayerSeekBarView(getContext());
        // Playing is the default state, matching setStartInPlayMode when it is not called.
        timeSeekbar.setMovieState(GlMoviePlayerSeekBarView.MovieState.PLAYING);

        FrameLayout.LayoutParams fl3 = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, (int) UnitsHelper.convertDpToPixels(context, SEEKBAR_HEIGHT_DP));
        fl3.gravity = Gravity.BOTTOM;
        movieFrameView.addView(timeSeekbar, fl3);

        timeSeekbar.setOnSeekBarChangeListener(this);

        actionButtonsLayout = new LinearLayout(getContext());
        // Starts GONE. setScript or the button setters later switch it to VISIBLE or INVISIBLE.
        actionButtonsLayout.setVisibility(View.GONE);
        actionButtonsLayout.setOrientation(LinearLayout.HORIZONTAL);

        FrameLayout.LayoutParams fl4 = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, (int) UnitsHelper.convertDpToPixels(context, ACTION_BUTTON_HEIGHT_DP));
        fl4.gravity = Gravity.CENTER;
        movieFrameView.addView(actionButtonsLayout, fl4);

        buttonPlay = new GlMoviePlayerActionButtonView(context, GlMoviePlayerActionButtonView.Type.PLAY);
        actionButtonsLayout.addView(buttonPlay);

        buttonPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayClicked();
            }
        });

        buttonShare = new GlMoviePlayerActionButtonView(context, GlMoviePlayerActionButtonView.Type.SHARE);
        actionButtonsLayout.addView(buttonShare);

        buttonShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onShareClicked();
            }
        });
    }

    /**
     * Sets the aspect ratio of the movie. The {@link GlMoviePlayerView} will scale the rendered movie size so it will fit into {@link GlMoviePlayerView}
     * dimensions using this value.
     *
     * @param movieAspectRatio is the ratio between width and height of the video. For a video that is 320 wide and 480 high, the value is 320/480.
     */
    public void setMovieAspectRatio(float movieAspectRatio) {
        // An exact float match skips the margin reset and relayout.
        if (movieAspectRatio == this.movieAspectRatio) {
            return;
        }
        this.movieAspectRatio = movieAspectRatio;
        // The old margins were clamped against the old frame height, so they are cleared before
        // the frame is resized. The else branch of the guard covers calls made before the inner
        // views exist.
        if (renderView != null) {
            ((FrameLayout.LayoutParams) timeSeekbar.getLayoutParams()).bottomMargin = 0;
            ((FrameLayout.LayoutParams) actionButtonsLayout.getLayoutParams()).bottomMargin = 0;
            setFrameViewSizeAndPosition();
        }
    }

    public void setMovieScaleType(ScaleType movieScaleType) {
        if (movieScaleType == this.movieScaleType) {
            return;
        }
        this.movieScaleType = movieScaleType;
        if (renderView != null) {
            setFrameViewSizeAndPosition();
        }
    }

    public void setMovieGravity(int movieGravity) {
        this.movieGravity = movieGravity;
        if (movieFrameView != null) {
            getMovieFrameLayoutParams().gravity = movieGravity;
            movieFrameView.requestLayout();
        }
    }

    /**
     * Show or hide the time line.
     * @param timeLineMode when {@link TimeLineMode#NONE}, time-line is hidden. For {@link TimeLineMode#THIN_LINE} and {@link TimeLineMode#SLIDER_ON_PAUSE},
     *                     time-line is shown, though the slider is shown only when paused depending on the mode.
     */
    public void setShowTimeLine(TimeLineMode timeLineMode) {
        if (timeLineMode == TimeLineMode.NONE) {
            timeSeekbar.setVisibility(View.INVISIBLE);
        } else {
            timeSeekbar.setVisibility(View.VISIBLE);
            timeSeekbar.setShowSliderOnPause(timeLineMode == TimeLineMode.SLIDER_ON_PAUSE);
        }
    }

    /**
     * Indicates if the play and share controls will be animated in when the movie ends or is stopped.
     * @param showControlsOnMovieEnd if the controls should be animated in once the movie ends.
     */
    public void setShowControlsOnMovieEnd(boolean showControlsOnMovieEnd) {
        this.showControlsOnMovieEnd = showControlsOnMovieEnd;
    }

    /**
     * Sets if the play button should be shown.
     * @param showPlayButton if the play button should be shown.
     */
    public void setShowPlayButton(boolean showPlayButton) {
        buttonPlay.setVisibility(showPlayButton ? View.VISIBLE : View.GONE);
        // Re-evaluated after each button change, so the layout is hidden once both buttons are
        // gone or no script is set.
        actionButtonsLayout.setVisibility(hasScript() && hasVisibleActionButton() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Sets if the share button should be shown.
     * @param showShareButton if the share button should be shown.
     */
    public void setShowShareButton(boolean showShareButton) {
        buttonShare.setVisibility(showShareButton ? View.VISIBLE : View.GONE);
        actionButtonsLayout.setVisibility(hasScript() && hasVisibleActionButton() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Sets if touching the rendered movie pauses playback and animates in the action buttons (Play+Share).
     * @param use if touching the rendered movie pauses playback.
     */
    public void setPauseOnTouch(boolean use) {
        pauseOnTouch = use;
    }

    /**
     * Used in combination with a keyboard to move the time-line and action buttons above a virtual keyboard.
     * Call this when the keyboard appears and when it is hidden. The controls are moved (animated when visible) and the
     * {@link GlMoviePlayerRenderView} is told how much of its height stays visible.
     *
     * @param screenBottomLine which is the Y of the lowest point visible by the user. This takes into account space taken by software keyboard.
     */
    public void setVisibleBottomForActionControls(final int screenBottomLine) {
        // Skipped before the first layout or while not visible, since window locations and heights
        // would be zero or stale.
        if (getWidth() == 0 || getVisibility() != VISIBLE) {
            return;
        }

        final FrameLayout.LayoutParams timeSeekbarLayoutParams = (FrameLayout.LayoutParams) timeSeekbar.getLayoutParams();
        final FrameLayout.LayoutParams actionButtonsLayoutParams = (FrameLayout.LayoutParams) actionButtonsLayout.getLayoutParams();
        // Captured before any animation starts so the anonymous animations below can use fixed
        // start values.
        final int currentTimeSeekbarMarginBottom = timeSeekbarLayoutParams.bottomMargin;
        final int currentActionButtonsMarginBottom = actionButtonsLayoutParams.bottomMargin;

        final int[] locationInWindow = new int[2];

        int timeSeekbarLocation;
        int actionButtonsLocation;

        // BOTTOM_FULLY_VISIBLE resets both controls to a zero margin, that is, their normal place.
        if (screenBottomLine == BOTTOM_FULLY_VISIBLE) {
            timeSeekbarLocation = 0;
            actionButtonsLocation = 0;
        } else {
            movieFrameView.getLocationInWindow(locationInWindow);
            final int frameBottom = locationInWindow[1] + this.movieFrameView.getHeight();
            timeSeekbarLocation = frameBottom - screenBottomLine;
            // The action buttons are centered vertically, so a bottom margin of d moves them up by
            // the full d. Half the hidden height puts them in the middle of the part still above
            // the keyboard. With 600 hidden pixels, the buttons rise by 300.
            actionButtonsLocation = timeSeekbarLocation / 2;
        }

        // Keeps the time-line inside the movie frame: a margin of 0 leaves it at the frame bottom,
        // and the largest margin puts its top at the frame top. For example, a frame bottom at
        // 1800 and a bottom line at 1200 give 600, which is clamped only if the frame minus the
        // bar is shorter than that.
        timeSeekbarLocation = Range2F.limit(timeSeekbarLocation, 0, this.movieFrameView.getHeight() - this.timeSeekbar.getHeight());
        // Half the free space is the largest shift that still keeps the centered buttons from
        // crossing the frame top.
        actionButtonsLocation = Range2F.limit(actionButtonsLocation, 0, (movieFrameView.getHeight() - actionButtonsLayout.getHeight()) / 2);

        // Measured from the current margin, which may be partway through an earlier animation. The
        // new move therefore starts where the view is now and does not jump.
        final int timeSeekbarDistance = timeSeekbarLocation - timeSeekbarLayoutParams.bottomMargin;
        final int actionButtonsDistance = actionButtonsLocation - actionButtonsLayoutParams.bottomMargin;

        if (timeSeekbarDistance != 0) {
            // Only a visible bar is animated. A hidden bar, for example with TimeLineMode.NONE, is
            // moved at once so it is already in place when shown.
            if (timeSeekbar.getVisibility() == View.VISIBLE) {
                Animation a = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        // Each frame sets an absolute margin from the captured start value instead
                        // of adding to the live one. An interpolated time of 1 lands exactly on
                        // the clamped target, however many frames ran.
                        timeSeekbarLayoutParams.bottomMargin = currentTimeSeekbarMarginBottom + (int) (timeSeekbarDistance * interpolatedTime);
                        timeSeekbar.setLayoutParams(timeSeekbarLayoutParams);
                    }
                };
                a.setDuration(MOVE_BOTTOM_ANIMATION_DURATION);
                a.setInterpolator(MOVE_BOTTOM_ANIMATION_INTERPOLATOR);
                timeSeekbar.startAnimation(a);
            } else {
                timeSeekbarLayoutParams.bottomMargin = currentTimeSeekbarMarginBottom + timeSeekbarDistance;
                timeSeekbar.setLayoutParams(timeSeekbarLayoutParams);
            }
        }

        if (actionButtonsDistance != 0) {
            if (actionButtonsLayout.getVisibility() == View.VISIBLE) {
                Animation a = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        actionButtonsLayoutParams.bottomMargin = currentActionButtonsMarginBottom + (int) (actionButtonsDistance * interpolatedTime);
                        actionButtonsLayout.setLayoutParams(actionButtonsLayoutParams);
                    }
                };
                a.setDuration(MOVE_BOTTOM_ANIMATION_DURATION);
                a.setInterpolator(MOVE_BOTTOM_ANIMATION_INTERPOLATOR);
                actionButtonsLayout.startAnimation(a);
            } else {
                actionButtonsLayoutParams.bottomMargin = currentActionButtonsMarginBottom + actionButtonsDistance;
                actionButtonsLayout.setLayoutParams(actionButtonsLayoutParams);
            }
        }

        final int renderHeight = renderView.getHeight();
        // The visible height is computed when a bottom line is given. With
        // BOTTOM_FULLY_VISIBLE the render view gets its full height back: -1 makes the player use
        // its current height, also after a resize.
        if (screenBottomLine != BOTTOM_FULLY_VISIBLE) {
            renderView.getLocationInWindow(locationInWindow);
            final int maxVisibleBottom = screenBottomLine - locationInWindow[1];
            // Never more than the render height. It can go to zero or below if the bottom line is
            // above the render view's top.
            int visibleHeight = Math.min(renderHeight, maxVisibleBottom);
            renderView.setVisibleHeightForActionControls(visibleHeight);
        } else {
            renderView.setVisibleHeightForActionControls(-1);
        }
    }

    public int getFrameWidth() {
        return renderView.getWidth();
    }

    public int getFrameBottomInWindow() {
        int[] loc = new int[2];
        renderView.getLocationInWindow(loc);
        return loc[1] + renderView.getHeight();
    }

    private FrameLayout.LayoutParams getMovieFrameLayoutParams() {
        return (FrameLayout.LayoutParams) movieFrameView.getLayoutParams();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (movieFrameView != null) {
            setFrameViewSizeAndPosition();
        }
    }

    /**
     * Calculates the size for the movie frame view so it has the aspect ratio of the video frames (or fills the view for CENTER_CROP).
     * Should be called after any layout processing, and any movie size change.
     */
    private void setFrameViewSizeAndPosition() {
        final int maxWidth = getWidth();
        final int maxHeight = getHeight();

        // This is also reached from the setters before the first layout. onSizeChanged calls it
        // again once real sizes exist.
        if (maxWidth == 0 || maxHeight == 0) {
            // not ready yet
            return;
        }

        final FrameLayout.LayoutParams layoutParams = getMovieFrameLayoutParams();

        if (movieScaleType == ScaleType.CENTER_CROP) {
            layoutParams.width = maxWidth;
            layoutParams.height = maxHeight;
        } else {
            // FIT_CENTER first tries the full width. For example, a width of 1080 with ratio
            // 320/480 needs a height of 1620. If the view is only 1500 tall, the width becomes
            // 1500 * 0.667 = 1000 instead. Casts truncate, so the frame can be a pixel short of
            // the exact ratio.
            final int normalHeight = (int) (maxWidth / movieAspectRatio);
            if (maxHeight >= normalHeight) {
                layoutParams.width = maxWidth;
                layoutParams.height = normalHeight;
            } else {
                final int normalWidth = (int) (maxHeight * movieAspectRatio);
                layoutParams.width = normalWidth;
                layoutParams.height = maxHeight;
            }
        }

        (new Handler()).post(new Runnable() {
            @Override
            public void run() {
                movieFrameView.requestLayout();
            }
        });

        // The buttons are at most half the frame height, otherwise ACTION_BUTTON_HEIGHT_DP. For
        // example, a 300 px frame at density 3 gives min(150, 288) = 150.
        int actionBarButtonHeight = Math.min(layoutParams.height / 2, (int) UnitsHelper.convertDpToPixels(getContext(), ACTION_BUTTON_HEIGHT_DP));
        ((FrameLayout.LayoutParams) actionButtonsLayout.getLayoutParams()).height = actionBarButtonHeight;
    }

    private void onPlayClicked() {
        if (onPlayerActionListener != null) {
            onPlayerActionListener.onPlayClick(this);
        }
    }

    private void onShareClicked() {
        if (onPlayerActionListener != null) {
            onPlayerActionListener.onShareClick(this);
        }
    }

    @Override
    public void onStartTrackingTouch() {
        // The buttons are hidden while the user drags the slider and restored in
        // onStopTrackingTouch.
        actionButtonsLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onProgressChanged(float factor) {
        // Every slider change seeks the renderer and notifies the seek listener. seekToFactor
        // below sets the progress directly instead.
        renderView.seekToFactor(factor);
        if (onSeekListener != null) {
            onSeekListener.onSeek();
        }
    }

    @Override
    public void onStopTrackingTouch() {
        if (hasScript() && hasVisibleActionButton()) {
            actionButtonsLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDrawFrame() {
        // While paused, the slider owns the progress, so frames drawn after a seek do not
        // overwrite it.
        if (!renderView.isPaused()) {
            timeSeekbar.setProgress(renderView.getCurrentTimeFactor());
        }
    }

    @Override
    public void onPlayEnd() {
        // The controls and the PAUSED slider state are set before the pause and end listeners run,
        // so those listeners see the paused UI.
        if (showControlsOnMovieEnd) {
            animateInActionControls();
        }
        handlePausePlaying();
        if (onPlayEndListener != null) {
            onPlayEndListener.onPlayEnd();
        }
    }

    @Override
    public void onPlayError() {
        if (showControlsOnMovieEnd) {
            animateInActionControls();
        }
        handlePausePlaying();
        if (onPlayErrorListener != null) {
            onPlayErrorListener.onPlayError();
        }
    }

    protected boolean isPlaying() {
        return renderView.hasScript() && !renderView.isPaused();
    }

    protected boolean isReadyToPlay() {
        return renderView.isReadyToPlay();
    }

    /**
     * Resumes movie playing from current position after a delay. Call this method only if you know the movie is in paused state.
     * @param moviePresentationDelayMillis the time to wait before the movie resumes playing.
     */
    public void startPlaying(int moviePresentationDelayMillis) {
        // Posted through the view, so a view not yet attached runs it once attached. The delayed
        // call still checks for the paused state and a script when it runs.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                startPlaying();
            }
        }, moviePresentationDelayMillis);
    }

    /**
     * Resumes movie playing from current position. Call this method only if you know the movie is in paused state.
     */
    public void startPlaying() {
        // Does nothing unless paused with a script, so repeated calls do not restart playback or
        // fire onPlayStart twice.
        if (renderView.isPaused() && renderView.hasScript()) {
            timeSeekbar.setMovieState(GlMoviePlayerSeekBarView.MovieState.PLAYING);
            renderView.startPlaying();
            // The screen stays on only while playing. handlePausePlaying clears the flag on every
            // pause path.
            setKeepScreenOn(true);
            if (hasVisibleActionButton() && actionButtonsLayout.getVisibility() == View.VISIBLE) {
                // Marked INVISIBLE right after starting the fade. A ViewGroup keeps drawing a
                // child while it has an animation, so the fade-out is still seen.
                final AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                alphaAnimation.setDuration(HIDE_ACTION_BUTTONS_ANIMATION_DURATION);
                actionButtonsLayout.startAnimation(alphaAnimation);
                actionButtonsLayout.setVisibility(View.INVISIBLE);
            }
            if (onMovieStateChangeListener != null) {
                onMovieStateChangeListener.onPlayStart(this);
            }
        }
    }

    /**
     * Stops playing. If showControlsOnMovieEnd is true, the controls will be animated in; otherwise, when already paused,
     * the action buttons are hidden.
     */
    protected void stopPlaying() {
        // Pauses and shows the controls only when showControlsOnMovieEnd is set. When already
        // paused, the buttons are removed only if that flag is off.
        if (!renderView.isPaused()) {
            renderView.pausePlaying();
            if (hasScript() && showControlsOnMovieEnd) {
                animateInActionControls();
            }
            handlePausePlaying();
        } else {
            if (!showControlsOnMovieEnd) {
                actionButtonsLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Pauses playing and shows the controls. Call this if you want the user to see the controls.
     * If the movie is paused when the method is called, it has no effect. To restore playing - call {@link #startPlaying(int)}
     */
    protected void pausePlaying() {
        // Unlike stopPlaying, this always animates the controls in, regardless of
        // showControlsOnMovieEnd.
        if (!renderView.isPaused()) {
            renderView.pausePlaying();
            animateInActionControls();
            handlePausePlaying();
        }
    }

    protected boolean isPaused() {
        return renderView.isPaused();
    }

    private void handlePausePlaying() {
        setKeepScreenOn(false);
        timeSeekbar.setMovieState(GlMoviePlayerSeekBarView.MovieState.PAUSED);
        if (onMovieStateChangeListener != null) {
            onMovieStateChangeListener.onPlayPause(this);
        }
    }

    private void animateInActionControls() {
        if (hasVisibleActionButton()) {
            actionButtonsLayout.setVisibility(View.VISIBLE);
            final AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(SHOW_ACTION_BUTTONS_ANIMATION_DURATION);
            actionButtonsLayout.startAnimation(alphaAnimation);
        }
        // The slider switches to PAUSED even when no button is visible, so the slider-on-pause
        // mode still works.
        timeSeekbar.setMovieState(GlMoviePlayerSeekBarView.MovieState.PAUSED);
    }

    private boolean hasVisibleActionButton() {
        // Checks the buttons' own visibility, not the layout's, which is hidden and shown
        // separately.
        return buttonPlay.getVisibility() == View.VISIBLE || buttonShare.getVisibility() == View.VISIBLE;
    }

    /**
     * Must be called from the hosting activity when the activity gets paused.
     */
    protected void onActivityPause() {
        renderView.onPause();
    }

    /**
     * Must be called from the hosting activity when the activity gets destroyed.
     */
    protected void onActivityDestroy() {
        renderView.onDestroy();
    }

    /**
     * Must be called from the hosting activity when the activity gets resumed.
     */
    protected void onActivityResume() {
        renderView.onResume();
    }

    public float getCurrentTimeFactor() {
        return renderView.getCurrentTimeFactor();
    }

    public int getCurrentTime() {
        return renderView.getCurrentTime();
    }

    /**
     * Positions the playing movie at the supplied factor.
     * @param factor The time to position, as a float between 0 (the start of the movie) and 1 (the end of the movie)
     */
    protected void seekToFactor(float factor) {
        renderView.seekToFactor(factor);
        // Both the renderer and the slider are set here. Slider-driven seeks reach only the
        // renderer through onProgressChanged.
        timeSeekbar.setProgress(factor);
    }

    /**
     * Positions the playing movie at the supplied time.
     * @param time The time to position
     */
    protected void seekToTime(int time) {
        renderView.seekToTime(time);
        // The factor is read back from the renderer because the conversion from time to factor
        // happens there.
        timeSeekbar.setProgress(renderView.getCurrentTimeFactor());
    }

    public float getProgress() {
        return timeSeekbar.getProgress();
    }

    /**
     * Overridden to pause playback if {@link #setPauseOnTouch(boolean)} is true.
     * Also, if a {@link com.ixneren.common.android.video.GlMoviePlayerView.OnPlayerActionListener} is set, it is notified of the frame touch event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Only ACTION_DOWN is acted on, so one touch gesture pauses and notifies at most once.
        if (action == MotionEvent.ACTION_DOWN) {
            if (pauseOnTouch) {
                pausePlaying();
            }
            if (onPlayerActionListener != null) {
                onPlayerActionListener.onFrameTouch(this);
            }
        }
        return super.onTouchEvent(event);
    }
}
