package com.ixneren.common.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixneren.common.android.Colors;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.UnitsHelper;
import com.ixneren.common.math.Range2F;

/**
 * A two-handled {@link android.widget.SeekBar SeekBar} like component. The user can 
 * move two handles to select a sub-range of a range defined by 0 to some max value.
 */
public class RangeBar extends View {
	
	private enum ChangeMode {
		FROM, TO, RANGE
	}

	/**
	 * Callback for the user changing the from or to handles
	 */
	public interface OnRangeBarChangeListener {
		/**
		 * Notification that the from progress level has changed.
		 */
		void onProgressFromChanged(RangeBar rangeBar, int progress, boolean fromUser);
		/**
		 * Notification that the to progress level has changed.
		 */
		void onProgressToChanged(RangeBar rangeBar, int progress, boolean fromUser);
		/**
		 * Notification that the progress range has changed.
		 */
		void onProgressRangeChanged(RangeBar rangeBar, int progressFrom, int progressTo, boolean fromUser);
		/**
		 * Notification that the user has started a touch gesture changing the from handle. 
		 */
		void onStartFromTrackingTouch(RangeBar rangeBar);
		/**
		 * Notification that the user has started a touch gesture changing the to handle. 
		 */
		void onStartToTrackingTouch(RangeBar rangeBar);
		/**
		 * Notification that the user has started a touch gesture changing the range handles
		 */
		void onStartRangeTrackingTouch(RangeBar rangeBar);
		/**
		 * Notification that the user has finished a touch gesture changing the from handle. 
		 */
		void onStopFromTrackingTouch(RangeBar rangeBar);
		/**
		 * Notification that the user has finished a touch gesture changing the to handle. 
		 */
		void onStopToTrackingTouch(RangeBar rangeBar);
		/**
		 * Notification that the user has finished a touch gesture changing the range handles. 
		 */
		void onStopRangeTrackingTouch(RangeBar rangeBar);
	}
	
	private static final int HEIGHT_BOTTOM_DP = 24;
	
	private static final int HANDLE_SIZE_DP = 12;
	
	private OnRangeBarChangeListener changeListener;

	
	private boolean isRangeChangeAllowed = false;
	private int maxProgressRange = -1; // -1 means unlimited
	private int minProgressRange = -1;

	private int progressFrom;
	private int progressTo;
	
	private int maxValue;
	
	private int heightBottomPx;
	private int handleWidth;
	
	private Path path = new Path();

	private Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint pressedHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint maskPaint = new Paint();
	
	private int barStart;
	private int barEnd;
	private ChangeMode currentChangeMode = null;
	private float unitsPerPixel;
	private float fromHandleCenterX;
	private float toHandleCenterX;
	private float dragCurrentX;
	private float dragOffsetX;
	
	private int currentPosition = -1;
	
	public RangeBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RangeBar(Context context) {
        super(context);
        init(context);
    }
	
    private void init(Context context) {
    	heightBottomPx = (int)UnitsHelper.convertDpToPixels(context, HEIGHT_BOTTOM_DP);
    	handleWidth = (int)UnitsHelper.convertDpToPixels(context, HANDLE_SIZE_DP);    	
    	
    	handlePaint.setColor(Colors.getAccentColor(context));
    	handlePaint.setStrokeWidth(UnitsHelper.convertDpToPixels(context, 2));
    	handlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
    	
    	pressedHandlePaint.setColor(Colors.getPressedColor(Colors.getAccentColor(context)));
    	pressedHandlePaint.setStrokeWidth(UnitsHelper.convertDpToPixels(context, 4));
    	pressedHandlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
    	
    	maskPaint.setColor(0x60000000);
    	maskPaint.setStyle(Paint.Style.FILL);
    }

	/**
	 * Whether the user is allowed to change the range (from and to)
	 */
    public void setRangeChangeAllowed(boolean rangeChangeAllowed) {
		this.isRangeChangeAllowed = rangeChangeAllowed;
	}

    /**
     * The max valid range of from/to
     * use -1 for unlimited, which is the default
     */
	public void setMaxProgressRange(int maxProgressRange) {
		this.maxProgressRange = maxProgressRange;
	}
	
	/**
     * The min valid range of from/to
     * use -1 for unlimited, which is the default
     */
	public void setMinProgressRange(int minProgressRange) {
		this.minProgressRange = minProgressRange;
	}
	
	public int getProgressFrom() {
		return progressFrom;
	}
	
	public int getProgressTo() {
		return progressTo;
	}
	
	/**
	 * Sets the scale and both handles without a gesture. Values are clamped to 0..maxValue; the
	 * asserts only flag out-of-order input. Safe to call before layout, since onSizeChanged
	 * recomputes unitsPerPixel and the handle positions.
	 */
	public void setProgressRange(int maxValue, int from, int to) {
		Log.debugAssert(to <= maxValue, "To: " + to + ", Max: " + maxValue);
		Log.debugAssert(from <= to, "From: " + from + ", To: " + to);
		this.maxValue = maxValue;
		this.progressFrom = Range2F.limit(from, 0, maxValue);
		this.progressTo = Range2F.limit(to, 0, maxValue);
		unitsPerPixel = ((float)maxValue) / (barEnd - barStart);

		fromHandleCenterX = getScreenPosition(progressFrom);
		toHandleCenterX = getScreenPosition(progressTo);
		
		invalidate();
		
		if (changeListener != null) {
			changeListener.onProgressRangeChanged(this, progressFrom, progressTo, false);
			// The separate from/to callbacks fire only when the handles can be moved on their own.
			if (isRangeChangeAllowed) {
				changeListener.onProgressFromChanged(this, progressFrom, false);
				changeListener.onProgressToChanged(this, progressTo, false);
			}
		}
	}
	
	/**
	 * Shows the current position on this range bar
	 * @param currentPosition < 0 means not displayed
	 */
	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
		invalidate();
	}
	
	/**
     * Sets a listener to receive notifications of changes to the RangeBar's
     * values.
     */
	public void setOnSeekBarChangeListener(OnRangeBarChangeListener listener) {
		changeListener = listener;
	}
	
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
    	
    	// The bar is inset by one handle width on each side because the from handle is drawn to
    	// the left of its center line and the to handle to the right. For example, with width 300
    	// and handleWidth 36 the bar runs from 36 to 264.
    	barStart = handleWidth;
    	barEnd = w - barStart;
    	unitsPerPixel = ((float)maxValue) / (barEnd - barStart);
    	
    	fromHandleCenterX = getScreenPosition(progressFrom);
    	toHandleCenterX = getScreenPosition(progressTo);
    }
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int width = getWidth();
    	int height = getHeight();
    	
    	// The mask covers everything above a bottom strip of heightBottomPx. Each handle is a
    	// full-height line with a tab hanging into that strip.
    	int bottom = height - heightBottomPx;
    	
    	canvas.drawRect(barStart, 0, fromHandleCenterX, bottom, maskPaint);
    	canvas.drawRect(toHandleCenterX, 0, barEnd, bottom, maskPaint);
    	
    	// draw the left handle
    	path.reset();
    	path.moveTo(fromHandleCenterX, 0);
    	path.lineTo(fromHandleCenterX, height);
    	path.lineTo(fromHandleCenterX-handleWidth, height);
    	path.lineTo(fromHandleCenterX-handleWidth, bottom+handleWidth);
    	path.lineTo(fromHandleCenterX, bottom);
    	
    	Paint paintToUseForHandle = currentChangeMode == ChangeMode.FROM ? pressedHandlePaint : handlePaint;

    	canvas.drawPath(path, paintToUseForHandle);
    	
    	// draw the right handle
    	path.reset();
    	path.moveTo(toHandleCenterX, 0);
    	path.lineTo(toHandleCenterX, height);
    	path.lineTo(toHandleCenterX+handleWidth, height);
    	path.lineTo(toHandleCenterX+handleWidth, bottom+handleWidth);
    	path.lineTo(toHandleCenterX, bottom);
    	
    	paintToUseForHandle = currentChangeMode == ChangeMode.TO ? pressedHandlePaint : handlePaint;

    	canvas.drawPath(path, paintToUseForHandle);
    	
    	// draw the horizontal line connecting left and right handles
    	canvas.drawLine(fromHandleCenterX, handleWidth+bottom, toHandleCenterX, handleWidth+bottom, handlePaint);
    	
    	int displayedPosition = currentPosition;
    	// The position marker is drawn only for values inside 0..maxValue, so any negative value
    	// hides it.
    	if (displayedPosition >= 0 && displayedPosition <= maxValue) {
    		float currentPositionX = getScreenPosition(displayedPosition);
    		path.reset();
        	path.moveTo(currentPositionX, 0);
        	path.lineTo(currentPositionX+handleWidth/2, 0-handleWidth/2);
        	path.lineTo(currentPositionX+handleWidth/2, 0);
        	path.lineTo(currentPositionX-handleWidth/2, 0);
        	path.lineTo(currentPositionX-handleWidth/2, 0-handleWidth/2);
        	path.close();
        	
	    	canvas.drawPath(path, handlePaint);
    	}
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	int action = event.getActionMasked();
    	switch (action) {
		case MotionEvent.ACTION_DOWN:
			
			// The last seen x is kept so that each move event applies only the delta since the
			// previous one.
			dragCurrentX = event.getX();
			updateChangeMode();
			
			invalidate();
			
			if (changeListener != null) {
				if (currentChangeMode == ChangeMode.RANGE) {
					changeListener.onStartRangeTrackingTouch(this);
				} else if (currentChangeMode == ChangeMode.FROM) {
					changeListener.onStartFromTrackingTouch(this);
				} else if (currentChangeMode == ChangeMode.TO) {
					changeListener.onStartToTrackingTouch(this);
				}
			}
			
			return true;
		case MotionEvent.ACTION_MOVE:
			float oldDragX = dragCurrentX;
			float newDragX = event.getX();
			
			float dx = newDragX - oldDragX;
			// Sub-pixel moves are ignored without updating dragCurrentX, so small moves add up
			// until they reach a pixel.
			if (Math.abs(dx) < 1) {
				return true;
			}
			
			dragCurrentX = newDragX;
			
			if (currentChangeMode == ChangeMode.RANGE) {
				// The cast truncates toward zero. At 0.25 units per pixel, a 6 px drag shifts the
				// range by 1 and a 3 px drag by 0.
				int dragInValue = (int)(dx*unitsPerPixel);
				// Only the pixels that produced whole units are consumed, so the remainder carries
				// over to the next move.
				dragCurrentX = dragInValue == 0 ? oldDragX : oldDragX + dragInValue / unitsPerPixel;
				
				int newProgressFrom = progressFrom + dragInValue;
				int newProgressTo = progressTo + dragInValue;
						
				// The whole range moves only if both ends stay within 0..maxValue; otherwise this
				// move is dropped rather than clamped.
				if (newProgressFrom >=0 && newProgressFrom <= maxValue && newProgressTo >=0 && newProgressTo <= maxValue) {
					progressFrom = newProgressFrom;
					progressTo = newProgressTo;
					
					fromHandleCenterX = getScreenPosition(progressFrom);
					toHandleCenterX = getScreenPosition(progressTo);
					
					if (changeListener != null) {
						changeListener.onProgressRangeChanged(this, progressFrom, progressTo, true);
					}
				}
			} else if (currentChangeMode == ChangeMode.FROM) {
				int newProgress = getCurrentProgress();
				// The from handle must stay strictly below the to handle and respect the min/max
				// range limits, where -1 disables a limit. A move that breaks a rule leaves the
				// handle where it was.
				if (newProgress != progressFrom && newProgress < progressTo) {
					if (minProgressRange == -1 || progressTo-newProgress >= minProgressRange) {					
						if (maxProgressRange == -1 || progressTo-newProgress <= maxProgressRange) {
							progressFrom = newProgress;
							fromHandleCenterX = getScreenPosition(progressFrom);
							if (changeListener != null) {
								changeListener.onProgressFromChanged(this, progressFrom, true);
							}
						}					
					}
				}
			} else if (currentChangeMode == ChangeMode.TO) {
				int newProgress = getCurrentProgress();
				// The same rules apply for the to handle: it must stay strictly above from and
				// keep the range within the min/max limits.
				if (newProgress != progressTo && newProgress > progressFrom) {
					if (minProgressRange == -1 || newProgress-progressFrom >= minProgressRange) {
						if (maxProgressRange == -1 || newProgress-progressFrom <= maxProgressRange) {						
							progressTo = newProgress;
							toHandleCenterX = getScreenPosition(progressTo);
							if (changeListener != null) {
								changeListener.onProgressToChanged(this, progressTo, true);
							}
						}					
					}
				}
			}
			
			
			
			invalidate();			
			
			return true;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			
			invalidate();
			
			// The stop callback is chosen from currentChangeMode, so it must run before the mode
			// is cleared.
			if (changeListener != null) {
				if (currentChangeMode == ChangeMode.RANGE) {
					changeListener.onStopRangeTrackingTouch(this);
				} else if (currentChangeMode == ChangeMode.FROM) {
					changeListener.onStopFromTrackingTouch(this);
				} else if (currentChangeMode == ChangeMode.TO) {
					changeListener.onStopToTrackingTouch(this);
				}
			}
			
			// Clearing the mode makes the next draw use the normal handle paint.
			currentChangeMode = null;
			dragOffsetX = 0;
			
			return true;
		}
    	
    	return false;
    }


    
    private int getCurrentProgress() {
    	// Subtracting the grab offset keeps the handle from jumping to the finger. Grabbing 5 px
    	// right of the center keeps the center 5 px left of the finger.
    	int newProgress = (int)Range2F.remap(barStart, barEnd, dragCurrentX-dragOffsetX, 0, maxValue);
    	// The finger can leave the bar, so the mapped value is clamped to 0..maxValue.
    	newProgress = Range2F.limit(newProgress, 0, maxValue);
    	return newProgress;
    }
	
	/**
	 * Dragging moves the whole range by default. A single handle is picked only when range changes
	 * are allowed and the touch is within handleWidth of the nearer handle. On equal distances,
	 * including overlapping handles, the to handle wins.
	 */
	private void updateChangeMode() {
		currentChangeMode = ChangeMode.RANGE;
    	
    	if(isRangeChangeAllowed) {
	    	if (Math.abs(dragCurrentX-fromHandleCenterX) < Math.abs(dragCurrentX-toHandleCenterX)) {
	    		if (Math.abs(dragCurrentX-fromHandleCenterX) < handleWidth) {
	    			currentChangeMode = ChangeMode.FROM;
	    			dragOffsetX = dragCurrentX-fromHandleCenterX;
	    		}
	    	} else {
	    		if (Math.abs(dragCurrentX-toHandleCenterX) < handleWidth) {
	    			currentChangeMode = ChangeMode.TO;
	    			dragOffsetX = dragCurrentX-toHandleCenterX;
	    		}
	    	}
    	}
	}
	
	/**
	 * This is the inverse of the mapping in getCurrentProgress, from value to x on the bar.
	 */
	private float getScreenPosition(int position) {
		return Range2F.remap(0, maxValue, position, barStart, barEnd);
	}
    
}
