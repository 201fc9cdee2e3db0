/*
 * Shows a row of equal-width tabs, each with an icon and a label, and reports which tab the user
 * taps. setTabs builds the entries and arrangeTabs loads the icons and works out positions. That
 * layout needs a real width, so onSizeChanged first derives icon and label sizes from the height
 * and then runs arrangeTabs again. onDraw highlights the tab under a touch in progress or the
 * active tab, and draws active icons in colour and the others as a greyed, dimmed copy. A press on
 * a non-active tab followed by a release inside the same tab makes it active and calls the
 * listener.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TabBar extends View {

	public static interface OnTabChangeListener {
		void onTabClick(int tab);
	}
	
	private static final float RADIUS = 3f;
	private static final int PAD = 2;

	private OnTabChangeListener tabClickListener = null;

	/**
	 * Stays null until setTabs runs, and setActive reads it without a check, so setTabs must be
	 * called first.
	 */
	private TabEntry[] tabs = null;

	private int activeIndex = 0;
	/**
	 * Index of the tab pressed but not yet released, or -1 when no touch is choosing a tab.
	 */
	private int selectedIndex = -1;

	private int iconSize;
	private int labelSize;
	private int tabWidth;
	Paint activeTabBackground = new Paint();
	Paint selectedTabBackground = new Paint();
	Paint activeTabLabelPaint = new Paint();
	Paint inactiveTabLabelPaint = new Paint();
	Paint bottomLinePaint = new Paint();
	RectF tabRect = new RectF();
	Rect textBounds = new Rect();
	private int iconOffsetX;
	private int iconOffsetY;
	private int labelOffsetY;

	/**
	 * x and labelX are filled in by arrangeTabs, and activeBitmap is replaced there on every
	 * layout pass.
	 */
	private class TabEntry {
		boolean active = false;
		String label;
		int labelX;
		int x;
		Bitmap activeBitmap,inactiveBitmap;
		int iconResourceId;

		public TabEntry(String label, int iconResourceId) {
			this.label = label;
			this.iconResourceId = iconResourceId;
		}

		public Bitmap getBitmap() {
			return active ? activeBitmap : getInactiveBitmap();
		}

		/**
		 * Builds the inactive icon once: saturation 0 turns it grey and the 0.5 scale halves each
		 * colour channel while keeping alpha, so white becomes roughly 128 grey. The copy is
		 * cached until arrangeTabs sets it back to null.
		 */
		private Bitmap getInactiveBitmap() {
			if (!active && inactiveBitmap==null) {
				inactiveBitmap = Bitmap.createBitmap(activeBitmap.getWidth(), activeBitmap.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(inactiveBitmap);
				Paint paint = new Paint();
				ColorMatrix greyMatrix = new ColorMatrix();
				greyMatrix.setSaturation(0);

				ColorMatrix dimMatrix = new ColorMatrix();
				dimMatrix.setScale(.5f, .5f, .5f, 1f);

				greyMatrix.postConcat(dimMatrix);

				ColorMatrixColorFilter filter = new ColorMatrixColorFilter(greyMatrix);
				paint.setColorFilter(filter);
				canvas.drawBitmap(activeBitmap, 0, 0, paint);
			}
			return inactiveBitmap;
		}
	}

	public TabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		activeTabLabelPaint.setColor(Color.WHITE);
		inactiveTabLabelPaint.setColor(Color.GRAY);
		activeTabLabelPaint.setAntiAlias(true);
		inactiveTabLabelPaint.setAntiAlias(true);
		activeTabBackground.setAntiAlias(true);
		selectedTabBackground.setAntiAlias(true);
		bottomLinePaint.setColor(Color.GRAY);
	}

	/**
	 * The two arrays are parallel, and iconResourceIds needs at least as many entries as labels.
	 * New entries start inactive and activeIndex is left as it was, so setActive is needed to mark
	 * a tab.
	 */
	public void setTabs(String[] labels, int[] iconResourceIds) {
		tabs = new TabEntry[labels.length];
		for (int i=0; i<labels.length; i++) {
			tabs[i] = new TabEntry(labels[i], iconResourceIds[i]);
		}
		selectedIndex = -1;
		arrangeTabs();
	}

	public void setTabs(Resources resources, int[] labels, int[] iconResourceIds) {
		tabs = new TabEntry[labels.length];
		for (int i=0; i<labels.length; i++) {
			String label = resources.getString(labels[i]);
			tabs[i] = new TabEntry(label, iconResourceIds[i]);
		}
		selectedIndex = -1;
		arrangeTabs();
	}

	/**
	 * An index outside the array leaves every tab inactive but is still stored and returned by
	 * getActive.
	 */
	public void setActive(int index) {
		for (int i=0; i<tabs.length; i++) {
			tabs[i].active = (i==index);
		}
		activeIndex = index;
		invalidate();
	}
	
	public int getActive() {
		return activeIndex;
	}

	/**
	 * Runs from setTabs and from onSizeChanged and returns early until both tabs and a width
	 * exist.
	 */
	private void arrangeTabs() {
		if (tabs==null || tabs.length==0) {
			return;
		}
		int viewWidth = getWidth();
		if (viewWidth==0) {
			return; //will be called again in onSizeChanged
		}
		int viewHeight  = getHeight();

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;

		for(TabEntry entry : tabs) {
			// Every layout pass decodes and rescales each icon again. Density 0 marks the bitmap
			// as having no density, so it is drawn at its pixel size.
			entry.activeBitmap = BitmapHelper.loadUnscaled(getResources(), entry.iconResourceId, Bitmap.Config.ARGB_8888);
			entry.activeBitmap = Bitmap.createScaledBitmap(entry.activeBitmap, iconSize, iconSize, false);
			entry.activeBitmap.setDensity(0);
			entry.inactiveBitmap = null;
		}

		// Each tab gets an equal share after a PAD gap. With viewWidth 482 and 3 tabs, tabWidth is
		// 480/3 - 2 = 158, so the tabs start at x 2, 162 and 322 and the last one ends at 480.
		tabWidth = (viewWidth - PAD)/tabs.length - PAD;
		//icons
		iconOffsetX  = (tabWidth-iconSize)/2;
		// The icon's top sits at 10% of the height, and since the icon is half the height it
		// reaches 60%.
		iconOffsetY= (int)(viewHeight * 0.1f);

		//text
		activeTabLabelPaint.setTextSize(labelSize);
		inactiveTabLabelPaint.setTextSize(labelSize);

		// Ascent is negative, so subtracting it puts the top of the label text at about 70% of the
		// height.
		labelOffsetY = (int)(viewHeight * .7f - activeTabLabelPaint.getFontMetrics().ascent);


		int x = 2;
		for(TabEntry entry : tabs) {
			entry.x = x;
			activeTabLabelPaint.getTextBounds(entry.label, 0, entry.label.length(), textBounds);
			// Measured with the active paint; both label paints share the same size, so the
			// centring suits either.
			entry.labelX = entry.x + (tabWidth-textBounds.width())/2;
			x+=tabWidth + PAD;
		}

		//colors
		activeTabBackground.setColor(Color.argb(80,255,255,255));
		selectedTabBackground.setColor(Color.argb(180,255,128,0));
	}

	public void setTabClickListener(OnTabChangeListener tabClickListener) {
		this.tabClickListener = tabClickListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int width = getWidth();
		int height  = getHeight();

		tabRect.top = 0;
		tabRect.bottom = height;
		if (tabs!=null) {
			for(int i=0; i<tabs.length; i++) {
				TabEntry entry = tabs[i];
				Paint bg = null;
				Paint textPaint = null;
				// Selection takes precedence in the drawing order, but onTouchEvent only ever
				// selects tabs that are not active.
				if (i==selectedIndex) {
					bg = selectedTabBackground;
					textPaint = activeTabLabelPaint;
				} else if (entry.active) {
					bg = activeTabBackground;
					textPaint = activeTabLabelPaint;
				} else {
					bg = null;
					textPaint = inactiveTabLabelPaint;
				}

				if (bg!=null) {
					tabRect.left = entry.x;
					tabRect.right = entry.x+tabWidth;
					canvas.drawRoundRect(tabRect, RADIUS, RADIUS, bg);
				}

				Bitmap bitmap = entry.getBitmap();
				if (bitmap !=null) {
					canvas.drawBitmap(bitmap, entry.x + iconOffsetX, iconOffsetY, null);
				}

				canvas.drawText(entry.label, entry.labelX, labelOffsetY, textPaint);
			}
		}
		// A grey strip RADIUS (3 px) tall runs along the bottom edge under all tabs.
		canvas.drawRect(0, height-RADIUS, width, height, bottomLinePaint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Sizes come from the height: a 100 px tall bar gets 50 px icons and an 18 px label text
		// size.
		iconSize = (int)(h*0.5f);
		labelSize = (int)(h*0.18f);
		// A resize drops any pending press, since tab positions are about to change.
		selectedIndex = -1;
		arrangeTabs();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (tabs==null || tabs.length==0) {
			return false;
		}

		float x = event.getX();
		// getAction is not masked, so secondary-pointer actions match no case and return false.
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			selectedIndex = -1;
			for (int i=0; i<tabs.length; i++) {
				TabEntry entry = tabs[i];
				// Active tabs and the gaps between tabs leave selectedIndex at -1, but true is
				// still returned so the release arrives.
				if (!entry.active && entry.x <= x && entry.x + tabWidth >= x) {
					selectedIndex = i;
					break;
				}
			}
			invalidate();
			return true;

		case MotionEvent.ACTION_MOVE:
			return true;

		case MotionEvent.ACTION_CANCEL:
			selectedIndex = -1;
			invalidate();
			return true;

		case MotionEvent.ACTION_UP:
			if (selectedIndex>=0) {
				TabEntry entry = tabs[selectedIndex];
				// The release must fall within the same tab's horizontal span; the y position is
				// not checked.
				if (entry.x<=x && entry.x+tabWidth>=x) {
					// The tab is made active before the listener runs, so getActive inside the
					// callback already returns the new index.
					setActive(selectedIndex);
					if (tabClickListener!=null) {
						tabClickListener.onTabClick(selectedIndex);
					}
                }
				selectedIndex = -1;
				invalidate();
			}
			return true;
		}
		return false;
	}

}
