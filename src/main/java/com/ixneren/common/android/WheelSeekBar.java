package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * A horizontal seek bar that looks like a wheel.
 */
public class WheelSeekBar extends View implements GestureDetector.OnGestureListener {
	
	/**
	 * Converts the raw integer values to String values
	 */
	public interface ValueFormatter {
		/**
		 * Convert value to String value
		 * @param value
		 * @return The String value of value
		 */
		public String getFormattedValue(int value);
	}
	
	public static class IntegerPercentFormatter implements ValueFormatter {
		@Override
		public String getFormattedValue(int value) {
			return value + "%";
		}
	}
	
	
	public interface OnSeekBarChangeListener {
		/**
		 * Called when the user stops changing the value
		 * @param seekBar This object
		 */
		void onStopTrackingTouch(WheelSeekBar seekBar);
		
		/**
		 * Called when the user starts changing the value
		 * @param seekBar This object
		 */
		void onStartTrackingTouch(WheelSeekBar seekBar);
		
		/**
		 * Called when the value is changed
		 * @param seekBar This object
		 * @param value The new value
		 * @param fromUser True if the change was initiated by the user
		 */
		void onProgressChanged(WheelSeekBar seekBar,int value, boolean fromUser);
		}
	
	private final static int COLOR_EDGE = 0xFFC0C0C0;
	private final static int COLOR_CENTER = 0xFFFFFFFF;
	private final static int COLOR_TICKS = 0xFF333333;
	private final static int COLOR_TEXT = 0xFF333333;
	private final static int COLOR_MARKER = 0xC0FF0000;
	
	private Paint backgroundPaint;
	private Paint textPaint;
	private Paint ticksPaint;
	private Paint markerPaint;
	private float markerMarginTop;
	
	private float offsetX; 
	private float maxOffsetX;  
	private float valuePerPixel; 
	private int maxValue;
	private int majorTickSize;
	private float firstTickX;
	private int numMinorTicks;
	private float minorTickWidth;
	private float gridBottomY;
	private float minorTickTop;
	private float majorTickTop;
	
	private float labelTop;

	
	private ArrayList<LabelInfo> labels;
	private GestureDetector gestureDetector;
	private boolean isDuringFling=false;
	private Scroller scroller;
	
	private OnSeekBarChangeListener changeListener = null;
	private ValueFormatter valueFormatter = null;
	
	class LabelInfo {
		String text;
		float width;
		float x;
	}
	

	public WheelSeekBar(Context context) {
		super(context);
		init(context);
	}

	public WheelSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context);
	}

	public WheelSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		offsetX = 0;
		backgroundPaint = new Paint();
		backgroundPaint.setStyle(Paint.Style.FILL);
		
		textPaint = new Paint();
		textPaint.setColor(COLOR_TEXT);
		textPaint.setAntiAlias(true);
		
		ticksPaint = new Paint();
		ticksPaint.setColor(COLOR_TICKS);
		ticksPaint.setAntiAlias(true);
		ticksPaint.setStyle(Paint.Style.STROKE);
		ticksPaint.setStrokeWidth(UnitsHelper.convertDpToPixels(context, 0.8f));

		markerPaint = new Paint();
		markerPaint.setColor(COLOR_MARKER);
		markerPaint.setStyle(Paint.Style.STROKE);
		markerPaint.setStrokeWidth(UnitsHelper.convertDpToPixels(context, 2f));
		
		markerMarginTop = UnitsHelper.convertDpToPixels(context, 4f);
		
		labels = new ArrayList<WheelSeekBar.LabelInfo>();
		
		gestureDetector = new GestureDetector(context, this);
		gestureDetector.setIsLongpressEnabled(false);
		
		scroller = new Scroller(context);
		
		setRange(10000, 1000, 10f);
		setValue(5000);
	}
	
	/**
	 * Set the listener for this seek bar
	 * @param changeListener The listener
	 */
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener changeListener) {
		this.changeListener = changeListener;
	}

	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();

		canvas.drawRect(0, 0, w, h, backgroundPaint);
		
		// Each frame pulls the fling position and redraws until the scroller finishes.
		// onStopTrackingTouch then fires once for the whole fling.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX());
			invalidate();
		} else if (isDuringFling) {
			isDuringFling=false;
			
			if (changeListener!= null) {
				changeListener.onStopTrackingTouch(this);
			}
		}
		
		//horizontal line
		canvas.drawLine(0, gridBottomY, w , gridBottomY, ticksPaint);
		
		//ticks
		float tickX=firstTickX-offsetX;
		// A continue still runs the update clause, so ticks left of the view advance i with tickX.
		// This keeps i%5 tied to the value, not to the screen.
		for (int i=0;i<numMinorTicks && tickX<=w;tickX+=minorTickWidth, i++ ) {
			if (tickX < 0) {
				continue;
			}
			
			// Every fifth minor tick is long, so long ticks fall at each major step and halfway
			// between.
			float tickEndY = ((i%5)==0) ? majorTickTop : minorTickTop;
			canvas.drawLine(tickX, tickEndY, tickX, gridBottomY, ticksPaint);
			
		}
		
		//labels
		for (LabelInfo li : labels) {
			float x=li.x-offsetX;
			if (li.width+x>=0) {
				canvas.drawText(li.text, x, labelTop, textPaint);
			}
			// Labels are in increasing x order. The first one past the right edge is still drawn,
			// then the loop stops.
			if (x+li.width>w) {
				break;
			}
		}
		
		//marker
		float markerX = w/2;
		canvas.drawLine(markerX, markerMarginTop, markerX, h - markerMarginTop, markerPaint);
	}
	
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		textPaint.setTextSize(h * 0.36f);
		gridBottomY = h * 0.9f;
		minorTickTop = gridBottomY - h * 0.15f;
		majorTickTop = gridBottomY - h * 0.3f;
		// Ascent is negative, so this puts the baseline where the text top sits 12% of the height
		// down.
		labelTop = h * 0.12f - textPaint.getFontMetrics().ascent;

		initBackgroundPaint();
		initTicksAndLabels();
	}
	
	/**
	 * Init the background gradient
	 */
	private void initBackgroundPaint() {
		int w = getWidth();
		int[] gradientColors = {COLOR_EDGE, COLOR_CENTER, COLOR_CENTER,COLOR_EDGE};
		float[] gradientPositions = {0.0f, 0.3f,0.7f, 1.0f};
		
		
		backgroundPaint.setShader(new LinearGradient(0, 0, w, 0, gradientColors, gradientPositions, Shader.TileMode.CLAMP));
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = gestureDetector.onTouchEvent(ev);

		int actionType = ev.getActionMasked();
		if (actionType == MotionEvent.ACTION_CANCEL || actionType == MotionEvent.ACTION_UP) {
			// The gesture detector has already run, so a fling started by this ACTION_UP has set
			// isDuringFling. In that case the stop is reported from onDraw when the fling ends.
			if (!isDuringFling && changeListener != null) {
				changeListener.onStopTrackingTouch(this);
			}
		}
	
		return result;
	}

	/**
	 * Set the range for this wheel
	 * @param maxValue Max value
	 * @param majorTickSize Major ticks distance from each
	 * @param logicalPixelsPerValueUnit Number of value units for each dip
	 */
	public void setRange(int maxValue,
						int majorTickSize,
						float logicalPixelsPerValueUnit) {
		
		setRange(maxValue, majorTickSize, logicalPixelsPerValueUnit, null);
	}
	
	/**
	 * Set the range for this wheel
	 * @param maxValue Max value
	 * @param majorTickSize Major ticks distance from each
	 * @param logicalPixelsPerValueUnit Number of value units for each dip
	 * @param valueFormatter The formatter to use when displaying labels
	 */
	public void setRange(int maxValue, int majorTickSize, float logicalPixelsPerValueUnit, ValueFormatter valueFormatter) {
		this.maxValue = maxValue;
		this.majorTickSize = majorTickSize;
		// Value units per screen pixel: the argument counts value units per dip, divided by pixels
		// per dip. With the default 10 on a 2 px/dip screen, each pixel is 5 units.
		this.valuePerPixel = logicalPixelsPerValueUnit / UnitsHelper.convertDpToPixels(getContext(), 1f);
		this.valueFormatter = valueFormatter;
		
		initTicksAndLabels();
		scrollTo(offsetX, false);
		invalidate();
	}

	/**
	 * Set the current value for this seek bar.
	 * @param value The current value.
	 */
	public void setValue(int value) {
		scroller.forceFinished(true);
		
		// The fling is stopped first so it cannot override this position. Example: 5000 / 5 = 1000
		// px; out-of-range values are clamped.
		float pos = value / valuePerPixel;
		scrollTo(pos, false);
	}
	
	/**
	 * @return The current value.
	 */
	public int getValue() {
		// The value is rounded to the nearest integer.
		return Math.round(offsetX * valuePerPixel);
	}
	
	
	/**
	 * Initialize ticks coordinates and labels strings
	 * 
	 */
	private void initTicksAndLabels() {
		int w=getWidth();

		// With the defaults, 10000 / 5 = 2000 px of scroll.
		maxOffsetX = maxValue / valuePerPixel;
		
		// At offset 0, value 0 sits under the centre marker at w/2. Before layout the width is 0,
		// and onSizeChanged recomputes this.
		firstTickX = w/2;
		
		// There are ten minor ticks per major step. Defaults 10000/1000 at 5 units/px give 101
		// ticks, 20 px apart. majorTickSize must be nonzero.
		minorTickWidth = (majorTickSize / 10.0f) / valuePerPixel;
		numMinorTicks = maxValue*10/majorTickSize+1;
		
		labels.clear();
		float labelX=firstTickX;
		
		Rect textBounds = new Rect(); 
		int value = 0;
		while (value <= maxValue) {
			String labelText = valueFormatter == null ? String.valueOf(value) : valueFormatter.getFormattedValue(value);
			LabelInfo li = new LabelInfo();
			li.text = labelText;
			labels.add(li);
			
			textPaint.getTextBounds(labelText, 0, labelText.length(), textBounds);
			li.width = textBounds.width();
			li.x = labelX - (li.width / 2);
			labelX += majorTickSize / valuePerPixel;
			value += majorTickSize;
		}
	}
	
	private void scrollBy(float dx) {
		scrollTo(offsetX + dx);
	}
	
	private void scrollTo(float x) {
		scrollTo(x, true);
	}
	
	private void scrollTo(float x, boolean fromUser) {
		// The offset is clamped to [0, maxOffsetX], and the listener fires only on a real change.
		// It reports whether the change came from the user.
		float newOffsetX = Math.max(0, Math.min(maxOffsetX, x));
		if (offsetX != newOffsetX) {
			offsetX = newOffsetX;
			invalidate();
			if (changeListener != null) {
				changeListener.onProgressChanged(this, getValue(), fromUser);
			}
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		scroller.forceFinished(true);
		if (isDuringFling) {
			isDuringFling = false;
			if (changeListener != null) {
				changeListener.onStopTrackingTouch(this);
			}
		}
		
		if (changeListener!=null) {
			changeListener.onStartTrackingTouch(this);
		}
		
		// Returning true keeps the detector receiving this gesture's later events.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent from, MotionEvent end, float velocityX, float velocityY) {
		// Velocity is negated because a rightward swipe must lower the offset. The scroller keeps
		// the fling inside the same bounds as scrollTo.
		scroller.fling((int)offsetX, 0, (int) -velocityX, 0, 0, (int)maxOffsetX, 0, 0);
		
		isDuringFling = true;
		invalidate();
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
		scrollBy(dx);
		
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
