/*
 * Draws a seek bar along the bottom of the view and lets the user drag it while the movie is
 * paused, reporting progress in [0,1] to a listener. setMovieState records a start time, and each
 * onDraw turns the time since then into an animation factor f from 0 to 1. When paused, f grows
 * the handle in and lifts the line; when playing, f shrinks the handle away. The view redraws
 * itself until the animation ends. Touches become progress values through setProgress, which
 * clamps and snaps the value and notifies the listener only for changes made by the user.
 */
package com.ixneren.common.android.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.ixneren.common.android.Colors;
import com.ixneren.common.android.UnitsHelper;
import com.ixneren.common.math.MathF;
import com.ixneren.common.math.Range2F;

/**
 * A seek bar for {@link GlMoviePlayerView}
 * Similar to {@link android.widget.SeekBar}.
 *
 */
public class GlMoviePlayerSeekBarView extends View {

    // times for animating slider disappearing on play, and appearing on pause
    // set both to zero for instantaneous removing/adding

    private static final int TIME_ANIMATE_SEEKBAR_APPEAR = 160;
    private static final int TIME_ANIMATE_SEEKBAR_DISAPPEAR = 200;

    /**
     * Full-size width of the handle's box in pixels. It sets the handle's touch span and the
     * horizontal travel left over for progress.
     */
    private int seekbarHandleSize;
    private float seekbarHandleOuterRadius;
    private float seekbarHandleInnerRadius;
    private int accentColor;
    private float seekbarLineHeightWhenPaused;
    private float seekbarLineHeightWhenPlaying;

    /**
     * Distance from the left edge of the handle box to the finger when the press began, so that
     * dragging keeps the handle at the same spot under the finger.
     */
    private float touchDownOffsetX;

    private float progress;

    private boolean isPressed;

    /**
     * When false, f stays 0, so the bar is always drawn as the thin playing line with no handle.
     * Touches are still handled while paused.
     */
    private boolean showSliderOnPause;

    private OnSeekBarChangeListener onSeekBarChangeListener;

    public interface OnSeekBarChangeListener {
        void onStartTrackingTouch();

        void onStopTrackingTouch();

        /**
         * Notification that the new value has been set
         */
        void onProgressChanged(float progress);
    }

    enum MovieState {PAUSED, PLAYING};

    private MovieState movieState = MovieState.PAUSED;
    /**
     * Time in milliseconds when the current animation began. 0 means no animation, so onDraw draws
     * the final state at once.
     */
    private long modeStartTime = 0;

    public GlMoviePlayerSeekBarView(Context context) {
        super(context);
        this.seekbarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progress = 0;
        isPressed = false;
        init(context);
    }

    private void init(Context context) {
        seekbarHandleSize = (int) UnitsHelper.convertDpToPixels(context, 48f);
        seekbarHandleOuterRadius = UnitsHelper.convertDpToPixels(context, 18f);
        seekbarHandleInnerRadius = UnitsHelper.convertDpToPixels(context, 6f);
        seekbarLineHeightWhenPaused = UnitsHelper.convertDpToPixels(context, 3f);
        seekbarLineHeightWhenPlaying = UnitsHelper.convertDpToPixels(context, 6f);
        accentColor = Colors.getAccentColor(context);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        this.onSeekBarChangeListener = l;
    }

    /**
     * Changes the movie state and triggers an animation (if possible)
     */
    public void setMovieState(MovieState state) {
        setMovieState(state, true);
    }

    /**
     * Changes the movie state
     *
     * @param animateChange if set to true, triggers an animation (if possible)
     */
    public void setMovieState(MovieState state, boolean animateChange) {

        // Returning early for an unchanged state keeps a running animation from restarting.
        if (movieState == state) {
            return;
        }
        movieState = state;

        // Animation starts only after the view has been laid out. Otherwise the state is shown at
        // once on the first draw.
        if (animateChange && getWidth() > 0) {
            modeStartTime = System.currentTimeMillis();
        } else {
            modeStartTime = 0;
        }
        invalidate();
    }

    public void setShowSliderOnPause(boolean showSliderOnPause) {
        this.showSliderOnPause = showSliderOnPause;
    }


    /**
     * Specifies accent color.
     */
    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
        invalidate();
    }

    /**
     * Set progress value, in range [0,1]
     */
    public void setProgress(float progress) {
        setProgress(progress, false);
    }

    private void setProgress(float p, boolean onProgressChangeByUser) {
        // Clamps out-of-range input first, so 1.2 becomes 1 and -0.3 becomes 0.
        this.progress = Range2F.limit(p, 0, 1);

        // snap values close to the edges
        if (progress >= 0.995) {
            // Snaps values within 0.005 of an edge: 0.996 becomes 1 and 0.003 becomes 0, so the
            // ends can be reached exactly by dragging.
            progress = 1;
        } else if (progress <= 0.005f) {
            progress = 0;
        }

        invalidate();
        if (onProgressChangeByUser && onSeekBarChangeListener != null) {
            onSeekBarChangeListener.onProgressChanged(progress);
        }
    }

    /**
     * Returns progress as a float in range [0,1]
     */
    public float getProgress() {
        return progress;
    }

    private Paint seekbarPaint;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        long curTimeMs = System.currentTimeMillis();
        int timeDiffMs = 0, animateTimeMs = 0;
        float f = 0;

        if (showSliderOnPause) {
            if (movieState == MovieState.PAUSED) {
                animateTimeMs = TIME_ANIMATE_SEEKBAR_APPEAR;
                // With no start time, the elapsed time is set equal to the animation length, so
                // the branch below treats the animation as already finished.
                if (modeStartTime == 0) {
                    timeDiffMs = animateTimeMs;
                } else {
                    timeDiffMs = (int) (curTimeMs - modeStartTime);
                }
                if (timeDiffMs < animateTimeMs) {
                    // show animation.
                    f = Range2F.remap(0, animateTimeMs, timeDiffMs, 0, 1);
                    // Asks for another draw at once, so the animation advances on each frame until
                    // 160 ms have passed.
                    invalidate();
                } else {
                    f = 1;
                }
            } else if (movieState == MovieState.PLAYING) {
                animateTimeMs = TIME_ANIMATE_SEEKBAR_DISAPPEAR;
                if (modeStartTime == 0) {
                    timeDiffMs = animateTimeMs;
                } else {
                    timeDiffMs = (int) (curTimeMs - modeStartTime);
                }
                if (timeDiffMs < animateTimeMs) {
                    // remove animation.
                    f = Range2F.remap(0, animateTimeMs, timeDiffMs, 1, 0);
                    invalidate();
                } else {
                    f = 0;
                }
            }
        }

        float sliderSize = seekbarHandleSize * f;
        float sliderRadius = sliderSize * 0.5f;
        // Horizontal travel shrinks as the handle grows. With a 1000 px view, a 144 px handle at f
        // = 1 and progress 0.5, the handle's left edge sits at 428.
        float progressPosX = (getWidth() - sliderSize) * progress;
        // Uses the thicker playing height only when f is exactly 0, so the line is drawn thin at
        // any point during either animation.
        float lineHeight = f == 0 ? seekbarLineHeightWhenPlaying : seekbarLineHeightWhenPaused;
        // At f = 0 the line's bottom touches the view's bottom edge. At f = 1 the handle's centre
        // sits half a handle above the bottom, so the handle fits inside the view.
        float sliderCY =  Range2F.remap(0, 1, f, getHeight() - lineHeight * 0.5f, getHeight() - seekbarHandleSize * 0.5f);
        float lineTop = sliderCY - lineHeight * 0.5f;

        // draw line from end to end
        seekbarPaint.setColor(0xd0808080);
        seekbarPaint.setStyle(Paint.Style.FILL);
        // Both rectangles are inset by the handle radius, so the grey track's ends line up with
        // the handle centre at progress 0 and 1.
        canvas.drawRect(sliderRadius, lineTop, getWidth() - sliderRadius,
                lineTop + lineHeight, seekbarPaint);
        // draw line from start to handle
        seekbarPaint.setColor(accentColor);
        canvas.drawRect(sliderRadius, lineTop, sliderRadius + progressPosX,
                lineTop + lineHeight, seekbarPaint);


        // draw slider
        if (f > 0) {
            // setAlpha keeps the accent colour's RGB. The outer ring is drawn more opaque while
            // pressed to show that it is grabbed.
            if (isPressed) {
                seekbarPaint.setAlpha(0xc0);
            } else {
                seekbarPaint.setAlpha(0x80);
            }
            canvas.drawCircle(sliderRadius + progressPosX, sliderCY, seekbarHandleOuterRadius * f, seekbarPaint);
            // Full opacity for the inner dot. The next draw sets the colour again before it draws
            // the track.
            seekbarPaint.setAlpha(0xff);
            canvas.drawCircle(sliderRadius + progressPosX, sliderCY, seekbarHandleInnerRadius * f, seekbarPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning false while playing does not consume ACTION_DOWN, so this view gets no further
        // events of that gesture.
        if (movieState == MovieState.PLAYING) {
            return false;
        }

        int action = event.getActionMasked();
        float touchX = event.getX();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Left edge of the handle box for the current progress. It uses the same travel
                // mapping as ACTION_MOVE, so both cases agree on where the handle is.
                float progressPosX = Range2F.remap(0, 1, progress, 0, getWidth() - seekbarHandleSize);
                if (onSeekBarChangeListener != null) {
                    onSeekBarChangeListener.onStartTrackingTouch();
                }

                // A press outside the handle's span jumps the progress to the finger. The offset
                // is set to half a handle, so later moves keep the handle centred under the
                // finger.
                if (touchX < progressPosX || touchX > progressPosX + seekbarHandleSize) {
                    touchDownOffsetX = seekbarHandleSize / 2;
                    setProgress(Range2F.remap(seekbarHandleSize / 2, getWidth() - seekbarHandleSize / 2, touchX, 0, 1), true);
                } else {
                    touchDownOffsetX = touchX - progressPosX;
                }
                isPressed = true;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (isPressed) {
                    // value snapping: only update when the difference is big enough,
                    // or when reaching the edge of the [0,1] range.
                    float newProgress = Range2F.remap(0, getWidth() - seekbarHandleSize, touchX - touchDownOffsetX, 0, 1);
                    // Ignores changes under 0.04 to cut down listener calls, unless the value
                    // lands exactly on an edge. From 0.50, a move to 0.53 is ignored and a move to
                    // 0.55 is applied.
                    if (newProgress != progress && (MathF.abs(newProgress - progress) >= 0.04f || newProgress == 0 || newProgress == 1)) {
                        setProgress(newProgress, true);
                    }


                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The stop notification is sent only for a gesture that began with a press while
                // paused, so it pairs with onStartTrackingTouch.
                if (isPressed) {
                    isPressed = false;
                    invalidate();
                    if (onSeekBarChangeListener != null) {
                        onSeekBarChangeListener.onStopTrackingTouch();
                    }
                }
                break;
        }

        // Returning true claims the gesture, so the move, up and cancel events for it are
        // delivered here.
        return true;
    }


}
