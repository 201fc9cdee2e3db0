package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A strip of icons where the user can choose one.
 * The strip is horizontal when width >= height, or vertical when width < height.
 * All the {@link IconStrip.Icon} objects added to the strip should have the same height/width ratio.
 * Once an Icon has been clicked, {@linkplain OnIconClickListener onIconClick} will be called.
 */
public class IconStrip extends View {
	
	//like a colored glow around the main icon when the user presses on it
	private static final int[] FOCUS_BUTTON_COLORS = {Color.rgb(198, 81, 0), Color.rgb(255, 146, 0), Color.rgb(255, 146, 0), Color.rgb(198, 81, 0)};
	//the background of the main icon when it's checked
	private static final int CHECKED_BUTTON_COLOR = Color.rgb(75, 102,127); 
	
	private static final int TEXT_COLOR_ENABLED = Color.rgb(255, 255,255);
	private static final int TEXT_COLOR_DISABLED = Color.rgb(220, 220,220);
	private static final int TEXT_COLOR_SHADOW = Color.rgb(128, 128,128);
	
	/**
	 * Length of the slide in milliseconds. onDraw keeps invalidating until this much time has
	 * passed since setIcons.
	 */
	private static final int ICONS_REPLACE_ANIMATION_TIME = 200;
	
	//animation
	private long timeIconsReplaceStart;
	/**
	 * Slide direction for the icon replacement. Only setIcons with a non-null array changes it.
	 */
	private boolean iconsMovingForward;
	
	/**
	 * Represent an icon in the icon strip.
	 */
	public static class Icon {
		int imageResourceId;
		int textResourceId;
		
		public Icon(int imageResourceId, int textResourceId) {
			this.imageResourceId = imageResourceId;
			this.textResourceId = textResourceId;
		}

		public int getImageResourceId() {
			return imageResourceId;
		}
	}
	
	public static interface OnIconClickListener {
		/**
		 * Called when the user clicks on an icon.
		 * The method is called when the user takes his finger off the icon.
		 * @param icon the icon that was clicked
		 */
		void onIconClick(Icon icon);
	}
	
	public static interface OnIconPressChangeListener {
		/**
		 * Called when the state of an icon's press changes.
		 * @param icon - the icon
		 * @param isPressed true if this icon is pressed down. When it's not pressed, false is called with
		 * the icon as well.
		 */
		void onIconPressChange(Icon icon, boolean isPressed);
	}
	
	private OnIconClickListener iconClickListener = null;
	private OnIconPressChangeListener iconPressChangeListener = null;
	
	private int iconSize;
	private float textSize;
	/**
	 * Distance from the icon's bottom edge to the text baseline. It equals the negated ascent, so
	 * the top of the text lines up with the bottom of the icon.
	 */
	float textOffsetY;
	
	//all the icons that are being displayed
	private DisplayedIcon[] displayIcons = null;
	//the icon that the user is currently pressing.
	private int selectedIndex = -1; 
	//the icons that we're replacing
	private DisplayedIcon[] previousIcons = null;
	
	
	/**
	 * Extension of Icon with some display parameters
	 */
	private class DisplayedIcon {

		Icon icon;
		String text;
		int textOffsetX;
		
		Bitmap disabledBitmap = null;
		Bitmap bitmap;
		RectF clickArea;
		int x;
		int y;
		boolean enabled = true;
		boolean checked = false;
		
		public DisplayedIcon(Icon icon, String text) {
			this.icon = icon;
			this.text = text;
		}

		public Bitmap getBitmap() {
			if (enabled) {
				return bitmap;
			} else {
				return getDisabledBitmap();
			}
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}
		

		public void setChecked(boolean checked) {
			this.checked = checked;
		}

		/**
		 * Built on the first call while disabled and reused after that. Re-enabling keeps the
		 * cached copy.
		 */
		private Bitmap getDisabledBitmap() {
			if (!enabled && disabledBitmap == null) {
				disabledBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(disabledBitmap);
				Paint p = new Paint();
				ColorMatrix cm = new ColorMatrix();
				cm.setSaturation(0);
				ColorMatrix cmScale = new ColorMatrix();
				cmScale.setScale(1.2f, 1.2f, 1.2f, 0.35f);
				// postConcat applies the scale after desaturation, so the grey image is brightened
				// by 20% per channel and its alpha drops to 35%.
				cm.postConcat(cmScale); 
				
				ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
				p.setColorFilter(filter);
				c.drawBitmap(bitmap, 0f, 0f, p);
			}
			
			return disabledBitmap;
		}
	}
	
	Paint textPaint = new Paint();
	Paint focusIconBackground = new Paint();
	Paint checkedButtonPaint = new Paint();
	
	/**
	 * Constructor.
	 * No icons are initially being displayed. Use {@linkplain IconStrip#setIcons(Icon[]) setIcons}
	 * to add icons.
	 */
	public IconStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		textPaint.setAntiAlias(true);
		checkedButtonPaint.setColor(CHECKED_BUTTON_COLOR);
		checkedButtonPaint.setStyle(Paint.Style.FILL);
	}
	
	/**
	 * Changes the typeface of the texts
	 * @param typeface
	 */
	public void setTypeface(Typeface typeface) {
		textPaint.setTypeface(typeface);
	}
	
	/**
	 * Set all the icons to be displayed.
	 * @param icons the icons to display.
	 */
	public void setIcons(Icon[] icons) {
		setIcons(icons, true);
	}
	
	/**
	 * same as {@linkplain #setIcons(Icon[])} but with a choice of the replace animation direction
	 * @param icons
	 * @param goingForward - used to determine animation direction.
	 */
	public void setIcons(Icon icons[], boolean goingForward) {
		if (icons != null) {
			// The outgoing icons are kept so onDraw can slide them away while the new ones slide
			// in.
			previousIcons = displayIcons;
			iconsMovingForward = goingForward;
		}
		
		displayIcons = (icons == null ? null : new DisplayedIcon[icons.length]);
		for (int i=0; icons != null && i<icons.length; i++) {
			displayIcons[i] = new DisplayedIcon(icons[i], getResources().getString(icons[i].textResourceId));
		}
		
		// The old press index may not exist in the new array, so the press is cleared.
		selectedIndex = -1;
		// While iconSize is still 0 this does nothing, and the bitmaps are first loaded by
		// onSizeChanged.
		arrangeIcons();
		timeIconsReplaceStart = System.currentTimeMillis();
		invalidate();
	}

	public void setEnabled(Icon icon, boolean enabled) {
		if (displayIcons == null || displayIcons.length==0) {
			return;
		}
		
		for (int i=0; i<displayIcons.length; i++) {
			DisplayedIcon displayIcon = displayIcons[i];
			// Icons are matched by image resource id, and only the first match is changed.
			if (displayIcon.icon.imageResourceId==icon.imageResourceId) {
				if (displayIcon.enabled!=enabled) {
					displayIcon.setEnabled(enabled);
					invalidate();
				}
				break;
			}
		}
	}
	
	public void setChecked(Icon icon, boolean checked) {
		if (displayIcons == null || displayIcons.length==0) {
			return;
		}
		
		for (int i=0; i<displayIcons.length; i++) {
			DisplayedIcon displayIcon = displayIcons[i];
			if (displayIcon.icon.imageResourceId==icon.imageResourceId) {
				if (displayIcon.checked!=checked) {
					displayIcon.setChecked(checked);
					invalidate();
				}
				break;
			}
		}
	}
	
	/**
	 * Calculates where to draw each of the displayed icons and the clickable area.
	 */
	private void arrangeIcons() {
		// iconSize stays 0 until the first onSizeChanged, so nothing can be laid out before then.
		if (displayIcons == null || displayIcons.length==0 || iconSize==0) {
			return;
		}
		
		int width = getWidth();
		int height = getHeight();
		
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// Decodes at the resource's stored pixel size, with no density scaling, before resizing to
		// iconSize.
		opt.inScaled = false;
		Rect textRect = new Rect();
		
		//load bitmaps and text size
		for (int i=0; i<displayIcons.length; i++) {
			DisplayedIcon icon = displayIcons[i];
			Bitmap sourceBitmap = BitmapFactory.decodeResource(getResources(), icon.icon.imageResourceId, opt);
			icon.bitmap = Bitmap.createScaledBitmap(sourceBitmap, iconSize, iconSize, false);
			// Density 0 means no density, so drawBitmap draws the bitmap at its pixel size without
			// rescaling.
			icon.bitmap.setDensity(0);
			
			textPaint.getTextBounds(icon.text, 0, icon.text.length(), textRect);
			// Centres the text under the icon. It goes negative when the text is wider than the
			// icon, and the text then overhangs both sides.
			icon.textOffsetX = (iconSize-textRect.width()) / 2;
			
		}
		
		if (width >= height) {
			//horizontal strip - width>=height
			
			//set the colored background of the icon we're pressing
			focusIconBackground.setShader(new LinearGradient(0, 0, 0, height, FOCUS_BUTTON_COLORS, null, Shader.TileMode.CLAMP));
			
			//the icon and its text are centered vertically, including the space
			//between the icon and the text
			int y = (int) ((height - iconSize - 2 - textSize) / 2.0f);
			
			//only one icon
			if (displayIcons.length == 1) {
				displayIcons[0].x = (width-iconSize)/2;
				displayIcons[0].y = y;	
				displayIcons[0].clickArea = new RectF(0, 0, width, height);
				
			//two or more icons
			} else {
				//the space between each icon, leaving half an icon of margin at both ends
				float xStep = ((float) (width - iconSize - displayIcons.length*iconSize)) / (displayIcons.length-1);
				float x = iconSize/2;
				
				//make sure the click areas don't intersect
				int halfClickAreaWidth = (int) Math.min(iconSize, xStep / 2.0f);
				
				for (int i=0; i<displayIcons.length; i++) {
					displayIcons[i].x = (int) x;
					displayIcons[i].y = y;					
					displayIcons[i].clickArea = new RectF(x-halfClickAreaWidth, 0, x+iconSize+halfClickAreaWidth, height);
					x += iconSize + xStep;
				}
			}
			
		} else {
			//vertical strip - width<height
			focusIconBackground.setShader(new LinearGradient(0, 0, width, 0, FOCUS_BUTTON_COLORS, null, Shader.TileMode.CLAMP));
			
			//the icon is centered horizontally
			int x = (width-iconSize)/2;
			
			//only one icon
			if (displayIcons.length == 1) {
				displayIcons[0].x = x;
				displayIcons[0].y = (height-iconSize)/2;
				displayIcons[0].clickArea = new RectF(0, 0, width, height);
				
			}else {
				//the y step leaves a quarter icon of margin at the top and bottom, including text
				float yStep = ((float) (height - iconSize/2 - displayIcons.length*(iconSize+2+textSize))) / (displayIcons.length-1);
				float y = iconSize/4;
				
				//make sure the click areas don't intersect
				int halfClickAreaHeight = (int) Math.min(iconSize, yStep / 2.0f);
				
				for (int i=0; i<displayIcons.length; i++) {
					displayIcons[i].x = x;
					displayIcons[i].y = (int) y;					
					displayIcons[i].clickArea = new RectF(0, y-halfClickAreaHeight, width, y+iconSize+2+textSize+halfClickAreaHeight);
					y += iconSize + 2 + textSize + yStep;
				}
			}
		}
	}
	
	/**
	 * Set a listener to be called when a user clicks on an icon.
	 * @param listener to be called
	 */
	public void setOnIconClickListener(OnIconClickListener listener) {
		this.iconClickListener = listener;
	}
	
	/**
	 * Set a listener to be called when the press state of an icon changes.
	 * @param listener to be called
	 */
	public void setOnIconPressChangeListener(OnIconPressChangeListener listener) {
		this.iconPressChangeListener = listener;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int previousOffsetX = 0;
		int previousOffsetY = 0;
		//show moving previous bitmaps
		if (previousIcons != null) {
			int timePassedFromStart = (int) (System.currentTimeMillis() - timeIconsReplaceStart);
			//animation in progress
			if (timePassedFromStart <= ICONS_REPLACE_ANIMATION_TIME) { 
				
				//horizontal
				if (getWidth() > getHeight()) {
					int relativeTime = (iconsMovingForward ? ICONS_REPLACE_ANIMATION_TIME - timePassedFromStart : timePassedFromStart);
					// The offset runs from the full width down to 0 when moving forward. For
					// example, at 100 ms of 200 on a 500-wide view it is 250. The new icons below
					// use the same offset.
					previousOffsetX = (getWidth() * relativeTime / ICONS_REPLACE_ANIMATION_TIME);
					
					for (int i=0; i<previousIcons.length; i++) {
						DisplayedIcon icon = previousIcons[i];
						Bitmap bmp = icon.getBitmap();
						if (bmp == null) {
							continue;
						}
						canvas.drawBitmap(bmp, icon.x + previousOffsetX - getWidth(), icon.y, null);
					}
				//vertical
				}else {
					int relativeTime = (iconsMovingForward ? ICONS_REPLACE_ANIMATION_TIME - timePassedFromStart : timePassedFromStart);
					// The offset runs from the full height down to 0 when moving forward, and the
					// new icons below are shifted by it too.
					previousOffsetY = (getHeight() * relativeTime / ICONS_REPLACE_ANIMATION_TIME);
					
					for (int i=0; i<previousIcons.length; i++) {
						DisplayedIcon icon = previousIcons[i];
						Bitmap bmp = icon.getBitmap();
						if (bmp == null) {
							continue;
						}
						canvas.drawBitmap(bmp, icon.x, icon.y + previousOffsetY - getHeight(), null);
					}
				}
				
				// Schedules the next frame, so the slide advances without any external trigger.
				invalidate();
			} else {
				// Once the time is up the old icons are dropped, and both offsets stay 0 from then
				// on.
				previousIcons = null;
			}
		}
		
		if (displayIcons != null) {
			//draw the focus button background rect
			if (selectedIndex >= 0) {
				// The press gradient is drawn at the laid-out position and is not shifted by the
				// slide.
				canvas.drawRect(displayIcons[selectedIndex].clickArea, focusIconBackground);
			}
			
			//draw each icon with its checked background and text
			for (int i=0; i<displayIcons.length; i++) {
				DisplayedIcon icon = displayIcons[i];
				
				// The pressed icon skips the checked fill so its gradient stays visible.
				if (icon.checked && i != selectedIndex) {
					canvas.drawRect(previousOffsetX + icon.clickArea.left, previousOffsetY + icon.clickArea.top,
							previousOffsetX + icon.clickArea.right, previousOffsetY + icon.clickArea.bottom, checkedButtonPaint);
				}
				
				canvas.drawBitmap(icon.getBitmap(), icon.x + previousOffsetX, icon.y + previousOffsetY, null);
				
				if (icon.enabled) {
					// The shadow is drawn one pixel above the main text, and only for enabled
					// icons.
					textPaint.setColor(TEXT_COLOR_SHADOW);
					canvas.drawText(icon.text, icon.x + previousOffsetX + icon.textOffsetX, icon.y + previousOffsetY + iconSize + textOffsetY - 1, textPaint);
				}
				
				int textColor = (icon.enabled ? TEXT_COLOR_ENABLED : TEXT_COLOR_DISABLED);
				textPaint.setColor(textColor);
				canvas.drawText(icon.text, icon.x + previousOffsetX + icon.textOffsetX, icon.y + previousOffsetY + iconSize + textOffsetY, textPaint);
			}
		}
	}
	
	@Override
	protected void onSizeChanged(int width, int height, int oldWidth,
			int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		
		//horizontal
		if (width>height) {
			// For example, height 100 gives iconSize 70 and textSize 22. In the vertical case,
			// width 100 gives 60 and 16.
			iconSize = (int) (0.7f * height);
			textSize = height * 0.22f;
			
		} else {
			iconSize = (int) (0.6f * width);
			textSize = width * 0.16f;
		}
		
		textPaint.setTextSize(textSize);
		
		//offset of text from baseline 
		textOffsetY = -textPaint.ascent();

		// Positions are recomputed for the new size, so any press and any running slide would
		// point at stale coordinates.
		selectedIndex = -1;
		previousIcons = null;
		
		arrangeIcons();
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		if (displayIcons == null || displayIcons.length == 0) {
			return false;
		}
		
		float x = me.getX();
		float y = me.getY();
		
		switch(me.getAction()) {
		case MotionEvent.ACTION_DOWN:
			selectedIndex = -1;
			for (int i=0; i<displayIcons.length; i++) {
				DisplayedIcon dispIcon = displayIcons[i];
				// Disabled icons can't be pressed. The first area that contains the point wins.
				if (dispIcon.enabled && dispIcon.clickArea.contains(x, y)) {
					selectedIndex = i;
					if (iconPressChangeListener != null) {
						iconPressChangeListener.onIconPressChange(dispIcon.icon, true);
					}					
					break;
				}
			}
			invalidate();
			return true;
		
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (selectedIndex >= 0) {
				DisplayedIcon selectedIcon = displayIcons[selectedIndex];
				if (iconPressChangeListener != null) {
					iconPressChangeListener.onIconPressChange(selectedIcon.icon, false);
				}
				// The release always ends the press. A click fires only when the finger is lifted
				// inside the same icon's area.
				if (me.getAction() == MotionEvent.ACTION_UP && selectedIcon.clickArea.contains(x, y) && iconClickListener != null) {
					iconClickListener.onIconClick(selectedIcon.icon);
				}
				selectedIndex = -1;
				invalidate();
			}
			return true;
			
		case MotionEvent.ACTION_MOVE:			
			// Moves are consumed but do not change the press, so leaving the area only cancels the
			// click at release.
			return true;
		}
		
		return false;
	}
}
