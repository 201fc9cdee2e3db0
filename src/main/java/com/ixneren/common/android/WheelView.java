/*
 * Draws a multi-column picker wheel with a custom View and lets the user drag or fling one column
 * at a time to choose a label. Each column keeps its own vertical scroll offset, and label index i
 * sits at offset (i + SCROLL_EXTRA_ROWS) * textLineHeight, so offsets and indexes convert both
 * ways. A touch goes through the GestureDetector callbacks, which move the touched column directly
 * or start a Scroller fling. onDraw advances any running animation frame by frame. When a drag or
 * fling ends, the column snaps to the nearest label and the listener is told of the selection.
 * setConfig must be called before the first draw, because onDraw draws shade and selectedGlass
 * without a null check.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * A view where the user can swipe up and down to select one of a set of values.
 */

public class WheelView extends View implements GestureDetector.OnGestureListener {

	private static final int SCROLL_DURATION = 300;
	/**
	 * One extra row of empty space per side would be one line height, so with a value of 2 the
	 * first label rests two line heights into the scroll range.
	 */
	private static final float SCROLL_EXTRA_ROWS = 2;
	/**
	 * Raw finger movement and fling velocity are divided by this, so a 30 px drag scrolls the
	 * column by 20 px.
	 */
	private static final float DRAG_FRICTION = 1.5f;
	private static final int TEXT_SIZE_DP = 22;

	private static final int SPLITTER_HALF_WIDTH = 4;
	private static final int SPLITTER_CENTER_HALF_WIDTH = 1;
	private static final int SPLITTER_WIDTH = 8;
	private static final int SPLITTER_CENTER_WIDTH = 2;

	/**
	 * Used both as the blur radius of the drop shadow and as the height of the band it is clipped
	 * to.
	 */
	private static final int SHADOW_SIZE = 10;

	/**
	 * Resource ids of the drawables used by the wheel.
	 */
	public static class Config {
		int resourceIdDrawableWheelShade;
		int resourceIdDrawableWheelSelected;

		public Config(int resourceIdDrawableWheelShade, int resourceIdDrawableWheelSelected) {
			this.resourceIdDrawableWheelShade = resourceIdDrawableWheelShade;
			this.resourceIdDrawableWheelSelected = resourceIdDrawableWheelSelected;
		}
	}

	private Rect rect = new Rect();

	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float textSize;
	private float textPadding;
	private float textLineHeight;
	private float textCenterOffset;

	private Paint splitterOuterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint splitterInnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int[] splitterX = null;

	private Drawable shade;
	private Drawable selectedGlass;
	private Paint dropShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private GestureDetector gestureDetector;
	private Scroller scroller;

	private Rect innerRect;
	/**
	 * Index of the column chosen in onDown, and the only column that scrollTo, the fling and the
	 * snap act on until the next touch.
	 */
	private int scrolledColumn;

	private Rect selectedGlassRect;
	private Rect selectedGlassShadeRect;

	/**
	 * Shared empty sentinel for columns without labels; it stays empty because setColumnLabels
	 * replaces the list rather than adding to it, and onDraw skips empty columns.
	 */
	private static final ArrayList<String> EMPTY_LABELS = new ArrayList<>();

	private static class ColumnData {
		int startX;
		int endX;
		ArrayList<String> labels = EMPTY_LABELS;
		float scrollOffsetY;
		/**
		 * Committed selection, updated only by handleSelect or setSelectedIndex, so during a drag
		 * it can differ from the index that scrollOffsetY points at.
		 */
		int selectedLabelIndex;
	}

	/**
	 * Called whenever the user changes the values choosen by the wheel
	 */
	public interface OnWheelListener {
		/**
		 * 
		 * Called whenever the user selects a value, which can be by a) touching the value b) scrolling to it
		 * 
		 * @param column
		 *            the selected column
		 * @param index
		 *            the index in the column list
		 */
		public void onSelect(int column, int index);

		/**
		 * Called on every touch
		 * 
		 * @param column
		 *            the touched column
		 */
		public void onTouch(int column);
	}

	private OnWheelListener listener;

	private ColumnData[] columnData;

	/**
	 * Number of rows drawn on each side of the selected label, set in calculateTextPositions.
	 */
	private int visibleRowsFromCenter;

	/**
	 * Set by onFling so onDraw knows to snap and report a selection once the Scroller stops;
	 * onDown clears it.
	 */
	private boolean isDuringFling;

	private int centerY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);

		dropShadowPaint.setColor(Color.rgb(40, 40, 40));
		dropShadowPaint.setMaskFilter(new BlurMaskFilter(SHADOW_SIZE, BlurMaskFilter.Blur.OUTER));

		textPaint.setColor(Color.rgb(30, 30, 30));

		splitterOuterPaint.setColor(Color.argb(60, 64, 64, 64));
		splitterOuterPaint.setStyle(Paint.Style.FILL);

		splitterInnerPaint.setColor(Color.argb(200, 0, 0, 0));
		splitterInnerPaint.setStyle(Paint.Style.FILL);

		setTextSize(TEXT_SIZE_DP);

		gestureDetector = new GestureDetector(this);
		scroller = new Scroller(context);

		setColumns(1);
	}

	/**
	 * Set the resources to use for different elements in this view
	 */
	public void setConfig(Config config) {
		shade = getResources().getDrawable(config.resourceIdDrawableWheelShade);
		selectedGlass = getResources().getDrawable(config.resourceIdDrawableWheelSelected);
	}

	/**
	 * Sets the listener called when the user selects a value
	 */
	public void setOnWheelListener(OnWheelListener listener) {
		this.listener = listener;
	}

	/**
	 * Sets the number of columns displayed
	 */
	public void setColumns(int numColumns) {
		// Values below one are raised to one column.
		if (numColumns < 1) {
			numColumns = 1;
		}

		// Replaces every column, so all labels and selections are dropped.
		columnData = new ColumnData[numColumns];

		for (int i = 0; i < numColumns; ++i) {
			columnData[i] = new ColumnData();
		}

		if (numColumns == 1) {
			// we don't need splitters with one column
			splitterX = null;
		} else {
			splitterX = new int[numColumns - 1];
		}

		// Before the first layout the width is 0 and onSizeChanged computes the positions instead.
		if (getWidth() > 0) {
			calculateColumnPositions();
			invalidate();
		}
	}

	/**
	 * Sets the labels displayed in a column
	 */
	public void setColumnLabels(int column, ArrayList<String> labels) {
		// The list is copied, so later changes to the caller's list do not reach the wheel.
		columnData[column].labels = new ArrayList<>(labels);
	}

	/**
	 * Sets the labels displayed in a column
	 */
	public void setColumnLabels(int column, String[] labels) {
		columnData[column].labels = new ArrayList<>(labels.length);
		for (int i = 0; i < labels.length; ++i) {
			columnData[column].labels.add(labels[i]);
		}
	}

	/**
	 * Sets the size of the values
	 */
	public void setTextSize(int textSizeDP) {
		textSize = textSizeDP * getResources().getDisplayMetrics().density;
		textPaint.setTextSize(textSize);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);

		// Vertical shift added to each baseline so that a label drawn at a y of 0 sits around the
		// row centre rather than hanging from it.
		textCenterOffset = -textPaint.ascent() - textPaint.descent() / 2 - textSize / 2;
		textPadding = textSize * 0.6f;
		// Rows are 1.6 text sizes apart; for example, 22 dp at density 2 gives a 44 px text size
		// and 70.4 px rows.
		textLineHeight = textSize + textPadding;

		if (getWidth() > 0) {
			calculateTextPositions();
			calculateColumnPositions();
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// computeScrollOffset returns true while a fling or snap is still running; invalidating
		// again requests the next frame.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrY());
			invalidate();
		} else if (isDuringFling) {
			isDuringFling = false;
			scrollToSelectedItem();
			handleSelect();
		}

		rect.top = innerRect.top;
		rect.bottom = innerRect.bottom;

		if (splitterX != null) {
			for (int i = 0; i < splitterX.length; i++) {
				int splitX = splitterX[i];
				rect.left = splitX - SPLITTER_HALF_WIDTH;
				rect.right = rect.left + SPLITTER_WIDTH;
				canvas.drawRect(rect, splitterOuterPaint);

				rect.left = splitX - SPLITTER_CENTER_HALF_WIDTH;
				rect.right = rect.left + SPLITTER_CENTER_WIDTH;
				canvas.drawRect(rect, splitterInnerPaint);
			}
		}

		for (int i = 0; i < columnData.length; i++) {
			ColumnData column = columnData[i];
			if (column.labels.isEmpty()) {
				continue;
			}

			rect.left = column.startX;
			rect.right = column.endX;

			canvas.save();
			canvas.clipRect(rect);

			// The centre label is drawn at its offset minus the current scroll; for example, with
			// 50 px rows and an offset of 170, index round(3.4 - 2) = 1 is chosen, its position is
			// 150, and it is drawn 20 px above centre.
			int selectedIndex = getSelectedIndexFromScrollPosition(i);
			float scrollPositionForSelected = getScrollPositionFromForLabelIndex(i, selectedIndex);
			float yForSelectedText = scrollPositionForSelected - column.scrollOffsetY;

			// Walks upwards from the selected label, including the selected label itself, until
			// visibleRowsFromCenter rows are drawn or index 0 is passed.
			for (int j = 0; j <= visibleRowsFromCenter; ++j) {
				int labelIndex = selectedIndex - j;
				if (labelIndex < 0) {
					break;
				}

				drawText(canvas, column.labels.get(labelIndex), rect.left, yForSelectedText - j * textLineHeight);
			}

			for (int j = 1; j <= visibleRowsFromCenter; ++j) {
				int labelIndex = selectedIndex + j;
				if (labelIndex >= column.labels.size()) {
					break;
				}

				drawText(canvas, column.labels.get(labelIndex), rect.left, yForSelectedText + j * textLineHeight);
			}

			canvas.restore();
		}

		// The shade, the shadow and the glass are drawn after the labels so that they lie over the
		// text.
		shade.setBounds(innerRect);
		shade.draw(canvas);

		canvas.save();
		// With the OUTER blur only the blur outside selectedGlassRect is painted, and this clip
		// keeps only the band of SHADOW_SIZE just below the glass.
		canvas.clipRect(selectedGlassShadeRect);
		canvas.drawRect(selectedGlassRect, dropShadowPaint);
		canvas.restore();

		selectedGlass.setBounds(selectedGlassRect);
		selectedGlass.draw(canvas);

	}

	private void scrollTo(float scrollOffsetY) {
		ColumnData column = columnData[scrolledColumn];

		// Clamps to [0, getMaxScrollY] and invalidates only when the offset actually changes.
		scrollOffsetY = Math.max(0, Math.min(getMaxScrollY(scrolledColumn), scrollOffsetY));

		if (scrollOffsetY != column.scrollOffsetY) {
			column.scrollOffsetY = scrollOffsetY;
			invalidate();
		}
	}

	private int getMaxScrollY(int column) {
		// Allows scrolling past the last label; for example, 5 labels with 50 px rows give a
		// maximum offset of (5 + 2 + 2) * 50 = 450.
		return (int) ((columnData[column].labels.size() + SCROLL_EXTRA_ROWS + SCROLL_EXTRA_ROWS) * textLineHeight);
	}

	private void scrollBy(float scrollOffsetY) {
		if (scrollOffsetY == 0) {
			return;
		}

		scrollTo(columnData[scrolledColumn].scrollOffsetY + scrollOffsetY);
	}

	private int getSelectedIndexFromScrollPosition(int column) {
		ColumnData data = columnData[column];
		int selectedIndex = Math.round(data.scrollOffsetY / textLineHeight - SCROLL_EXTRA_ROWS);

		// Clamped so that overscroll at either end still maps to the first or last label.
		return Math.max(0, Math.min(data.labels.size() - 1, selectedIndex));
	}

	private float getScrollPositionFromForLabelIndex(int column, int labelIndex) {
		ColumnData data = columnData[column];

		labelIndex = Math.max(0, Math.min(data.labels.size() - 1, labelIndex));
		return (labelIndex + SCROLL_EXTRA_ROWS) * textLineHeight;
	}

	/**
	 * 
	 * @return the current selected index
	 */
	public int getSelectedIndex(int column) {
		return columnData[column].selectedLabelIndex;
	}

	/**
	 * Sets the selected index
	 */
	public void setSelectedIndex(int column, int index) {
		ColumnData data = columnData[column];
		// The raw index is stored, but the scroll position is computed from the index clamped to
		// the label range.
		data.selectedLabelIndex = index;
		data.scrollOffsetY = getScrollPositionFromForLabelIndex(column, index);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		innerRect = new Rect(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());

		centerY = innerRect.top + innerRect.height() / 2;

		int extraWidth = getPaddingLeft() / 4;
		// The selection strip is one row tall plus SPLITTER_HALF_WIDTH above and below.
		int textHalfHeight = (int) (textLineHeight / 2 + SPLITTER_HALF_WIDTH);
		selectedGlassRect = new Rect(getPaddingLeft() - extraWidth, centerY - textHalfHeight, w - getPaddingRight() + extraWidth, centerY
				+ textHalfHeight);
		selectedGlassShadeRect = new Rect(getPaddingLeft() - extraWidth, centerY + textHalfHeight, w - getPaddingRight() + extraWidth, centerY
				+ textHalfHeight + SHADOW_SIZE);

		calculateTextPositions();
		calculateColumnPositions();
	}

	private void calculateTextPositions() {
		centerY = innerRect.top + innerRect.height() / 2;

		int extraWidth = getPaddingLeft() / 4;
		int textHalfHeight = (int) (textLineHeight / 2 + SPLITTER_HALF_WIDTH);
		selectedGlassRect = new Rect(innerRect.left - extraWidth, centerY - textHalfHeight, innerRect.right + extraWidth, centerY + textHalfHeight);
		selectedGlassShadeRect = new Rect(selectedGlassRect.left, centerY + textHalfHeight, selectedGlassRect.right, centerY + textHalfHeight
				+ SHADOW_SIZE);

		// For example, a 300 px inner height with 70.4 px rows gives (int) 2.13 + 2 = 4 rows on
		// each side, enough to cover partly visible rows while scrolling.
		visibleRowsFromCenter = (int) (innerRect.height() / 2 / textLineHeight) + 2;
	}

	private void drawText(Canvas canvas, String text, float x, float y) {
		canvas.drawText(text, x, centerY + y + textCenterOffset, textPaint);
	}

	private void calculateColumnPositions() {
		int rectPadding = 2;
		int left = innerRect.left + rectPadding;
		// The inner width less 2 px at each side is split evenly; for example, an inner span from
		// 0 to 304 with 2 columns gives left = 2 and a width of 150.
		int columnWidth = (innerRect.right - rectPadding - left) / columnData.length;

		for (int i = 0; i < columnData.length; i++) {
			ColumnData column = columnData[i];
			int columnLeft = i * columnWidth;
			// In that example column 0 spans 6 to 148, and column 1 spans 160 to 298 with its
			// splitter at 152; columns after the first start a further half splitter to the right.
			column.startX = columnLeft + SPLITTER_HALF_WIDTH + left;
			if (i > 0) {
				column.startX += SPLITTER_HALF_WIDTH;
			}

			column.endX = (i + 1) * columnWidth + left - SPLITTER_HALF_WIDTH;

			if (i > 0) {
				splitterX[i - 1] = left + columnLeft;
			}

			// Any scroll in progress is dropped, and each column is put back onto its committed
			// label.
			column.scrollOffsetY = getScrollPositionFromForLabelIndex(i, column.selectedLabelIndex);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = gestureDetector.onTouchEvent(event);

		int action = event.getAction() & MotionEvent.ACTION_MASK;
		// If a fling was started during this gesture the Scroller is running, and onDraw does the
		// snap and the selection when the fling stops.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
			scrollToSelectedItem();
			handleSelect();
		}

		return result;
	}

	private void scrollToSelectedItem() {
		ColumnData column = columnData[scrolledColumn];
		int selectedIndex = getSelectedIndexFromScrollPosition(scrolledColumn);
		// The distance from the current offset to the exact position of the nearest label,
		// animated over SCROLL_DURATION.
		int distance = (int) (getScrollPositionFromForLabelIndex(scrolledColumn, selectedIndex) - column.scrollOffsetY);

		int startY = (int) column.scrollOffsetY;
		scroller.startScroll(0, startY, 0, distance, SCROLL_DURATION);

		invalidate();
	}

	private void handleSelect() {
		int newIndex = getSelectedIndexFromScrollPosition(scrolledColumn);
		columnData[scrolledColumn].selectedLabelIndex = newIndex;

		if (listener != null) {
			listener.onSelect(scrolledColumn, newIndex);
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Stops any running fling or snap so that the finger takes over the column immediately.
		scroller.forceFinished(true);
		isDuringFling = false;

		int x = (int) e.getX();

		int column = -1;
		for (int i = 0; i < columnData.length; i++) {
			// The first column whose right edge is at or after the touch is chosen; a touch beyond
			// every column falls back to the last column below.
			if (x <= columnData[i].endX) {
				column = i;
				break;
			}
		}

		if (column == -1) {
			column = columnData.length - 1;
		}

		scrolledColumn = column;
		if (listener != null) {
			listener.onTouch(scrolledColumn);
		}
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		ColumnData column = columnData[scrolledColumn];

		isDuringFling = true;

		int startY = (int) column.scrollOffsetY;

		// The velocity is negated because a finger moving up gives a negative velocityY but must
		// increase the offset; the Scroller bounds the fling to [0, getMaxScrollY].
		scroller.fling(0, startY, 0, (int) (-velocityY / DRAG_FRICTION), 0, 0, 0, getMaxScrollY(scrolledColumn));
		invalidate();

		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// distanceY is positive when the finger moves up, which moves the offset towards later
		// labels.
		scrollBy(distanceY / DRAG_FRICTION);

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
