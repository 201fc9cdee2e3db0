/*
 * A horizontally scrollable row of tab labels, drawn directly on the canvas, with an underline
 * under the active tab and a translucent highlight for touch feedback. setOptions upper-cases the
 * labels, and planLayout gives each tab a pixel span once the view has a nonzero size; onDraw and
 * findTabAt both use these spans, shifted by scrollX. onTouchEvent turns touches into press
 * ripples, drags that move scrollX within 0..maxScrollX, or a click that calls setActiveTab and
 * then the listener. Animations are driven by time: a start time is stored in a field, onDraw
 * derives progress from the current time and calls invalidate until the duration has passed, and a
 * start time of 0 means no animation is running.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.ixneren.common.math.MathF;
import com.ixneren.common.math.Range2F;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SlidingTabBar extends View {
	
	/**
	 * Milliseconds the underline takes to slide from the previous active tab to the new one.
	 */
	private static final int ANIMATE_LINE_TIME = 180;
	private static final Interpolator ANIMATE_LINE_INTERPOLATOR = new DecelerateInterpolator();

	/**
	 * Milliseconds for the press ripple and for the click fill.
	 */
	private static final int ANIMATE_TOUCH_TIME = 600;
	private static final Interpolator ANIMATE_TOUCH_INTERPOLATOR = new DecelerateInterpolator();
	
	/**
	 * Alpha out of 255 for the pressed highlight, so about a quarter opacity over the accent
	 * color.
	 */
	private static final int PRESSED_COLOR_ALPHA = 64;

	/**
	 * Touch animation modes: PRESS grows a circle from the finger, and CLICK shrinks a full-tab
	 * fill toward the bottom edge.
	 */
	private static final int TOUCH_MODE_PRESS = 0;
	private static final int TOUCH_MODE_CLICK = 1;
	
	private float textY;
	
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint activeIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint pressedIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path path = new Path();
	
	private List<Tab> tabs = new ArrayList<Tab>();
	
	private int tabPadding;
	private float activeIndicatorHeight;
	private int activeTabPosition = 0;
	/**
	 * -1 means no tab is pressed. The active tab is never stored here, because ACTION_DOWN clears
	 * it.
	 */
	private int pressedTabPosition = -1;
	/**
	 * Pixels the content is shifted left. It is subtracted from every tab coordinate when drawing
	 * and added back in hit tests.
	 */
	private float scrollX;
	private float maxScrollX;
	private float textHeight;
	private boolean isDragging = false;
	private float touchDownScreenX;
	private float touchSlop;
	
	private long animateSelectStartTime = 0;
	private int animateSelectFromTabPosition = 0;
	
	private long animateTouchStartTime = 0;
	private int animateTouchTabPosition;
	private float animateTouchX;
	private float animateTouchY;
	private int animateTouchMode;
	
	private Locale locale;
	private Scroller scroller;
	private OnTabSelectedListener onTabSelectedListener = null;
	
	/**
	 * left and right are layout pixels before scrolling, and textLeft is left plus tabPadding.
	 */
	private static class Tab {
		String text;
		int left;
		int textLeft;
		int right;
		
		Tab(String text) {
			this.text = text;
		}
		
		int getWidth() {
			return right - left;
		}
	}
	
	public interface OnTabSelectedListener {
		void onTabSelected(SlidingTabBar tabBar, int selectedTab);
	}
	

	public SlidingTabBar(Context context) {
		super(context);
		init(context);
	}
	
	public SlidingTabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SlidingTabBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	
	
	private void init(Context context) {
		setClickable(true);

		textHeight = UnitsHelper.convertDpToPixels(context, 14);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(textHeight);
		
		activeIndicatorHeight = UnitsHelper.convertDpToPixels(context, 2);

		int accentColor =  Colors.hasAccentColor(context) ? Colors.getAccentColor(context) : Color.WHITE;
		activeIndicatorPaint.setColor(accentColor);
		
		pressedIndicatorPaint.setColor(accentColor);
		pressedIndicatorPaint.setAlpha(PRESSED_COLOR_ALPHA);
		
		locale = getResources().getConfiguration().locale;
		
		touchSlop = (float) ViewConfiguration.get(getContext()).getScaledTouchSlop();
		
		scroller = new Scroller(context);
		
		path.setFillType(Path.FillType.EVEN_ODD);
		
		tabs.add(new Tab("TAB1"));
		tabs.add(new Tab("TAB2"));
	}
	
	public void setTextColor(int color) {
		textPaint.setColor(color);
		invalidate();
	}
	
	public void setActiveIndicatorColor(int color) {
		activeIndicatorPaint.setColor(color);
		pressedIndicatorPaint.setColor(color);
		pressedIndicatorPaint.setAlpha(PRESSED_COLOR_ALPHA);
		invalidate();
	}
	
	public void setOnTabSelectedListener(OnTabSelectedListener onTabSelectedListener) {
		this.onTabSelectedListener = onTabSelectedListener;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// Baseline that centers the text vertically over the full view height.
		textY = TextHelper.getTextY(0, h, TextHelper.VAlign.CENTER, textPaint);
		
		planLayout();
	}

	public void setOptions(String[] options) {
		tabs.clear();
		for (String o : options) {
			o = o.toUpperCase(locale);
			tabs.add(new Tab(o));
		}
		// reset runs before planLayout so the active index returns to 0. If the view has no size
		// yet, planLayout does nothing and onSizeChanged lays the tabs out later.
		reset();
		planLayout();
	}
	
	public void setOptions(List<String> options) {
		tabs.clear();
		for (String o : options) {
			o = o.toUpperCase(locale);
			tabs.add(new Tab(o));
		}
		reset();
		planLayout();
	}


	private void reset() {
		activeTabPosition = 0;
		animateTouchStartTime = 0;
		animateSelectStartTime = 0;
		invalidate();
	}

	/**
	 * Example on a phone: padding is 12dp, so the first tab starts at 52dp and its text at 64dp.
	 * Each tab is the rounded-up text width plus 24dp wide, and tabs touch end to end. If the last
	 * tab ends at 500px in a 360px view, maxScrollX is 140. If the tabs fit, it is clamped to 0.
	 */
	private void planLayout() {
		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}
		
		Context context = getContext();
		int verticalPaddingDp = AndroidUtil.isTablet(context) ? 24 : 12; 
		tabPadding = (int)UnitsHelper.convertDpToPixels(context, verticalPaddingDp);
		
		int initialTabLeft = (int)UnitsHelper.convertDpToPixels(context, 64 - verticalPaddingDp);
		int left = initialTabLeft;
		
		for (Tab tab : tabs) {
			tab.left = left;
			tab.textLeft = tab.left + tabPadding;
			float textWidth = TextHelper.getTextWidth(tab.text, textPaint);
			tab.right = tab.textLeft + MathF.ceil(textWidth) + tabPadding;
			left = tab.right; 
		}
		
		scrollX = 0;

		maxScrollX = (tabs.size() == 0) ? 0 :
			(tabs.get(tabs.size() - 1).right - getWidth()); 
		
		maxScrollX = Math.max(0, maxScrollX);
		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		final int w = getWidth();
		final int h = getHeight();
		long now = System.currentTimeMillis();
		
		// While a scroll started by setActiveTab is running, the scroller overrides scrollX and
		// keeps requesting frames.
		if (scroller.computeScrollOffset()) {
			scrollX = scroller.getCurrX();
			invalidate();
		}

		// text
		for (int i = 0; i < tabs.size(); i++) {
			Tab tab = tabs.get(i);
			float left = tab.left - scrollX;
			float right = tab.right - scrollX;
			// Tabs entirely outside the visible width are skipped.
			if (left >= w || right < 0) {
				continue;
			}
			float x = tab.textLeft - scrollX;
			if (activeTabPosition == i) {
				textPaint.setAlpha(255);
			} else {
				// Inactive labels use alpha 0x99 out of 255 (about 60%).
				textPaint.setAlpha(0x99);
			}
			canvas.drawText(tab.text, x, textY, textPaint);
		}

		// no active tab to indicate without tabs
		if (tabs.isEmpty()) {
			super.onDraw(canvas);
			return;
		}

		// active indicator
		Tab activeTab = tabs.get(activeTabPosition);
		float activeIndicatorLeft = activeTab.left - scrollX;
		float activeIndicatorRight = activeTab.right - scrollX;
		
		// Example: 90ms into the 180ms slide gives x = 0.5. The interpolated value then blends
		// both underline edges from the previous tab's span to the active tab's span, both
		// measured at the current scrollX.
		if (animateSelectStartTime > 0) {
			int animateTime = (int)(now - animateSelectStartTime);
			if (animateTime >= ANIMATE_LINE_TIME) {
				animateSelectStartTime = 0;
			} else {
				float x = Range2F.remap(0, ANIMATE_LINE_TIME, animateTime, 0, 1);
				float interpolate = ANIMATE_LINE_INTERPOLATOR.getInterpolation(x);
				
				Tab prevTab = tabs.get(animateSelectFromTabPosition);
				int prevLeft = prevTab.left;
				int prevRight = prevTab.right;
				float prevIa = prevLeft - scrollX;
				float prevIb = prevRight - scrollX;
				
				float toIa = activeIndicatorLeft;
				float toIb = activeIndicatorRight;
				
				activeIndicatorLeft = Range2F.remap(0, 1, interpolate, 
						prevIa, toIa);
				activeIndicatorRight = Range2F.remap(0, 1, interpolate, 
						prevIb, toIb);
				
				invalidate();
			}
		}
		
		canvas.drawRect(activeIndicatorLeft, h - activeIndicatorHeight, 
				activeIndicatorRight, h, activeIndicatorPaint);
		
		
		// Pressed indicator
		if (animateTouchStartTime > 0) {
			Tab tab = tabs.get(animateTouchTabPosition);
			int tabLeft = tab.left;
			int tabRight = tab.right;
			float tabIa = tabLeft - scrollX;
			float tabIb = tabRight - scrollX;
			
			int animateTime = (int)(now - animateTouchStartTime);
			if (animateTime >= ANIMATE_TOUCH_TIME) {
				animateTouchStartTime = 0;
				if (pressedTabPosition >= 0) {
					canvas.drawRect(tabIa, 0, tabIb, h, pressedIndicatorPaint);
				}
			} else {
				float x = Range2F.remap(0, ANIMATE_TOUCH_TIME, animateTime, 0, 1);
				float interpolate = ANIMATE_TOUCH_INTERPOLATOR.getInterpolation(x);

				canvas.save();
				canvas.clipRect(tabIa, 0, tabIb, getHeight());

				// The circle's radius grows up to height plus tab width, enough to cover the tab
				// from any touch point. The clip keeps it inside the tab.
				int maxRipplePx = getHeight() + tab.getWidth();
				if (animateTouchMode == TOUCH_MODE_PRESS) {
					float radius = Range2F.remap(0, 1, interpolate, 0, maxRipplePx); 
					canvas.drawCircle(animateTouchX, animateTouchY, radius, pressedIndicatorPaint);
				} else if (animateTouchMode == TOUCH_MODE_CLICK) {
					// Because interpolate is doubled, click_y runs from h down to 0 by half
					// progress and is then clamped at 0. The fill starts covering the whole tab
					// and shrinks toward the bottom edge.
					float click_y = MathF.max(0, Range2F.remap(0, 1, interpolate * 2, h, 0));
					canvas.drawRect(tabIa, h - click_y, tabIb, h, pressedIndicatorPaint);
				}
				canvas.restore(); 
				invalidate();
			}
			
		} else if (pressedTabPosition >= 0) {
			Tab tab = tabs.get(pressedTabPosition);
			canvas.drawRect(tab.left - scrollX, 0, 
					tab.right - scrollX, h, pressedIndicatorPaint);
		}
		
		super.onDraw(canvas);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getActionMasked();
		final float x = ev.getX();
		final float y = ev.getY();
		switch (action) {
		// Returning true keeps the gesture coming to this view. Pressing the active tab gives no
		// feedback.
		case MotionEvent.ACTION_DOWN:
			touchDownScreenX = x;
			pressedTabPosition = findTabAt(x, y);
			if (pressedTabPosition == activeTabPosition) {
				pressedTabPosition = -1;
			}
			if (pressedTabPosition >= 0) {
				animateTouchStartTime = System.currentTimeMillis();
				animateTouchTabPosition = pressedTabPosition;
				animateTouchX = x;
				animateTouchY = y;
				animateTouchMode = TOUCH_MODE_PRESS;
				invalidate();
			}
			return true;
		// A click counts only when the finger lifts over the same tab it pressed. The listener
		// runs after the active index has been updated, so it sees the new tab. setActiveTab alone
		// never calls the listener.
		case MotionEvent.ACTION_UP:
			if (pressedTabPosition >= 0) {
				int tp = findTabAt(x, y);
				if (tp == pressedTabPosition) {
					setActiveTab(pressedTabPosition);
					animateTouchStartTime = System.currentTimeMillis();
					animateTouchMode = TOUCH_MODE_CLICK;
					animateTouchTabPosition = pressedTabPosition;
					animateTouchY = 2;
					pressedTabPosition = -1;
					if (onTabSelectedListener != null) {
						onTabSelectedListener.onTabSelected(this, activeTabPosition);
					}
				}
			}
			isDragging = false;
			invalidate();
			return true;
		// Before a drag starts, moving touchSlop or more from the down point cancels the press and
		// starts dragging. During a drag, touchDownScreenX follows the finger, so dx is only the
		// latest step. Steps of 1px or less are not applied and add up until they pass 1px.
		case MotionEvent.ACTION_MOVE:
			if (isDragging) {
				float dx = x - touchDownScreenX;
				if (MathF.abs(dx) > 1) {
					scrollX -= dx;
					scrollX = Range2F.limit(scrollX, 0, maxScrollX);
					touchDownScreenX = x;
					invalidate();
				}
			} else {
				if (MathF.abs(x - touchDownScreenX) >= touchSlop) {
					pressedTabPosition = -1;
					animateTouchStartTime = 0;
					isDragging = true;
					touchDownScreenX = x;
					invalidate();
				} else {
					// Sliding off the pressed tab without dragging cancels the press.
					int tp = findTabAt(x, y);
					if (tp != pressedTabPosition) {
						pressedTabPosition = -1;
						animateTouchStartTime = 0;
						invalidate();
					}
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			pressedTabPosition = -1;
			animateTouchStartTime = 0;
			isDragging = false;
			invalidate();
			return true;
		}
		// Other actions, such as extra pointers, go to the default View handling.
		return super.onTouchEvent(ev);
	}
	
	/**
	 * Out-of-range and unchanged positions are ignored. A tab that sticks out on the left is
	 * scrolled into view and left two paddings from the edge; the first tab scrolls to 0 instead.
	 * Example: scrollX 100, tab.left 80, padding 12 gives activeLeft -20 and a diff of -44, so the
	 * scroll ends at 56 and the tab starts at 24. On the right the rule is the same, except the
	 * last tab lines up exactly with the right edge.
	 */
	public void setActiveTab(int tabPosition) {
		if (tabPosition < 0 || tabPosition >= tabs.size() || tabPosition == activeTabPosition) {
			return;
		}
		animateSelectStartTime = System.currentTimeMillis();
		animateSelectFromTabPosition = activeTabPosition;
		activeTabPosition = tabPosition;
		Tab activeTab = tabs.get(activeTabPosition);
		int activeLeft = (int) (activeTab.left - scrollX);
		if (activeLeft < 0) {
			int scrollDiff = tabPosition == 0 ? (int) (-scrollX) :
			  (activeLeft - tabPadding * 2);
			scroller.startScroll((int)scrollX, 0, scrollDiff, 0, 200);
		} else { 
			float activeRight = activeTab.right - scrollX;
			if (activeRight >= getWidth()) {
				int scrollDiff = tabPosition == tabs.size() - 1 ?
						(int) (activeRight - getWidth()) :	
						((int)(activeRight) - getWidth() + tabPadding * 2);
				scroller.startScroll((int)scrollX, 0, scrollDiff, 0, 200);
			}
		}
		invalidate();
	}
	
	/**
	 * @return active tab postion
	 */
	public int getActiveTab() {
		return activeTabPosition;
	}
	
	
	/**
	 * Spans are half-open, so a border pixel belongs to the tab on its right. The result is -1
	 * above or below the view, in the margin before the first tab, or past the last tab.
	 */
	private int findTabAt(float x, float y) {
		if (y < 0 || y >= getHeight()) {
			return -1;
		}
		x += scrollX;
		for (int i = 0; i < tabs.size(); i++) {
			Tab tab = tabs.get(i);
			if (x >= tab.left && x < tab.right) {
				return i;
			}
		}
		return -1;
	}
	
}
