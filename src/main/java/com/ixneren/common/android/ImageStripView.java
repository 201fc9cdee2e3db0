/*
 * Shows a horizontally scrolling strip of square thumbnails that the user can drag, fling, tap, or
 * long-press and drag to reorder. Each thumbnail comes from a BitmapProvider, is scaled to
 * imageSizePx square, and is kept in an LRU cache under the provider's cache key; file providers
 * decode on a worker thread and post the result to the main thread, which fills the cache and
 * redraws. Touches go to the GestureDetector callbacks, or to onTouchMoveItem once a long press
 * has picked up an item. onSizeChanged must run with a non-zero size before drawing, because it
 * creates the cache and sets imageSizePx; each onDraw then advances the scroller, auto-scroll and
 * per-item slide animations.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.Scroller;

import com.ixneren.common.LruCache;
import com.ixneren.common.math.MathF;
import com.ixneren.common.math.Range2F;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageStripView extends View implements GestureDetector.OnGestureListener {
	/**
	 * Durations in milliseconds, compared against System.currentTimeMillis() in drawVisibleItems.
	 */
	private static final int REMOVE_ANIMATION_TIME = 180;
	private static final int ADD_ANIMATION_TIME = 180;
	private static final int SWAP_ANIMATION_TIME = 120;

	private static final int MOVED_IMAGE_OVERLAY_COLOR = 0x60FFFFFF;
	private static final int MOVED_IMAGE_BORDER_COLOR = 0xFF33B5E5;
	private static final int PRESSED_IMAGE_OVERLAY_COLOR = 0x30FFFFFF;

	private static final int IMAGE_MARGIN_DP = 6;
	private static final int MOVED_IMAGE_BORDER_WIDTH_DP = 2;
	/**
	 * Fraction of the finger's depth into an edge zone that is added to the scroll on each frame;
	 * with imageSizePx 100 and a touch at x = 40, auto-scroll moves 0.1 * 60 = 6 px per frame.
	 */
	private static final float AUTO_SCROLL_MOVE_FACTOR = 0.1f;

	public interface OnItemClickListener {
		public void onItemClick(ImageStripView parent, int index);
	}

	public interface OnItemSwapListener {
		/**
		 * Indication that the item being moved has started overlapping with the item at toIndex.
		 * Note that the swap not yet occurred, and that the items are at their previous index.
		 */
		public void onSwap(ImageStripView parent, int fromIndex, int toIndex);
		
		/**
		 * Notifies the listener when an item is moved. 
		 */
		public void onStartTrackingTouch(ImageStripView parent);
		
		/**
		 * Notifies the listener when an item is dropped. 
		 */
		public void onStopTrackingTouch(ImageStripView parent);
	}
	
	/**
	 * Drag direction of a moved item; it stays UNKNOWN until the finger travels
	 * movedItemMinDistanceForDirection, so auto-scroll only starts after a deliberate move toward
	 * an edge.
	 */
	private enum Direction {
		UNKNOWN,
		LEFT,
		RIGHT
	}

	/**
	 * Created in onSizeChanged, so it is null until the view has a non-zero size.
	 */
	private LruCache<String, Bitmap> scaledBitmapByKey;
	private int imageSizePx;
	private int imageMarginPx;
	private int movedImageBorderWidthPx;
	private float movedItemPreviousTouchX;
	private float movedItemLastTouchX;
	private float movedItemMinDistanceForDirection;
	/**
	 * Horizontal offset of the content: 0 puts the first item at the left edge, negative values
	 * reveal later items, and during overscroll it may exceed 0 or drop below getRightScrollX().
	 */
	private float scrollX;
	private GestureDetector gestureDetector;
	private Scroller scroller;
	/**
	 * Set when onFling starts a fling, so the spring-back on ACTION_UP leaves the fling alone.
	 */
	private boolean isDuringFling = false;
	private List<ItemInfo> items = new ArrayList<ImageStripView.ItemInfo>();
	private Paint filterBitmapPaint;
	private Matrix matrix = new Matrix();
	/**
	 * Furthest distance the content may be dragged past either end; set to twice the view height.
	 */
	private float maxScrollSideDistance;
	private int pressedItemIndex = -1;
	private Paint movedItemOverlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint movedItemBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint pressedItemOverlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private float scaleWhenMoved;
	/**
	 * -1 when no item is being dragged; any other value sends touches to onTouchMoveItem instead
	 * of the GestureDetector.
	 */
	private int movedItemIndex = -1;
	/**
	 * Finger's view x minus the item's content x at pickup, so lastTouchX minus this plus scrollX
	 * gives the moved item's drawn left edge; onDraw adds the auto-scrolled distance to it to keep
	 * the item under the finger.
	 */
	private float movedItemTouchOffsetX;
	private Direction movedItemDragDirection = Direction.UNKNOWN;
	
	/**
	 * Pixels added to scrollX on each frame while a dragged item is held near an edge; 0 disables
	 * auto-scroll.
	 */
	private float autoScrollDistance = 0;
	private OnItemClickListener onItemClickListener = null;
	private OnItemSwapListener onItemSwapListener = null;
	
	/**
	 * Represents an image.
	 */
	public static abstract class BitmapProvider {
		/**
		 * Returns the bitmap for this image.
		 * 
		 * @param parentView - the imageStripView parent
		 * @param requiredImageSize - the width/height of the bitmap
		 * 
		 * @return a bitmap at the size you requeired, or null if the bitmap is not immediately
		 *         available and will be loaded in the background
		 */
		abstract Bitmap getBitmap(ImageStripView parentView, int requiredImageSize);
		
		/**
		 * returns the key used to cache this bitmap.
		 */
		abstract String getCacheKey();

		/**
		 * Center-crops the source into a square: the scale is the larger of the two side ratios,
		 * so the shorter side covers the square plus 2 px. For example, a 400x200 source with
		 * imageSizePx 98 gets scale max(100/400, 100/200) = 0.5, becomes 200x100 and is centered,
		 * so the left and right ends are cut off. A null source yields a blank RGB_565 square.
		 */
		Bitmap createScaledBitmap(Bitmap bitmap, int imageSizePx) {
			Bitmap scaledBitmap;
			if (bitmap == null) {
				scaledBitmap = Bitmap.createBitmap(imageSizePx, imageSizePx, Bitmap.Config.RGB_565);
			} else {
				scaledBitmap = Bitmap.createBitmap(imageSizePx, imageSizePx, Bitmap.Config.ARGB_8888);
			}
			Canvas canvas = new Canvas(scaledBitmap);
			if (bitmap != null) {
				Matrix matrix = new Matrix();
				float scale = Math.max((float) (imageSizePx + 2) / bitmap.getWidth(), (float)(imageSizePx + 2) / bitmap.getHeight());
				matrix.postTranslate(-bitmap.getWidth() / 2, -bitmap.getHeight() / 2);
				matrix.postScale(scale, scale);
				matrix.postTranslate(imageSizePx / 2, imageSizePx / 2);
				Paint paint = new Paint();
				paint.setFilterBitmap(true);
				canvas.drawBitmap(bitmap, matrix, paint);
			}

			return scaledBitmap;			
		}
	}

	/**
	 * Provides a bitmap loaded from a file path.
	 * 
	 * The bitmap is loaded in the background (using a scaled copy in the external cache dir
	 * when available) and the parent is invalidated once it is ready.
	 */
	public static class FileBitmapProvider extends BitmapProvider {
		private String bitmapPath;
		/**
		 * Allows at most one loader thread per provider while a load is pending; the flag is
		 * cleared on the main thread when a result is delivered.
		 */
		private boolean hasRunningBackgroundLoader = false;
		
		public FileBitmapProvider(String bitmapPath) {
			this.bitmapPath = bitmapPath;
		}

		@Override
		public Bitmap getBitmap(final ImageStripView parentView, int requiredImageSize) {
			if (!hasRunningBackgroundLoader) {
				hasRunningBackgroundLoader = true;
				new LoaderThread(parentView, requiredImageSize).start();
			}
			
			return null;
		}

		@Override
		public String getCacheKey() {
			return "path:" + bitmapPath;
		}
		
		class LoaderThread extends Thread {
			private ImageStripView parentView;
			private int requiredImageSize;

			LoaderThread(ImageStripView parentView, int requiredImageSize) {
				this.parentView = parentView;
				this.requiredImageSize = requiredImageSize;
			}
			
			public void run() {
				// The required size is part of the name, so cached files for different strip
				// heights do not collide; the path is reduced to its hex hash code.
				String cacheFileName = "isv" + requiredImageSize + "_" + Integer.toHexString(bitmapPath.hashCode());
				File cacheFile = null;
				File dir = parentView.getContext().getExternalCacheDir();
				if (dir != null) {
					cacheFile = new File(dir, cacheFileName);
					if (cacheFile.exists()) {
						try {
							Bitmap scaledBitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
							// The width check rejects a cached file that failed to decode or was
							// written for another size, and falls through to decoding the
							// original.
							if (scaledBitmap != null && scaledBitmap.getWidth() == requiredImageSize) {
								sendBitmapToViewView(scaledBitmap);
								return;
							}
						} catch (Throwable t) {
						}
					}
				}

				Point imageSize = BitmapHelper.getImageSize(bitmapPath);
				if (imageSize.x >= 0) {
					// The sample size is the floor of the smaller ratio of the source size to the
					// target size, at least 1; for example, a 4000x3000 image at size 300 gives
					// min(13.3, 10) = 10.
					int sampleSize = (int) MathF.min((float) imageSize.x / requiredImageSize, (float) imageSize.y / requiredImageSize);
					sampleSize = Math.max(1, sampleSize);
			
					Bitmap bitmap =  BitmapHelper.loadImage(bitmapPath, sampleSize, 3);
					if (bitmap != null) {
						Bitmap scaledBitmap = createScaledBitmap(bitmap, requiredImageSize);
						sendBitmapToViewView(scaledBitmap);
						// The PNG copy is written after the bitmap has been handed to the view, so
						// display does not wait on disk I/O.
						if (cacheFile != null) {
							try {
								OutputStream os = new FileOutputStream(cacheFile);
								scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
								os.close();
							} catch (IOException e) {
							}
						}
					}	
				}
			}

			/**
			 * Posting to the main looper keeps the cache writes, the flag reset and invalidate()
			 * on the UI thread, where onDraw reads them.
			 */
			private void sendBitmapToViewView(final Bitmap scaledBitmap) {
				Handler mainthreadHandler = new Handler(Looper.getMainLooper());
				mainthreadHandler.post(new Runnable() {
					@Override
					public void run() {
						hasRunningBackgroundLoader = false;
						parentView.scaledBitmapByKey.put(getCacheKey(), scaledBitmap);
						parentView.invalidate();
					}
				});
			}
		}
	}
	
	public static class ResourceBitmapProvider extends BitmapProvider {
		private int bitmapResourceId;
		
		public ResourceBitmapProvider(int bitmapResourceId) {
			this.bitmapResourceId = bitmapResourceId;
		}
		
		@Override
		public Bitmap getBitmap(ImageStripView parentView, int requiredImageSize) {
			Bitmap bitmap = BitmapFactory.decodeResource(parentView.getResources(), bitmapResourceId);
			return createScaledBitmap(bitmap, requiredImageSize);
		}

		@Override
		public String getCacheKey() {
			return "res:" + bitmapResourceId;
		}
	}
	
	/**
	 * An item in the list with it's corresponding BitmapProvider and animation data, if needed
	 */
	class ItemInfo {
		BitmapProvider bitmapProvider;
		
		/**
		 * 0: not animating
		 * < 0: animating but hasn't notified the first draw (the magnitude delays the start)
		 * > 0: the time the animation started 
		 */
		long animationStartTime = 0;
		long animationDuration;
		int animationStartOffset;

		ItemInfo(BitmapProvider bitmapProvider) {
			this.bitmapProvider = bitmapProvider;
		}
	}
	
	public ImageStripView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public ImageStripView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ImageStripView(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * Evicts the whole cache and resets the press, drag and scroll state, because the new list may
	 * reuse indices for different images.
	 */
	public void setBitmaps(List<BitmapProvider> bitmaps) {
		items.clear();
		for (BitmapProvider bi : bitmaps) {
			items.add(new ItemInfo(bi));
		}
		
		if (scaledBitmapByKey != null) {
			scaledBitmapByKey.evictAll();
		}
		
		pressedItemIndex = -1;
		movedItemIndex = -1;
		scrollX = 0;
		invalidate();
	}

	/**
	 * gets the bitmap provider at the given position. 
	 */
	public BitmapProvider getBitmap(int position) {
		if (position >= 0 && position < items.size()) {
			return items.get(position).bitmapProvider;
		} else {
			return null;
		}
	}
	/**
	 * @param imageMarginPx the space between images in the filmstrip. By default it's 6dp.
	 */
	public void setImageMargin(int imageMarginPx) {
		// Rejected once the view has a width, because imageSizePx was already derived from the old
		// margin in onSizeChanged.
		if (getWidth() > 0) {
			throw new IllegalStateException("Must be called before view is visible");
		}
		
		this.imageMarginPx = imageMarginPx;
	}
	
	/**
	 * @param onItemClickListener the listener to be called when an item is clicked.
	 */
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * @param onItemSwapListener the listener to be called when an item is moved.
	 */
	public void setOnItemSwapListener(OnItemSwapListener onItemSwapListener) {
		this.onItemSwapListener = onItemSwapListener;
	}
	
	/**
	 * Adds the given bitmap as an item in the list
	 */
	public void add(BitmapProvider bitmapProvider) {
		// A start time of -1 makes onDraw begin the animation on the next frame; the new item
		// slides in from imageSizePx to the right while the scroller moves to the right end so
		// that the item comes into view.
		ItemInfo item = new ItemInfo(bitmapProvider);
		items.add(item);
		item.animationStartTime = -1;
		item.animationDuration = ADD_ANIMATION_TIME;
		item.animationStartOffset = imageSizePx;
		
		scroller.startScroll((int) scrollX, 0, getRightScrollX() - (int) scrollX, 0);
		invalidate();
	}
	
	/**
	 * removes the item at the given position
	 */
	public void remove(int position) {
		if (position >= 0 && position < items.size()) {
			items.remove(position);
			
			
			// Every item after the removed one starts imageSizePx to the right of its new slot and
			// slides left; the start times -1, -31, -61 … stagger them by 30 ms each.
			for (int i = position; i < items.size(); i++) {
				ItemInfo item = items.get(i);
				item.animationStartTime = -1 - (i - position) * 30;
				item.animationDuration = REMOVE_ANIMATION_TIME;
				item.animationStartOffset = imageSizePx;
			}
			
			int newScrollX = getRightScrollX();
			// Scrolls only when the shorter content would leave a gap at the right, that is, when
			// scrollX is now below the new right limit.
			if (scrollX < newScrollX) {
				scroller.startScroll((int) scrollX, 0, getRightScrollX() - (int) scrollX, 0);
			}
			invalidate();
		}
	}
	
	private void init(Context c) {
		filterBitmapPaint = new Paint();
		filterBitmapPaint.setFilterBitmap(true);
		imageMarginPx = (int) UnitsHelper.convertDpToPixels(c, IMAGE_MARGIN_DP);
		movedItemMinDistanceForDirection = UnitsHelper.convertDpToPixels(c, 1.5f);
		movedImageBorderWidthPx = (int) UnitsHelper.convertDpToPixels(c, MOVED_IMAGE_BORDER_WIDTH_DP);
		scroller = new Scroller(c);
		gestureDetector = new GestureDetector(c, this);
		
		movedItemOverlayPaint.setStyle(Paint.Style.FILL);
		movedItemOverlayPaint.setColor(MOVED_IMAGE_OVERLAY_COLOR);
		
		movedItemBorderPaint.setStyle(Paint.Style.STROKE);
		movedItemBorderPaint.setColor(MOVED_IMAGE_BORDER_COLOR);
		movedItemBorderPaint.setStrokeWidth(movedImageBorderWidthPx);
		
		pressedItemOverlayPaint.setStyle(Paint.Style.FILL);
		pressedItemOverlayPaint.setColor(PRESSED_IMAGE_OVERLAY_COLOR);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		if (w > 0 && h > 0 ) {
			maxScrollSideDistance = 2 * h;
			
			// Cache capacity is the number of squares across the width plus one, plus 6; for w =
			// 1080 and h = 200 that is 6 + 6 = 12.
			int imagesVisible = w / h + 1;
			scaledBitmapByKey = new LruCache<String, Bitmap>(imagesVisible + 6);
			
			// Thumbnails are squares whose side is the height minus a margin at the top and
			// bottom; scaleWhenMoved enlarges the dragged one to the full height.
			imageSizePx = getHeight() - 2 * imageMarginPx;
			scaleWhenMoved = (float) getHeight() / imageSizePx;
			scrollX = 0;
			pressedItemIndex = -1;
			movedItemIndex = -1;
			invalidate();
		}
	}

	private void scrollTo(int x) {
		scrollX = x;
		invalidate();
	}

	/**
	 * A margin before each image plus one trailing margin; for 3 items with margin 6 and size 100
	 * that is 6 + 3 * 106 = 324.
	 */
	private int getContentWidth() {
		return imageMarginPx + items.size() * (imageMarginPx + imageSizePx);
	}
	
	/**
	 * Most negative scrollX that is normally allowed; it is 0 when the content fits. A width of
	 * 300 with content 324 gives -24.
	 */
	private int getRightScrollX() {
		return Math.min(0, getWidth() - getContentWidth());
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}
		
		super.onDraw(canvas);
		
		// Steps the scroller on each frame and keeps invalidating until it finishes, then clears
		// the fling flag so a later release can spring back.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX());
			invalidate();
		} else {
			isDuringFling = false;
		}
		
		if (autoScrollDistance != 0) {
			float oldScrollX = scrollX;
			scrollX += autoScrollDistance;
			
			// Only the distance actually applied after clamping is added to the touch offset, so
			// the dragged item does not drift from the finger when scrolling stops at an end.
			scrollX = Range2F.limit(scrollX, getRightScrollX(), 0);
			
			float autoscrolledDistance = scrollX - oldScrollX;
			movedItemTouchOffsetX += autoscrolledDistance;
			invalidate();
		}
		
		for (ItemInfo item : items) {
			if (item.animationStartTime < 0) {
				// Converts a pending negative start into now + |start| + 1, so a staggered delay
				// counts from the first frame on which the item is drawn.
				item.animationStartTime = -1 * item.animationStartTime + System.currentTimeMillis() + 1;
			}
		}
		
		// Static items are drawn first, animated ones over them, and the moved item last, so it
		// appears on top.
		drawVisibleItems(canvas, false, true);
		
		// draw animated items
		for (ItemInfo item : items) {
			if (item.animationStartTime > 0) {
				drawVisibleItems(canvas, true, false);
				break;
			}
		}
		
		// draw moved items
		if (movedItemIndex >= 0) {
			BitmapProvider bitmapProvider = items.get(movedItemIndex).bitmapProvider;
			String cacheKey = bitmapProvider.getCacheKey();
			Bitmap movedBitmap = scaledBitmapByKey.get(cacheKey);
			// the bitmap may still be loading in the background
			if (movedBitmap != null) {
				matrix.reset();
				// The bitmap is scaled about its center to the full view height and centered
				// vertically; since the height equals the size plus two margins, the scaled
				// image's left edge is movedItemTranslateX minus imageMarginPx, which is where the
				// overlay and the border are drawn.
				matrix.postTranslate(-movedBitmap.getWidth() * 0.5f, -movedBitmap.getHeight() * 0.5f);
				matrix.postScale(scaleWhenMoved, scaleWhenMoved);
				float movedItemTranslateX = movedItemLastTouchX - movedItemTouchOffsetX + scrollX;
				matrix.postTranslate(movedItemTranslateX + movedBitmap.getWidth() * 0.5f, getHeight() * 0.5f);
				canvas.drawBitmap(movedBitmap, matrix, null);
				movedItemTranslateX -= imageMarginPx;
				canvas.drawRect(movedItemTranslateX, 0, getHeight() + movedItemTranslateX, getHeight(), movedItemOverlayPaint);
				canvas.drawRect(movedItemTranslateX + movedImageBorderWidthPx * 0.5f, movedImageBorderWidthPx * 0.5f,
						getHeight() + movedItemTranslateX - movedImageBorderWidthPx * 0.5f, getHeight()- movedImageBorderWidthPx * 0.5f, movedItemBorderPaint);
			}
		}
	}

	/**
	 * Walks the items, adding a margin plus a square per item, skips those whose right edge is
	 * left of the view and stops after the first that reaches the right edge. It loads bitmaps
	 * through the cache and skips the moved item. The pressed item is drawn only in the static
	 * pass with its overlay. For the others, the elapsed time decides a slide offset that runs
	 * from animationStartOffset to 0; invalidate() is called while the slide is unfinished, and
	 * animationStartTime is reset to 0 when it ends.
	 */
	private void drawVisibleItems(Canvas canvas, boolean onlyDrawAnimated, boolean onlyDrawStatic) {
		float currentOffset = scrollX;
		for (int i = 0; i < items.size(); i++) {
			float xi = currentOffset + imageMarginPx;
			currentOffset = xi + imageSizePx;
			
			if (currentOffset < 0) {
				continue;
			}
			
			ItemInfo item = items.get(i);
			BitmapProvider bitmapProvider = item.bitmapProvider;
			String cacheKey = bitmapProvider.getCacheKey();
			Bitmap bitmap = scaledBitmapByKey.get(cacheKey);
			if (bitmap == null) {
				bitmap = bitmapProvider.getBitmap(this, imageSizePx);
				if (bitmap != null) {
					scaledBitmapByKey.put(cacheKey, bitmap);
				}
			}
			
			if (bitmap != null && i != movedItemIndex) {
				if (i == pressedItemIndex) {
					if (onlyDrawStatic) {
						canvas.drawBitmap(bitmap, xi, imageMarginPx, null);
						canvas.drawRect(xi, imageMarginPx, imageSizePx + xi, imageMarginPx + imageSizePx, pressedItemOverlayPaint);
					}
				} else {
					float offsetX = 0;
					if (item.animationStartTime > 0) {
						long currentTime = System.currentTimeMillis();
						int animationTime = (int) (currentTime - item.animationStartTime);
						float animationProgress = Range2F.remap(0, item.animationDuration, animationTime, 0, 1);
						animationProgress = Range2F.limit(animationProgress, 0, 1);
						if (animationProgress < 1) {
							offsetX = Range2F.remap(0, 1, animationProgress, item.animationStartOffset, 0);
							invalidate();
						} else {
							item.animationStartTime = 0;
						}
					}
					// && binds tighter than ||, so an item is drawn in the animated pass while its
					// start time is positive and in the static pass otherwise.
					if (item.animationStartTime > 0 && onlyDrawAnimated || item.animationStartTime <= 0 && onlyDrawStatic) {
						canvas.drawBitmap(bitmap, xi + offsetX, imageMarginPx, null);
					}
				}
			}
			
			if (currentOffset >= getWidth()) {
				break;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no items the base View handles the event, so no gesture or drag state is touched.
		if (items.size() == 0) {
			return super.onTouchEvent(event);
		}
		
		if (movedItemIndex == -1) {
			gestureDetector.onTouchEvent(event);
		} else {
			onTouchMoveItem(event);
		}
		
		int action = event.getActionMasked();
		// On release, the press is cleared and, unless a fling is running, the content animates
		// back to 0 or to the right limit if it was overscrolled. The GestureDetector has already
		// seen this ACTION_UP, so onFling has set isDuringFling before this check.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			pressedItemIndex = -1;
			
			if (!isDuringFling) {
				int maxScrollX = getRightScrollX();
				if (scrollX > 0) {
					scroller.startScroll((int) scrollX, 0, (int) -scrollX, 0);
					invalidate();
				} else if (scrollX < maxScrollX){
					scroller.startScroll((int) scrollX, 0, (int) (maxScrollX - scrollX), 0);
					invalidate();
				}
			}
		}
		// Every event is consumed, so the same gesture keeps delivering events to this view.
		return true;
	}
	
	private void onTouchMoveItem(MotionEvent event) {
		int action = event.getActionMasked();

		if (action == MotionEvent.ACTION_MOVE) {
			float currentX = event.getX();
			float distToPrevTouchX = MathF.abs(currentX - movedItemPreviousTouchX);
			// Direction changes only after the finger has moved at least the threshold from the
			// last sample, so small jitter does not reverse it.
			if (distToPrevTouchX >= movedItemMinDistanceForDirection) {
				if (currentX > movedItemLastTouchX) {
					movedItemDragDirection = Direction.RIGHT;
				} else {
					movedItemDragDirection = Direction.LEFT;
				}
				
				movedItemPreviousTouchX = currentX;
			}
			
			autoScrollDistance = 0;
			// Inside the left band only while moving left, the content moves right with a speed
			// proportional to the depth into the band; for imageSizePx 100 and x = 20 that is 8 px
			// per frame. The right band mirrors this with a negative distance.
			if (currentX < imageSizePx && movedItemDragDirection == Direction.LEFT) {
				autoScrollDistance = AUTO_SCROLL_MOVE_FACTOR * (imageSizePx - currentX);
			} else if (currentX > getWidth() - imageSizePx && movedItemDragDirection == Direction.RIGHT) {
				autoScrollDistance = -AUTO_SCROLL_MOVE_FACTOR * (imageSizePx - ((getWidth() - currentX)));
			}
			
			movedItemLastTouchX = currentX;

			// Swaps happen only while the finger is in the central part of another slot, and
			// always with the direct neighbour, so a fast drag over several slots advances one
			// slot per move event.
			int index = getItemIndexIfNotNearEdgeAtViewX(event.getX());
			if (index >= 0 && index != movedItemIndex) {
				int offset = imageSizePx + imageMarginPx;
				int toIndex;
				if (index < movedItemIndex) {
					toIndex = movedItemIndex - 1;
					offset = -1 * offset;
				} else {
					toIndex = movedItemIndex + 1;
				}
				
				if (onItemSwapListener != null) {
					// Called before the list changes, so the listener still sees both items at
					// their old indices.
					onItemSwapListener.onSwap(this, movedItemIndex, toIndex);
				}

				ItemInfo swappedItem = items.get(toIndex);
				ItemInfo movedItem = items.get(movedItemIndex);
				items.set(toIndex, movedItem);
				items.set(movedItemIndex, swappedItem);
				movedItemIndex = toIndex;
				
				swappedItem.animationStartTime = System.currentTimeMillis();
				swappedItem.animationDuration = SWAP_ANIMATION_TIME;
				// The neighbour slides one slot width from its old position into the slot the
				// moved item left; the offset is negative when it moves right, that is, when the
				// drag goes left.
				swappedItem.animationStartOffset = offset;
			}
			invalidate();
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			autoScrollDistance = 0;
			ItemInfo movedItem = items.get(movedItemIndex);
			movedItem.animationStartTime = System.currentTimeMillis();
			movedItem.animationDuration = SWAP_ANIMATION_TIME;
			// The drop animation starts where the item was drawn (finger x minus touch offset)
			// relative to its slot; scrollX cancels out of both terms, so it does not appear here.
			movedItem.animationStartOffset = (int) (event.getX() - movedItemTouchOffsetX - movedItemIndex * (imageSizePx + imageMarginPx) - imageMarginPx);
			movedItemIndex = -1;
			
			if (onItemSwapListener != null) {
				onItemSwapListener.onStopTrackingTouch(this);
			}
			invalidate();
		}
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		// A new touch stops any fling or spring-back and marks the item under the finger as
		// pressed.
		scroller.abortAnimation();
		isDuringFling = false;
		pressedItemIndex = getItemIndexAtViewX(e.getX());
		invalidate();
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		scroller.abortAnimation();
		
		int maxX = getRightScrollX();
		
		// A fling that pushes further into an overscroll is ignored, leaving isDuringFling false
		// so the ACTION_UP spring-back takes over; any other fling is bounded to
		// [getRightScrollX(), 0].
		if ((velocityX > 0 && scrollX > 0) || 
				(velocityX < 0 && scrollX < maxX)){
			isDuringFling = false;
		} else {
			scroller.fling((int) scrollX, 0, (int) velocityX, (int) velocityY, maxX, 0, 0, 0);
			isDuringFling = true;
		}
		invalidate();
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		pressedItemIndex = -1;
		int index = getItemIndexAtViewX(e.getX());
		if (index >= 0 && index < items.size()) {
			movedItemIndex = index;
			movedItemDragDirection = Direction.UNKNOWN;
			// The offset is measured against the item's content position without scrollX, which
			// makes the first drawn position match its slot.
			movedItemTouchOffsetX = e.getX() - (movedItemIndex * (imageSizePx + imageMarginPx) + imageMarginPx);
			movedItemLastTouchX = e.getX();
			movedItemPreviousTouchX = movedItemLastTouchX;
			performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			
			if (onItemSwapListener != null) {
				onItemSwapListener.onStartTrackingTouch(this);
			}
			invalidate();
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		pressedItemIndex = -1;
		
		int minX = getRightScrollX();
		
		// Dragging further past either end is damped by a factor that falls from 1 at the edge to
		// 0.2 at maxScrollSideDistance, and the overscroll is capped at that distance.
		if (scrollX > 0 && distanceX < 0) {
			float effectiveDistance = Range2F.remap(0, maxScrollSideDistance, scrollX, 1, 0.2f);
			distanceX *= effectiveDistance;
			scrollX = Math.min(scrollX - distanceX, maxScrollSideDistance);
		} else if (scrollX < minX && distanceX > 0) {
			float effectiveDistance = Range2F.remap(minX, minX - maxScrollSideDistance, scrollX, 1, 0.2f);
			distanceX *= effectiveDistance;
			scrollX = Math.max(scrollX - distanceX, minX - maxScrollSideDistance);
		} else {
			scrollX -= distanceX;
		}
		invalidate();
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// A click fires only if the press survived: onScroll and onLongPress both clear
		// pressedItemIndex.
		if (pressedItemIndex >= 0 && pressedItemIndex < items.size() && onItemClickListener != null) {
			playSoundEffect(SoundEffectConstants.CLICK);
			onItemClickListener.onItemClick(this, pressedItemIndex);
		}
		pressedItemIndex = -1;
		invalidate();
		return true;
	}
	
	private int getItemIndexAtViewX(float touchX) {
		// Integer division by the slot width means each slot covers an item and the margin to its
		// left; with margin 6 and size 100, x - scrollX = 250 maps to index 2.
		int index = (int) (touchX - scrollX) / (imageMarginPx + imageSizePx);
		
		if (index < 0 || index >= items.size()) {
			return -1;
		} else {
			return index;
		}
	}

	private int getItemIndexIfNotNearEdgeAtViewX(float touchX) {
		int index = getItemIndexAtViewX(touchX);
		if (index < 0) {
			return index;
		}
		
		int sx = (int) (scrollX + index * (imageMarginPx + imageSizePx));
		// Rejects the outer 10 % of the slot width on each side, measured from scrollX + index *
		// (size + margin); with size 100 the accepted range is 10 to 90 px into the slot, which
		// keeps a swap from flipping straight back.
		int margin = (int) (imageSizePx * 0.1f);
		
		if (touchX < sx + margin || touchX > sx + imageSizePx - margin) {
			return -1;
		}
		
		return index;
	}
}
