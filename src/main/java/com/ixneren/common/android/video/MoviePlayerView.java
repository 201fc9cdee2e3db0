/*
 * Plays an animated movie script inside a custom view, fitted to an aspect ratio, with
 * tap-to-pause, a draggable seek bar and play/share overlay buttons. Playback runs off the wall
 * clock: startPlayTime is the clock time at which play time zero falls, and pauseTime is nonzero
 * only while paused. onDraw derives the play time from these two fields, asks the renderer for
 * that frame, and keeps calling invalidate while the movie runs. Touch handling changes the same
 * two fields to pause, resume or seek. Size changes rebuild the movie rect, the button bitmaps and
 * the renderer, and a renderer exists only once both a script and a laid-out size are known.
 */
package com.ixneren.common.android.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Path.FillType;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.ixneren.common.android.Colors;
import com.ixneren.common.android.FpsCalculator;
import com.ixneren.common.android.UnitsHelper;
import com.ixneren.common.math.Range2F;

public class MoviePlayerView extends View {
	
	/**
	 * Fired from onDraw only on frames drawn while running, so not while paused and not on the
	 * draw that ends the movie; playTimeMillis is the rendered time, at most duration minus one.
	 */
	public interface OnDrawFrameListener {
		/**
		 * Called when a new frame is drawn
		 */
		void onDrawFrame(MoviePlayerView movieView, int playTimeMillis);

	}

	/**
	 * onPlayStart and onPlayEnd come from onDraw, onDragTimeEnd from ACTION_UP after a slider
	 * drag; reaching the end sets pauseTime directly, so onPlayPause is not sent for it.
	 */
	public interface OnPlayStateChangeListener {
		/**
		 * Called when the user finishes dragging the time line slider
		 */
		void onDragTimeEnd(MoviePlayerView movieView, int playTimeMillis);
		
		/**
		 * Called when we start playing a movie animation
		 */
		void onPlayStart(MoviePlayerView movieView);
		
		/**
		 * Called when we pause at the end of a movie animation
		 */
		void onPlayEnd(MoviePlayerView movieView);
		
		/**
		 * Called when we pause in the middle of a movie animation
		 */
		void onPlayPause(MoviePlayerView movieView, int playTimeMillis);
		
		/**
		 * Called when we are playing an animation after a pause
		 */
		void onPlayResume(MoviePlayerView movieView);
	}
	
	/**
	 * What the current gesture pressed down on; it picks the pressed bitmaps and slider alpha in
	 * onDraw and decides what ACTION_UP triggers.
	 */
	private enum TouchState {NONE, PLAY, SHARE, SLIDER};

	/**
	 * ARGB with alpha 0x80, so the idle button circles are semi-transparent.
	 */
	private static final int BUTTON_COLOR_NORMAL = 0x80333333;
	/**
	 * Durations in milliseconds of the seek bar grow and shrink animations, measured from
	 * pauseTime and resumeTime.
	 */
	private static final int TIME_ANIMATE_SEEKBAR_APPEAR = 160;
	private static final int TIME_ANIMATE_SEEKBAR_DISAPPEAR = 200;
	
	
	private RectF movieRect = new RectF(); 
	private MovieFrameRenderer renderer;
		
	private int backgroundColor = 0xFF333333;
	private Paint backgroundPaint = new Paint();
	
	private AnimatedMovieScript script;
	
	/**
	 * Clock time in ms at which play time 0 falls; it lies in the future during a delayed start,
	 * and 0 means nothing is playing, so onDraw skips the movie.
	 */
	private long startPlayTime = 0;
	/**
	 * Clock time of the pause, or 0 while playing; pauseTime minus startPlayTime is the frozen
	 * play time.
	 */
	private long pauseTime = 0;
	/**
	 * Clock time of the last resume, used only for the seek bar shrink animation and reset to 0
	 * once that ends.
	 */
	private long resumeTime = 0;
	
	private FpsCalculator fpsCalculator;
	
	/**
	 * Set on the first running draw at or past startPlayTime; that draw rebases startPlayTime to
	 * now so play begins exactly at frame 0.
	 */
	private boolean startPlayTimeReached = false;
	/**
	 * Set on the running draw that first reaches the duration; it also hides the buttons at the
	 * end unless showButtonsAtEnd is set.
	 */
	private boolean endPlayTimeReached = false;

	private float seekbarHandleOuterRadius;
	private float seekbarHandleInnerRadius;
	private float seekbarLineHeight;
	
	private Paint seekbarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private Bitmap buttonPlayBitmapNormal;
	private Bitmap buttonPlayBitmapPressed;
	private int buttonPlayLeft;
	private int buttonsTop;

	private Bitmap buttonShareBitmapNormal;
	private Bitmap buttonShareBitmapPressed;	
	private int buttonShareLeft;
	private int accentColor;
	
	private OnClickListener onShareClickListener = null;
	private TouchState touchState = TouchState.NONE;
	
	/**
	 * Distance from the handle's left edge to the finger at touch-down, so dragging does not make
	 * the handle jump.
	 */
	private float sliderTouchDownOffsetX;
	
	private boolean isPauseEnabled = true;
	private int gravity = Gravity.CENTER;
	private boolean showTimeLine = true; 
	
	private int frameBackgroundColor = 0xFF000000;
	private OnPlayStateChangeListener onPlayStateChangeListener;
	private OnDrawFrameListener onDrawFrameListener;
	/**
	 * Width over height of the movie rect; 1 gives a square frame.
	 */
	private float frameWidthToHeightRatio = 1f;
	private boolean showButtonsAtEnd = false;

	public MoviePlayerView(Context context) {
		super(context);
		init(context);
	}
	
	public MoviePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public MoviePlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * Handle box side in pixels (48dp); it is the touch target and the inset of the seek bar
	 * track.
	 */
	private int seekbarHandleSize;
	
	private void init(Context context) {
		seekbarHandleSize = (int)UnitsHelper.convertDpToPixels(context, 48);
		seekbarHandleOuterRadius = UnitsHelper.convertDpToPixels(context, 18);
		seekbarHandleInnerRadius = UnitsHelper.convertDpToPixels(context, 6);
		seekbarLineHeight = UnitsHelper.convertDpToPixels(context, 3);

		fpsCalculator = new FpsCalculator(context);
		
		backgroundPaint.setColor(backgroundColor);
		backgroundPaint.setStyle(Paint.Style.FILL);
		
		accentColor = Colors.getAccentColor(context);
	}
	
	/**
	 * A transparent color (0) also stops onDraw filling the view and lets touches outside the
	 * movie rect pass through.
	 */
	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
		backgroundColor = color;
		backgroundPaint.setColor(backgroundColor);
	}
	
	public void setFrameBackgroundColor(int frameBackgroundColor) {
		this.frameBackgroundColor = frameBackgroundColor;
		if (renderer != null) {
			renderer.setBackgroundColor(frameBackgroundColor);
		}
	}
	
	/**
	 * The seek bar picks this up on the next draw, but the pressed button bitmaps only when
	 * initSizeDependencies rebuilds them.
	 */
	public void setAccentColor(int accentColor) {
		this.accentColor = accentColor;
	}
	
	/**
	 * Before layout the ratio is stored and applied by onSizeChanged.
	 */
	public void setFrameWidthToHeightRatio(float frameWidthToHeightRatio) {
		this.frameWidthToHeightRatio = frameWidthToHeightRatio;
		if (getWidth() > 0 && getHeight() > 0) {
			initSizeDependencies();
		}
	}
	
	public void setShowTimeLine(boolean showTimeLine) {
		this.showTimeLine = showTimeLine;
	}
	
	public void setOnPlayStateChangeListener(
			OnPlayStateChangeListener onPlayStateChangeListener) {
		this.onPlayStateChangeListener = onPlayStateChangeListener;
	}
	
	public void setOnDrawFrameListener(OnDrawFrameListener onDrawFrameListener) {
		this.onDrawFrameListener = onDrawFrameListener;
	}
	
	public void setOnShareClickListener(OnClickListener onShareClickListener) {
		this.onShareClickListener = onShareClickListener;
	}
	
	/**
	 * When disabled, tapping a playing movie is consumed without pausing.
	 */
	public void setPauseEnabled(boolean enabled) {
		isPauseEnabled = enabled;
		invalidate();
	}
	
	public void setShowButtonsAtEnd(boolean showButtonsAtEnd) {
		this.showButtonsAtEnd = showButtonsAtEnd;
	}
	
	public boolean isPaused() {
		return pauseTime != 0;
	}
	
	/**
	 * True once paused at or past the duration, which is the state onDraw leaves behind when the
	 * movie ends.
	 */
	public boolean isEnded() {
		if (!isPaused()) {
			return false;
		}
		
		 long pausePlayTime = pauseTime-startPlayTime;
		 
		return pausePlayTime >= renderer.getDurationMillis();
	}
	
	
	public void pausePlaying() {
		if (isPaused()) {
			return;
		}
		
		pauseTime = System.currentTimeMillis();
		if (onPlayStateChangeListener != null) {
			onPlayStateChangeListener.onPlayPause(this, (int)(pauseTime-startPlayTime));
		}
		setKeepScreenOn(false);
		invalidate();
	}

	/**
	 * An ended movie restarts from zero; otherwise startPlayTime moves forward by the paused span,
	 * e.g. start 1000, pause 4000 (play time 3000), resume 10000 gives startPlayTime 7000, and
	 * play continues at 3000.
	 */
	public void resumePlaying() {		
		if (!isPaused()) {
			return;
		}
		
		long pausePlayTime = pauseTime-startPlayTime;
		if (pausePlayTime >= renderer.getDurationMillis()) {
			startPlaying();
		} else {
		
			long currentTime = System.currentTimeMillis();		
			startPlayTime = currentTime - (pauseTime - startPlayTime);
			resumeTime = currentTime;
			if (onPlayStateChangeListener != null) {
				onPlayStateChangeListener.onPlayResume(this);
			}
			
			pauseTime = 0;
			endPlayTimeReached = false;
			setKeepScreenOn(true);
			invalidate();
		}
	}
	
	/**
	 * Only the movie rect moves here; button positions and the renderer size keep the values from
	 * the last size change.
	 */
	public void setGravity(int gravity) {
		this.gravity = gravity;
		if (getWidth() > 0 && getHeight() > 0) {
			computeMovieRect();					
			invalidate();
		}
	}
	
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		if (0 != w && 0 != h) {
			initSizeDependencies();
		}
	}

	private void initSizeDependencies() {
		computeMovieRect();
		
		// Button side is the larger of 25% of the movie width and 20% of its height, e.g. 800x600
		// gives max(200, 120) = 200 and a margin of 66.
		int buttonSide = Math.max((int)(movieRect.width() * 0.25f), (int)(movieRect.height() * 0.2f));
		buttonPlayBitmapNormal = Bitmap.createBitmap(buttonSide, buttonSide, Config.ARGB_8888);
		buttonPlayBitmapPressed = Bitmap.createBitmap(buttonSide, buttonSide, Config.ARGB_8888);
		
		int margin = (int)(buttonSide*0.33f);
		
		Path trianglePath = new Path();
		// The triangle is shifted right by 5% of the side within the margins; coordinates are in
		// bitmap space.
		trianglePath.moveTo(margin + buttonSide*0.05f, margin);
		trianglePath.lineTo(buttonSide-margin+buttonSide*0.05f, buttonSide/2);
		trianglePath.lineTo(margin + buttonSide*0.05f, buttonSide-margin);
		trianglePath.close();
		
		Paint buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		createButton(buttonPlayBitmapNormal, trianglePath, buttonPaint, BUTTON_COLOR_NORMAL);
		createButton(buttonPlayBitmapPressed, trianglePath, buttonPaint, accentColor);
		
		 // Buttons sit vertically centered on the movie rect.
		 buttonsTop = (int)(movieRect.top + movieRect.bottom)/2 - buttonSide/2;

		// Share bitmaps are built only if the share listener is set before this runs, so set it
		// before layout.
		if (null != onShareClickListener) {
			buttonShareBitmapNormal = Bitmap.createBitmap(buttonSide, buttonSide, Config.ARGB_8888);
			buttonShareBitmapPressed = Bitmap.createBitmap(buttonSide, buttonSide, Config.ARGB_8888);
			
			Path sharePath = new Path();
			sharePath.setFillType(FillType.WINDING);
			float shareButtonNodeRadius = buttonSide*0.06f;
			float shareButtonLeft = buttonSide*0.32f;
			float shareButtonRight = buttonSide*0.62f;
			float shareButtonTop = buttonSide*0.35f;
			float shareButtonBottom = buttonSide - shareButtonTop;
			float shareButtonMiddle = buttonSide*0.5f;
			float shareButtonLinkWidth = buttonSide*0.02f;
			
			
			sharePath.addCircle(shareButtonLeft, shareButtonMiddle, shareButtonNodeRadius, Path.Direction.CW);
			sharePath.addCircle(shareButtonRight, shareButtonTop, shareButtonNodeRadius, Path.Direction.CW);
			sharePath.addCircle(shareButtonRight, shareButtonBottom, shareButtonNodeRadius, Path.Direction.CW);

			sharePath.moveTo(shareButtonLeft, shareButtonMiddle-shareButtonLinkWidth);
			sharePath.lineTo(shareButtonRight, shareButtonTop-shareButtonLinkWidth);
			sharePath.lineTo(shareButtonRight, shareButtonTop+shareButtonLinkWidth);
			sharePath.lineTo(shareButtonLeft, shareButtonMiddle+shareButtonLinkWidth);
			sharePath.close();

			sharePath.moveTo(shareButtonLeft, shareButtonMiddle-shareButtonLinkWidth);
			sharePath.lineTo(shareButtonRight, shareButtonBottom-shareButtonLinkWidth);
			sharePath.lineTo(shareButtonRight, shareButtonBottom+shareButtonLinkWidth);
			sharePath.lineTo(shareButtonLeft, shareButtonMiddle+shareButtonLinkWidth);
			sharePath.close();

			
			createButton(buttonShareBitmapNormal, sharePath, buttonPaint, BUTTON_COLOR_NORMAL);
			createButton(buttonShareBitmapPressed, sharePath, buttonPaint, accentColor);	
		}
		
		float buttonsHorizontalPos = (int)(movieRect.left + movieRect.right)/2;
		
		if (null == buttonShareBitmapNormal) {
			buttonPlayLeft = (int)buttonsHorizontalPos - buttonSide/2;
		} else {
			// With two buttons, play ends 0.1 side left of center and share starts 0.1 side right
			// of it, leaving a gap of 0.2 side.
			buttonPlayLeft = (int)buttonsHorizontalPos - (int)(buttonSide*1.1f);
			buttonShareLeft = (int)buttonsHorizontalPos + (int)(buttonSide*0.1f);
		}
		
		
		if (script != null) {
			// Rebuilt at the new movie size on every size change once a script is set.
			renderer = new MovieFrameRenderer(getContext(), (int) movieRect.width(), (int) movieRect.height(), script, MovieFrameRenderer.Quality.LOW_AND_FAST);
			renderer.setBackgroundColor(frameBackgroundColor);
		}
	}
	
	/**
	 * Fits the largest rect of frameWidthToHeightRatio inside the view, e.g. a 1000x800 view at
	 * ratio 1 gives 800x800, left 100 when centered; any other gravity pins it to the left or top
	 * edge.
	 */
	public void computeMovieRect() {
		int frameWidth = getWidth();
		int frameHeight = getHeight();
		if (frameHeight > (float)frameWidth / frameWidthToHeightRatio) {
			frameHeight = (int)((float)frameWidth / frameWidthToHeightRatio);
		} else if (frameWidth > (float)frameHeight * frameWidthToHeightRatio) {
			frameWidth = (int)((float)frameHeight * frameWidthToHeightRatio);
		}
		
		if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
			movieRect.left = (getWidth() - frameWidth)/2;
		} else {
			movieRect.left = 0;
		}
		movieRect.right = movieRect.left + frameWidth;
		
		if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL) {
			movieRect.top = (getHeight() - frameHeight)/2;
		} else {
			movieRect.top = 0;
		}
		movieRect.bottom = movieRect.top + frameHeight;
	}
	
	/**
	 * Fills a circle of radius 44% of the bitmap width in circleColor, then draws the glyph path
	 * in that color and again in translucent white, so the glyph shows as a light tint on the
	 * circle.
	 */
	private void createButton(Bitmap bitmap, Path trianglePath, Paint paint, int circleColor) {
		Canvas canvas = new Canvas(bitmap);
		float radius = bitmap.getWidth() * 0.44f;
			
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(circleColor);
		canvas.drawCircle(bitmap.getWidth()*0.5f, bitmap.getHeight()*0.5f, radius, paint);
		canvas.drawPath(trianglePath, paint);	
				
		paint.setColor(0xC0FFFFFF);
		canvas.drawPath(trianglePath, paint);		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int viewWidth = getWidth();
		int viewHeight = getHeight();
				
		// Color 0 is fully transparent, so the fill is skipped.
		if (backgroundPaint.getColor() != 0) {
			canvas.drawRect(0, 0, viewWidth, viewHeight, backgroundPaint);			
		}

		long timeNow = System.currentTimeMillis();
		
		if (renderer != null && startPlayTime > 0) {		
			// While paused the play time is frozen at pauseTime minus startPlayTime.
			long playTime = pauseTime == 0? timeNow - startPlayTime : pauseTime - startPlayTime;
						
			// Stays true only on the running draw that first reaches the duration; that draw then
			// pauses the view on the last frame.
			boolean invalidateOnEnd = true; 
			// A delayed start gives a negative play time: frame 0 is drawn and redrawn until the
			// clock passes startPlayTime.
			if (playTime < 0) {
				playTime = 0;
			} else if (!startPlayTimeReached && pauseTime == 0) {
				startPlayTimeReached = true;
				startPlayTime = timeNow;
				if (onPlayStateChangeListener != null) {
					onPlayStateChangeListener.onPlayStart(this);
				}
				playTime = 0;
			}
			
			long renderTime = 0;
			if (pauseTime == 0) {
				if (playTime < renderer.getDurationMillis()) {
					// Still running, so request the next frame at once; the movie advances by
					// redrawing.
					invalidate();
					invalidateOnEnd = false;
					renderTime = playTime;
				} else {
					renderTime = renderer.getDurationMillis()-1;
					if (!endPlayTimeReached) {						
						endPlayTimeReached = true;						
					} else {
						invalidateOnEnd = false;
					}
				} 
			} else {
				renderTime = playTime;
				invalidateOnEnd = false;
			}

			// Keeps a paused time at or past the end, e.g. pauseTime set after the end, on the
			// last valid frame.
			renderTime = Math.min(renderTime, renderer.getDurationMillis() - 1);
			
			Bitmap frame = renderer.getFrame(renderTime);
			if (frame != null) {				
				canvas.drawBitmap(frame, movieRect.left, movieRect.top, null);
			}
			
			
			// for animating the appearance/disappearance of the time line
			float sliderExpandFactor = 0f; 
					
					
			if (pauseTime != 0) {
				// ease in seekbar
				int anim_time = (int) (timeNow - pauseTime);
				if (anim_time < TIME_ANIMATE_SEEKBAR_APPEAR) {
					sliderExpandFactor = Range2F.remap(0, TIME_ANIMATE_SEEKBAR_APPEAR, anim_time, 0f, 1f);
					// The grow animation needs its own redraws because a paused view does not
					// invalidate otherwise; the shrink below runs while playing, which already
					// redraws each frame.
					invalidate();
				} else {
					sliderExpandFactor = 1f;
				}
			} else if (resumeTime != 0) {
				
				int anim_time = (int) (timeNow - resumeTime);
				if (anim_time < TIME_ANIMATE_SEEKBAR_DISAPPEAR) {
					sliderExpandFactor = Range2F.remap(0, TIME_ANIMATE_SEEKBAR_DISAPPEAR, anim_time, 1f, 0f);
				} else {
					sliderExpandFactor = 0f;
					resumeTime = 0;
				}
			}
			
			float sliderSize = seekbarHandleSize*sliderExpandFactor;
			float sliderHalfWidth = sliderSize * 0.5f;
			// The track is shortened by the handle size so the handle stays inside the rect, e.g.
			// width 800, handle 144 and half the duration give sliderLeft 328.
			float sliderLeft = (movieRect.width() - sliderSize) *renderTime / renderer.getDurationMillis();
			// As the bar expands, its center line moves from half a line height above the bottom
			// to half a handle size above it.
			float sliderTop = Range2F.remap(0f, 1f, sliderExpandFactor, movieRect.bottom - seekbarLineHeight*0.5f, movieRect.bottom - seekbarHandleSize*0.5f);
			
			if (showTimeLine) {
				float lineHeight = seekbarLineHeight;
				float lineTop = sliderTop - lineHeight*0.5f;
				seekbarPaint.setColor(0xD0808080);
				seekbarPaint.setStyle(Paint.Style.FILL);
				canvas.drawRect(movieRect.left+sliderHalfWidth, lineTop, movieRect.right-sliderHalfWidth, lineTop+lineHeight, seekbarPaint);
				seekbarPaint.setColor(accentColor);
				canvas.drawRect(movieRect.left+sliderHalfWidth, lineTop, movieRect.left+sliderHalfWidth+sliderLeft, lineTop+lineHeight, seekbarPaint);
				
				if (sliderExpandFactor > 0) {
					float sliderCenterX = movieRect.left+sliderHalfWidth+sliderLeft;
					float sliderRadius = seekbarHandleOuterRadius*sliderExpandFactor;
					if (touchState == TouchState.SLIDER) {
						seekbarPaint.setAlpha(0xC0);
					} else {
						seekbarPaint.setAlpha(0x80);
					}
					canvas.drawCircle(sliderCenterX, sliderTop, sliderRadius, seekbarPaint);
					seekbarPaint.setAlpha(0xFF);
					sliderRadius = seekbarHandleInnerRadius*sliderExpandFactor;
					canvas.drawCircle(sliderCenterX, sliderTop, sliderRadius, seekbarPaint);
				}
			}
			
			if (shouldShowButtons()) {
				Paint buttonPaint = null;
				// Buttons fade in with the seek bar; at full expansion the paint stays null and
				// they draw opaque.
				if (sliderExpandFactor < 1) {
					buttonPaint = seekbarPaint;
					buttonPaint.setAlpha((int)Range2F.remap(0,1,sliderExpandFactor,0,255));
				}
				
				if (touchState == TouchState.PLAY && null != buttonPlayBitmapPressed) {
					canvas.drawBitmap(buttonPlayBitmapPressed, buttonPlayLeft, buttonsTop, null);
				} else if (null != buttonPlayBitmapNormal) {
					canvas.drawBitmap(buttonPlayBitmapNormal, buttonPlayLeft, buttonsTop, buttonPaint);
				}
				
				if (touchState == TouchState.SHARE && null != buttonShareBitmapPressed) {
					canvas.drawBitmap(buttonShareBitmapPressed, buttonShareLeft, buttonsTop, null);
				} else if (null != buttonShareBitmapNormal) {
					canvas.drawBitmap(buttonShareBitmapNormal, buttonShareLeft, buttonsTop, buttonPaint);
				}
			}
			
			if (invalidateOnEnd) {
				setKeepScreenOn(false);
				// Sets pauseTime directly rather than through pausePlaying, so onPlayEnd is sent
				// instead of onPlayPause; invalidate draws the paused state.
				pauseTime = System.currentTimeMillis();
				invalidate();
				if (onPlayStateChangeListener != null) {
					onPlayStateChangeListener.onPlayEnd(this);
				}
			}
			
			if (onDrawFrameListener != null && !invalidateOnEnd && !isPaused()) {
				onDrawFrameListener.onDrawFrame(this, (int) renderTime);
			}
		}
		
	}
	
	/**
	 * Buttons show only while paused, not at the end unless showButtonsAtEnd is set, and not
	 * during a slider drag.
	 */
	private boolean shouldShowButtons() {
		if (pauseTime == 0) {
			return false;
		}
		
		if (endPlayTimeReached && !showButtonsAtEnd) {
			return false;
		}
		
		return touchState != TouchState.SLIDER;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		
		float x = event.getX();
		float y = event.getY();
		
		if (MotionEvent.ACTION_DOWN == action) {
			if (!movieRect.contains(x,y)) {
				// Outside the movie, touches are consumed only when the background is not
				// transparent.
				return backgroundColor != 0;
			}
			
			// Tapping a running movie pauses it, if allowed, and always consumes the gesture.
			if (pauseTime == 0) {
				if (isPauseEnabled) {
					pausePlaying();
					invalidate();
				}
				return true;
			} 
			
			if (shouldShowButtons()) {
				if (y >= buttonsTop && y < buttonsTop + buttonPlayBitmapNormal.getHeight()) {
					if (x >= buttonPlayLeft && x < buttonPlayLeft + buttonPlayBitmapNormal.getWidth()) {
						touchState = TouchState.PLAY;
						invalidate();
						return true;
					} else if (null != buttonShareBitmapNormal) {
						if (x >= buttonShareLeft && x < buttonShareLeft + buttonShareBitmapNormal.getWidth()) {
							touchState = TouchState.SHARE;
							invalidate();
							return true;
						}
					}
					// A tap in the button row that misses both buttons is consumed without the
					// slider check.
					return true;
				}
			}		
			
			// check if we pressed on the slider
			if (showTimeLine && y >= movieRect.bottom - seekbarHandleSize && pauseTime > 0 && renderer != null) {
				// The handle's hit box is seekbarHandleSize wide and lies within the bottom
				// seekbarHandleSize pixels, matching the box onDraw draws the handle in.
				float sliderLeft = Range2F.remap(0, renderer.getDurationMillis(), pauseTime-startPlayTime, movieRect.left, movieRect.left + movieRect.width()-seekbarHandleSize);
				if (x >= sliderLeft && x <= sliderLeft+seekbarHandleSize) {
					sliderTouchDownOffsetX = x - sliderLeft; 
					touchState = TouchState.SLIDER;
					invalidate();
				}
			}
			
			return true;
		} else if (MotionEvent.ACTION_MOVE == action && touchState == TouchState.SLIDER) {
			if (null == renderer) {
				return true;
			}
			float sliderLeft = Range2F.remap(movieRect.left, movieRect.left + movieRect.width()-seekbarHandleSize, x-sliderTouchDownOffsetX, 0, renderer.getDurationMillis());
			int sliderTime = (int) sliderLeft;
			sliderTime = (int)Range2F.limit(sliderTime, 0, renderer.getDurationMillis());
			
			if (sliderTime < renderer.getDurationMillis()) {
				
				// snap
				sliderTime = (sliderTime/50)*50;
				
				
				if (pauseTime-startPlayTime != sliderTime) {
					// Seeking keeps pauseTime fixed and moves startPlayTime, so the frozen play
					// time equals sliderTime and resumePlaying continues from there.
					startPlayTime = pauseTime - sliderTime;
					invalidate();
				}
			}
			return true;
		} else if (MotionEvent.ACTION_UP== action || MotionEvent.ACTION_CANCEL == action) {
			// Play resumes and share fires only if the finger is released still inside the button
			// pressed at touch-down; ACTION_CANCEL only clears the state.
			if (MotionEvent.ACTION_UP == action && touchState == TouchState.PLAY 
					&& y >= buttonsTop && y < buttonsTop + buttonPlayBitmapNormal.getHeight() 
					&& x >= buttonPlayLeft && x < buttonPlayLeft + buttonPlayBitmapNormal.getWidth()) {
				resumePlaying();
			} 
			
			if (MotionEvent.ACTION_UP == action && touchState == TouchState.SHARE
					&& y >= buttonsTop && y < buttonsTop + buttonShareBitmapNormal.getHeight() 
					&& x >= buttonShareLeft && x < buttonShareLeft + buttonShareBitmapNormal.getWidth()) {
				onShareClickListener.onClick(this);
			}
			
			if (touchState == TouchState.SLIDER && onPlayStateChangeListener != null) {
				onPlayStateChangeListener.onDragTimeEnd(this, (int)(pauseTime - startPlayTime));
			}
			
			touchState = TouchState.NONE;
			invalidate();
			
			return true;
		}
		
		return true;
	}


	int getMovieWidth() {
		return (int) movieRect.width();
	}
	
	int getMovieHeight() {
		return (int) movieRect.height();
	}
	
	/**
	 * Does not start playback; callers call startPlaying. Before layout, initSizeDependencies
	 * builds the renderer on the first size change.
	 */
	public void setScript(AnimatedMovieScript script) {
		this.script = script;
		
		if (getWidth() > 0 && getHeight() > 0) {
			renderer = new MovieFrameRenderer(getContext(), (int) movieRect.width(), (int) movieRect.height(), script, MovieFrameRenderer.Quality.LOW_AND_FAST);
			renderer.setBackgroundColor(frameBackgroundColor);
			invalidate();
		} 
	}
	
	public void clearScript() {
		this.script = null;
		if (null != renderer) {
			renderer.reset();
			renderer = null;
		}
		// With startPlayTime at 0, onDraw stops drawing the movie.
		startPlayTime = 0;
		invalidate();
	}

	public void startPlaying() {
		startPlaying(0);
	}
	
	/**
	 * A positive delay puts startPlayTime in the future; onDraw shows frame 0 until then and
	 * rebases the start on the first draw after it.
	 */
	public void startPlaying(int delayMillis) {
		startPlayTime = System.currentTimeMillis() + delayMillis;
		pauseTime = 0;
		resumeTime = 0;
		startPlayTimeReached = false;
		endPlayTimeReached = false;
		if (renderer != null) {
			renderer.reset();
		}
		invalidate();
		setKeepScreenOn(true);
	}
	
	public int getFrameWidth() {
		return (int) movieRect.width();
	}
	
	public int getFrameHeight() {
		return (int) movieRect.height();
	}
	
	public int getFrameTop() {
		return (int) movieRect.top;
	}
	
	public int getFrameLeft(){
		return (int)movieRect.left;		
	}
	
	/**
	 * Returns 0 until a renderer exists, which needs both a script and a laid-out size.
	 */
	protected long getDuration() {
		if (null != renderer) {
			return renderer.getDurationMillis();
		}
		return 0;
	}
}
