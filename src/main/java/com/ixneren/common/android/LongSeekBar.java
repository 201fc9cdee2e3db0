/*
 * A horizontal ruler picker: the scale scrolls under a fixed center marker, and the value is
 * offsetX times valuePerPixel. setRange precomputes tick spacing and label positions through
 * computeConfig, and onSizeChanged repeats this once the width is known, so onDraw only reads
 * them. Drags move the offset directly, while flings run a Scroller that onDraw advances each
 * frame. Every move goes through scrollTo, which clamps the offset and notifies the listener.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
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
 * A scrolling widget with discrete values.
 */
public class LongSeekBar extends View implements GestureDetector.OnGestureListener {

	private static final int COLOR_EDGE = Color.rgb(200, 200, 200);
	private static final int COLOR_CENTER = Color.rgb(255, 255, 255);
	
	private int maxValue;
	private int majorTickSize;
	private float valuePerPixel;
	private ValueFormatter valueFormatter;
	
	private float maxOffsetX;
	/**
	 * This is the x of the value-0 tick before scrolling: half the view width, so offset 0 puts it
	 * under the center marker.
	 */
	private float firstTickX;
	private float gridBottomY;
	private float majorTickTop;
	private float minorTickTop;
	private float labelTop;
	private float markerMarginTop;
	private float minorTickWidth;
	private int numMinorTicks;

	private Paint backgroundPaint;
	private Paint textPaint;
	private Paint markerPaint;
	private int[] backgroundColors;
	private float[] backgroundColorPositions;
	private ArrayList<LabelInfo> labels;
	private GestureDetector gestureDetector;
	private Scroller scroller;
	private OnSeekBarChangeListener changeListener;
	/**
	 * Set by onFling and cleared when the Scroller stops or a new touch begins. While it is true,
	 * onStopTrackingTouch waits for the fling to end.
	 */
	private boolean isDuringFling = false;
	private float offsetX = 0;

	/**
	 * A listener to track onChange events.
	 */
	public interface OnSeekBarChangeListener {
		/**
		 * onProgressChanged called while touching/flinging the LongSeekBar.
		 * 
		 * @param longSeekBar The LongSeekBar being changed.
		 * @param value The corresponding value.
		 * @param fromUser Always true.
		 */
		void onProgressChanged(LongSeekBar longSeekBar, int value, boolean fromUser);
		/**
		 * onStartTrackingTouch called when touch begins.
		 * 
		 * @param longSeekBar The LongSeekBar being touched.
		 */
		void onStartTrackingTouch(LongSeekBar longSeekBar);
		/**
		 * onStopTrackingTouch called when touch ends or a fling finishes.
		 * 
		 * @param longSeekBar The LongSeekBar being released.
		 */
		void onStopTrackingTouch(LongSeekBar longSeekBar);
	}
	
	/**
	 * A listener to format the values displayed on the {@link LongSeekBar}
	 */
	public interface ValueFormatter {
		/**
		 * 
		 * @param value The value of the LongSeekBar.
		 * @return The string to display next to the LongSeekBar for this value
		 */
		String getFormattedValue(int value);
	}

	/**
	 * Constructor for LayoutInflater.
	 */
	public LongSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		backgroundColorPositions = new float[] {0, 0.3f, 0.7f, 1};
		backgroundColors = new int[] {COLOR_EDGE, COLOR_CENTER, COLOR_CENTER, COLOR_EDGE};

		backgroundPaint = new Paint();
		backgroundPaint.setColor(Color.WHITE);
		backgroundPaint.setStyle(Paint.Style.FILL);

		textPaint = new Paint();
		textPaint.setColor(Color.rgb(30, 30, 30));
		textPaint.setAntiAlias(true);
		
		markerPaint = new Paint();
		markerPaint.setColor(Color.argb(200, 255, 0, 0));
		markerPaint.setStyle(Paint.Style.STROKE);
		markerPaint.setStrokeWidth(UnitsHelper.convertDpToPixels(context, 2));
		
		markerMarginTop = UnitsHelper.convertDpToPixels(context, 4);

		labels = new ArrayList<LabelInfo>();

		changeListener = null;
		valueFormatter = null;

		gestureDetector = new GestureDetector(context, this);
		gestureDetector.setIsLongpressEnabled(false);
		
		scroller = new Scroller(context);
		
		// This runs before layout, so getWidth() is 0 here, and onSizeChanged recomputes positions
		// once the size is known. setValue(5000) then sets offsetX to 5000 / 10 = 500.
		setRange(10000, 1000, 10f);
		setValue(5000);
	}
	
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener onSeekBarChangeListener) {
		this.changeListener = onSeekBarChangeListener;
	}

	/** {@inheritDoc} */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int width = getWidth();
		int height = getHeight();

		canvas.drawRect(0, 0, width, height, backgroundPaint);
		
		// While a fling runs, each frame moves to the Scroller's position and requests another
		// draw. The first frame after the fling finishes reports the end of tracking.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX());
			invalidate();
		} else if (isDuringFling) {
			isDuringFling = false;
			if (changeListener != null) changeListener.onStopTrackingTouch(this);
		}
		

		// Draw ticks
		float x = firstTickX - offsetX;
		canvas.drawLine(0, gridBottomY, width, gridBottomY, textPaint);
		// Tick i stands for value i * majorTickSize / 10, and every fifth tick is drawn tall.
		// Ticks left of 0 are skipped but still counted so i stays aligned. For example, with
		// width 400 and offset 500, x starts at -300 and i = 30 lands at x = 0.
		for (int i = 0; x <= width && i < numMinorTicks; x += minorTickWidth, ++i) {
			if (x >= 0) {
				boolean majorTick = ((i % 5) == 0);
				float tickTop = majorTick ? majorTickTop : minorTickTop;
				canvas.drawLine(x, tickTop, x, gridBottomY, textPaint);
			}
		}

		// Draw labels
		for (LabelInfo labelInfo : labels) {
			float labelStart = labelInfo.x - offsetX;
			// Labels are stored in increasing x order. Those wholly left of the view are skipped,
			// and the loop ends after drawing the first one that reaches past the right edge.
			if (labelStart + labelInfo.width >= 0) {
				canvas.drawText(labelInfo.text, labelStart, labelTop, textPaint);
			}
			if (labelStart + labelInfo.width > width) {
				break;
			}
		}

		// Draw marker
		float center = width / 2;
		canvas.drawLine(center, markerMarginTop, center, height - markerMarginTop, markerPaint);
	}

	/** {@inheritDoc} */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		float width = w;
		float height = h;

		textPaint.setTextSize(h * 0.36f);
		
		gridBottomY = height * 0.9f;
		minorTickTop = gridBottomY - height * 0.15f;
		majorTickTop = gridBottomY - height * 0.30f;
		// ascent is negative, so subtracting it places the baseline where the text top sits at 12%
		// of the height.
		labelTop = height * 0.12f - textPaint.getFontMetrics().ascent;
	
		
		backgroundPaint.setShader(new LinearGradient(0, 0, width, 0, backgroundColors, backgroundColorPositions, Shader.TileMode.CLAMP));
	
		// Label widths depend on the new text size, and firstTickX depends on the new width, so
		// both are recomputed.
		computeConfig();
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// For a fling, the detector calls onFling during this call, so isDuringFling is already
		// true below and the stop is left to onDraw.
		boolean ret = gestureDetector.onTouchEvent(event);

		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			if (!isDuringFling && changeListener != null) {
				changeListener.onStopTrackingTouch(this);
			}
		}
		return ret;
	}
	
	/**
	 * Computes values for later use optimizing onDraw. Should be called after+during any config setting.
	 */
	@Deprecated
	public void setConfig(int maxValue, int majorTickSize, float valuePerPixel, ValueFormatter valueFormatter) {
		setRange(maxValue, majorTickSize, valuePerPixel, valueFormatter);
	}
	
	/**
	 * Computes values for later use optimizing onDraw. Should be called after+during any config setting.
	 */
	public void setRange(int maxValue, int majorTickSize, float valuePerPixel) {
		setRange(maxValue, majorTickSize, valuePerPixel, null);
	}
	
	/**
	 * Computes values for later use optimizing onDraw. Should be called after+during any config setting.
	 */
	public void setRange(int maxValue, int majorTickSize, float valuePerPixel, ValueFormatter valueFormatter) {
		this.maxValue = maxValue;
		this.majorTickSize = majorTickSize;
		this.valuePerPixel = valuePerPixel;
		this.valueFormatter = valueFormatter;
		
		computeConfig();
		// offsetX stays in pixels, so the value shifts with valuePerPixel: offset 500 read at 20
		// instead of 10 per pixel gives 10000. scrollTo re-clamps it to the new maxOffsetX.
		scrollTo(offsetX);
		invalidate();
	}
	
	public void setValue(int value) {
		// This stops a running fling, but isDuringFling stays set, so the next onDraw still
		// reports onStopTrackingTouch. Out-of-range values are clamped by scrollTo.
		scroller.forceFinished(true);
		scrollTo(value / valuePerPixel);
	}
	
	/**
	 * Gets the corresponding value to the current scroll position;
	 */
	public int getValue() {
		// Rounds: offsetX 12.34 at 10 per pixel gives 123.
		return Math.round(offsetX * valuePerPixel);
	}

	
	private void computeConfig() {
		int width = getWidth();
		
		maxOffsetX = maxValue / valuePerPixel;
		firstTickX = width / 2;
		minorTickWidth = (majorTickSize / 10f) / valuePerPixel;
		// There is one tick per tenth of a major step, plus the tick at 0: 10000 * 10 / 1000 + 1 =
		// 101 by default.
		numMinorTicks = (maxValue * 10) / majorTickSize + 1;
		
		float currentX = firstTickX;
		
		labels.clear();
		Rect bounds = new Rect();

		for (int i = 0; i <= maxValue; i += majorTickSize) {
			String labelText = (valueFormatter == null) ? String.valueOf(i) : valueFormatter.getFormattedValue(i);

			LabelInfo labelInfo = new LabelInfo();
			labelInfo.text = labelText;
			labels.add(labelInfo);

			textPaint.getTextBounds(labelText, 0, labelText.length(), bounds);
			labelInfo.width = bounds.width();
			// Each label is centered on its major tick in unscrolled coordinates, and onDraw
			// subtracts offsetX. The defaults give 11 labels spaced 100 px apart.
			labelInfo.x = currentX - labelInfo.width / 2f;
			currentX += majorTickSize / valuePerPixel;
		}
	}
	
	private void scrollBy(float dx) {
		scrollTo(offsetX + dx);
	}
	
	private void scrollTo(float dx) {
		float newOffsetX = dx;
		
		// The offset is clamped to 0..maxOffsetX. The listener hears only real changes, so
		// repeated moves against an edge report nothing.
		newOffsetX = Math.max(0, Math.min(maxOffsetX, newOffsetX));
		
		if (offsetX != newOffsetX) {
			offsetX = newOffsetX;
			invalidate();
			if (changeListener != null) changeListener.onProgressChanged(this, getValue(), true);
		}
	}

	class LabelInfo {
		String text;
		float width;
		float x;
	}

	/** {@inheritDoc} */
	@Override
	public boolean onDown(MotionEvent e) {
		// A new touch stops any fling and closes its tracking before opening a new one, so start
		// and stop calls stay paired.
		scroller.forceFinished(true);
		if (isDuringFling) {
			isDuringFling = false;
			if (changeListener != null) changeListener.onStopTrackingTouch(this);
		}
		if (changeListener != null) changeListener.onStartTrackingTouch(this);
		// Returning true keeps the rest of the gesture's events coming.
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public void onShowPress(MotionEvent e) {
	}

	/** {@inheritDoc} */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Velocity is negated so that a leftward fling raises offsetX, matching onScroll. The
		// bounds keep the fling within 0..maxOffsetX.
		scroller.fling((int)offsetX, 0, (int)-velocityX, 0, 0, (int)maxOffsetX, 0, 0);
		isDuringFling  = true;
		invalidate();
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public void onLongPress(MotionEvent e) {
	}

	/** {@inheritDoc} */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// distanceX is the previous x minus the current x, so dragging left gives a positive
		// distance and raises the value.
		scrollBy(distanceX);
		return true;
	}
	
	
}
