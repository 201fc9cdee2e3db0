package com.ixneren.common.android;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Similar to the Gallery in many ways, but looks much cooler and has tilted
 * thumbnails which are not laid out on a line
 */
public class CoverFlowView extends View implements GestureDetector.OnGestureListener {

	private static final float ANGLE_FULLY_TILTED = 70;
	private static final float ANGLE_FULLY_TILTED_STRETCH = 78;

	private static final int SCROLL_DURATION_FAST = 500;
	private static final int SCROLL_DURATION_SLOW = 3000;

	private static final int ANIMATION_TIME_ALL_ITEMS_SLIDE_OUT = 500;

	private static final float THUMBNAIL_WITH_REFLECTION_ASPECT_RATIO = 1;
	// the aspect ratio of the image excluding the reflection
	private static final float THUMBNAIL_ASPECT_RATIO = (float) 4 / 3;

	private static final float OVERLAY_HEIGHT_FROM_THUMBNAIL_WIDTH = 0.4f;

	private static final float EXPANDED_THUMBNAIL_WIDTH_FROM_SCREEN_PORTRAIT = 0.6f;
	private static final float EXPANDED_THUMBNAIL_WIDTH_FROM_SCREEN_LANDSCAPE = 0.45f;
	private static final float COLLAPSED_THUMBNAIL_WIDTH_FROM_EXPANDED_WIDTH = 0.23f;

	private static final float SCALE_FULLY_TILTED = 0.85f;

	private static final float JUMP_HEIGHT_FROM_THUMBNAIL_HEIGHT = 0.06f;

	final static Interpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();
	final static Interpolator ACCELERATE_INTERPOLATOR = new AccelerateDecelerateInterpolator();

	private static final float TITLE_HEIGHT_FROM_THUMBNAIL_HEIGHT = 0.09f;
	private static final float SUBTITLE_HEIGHT_FROM_THUMBNAIL_HEIGHT = 0.066f;

	private static final int MIN_TITLE_HEIGHT_DIP = 18;
	private static final int MIN_SUBTITLE_HEIGHT_DIP = 15;

	private static final float DRAG_FRICTION = 2;

	// definitions of dynamic sizes and positions
	private int thumbnailWidth;
	private int thumbnailHeightWithoutReflection;
	private int thumbnailReflectionHeight;
	private int thumbnailFullHeight;
	private int sideThumbnailWidth;
	private int thumbnailTop;
	private int titleY;
	private int subTitleY;
	private int subTitleX;
	private int titleX;
	private int centerX;

	private int scrollX;
	private int scrollMaxX;
	private int scrollSideMargin;
	private int lastScrollX;
	private boolean isScrollingRight;

	// how many items to display on each side. Calculated according to expanded
	// item size.
	private int itemsOnEachSide;

	// the items to be displayed
	private static final ArrayList<ItemInfo> EMPTY_ITEMS = new ArrayList<ItemInfo>(
			0);
	private ArrayList<ItemInfo> items = EMPTY_ITEMS;

	private boolean isAnimatingListChange = false;
	private boolean isDuringPress;
	private boolean isDuringFling;
	private boolean isTouching;

	private Rect textBounds = new Rect();

	private GestureDetector gestureDetector;
	private OnSelectListener selectListener = null;
	private OnFocusChangeListener focusChangeListener = null;

	private Scroller scroller;

	private Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint subTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint pressedItemPaint;
	private Paint filterBitmapPaint;

	private int focusItemIndex = 0;

	private String title = "";
	private String subTitle = "";

	private Camera camera = new Camera();
	private Matrix matrix = new Matrix();

	private FlipAnimator flipAnimator;
	private JumpAnimator jumpAnimator;

	private ExecutorService imageLoaderExecutor;

	private Bitmap emptyBitmap;

	public CoverFlowView(Context context) {
		super(context);
		init(context);
	}

	public CoverFlowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		flipAnimator = new FlipAnimator();
		jumpAnimator = new JumpAnimator();
		titlePaint.setColor(Color.WHITE);
		subTitlePaint.setColor(Color.WHITE);
		gestureDetector = new GestureDetector(getContext(), this);
		// Long press is off, so a held touch still ends in onSingleTapUp or onScroll.
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
		pressedItemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		pressedItemPaint.setStyle(Paint.Style.STROKE);
		pressedItemPaint.setColor(Color.rgb(255, 128, 0));
		pressedItemPaint.setStrokeWidth(8);
		pressedItemPaint.setMaskFilter(new BlurMaskFilter(4f,
				BlurMaskFilter.Blur.NORMAL));

		filterBitmapPaint = new Paint();
		filterBitmapPaint.setFilterBitmap(true);

		imageLoaderExecutor = Executors.newSingleThreadExecutor();
	}

	public void setItems(final ArrayList<ItemInfo> newItems) {
		setItems(newItems, false);
	}

	/**
	 * sets the items to be displayed <br>
	 * If the current displayed item also appears in the new items, the call
	 * will try to maintain the same displayed item, trying to emulate the same
	 * "refresh" of the list
	 * 
	 * @param newItems
	 *            the items to be displayed
	 * @param animate
	 *            whether or not to animate the change
	 */
	public void setItems(final ArrayList<ItemInfo> newItems, boolean animate) {

		stopAnimators();

		// Do we have a current focus item?
		final String focusItemId;
		if (items.isEmpty()) {
			focusItemId = null;
		} else {
			focusItemId = items.get(focusItemIndex).id;
		}

		if (!animate || items.isEmpty()) { // no animation for the first display
			// The list is kept by reference and must not be null, since items.isEmpty() is called
			// on it.
			items = newItems;
			setupUI();

			int itemIndexById = getItemIndexById(focusItemId);
			setFocusedItem(itemIndexById, true, false);
			scrollX = getItemCenterScrollPosition(itemIndexById);

		} else {
			// Slide-out scrolls past scrollMaxX by a thumbnail width. scrollTo leaves this
			// unclamped while isAnimatingListChange is set.
			isAnimatingListChange = true;
			// slide the old items out
			scroller.startScroll(scrollX, 0, scrollMaxX + thumbnailWidth, 0,
					ANIMATION_TIME_ALL_ITEMS_SLIDE_OUT);
			// after ANIMATION_TIME_ALL_ITEMS_SLIDE_OUT, replace the items,
			// reset focus to the focus item and pan the scroll offset from 0
			Handler h = new Handler();
			// new Handler() binds to the calling thread's Looper, so setItems must run on a thread
			// that has one, normally the UI thread.
			h.postDelayed(new Runnable() {

				@Override
				public void run() {

					// Stops the slide-out scroll, which may still be running when the delay
					// expires.
					stopAnimators();

					items = newItems;
					isAnimatingListChange = false;
					setupUI();
					setFocusedItem(getItemIndexById(focusItemId), true, false);
					// Starting from 0 pans the new items in from the first item to the kept focus
					// item.
					scrollX = 0;
					scrollToCenterOfFocusItem(ANIMATION_TIME_ALL_ITEMS_SLIDE_OUT);
				}
			}, ANIMATION_TIME_ALL_ITEMS_SLIDE_OUT);

		}

		invalidate();
	}

	public void setOnSelectListener(OnSelectListener selectListener) {
		this.selectListener = selectListener;
	}

	public void setOnFocusChangeListener(
			OnFocusChangeListener focusChangeListener) {
		this.focusChangeListener = focusChangeListener;
	}

	private int getItemIndexById(String id) {
		// Default when no item matches, including a null id.
		int res = 0;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).id.equals(id)) {
				res = i;
				break;
			}
		}
		return res;
	}

	public void setFocusedItem(String id, boolean animate) {
		setFocusedItem(getItemIndexById(id), false, animate);
	}

	public String getFocusedItemId() {

		if (items.isEmpty()) {
			return null;
		}

		return items.get(focusItemIndex).id;

	}

	/**
	 * calculates the dynamic sizes of the various elements of the flow, based
	 * on the dimensions and sizes of the output image
	 */
	private void setupUI() {
		int h = getHeight();
		int w = getWidth();

		// Size is unknown before layout; onSizeChanged calls this again.
		if (w == 0 || h == 0) {
			return;
		}

		int sw = w;
		float expandedWidthFromScreen = (w >= h ? EXPANDED_THUMBNAIL_WIDTH_FROM_SCREEN_LANDSCAPE
				: EXPANDED_THUMBNAIL_WIDTH_FROM_SCREEN_PORTRAIT);
		thumbnailWidth = (int) (sw * expandedWidthFromScreen);
		thumbnailFullHeight = (int) (thumbnailWidth / THUMBNAIL_WITH_REFLECTION_ASPECT_RATIO);
		float maxThumbnailHeight = h * 0.86f;

		// We want to keep the entire thumbnail plus space for title in screen
		// Bound thumbnail sizes
		if (thumbnailFullHeight > maxThumbnailHeight) {
			thumbnailFullHeight = (int) maxThumbnailHeight;
			thumbnailWidth = (int) (thumbnailFullHeight * THUMBNAIL_WITH_REFLECTION_ASPECT_RATIO);
		}

		// This is the height of the image that excludes the reflection
		// we need this to draw the overlay on. For it to look natural it needs
		// to be on the real image and not it's reflection
		thumbnailHeightWithoutReflection = (int) (thumbnailWidth / THUMBNAIL_ASPECT_RATIO);
		thumbnailReflectionHeight = thumbnailFullHeight
				- thumbnailHeightWithoutReflection;

		sideThumbnailWidth = (int) (thumbnailWidth * COLLAPSED_THUMBNAIL_WIDTH_FROM_EXPANDED_WIDTH);

		int emptyPanningSpace = (w - thumbnailWidth) / 2;// half of the total
															// unused space
		itemsOnEachSide = emptyPanningSpace / sideThumbnailWidth + 1;

		thumbnailTop = (h - thumbnailFullHeight) / 2;

		// Worked example, portrait 1080x1920: thumbnailWidth 648, full height 648 (ratio 1), image
		// 486 plus reflection 162, sideThumbnailWidth 149, itemsOnEachSide 216 / 149 + 1 = 2,
		// scrollSideMargin 216 - 74 = 142, scrollMaxX 284 + 149 * items.size().
		scrollSideMargin = (w - thumbnailWidth) / 2 - sideThumbnailWidth / 2;
		scrollMaxX = scrollSideMargin + sideThumbnailWidth * items.size()
				+ scrollSideMargin;

		createEmptyBitmap();

		// text size

		// dip * density, rounded
		float density_diff = getContext().getResources().getDisplayMetrics().density;

		// Minimum text sizes in pixels: 18 dip at density 2 is 36 px. A 648 px thumbnail gives a
		// 58 px title.
		int minTitleSize = (int) (MIN_TITLE_HEIGHT_DIP * density_diff + 0.5f);
		int minSubTitleSize = (int) (MIN_SUBTITLE_HEIGHT_DIP * density_diff + 0.5f);

		float titleTextSizeFloat = Math.max(minTitleSize, thumbnailFullHeight
				* TITLE_HEIGHT_FROM_THUMBNAIL_HEIGHT);
		float subTitleTextSizeFloat = Math.max(minSubTitleSize,
				thumbnailFullHeight * SUBTITLE_HEIGHT_FROM_THUMBNAIL_HEIGHT);
		titlePaint.setTextSize(titleTextSizeFloat);
		subTitlePaint.setTextSize(subTitleTextSizeFloat);

		// leave some space between every 2 items vertically
		int verticalSpace = (int) (titleTextSizeFloat * 0.3f);

		// ascent() is negative, so the baseline sits one text height plus a gap below the image
		// part, over the reflection.
		titleY = (int) (+thumbnailTop + thumbnailHeightWithoutReflection
				- titlePaint.ascent() + verticalSpace);
		subTitleY = (int) (titleY + titleTextSizeFloat + verticalSpace);
	}

	private void createEmptyBitmap() {
		final Bitmap tempImage = Bitmap.createBitmap(thumbnailWidth,
				thumbnailHeightWithoutReflection, Bitmap.Config.RGB_565);
		Paint borderPaint = new Paint();
		borderPaint.setColor(Color.rgb(30, 30, 30));
		borderPaint.setStyle(Paint.Style.FILL);

		Canvas tmpCanvas = new Canvas(tempImage);
		tmpCanvas.drawRect(0, 0, thumbnailWidth,
				thumbnailHeightWithoutReflection, borderPaint);

		borderPaint.setColor(Color.GRAY);
		borderPaint.setStyle(Paint.Style.STROKE);
		// Inset by one pixel so the stroke stays inside the bitmap.
		tmpCanvas.drawRect(0, 0, thumbnailWidth - 1,
				thumbnailHeightWithoutReflection - 1, borderPaint);

		// Add reflection
		emptyBitmap = BitmapHelper.addReflection(tempImage, thumbnailReflectionHeight, 0);
		tempImage.recycle();
	}

	/**
	 * sets view to focus on the item with the given index
	 * 
	 * @param newFocusItemIndex
	 *            the index of the item to focus on
	 * @param force
	 *            if set, focus is changed even if it is already on the given
	 *            item
	 * @param animate
	 *            whether the transition to the given item will be animated
	 */
	private void setFocusedItem(int newFocusItemIndex, boolean force,
			boolean animate) {
		if (!force && newFocusItemIndex == focusItemIndex) {
			return;
		}

		// Before layout only the index is stored. onSizeChanged re-applies it with force once
		// sizes are known.
		int w = getWidth();
		if (w == 0) {
			focusItemIndex = newFocusItemIndex;
			return;
		}

		int oldFocusItemIndex = focusItemIndex;
		focusItemIndex = newFocusItemIndex;

		title = null;
		subTitle = null;
		if (items != null && items.size() > focusItemIndex) {
			ItemInfo focusItemInfo = items.get(focusItemIndex);
			title = focusItemInfo.title;
			subTitle = focusItemInfo.subTitle;
		}

		// Null titles become "" so getTextBounds and drawText never get null.
		if (title == null) {
			title = "";
		}

		if (subTitle == null) {
			subTitle = "";
		}

		titlePaint.getTextBounds(title, 0, title.length(), textBounds);
		titleX = (w - textBounds.width()) / 2;

		subTitlePaint.getTextBounds(subTitle, 0, subTitle.length(), textBounds);
		subTitleX = (w - textBounds.width()) / 2;

		if (animate) {
			flipAnimator.start(focusItemIndex, oldFocusItemIndex);
		} else {
			scrollX = getItemCenterScrollPosition(focusItemIndex);
		}


		// Release unused thumbnails
		for (int i=0; i< focusItemIndex-itemsOnEachSide-2 && i < items.size();++i) {
			releaseThumbnail(items.get(i));
		}
		
		for (int i=focusItemIndex+itemsOnEachSide+2; i < items.size();++i){
			releaseThumbnail(items.get(i));
		}
		
		invalidate();

		// Fires on every focus change, including forced ones from setItems and onSizeChanged.
		fireFocusChangeEvent();
	}

	private void releaseThumbnail(ItemInfo itemInfo) {
		if (itemInfo.thumbnail != null) {
			itemInfo.thumbnail.recycle();
			 itemInfo.thumbnail = null;
			 itemInfo.thumbnailLoading = false;
		}
	}

	/**
	 * sets view to focus on the item with the given index with an animation
	 * 
	 * @param newFocusItemIndex
	 *            the index of the item to focus on
	 */
	private void setFocusedItem(int newFocusItemIndex) {
		setFocusedItem(newFocusItemIndex, false, true);
	}

	/**
	 * 
	 * @param itemIndex
	 *            the index of the item
	 * @return the scroll position that represents that item (at 0, first item
	 *         center at middle of screen)
	 */
	private int getItemCenterScrollPosition(int itemIndex) {
		// Each item owns a slot sideThumbnailWidth wide after the left margin. With the sizes
		// above, item i centres at 216 + 149 * i.
		return scrollSideMargin + itemIndex * sideThumbnailWidth
				+ sideThumbnailWidth / 2;
	}

	private int getFocusItemCenterScrollOffset() {
		int res = scrollX
				- getItemCenterScrollPosition(focusItemIndex);

		// Skipped during a list change so the slide-out moves items the full scroll distance off
		// screen.
		if (!isAnimatingListChange) {
			if (res < -sideThumbnailWidth || res > sideThumbnailWidth) {
				float min;
				if (res < 0) {
					min = (-res - sideThumbnailWidth);
				} else {
					min = (res - sideThumbnailWidth);
				}
				float max = scrollSideMargin;
				// Rubber-band past one slot: an excess e is drawn as e * (1 - e / (2 *
				// scrollSideMargin)). With scrollSideMargin 142, an excess of 142 is drawn as 71,
				// so the focus item lags the finger beyond its own slot.
				float normalized = (1.0f - min / max + 1.0f) / 2.0f;
				int stretched = (int) (normalized * min);
				if (res < 0) {
					res = -sideThumbnailWidth - stretched;
				} else {
					res = sideThumbnailWidth + stretched;
				}
			}
		}

		return res;
	}

	/**
	 * 
	 * @return index of the item that is half way between center of item and
	 *         closest margin
	 */
	private int getFocusItemIndexFromPosition() {
		// Inverse of the slot layout: with margin 142 and slot 149, scrollX 400 gives (400 - 142)
		// / 149 = 1. The result is clamped to a valid index, and on an empty list it is 0.
		return Math
				.max(0,
						Math.min(
								(scrollX - scrollSideMargin)
										/ sideThumbnailWidth, items.size() - 1));
	}

	private void scrollToCenterOfItem(int itemIndex, int maxTime) {
		int position = getItemCenterScrollPosition(itemIndex);
		int offset = position - scrollX;
		if (offset != 0) {
			scroller.startScroll(scrollX, 0, offset, 0, maxTime);
			// A new scroll cancels any jump so its select event is not fired.
			jumpAnimator.forceFinished();
			invalidate();
		}

	}

	private void scrollToCenterOfFocusItem(int maxTime) {
		scrollToCenterOfItem(focusItemIndex, maxTime);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		centerX = w / 2;

		setupUI();
		// setupUI must run first: the text positions come from the paint sizes it sets.
		setFocusedItem(focusItemIndex, true, false);
		scrollX = getItemCenterScrollPosition(focusItemIndex);

		// On first layout only, the view starts at 0, or half a slot before the focus item, and
		// slowly scrolls to centre it.
		if (oldw == 0) {
			if (focusItemIndex == 0) {
				scrollX = 0;
			} else {

				scrollX = getItemCenterScrollPosition(focusItemIndex)
						- sideThumbnailWidth / 2;

			}
			scrollToCenterOfFocusItem(SCROLL_DURATION_SLOW);
		}
	}

	private void scrollTo(float x) {
		// Clamp to the scroll range unless the list change is being animated
		int newx = (int) (isAnimatingListChange ? x : Math.max(0,
				Math.min(scrollMaxX, x)));
		if (scrollX != newx) {
			lastScrollX = scrollX;
			scrollX = newx;
			isScrollingRight = (scrollX > lastScrollX);

			setFocusedItem(getFocusItemIndexFromPosition());
			invalidate();
		}
	}

	private void scrollBy(float dx) {
		scrollTo(scrollX + dx);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (items.isEmpty()) {
			return;
		}

		// The scroller is driven from onDraw: each frame pulls its position and invalidates. When
		// a fling ends, the focus item is snapped to centre here.
		if (scroller.computeScrollOffset()) {
			scrollTo((int) scroller.getCurrX());
			invalidate();
		} else if (isDuringFling) {
			isDuringFling = false;
			scrollToCenterOfFocusItem(SCROLL_DURATION_FAST);
		}

		flipAnimator.computeState();
		if (!flipAnimator.isFinished()) {
			invalidate();
		}

		// Outermost items are drawn first on each side so nearer ones overlap them, and the focus
		// item is drawn last, on top.
		for (int i = -itemsOnEachSide; i < 0; i++) {
			drawSideItem(canvas, focusItemIndex + i);
		}

		for (int i = itemsOnEachSide; i > 0; i--) {
			drawSideItem(canvas, focusItemIndex + i);
		}

		drawFocusItem(canvas);

		if (!isAnimatingListChange) {
			canvas.drawText(title, titleX, titleY, titlePaint);
			canvas.drawText(subTitle, subTitleX, subTitleY, subTitlePaint);
		}

	}

	private void drawFocusItem(Canvas canvas) {

		jumpAnimator.computeState();
		Bitmap focusItemBitmap = getThumbnail(items.get(focusItemIndex));
		if (flipAnimator.isFinished()) {
			// the offset of the focus item from the point in which the
			// scrolling is neutral
			int offset = getFocusItemCenterScrollOffset();
			// the left edge of the orig thumbnail, with offset
			int l = centerX - thumbnailWidth / 2 - offset;

			if (jumpAnimator.isFinished()) {

				if (isDuringPress) {
					// Draw a rectangle around it
					canvas.drawRect(l, thumbnailTop, l + thumbnailWidth,
							thumbnailTop + thumbnailHeightWithoutReflection,
							pressedItemPaint);
				}
				canvas.drawBitmap(focusItemBitmap, l, thumbnailTop, null);

				// The listener hears of a selection only after the jump animation completes.
				if (jumpAnimator.isJustFinished()) {
					fireSelectEvent();
				}

			} else {

				// need to animate the jumping
				float animatedHeight = jumpAnimator.getHeight();
				// For height 1 and a full height of 648, the jump is 38 px. The image half moves
				// up and the reflection half moves down, each clipped to its own band.
				int jumpHeight = (int) (animatedHeight
						* JUMP_HEIGHT_FROM_THUMBNAIL_HEIGHT * thumbnailFullHeight);
				// draw the reflection part only, shifted down by the jump
				canvas.save();

				canvas.clipRect(l, thumbnailTop + jumpHeight
						+ thumbnailHeightWithoutReflection, l + thumbnailWidth,
						thumbnailTop + jumpHeight + thumbnailFullHeight);

				canvas.drawBitmap(focusItemBitmap, l, thumbnailTop + jumpHeight,
						null);
				canvas.restore();

				canvas.save();
				// draw the image part only, mid-jump
				canvas.clipRect(l, thumbnailTop - jumpHeight, l + thumbnailWidth,
						thumbnailTop - jumpHeight
								+ thumbnailHeightWithoutReflection);
				canvas.drawBitmap(focusItemBitmap, l, thumbnailTop - jumpHeight,
						null);
				canvas.restore();
				

				invalidate();

			}
		} else {

			int offset = getFocusItemCenterScrollOffset();

			drawTiltedThumbnail(canvas, focusItemBitmap,
					flipAnimator.stateNewFocusItem.rotateY,
					flipAnimator.stateNewFocusItem.scale,
					centerX - offset + flipAnimator.stateNewFocusItem.offsetCenterX);
		}

	}

	private void drawSideItem(Canvas canvas, int itemIndex) {
		if (itemIndex < 0 || itemIndex >= items.size()) {
			return;
		}

		int offset = getFocusItemCenterScrollOffset();
		int deltaFromFocus = itemIndex - focusItemIndex;
		int sign = itemIndex > focusItemIndex ? 1 : -1;

		// xThumbnailCenter = distance in pixels from edge of screen + half
		// the thumbnail width * sign
		float xThumbnailCenter = ((centerX + thumbnailWidth / 2 * sign) + sideThumbnailWidth
				/ 2 * sign) // start with only the sides
				- offset + ((deltaFromFocus - sign) * sideThumbnailWidth);

		float angle;
		float scale = 0.85f;

		Bitmap sideBitmap = getThumbnail(items.get(itemIndex));
		if (!flipAnimator.isFinished()
				&& itemIndex == flipAnimator.indexOldFocusItem) {
			// handle the item that just lost focus
			angle = flipAnimator.stateOldFocusItem.rotateY;
			scale = flipAnimator.stateOldFocusItem.scale;
			xThumbnailCenter += flipAnimator.stateOldFocusItem.offsetCenterX;
		} else {
			angle = ANGLE_FULLY_TILTED; // this is the default

			if (isTouching) {
				// just make touch scroll a bit more elegant by making picture
				// lie flat as it enters screen
				if (itemIndex == focusItemIndex + sign
						&& (itemIndex > focusItemIndex == isScrollingRight)) {
					// amount of scrolling, normalized by the side thumbnail width
					float a = (float) offset * sign / sideThumbnailWidth;
					// Only the neighbour entering from the scroll direction lies flatter. The
					// interpolator input 2a peaks at half a slot (2a = 1), where the angle reaches
					// ANGLE_FULLY_TILTED_STRETCH.
					if (a > 0) {
						angle = ANGLE_FULLY_TILTED
								+ (ANGLE_FULLY_TILTED_STRETCH - ANGLE_FULLY_TILTED)
								* DECELERATE_INTERPOLATOR
										.getInterpolation(2 * a);
					}
				}

			}
			// Left items get a positive angle and right items a negative one, so both sides face
			// the centre.
			angle = angle * -sign;
		}
		drawTiltedThumbnail(canvas, sideBitmap, angle, scale, xThumbnailCenter);

	}

	/**
	 * Draws a thumbnail tilted around it's center with given angle, and moved
	 * on X-axis in given position
	 * 
	 * @param canvas
	 * @param bitmap
	 * @param angle
	 *            The angle of rotation
	 * @param scale
	 *            scale factor to use when tilting
	 * @param xCenter
	 *            The coordinate in X-axis of the center of the image, pre-tilt
	 */
	private void drawTiltedThumbnail(Canvas canvas, Bitmap bitmap, float angle,
			float scale, float xCenter) {

		// save/restore keeps rotations from adding up on the shared camera between calls.
		camera.save();
		camera.rotateY(angle);
		camera.getMatrix(matrix);
		camera.restore();

		matrix.preScale(scale, scale);

		// Pre-operations apply first: the bitmap centre moves to the origin, then it is scaled and
		// rotated about its centre, then it is moved to xCenter. Sizes come from thumbnailWidth,
		// which holds because getThumbnail only returns bitmaps of that width.
		matrix.preTranslate(-thumbnailWidth / 2, -thumbnailFullHeight / 2);

		matrix.postTranslate(xCenter, thumbnailFullHeight / 2 + thumbnailTop);

		canvas.drawBitmap(bitmap, matrix, filterBitmapPaint);
	}

	public void invalidateItem(ItemInfo itemInfo) {
		// Drops the reference without recycling so the next draw reloads. A load already running
		// still stores its result when done.
		if (itemInfo.thumbnail != null || itemInfo.thumbnailLoading) {
			itemInfo.thumbnail = null;
			itemInfo.thumbnailLoading = false;
			invalidate();
		}
	}

	private Bitmap getThumbnail(ItemInfo itemInfo) {
		if (itemInfo.thumbnail != null) {
			// A thumbnail of another width is left from before a resize. It is dropped and
			// reloaded at the current size.
			if (itemInfo.thumbnail.getWidth() == thumbnailWidth) {
				return itemInfo.thumbnail;
			} else {
				itemInfo.thumbnail = null;
			}
		}

		// thumbnailLoading keeps one request per item. The placeholder is shown meanwhile.
		if (itemInfo.thumbnailLoading) {
			return emptyBitmap;
		}

		itemInfo.thumbnailLoading = true;

		// The single thread runs loads one at a time, in request order. Sizes are captured now, so
		// a load started before a resize gives the old width and is reloaded on the next draw.
		imageLoaderExecutor.execute(new ThumbnailLoader(itemInfo, thumbnailWidth, thumbnailHeightWithoutReflection, thumbnailReflectionHeight, getResources()));
		
		return emptyBitmap;
	}

	private void onSelectItem() {
		// A disabled view ignores taps on the focus item.
		if (!isEnabled()) {
			// do nothing, view is disabled
		} else {
			jumpAnimator.start();
			invalidate();
		}
	}

	private void fireSelectEvent() {
		if (items != null && focusItemIndex < items.size()
				&& selectListener != null) {
			selectListener.onSelectItem(items.get(focusItemIndex));
		}
	}

	private void fireFocusChangeEvent() {
		if (items != null && focusItemIndex < items.size()
				&& focusChangeListener != null) {
			focusChangeListener.onFocusItem(items.get(focusItemIndex));
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The gesture detector runs first so onFling can start the scroller before the UP check
		// below.
		boolean res = gestureDetector.onTouchEvent(event);
		int action = event.getAction() & MotionEvent.ACTION_MASK;

		if (action == MotionEvent.ACTION_DOWN) {
			isTouching = true;
			invalidate();
		} else if (action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_CANCEL) {
			// After a fling the scroller is running, so snapping is left to onDraw when the fling
			// ends.
			if (scroller.isFinished()) {
				scrollToCenterOfFocusItem(SCROLL_DURATION_FAST);
				isTouching = false;
				invalidate();
			}
		}

		return res;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// A touch cancels any scroll, flip or jump. A jump cut short this way never fires its
		// select event.
		stopAnimators();
		invalidate();

		int posX = (int) e.getX();
		int posY = (int) e.getY();

		// Press highlight only for touches on the focus slot, reflection included.
		if (posY >= thumbnailTop
				&& posY <= thumbnailTop + thumbnailFullHeight
				&& posX >= centerX - thumbnailWidth / 2
				&& posX <= centerX + thumbnailWidth / 2) {
			isDuringPress = true;

		}

		return true;
	}

	private void stopAnimators() {
		scroller.forceFinished(true);
		flipAnimator.forceFinished();
		jumpAnimator.forceFinished();
		isDuringFling = false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		isDuringPress = false;
		isTouching = false;
		isDuringFling = true;

		// Velocity is negated because a leftward finger moves toward higher items. It is divided
		// by DRAG_FRICTION to match dragging, and the fling is bounded to [0, scrollMaxX].
		scroller.fling(scrollX, 0, (int) (-velocityX / DRAG_FRICTION), 0, 0,
				scrollMaxX, 0, 0);
		invalidate();

		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		isDuringPress = false;
		invalidate();
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		isDuringPress = false;
		// Content moves at half the finger's speed.
		scrollBy(distanceX / DRAG_FRICTION);
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		// unused
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		isDuringPress = false;
		// a tap on the focus item selects it, a tap on a side item scrolls to it

		int posX = (int) e.getX();
		int posY = (int) e.getY();

		if (posY >= thumbnailTop
				&& posY <= thumbnailTop + thumbnailFullHeight) {
			if (posX >= centerX - thumbnailWidth / 2
					&& posX <= centerX + thumbnailWidth / 2) {
				onSelectItem();
			} else if (posX > centerX) {
				// on the right def slot, i.e. item index > focus index

				int itemIndex = (posX - centerX - thumbnailWidth / 2)
						/ sideThumbnailWidth + 1 + focusItemIndex;

				if (itemIndex < items.size()) {
					scrollToCenterOfItem(itemIndex, SCROLL_DURATION_FAST);
				}

			} else {
				// on the left def slot, i.e. item index < focus index

				int itemIndex = focusItemIndex
						- (centerX - thumbnailWidth / 2 - posX)
						/ sideThumbnailWidth
						- 1;

				if (itemIndex >= 0) {
					scrollToCenterOfItem(itemIndex, SCROLL_DURATION_FAST);
				}
			}
		}

		return true;
	}

	/**
	 * Interface definition for a callback to be invoked when an item in this
	 * CoverFlowView has been selected.
	 */
	public interface OnSelectListener {
		void onSelectItem(ItemInfo itemInfo);
	}

	/**
	 * Interface definition for a callback to be invoked when an item in this
	 * CoverFlowView has gained the focus.
	 */
	public interface OnFocusChangeListener {
		abstract void onFocusItem(ItemInfo itemInfo);
	}

	public static class ItemInfo {

		String id;
		public String getId() {
			return id;
		}

		String title;
		String subTitle;
		String thumbnailUri = null;
		int thumbnailBitmapId = 0;

		Bitmap thumbnail;
		boolean thumbnailLoading = false;

		int overlayBitmapId = 0;
		
		public ItemInfo(String id, String title, String subTitle,
				String thumbnailUri) {
			this.id = id;
			this.title = title;
			this.subTitle = subTitle;
			this.thumbnailUri = thumbnailUri;
		}

		public ItemInfo(String id, String title, String subTitle,
				int thumbnailId) {
			this.id = id;
			this.title = title;
			this.subTitle = subTitle;
			this.thumbnailBitmapId = thumbnailId;
		}

		public void setOverlayBitmapId(int overlayBitmapId) {
			this.overlayBitmapId = overlayBitmapId;
		}
		
		public int getOverlayBitmapId(){
			return overlayBitmapId;
		}

	}

	class ThumbnailLoader implements Runnable {

		int width, heightImage, heightReflection;
		Resources resources;
		ItemInfo itemInfo;
		
		ThumbnailLoader(ItemInfo itemInfo, int width, int height, int reflectionHeight, Resources resources) {
			this.itemInfo = itemInfo;
			this.width = width;
			this.heightImage = height;
			this.heightReflection = reflectionHeight;
			this.resources = resources;
		}
		
		@Override
		public void run() {
			Bitmap bmp = null;
			if (itemInfo.thumbnailBitmapId != 0) {
				bmp = BitmapHelper.loadUnscaled(resources,
						itemInfo.thumbnailBitmapId, Bitmap.Config.ARGB_8888);
			} else if (itemInfo.thumbnailUri != null) {
				bmp = BitmapHelper.loadImage(itemInfo.thumbnailUri, 1, 2);
			}
			// If nothing loads, thumbnailLoading stays set and the placeholder stays until
			// invalidateItem clears the flag.
			if (bmp != null) {
				Bitmap thumbnailWithoutReflection = Bitmap.createBitmap(width, heightImage,
						Bitmap.Config.RGB_565);
				Canvas c = new Canvas(thumbnailWithoutReflection);
				BitmapHelper.scaleAndCenter(bmp, c);

				if (itemInfo.overlayBitmapId != 0) {
					Bitmap overlayBitmap = BitmapHelper.loadUnscaled(resources,
							itemInfo.overlayBitmapId, Bitmap.Config.ARGB_8888);

					// draw the overlay on top of the image, at its bottom-right
					// corner, as wide as a fraction of the image's width
					float overlayWidth = width
							* OVERLAY_HEIGHT_FROM_THUMBNAIL_WIDTH;
					float wFactor = overlayWidth
							/ overlayBitmap.getWidth();
					float overlayHeight = wFactor * overlayBitmap.getHeight();
					Matrix matrix = new Matrix();
					matrix.postScale(wFactor, wFactor);

					matrix.postTranslate(width
							- overlayWidth, heightImage
							- overlayHeight);
					c.drawBitmap(overlayBitmap, matrix, filterBitmapPaint);

					overlayBitmap.recycle();
				}

				Bitmap thumbnailwithReflection = BitmapHelper.addReflection(thumbnailWithoutReflection,
						heightReflection, 0);
				thumbnailWithoutReflection.recycle();

				// Written from the loader thread. postInvalidate is the invalidate call that may
				// be made off the UI thread.
				itemInfo.thumbnail = thumbnailwithReflection;
				itemInfo.thumbnailLoading = false;
				postInvalidate();
			}
		}

	}
	

	class JumpAnimator {
		private static final int DURATION = 200;

		private long startTime = 0;
		private long endTime = 0;
		private boolean isFinished = true;
		private boolean isJustFinished = false;
		private float height = 0;

		public void start() {

			startTime = System.currentTimeMillis();
			endTime = startTime + DURATION;
			isFinished = false;
		}

		boolean isFinished() {
			return isFinished;
		}
		
		boolean isJustFinished(){
			return isJustFinished;
		}

		void forceFinished() {
			isFinished = true;
			isJustFinished = false;
		}

		void computeState() {

			if (isFinished) {
				isJustFinished = false;
				return;
			}

			if (System.currentTimeMillis() >= endTime) {
				isFinished = true;
				// isJustFinished is true only for the frame in which the jump ends, so the select
				// event fires once per jump. forceFinished cancels it without firing.
				isJustFinished = true;
				height = 0;
				return;
			}

			float normalized = (float) (System.currentTimeMillis() - startTime)
					/ DURATION;

			float h;
			// Height rises from 0 to 1 over the first half with deceleration and falls back over
			// the second half. At 50 ms the input is 0.5 and the height is 0.75.
			if (normalized <= 0.5) {
				normalized = normalized * 2;
				h = DECELERATE_INTERPOLATOR.getInterpolation(normalized);
			} else {
				normalized = 1 - normalized;
				normalized = normalized * 2;
				h = ACCELERATE_INTERPOLATOR.getInterpolation(normalized);
			}

			height = h;

		}

		public float getHeight() {
			return height;
		}
	}

	class FlipAnimator {
		private static final int DURATION = 400;

		private long startTime = 0;
		private long endTime = 0;
		private boolean isFinished = true;

		State stateNewFocusItem = new State();
		State stateOldFocusItem = new State();

		int indexNewFocusItem;
		int indexOldFocusItem;

		class State {
			float offsetCenterX;
			float scale;
			float rotateY;
		}

		public void start(int newFocusItemIndex, int oldFocusItemIndex) {
			this.indexNewFocusItem = newFocusItemIndex;
			this.indexOldFocusItem = oldFocusItemIndex;
			startTime = System.currentTimeMillis();
			endTime = startTime + DURATION;
			isFinished = false;
		}

		boolean isFinished() {
			return isFinished;
		}

		void forceFinished() {
			isFinished = true;
		}

		void computeState() {
			if (System.currentTimeMillis() >= endTime) {
				isFinished = true;
				return;
			}

			float normalized = (float) (System.currentTimeMillis() - startTime)
					/ DURATION;

			// Progress p eases from 0 to 1. The new focus grows from scale 0.85 to 1, untilts from
			// 78 degrees and slides in from (thumbnailWidth - sideThumbnailWidth) / 2 off centre
			// (249 for 648 and 149). The old focus does the reverse to scale 0.85 and 70 degrees.
			float animationProgress = DECELERATE_INTERPOLATOR
					.getInterpolation(normalized);

			int sign = (indexNewFocusItem > indexOldFocusItem) ? 1: -1;
			stateNewFocusItem.scale = SCALE_FULLY_TILTED + (1 - SCALE_FULLY_TILTED) * animationProgress;
			stateNewFocusItem.rotateY = -sign * ANGLE_FULLY_TILTED_STRETCH * (1 - animationProgress);
			stateNewFocusItem.offsetCenterX = sign * (thumbnailWidth - sideThumbnailWidth) * (1 - animationProgress) / 2;


			stateOldFocusItem.scale = 1 + (SCALE_FULLY_TILTED - 1) * animationProgress;
			stateOldFocusItem.rotateY = sign * ANGLE_FULLY_TILTED * animationProgress; 
			stateOldFocusItem.offsetCenterX = sign * (thumbnailWidth - sideThumbnailWidth) * (1 - animationProgress)/2;


		}
	}
}
