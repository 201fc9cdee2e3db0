/*
 * Shows a horizontally scrolling grid of group tiles in which tapping a group expands it into its
 * items, tapping the group's tile again collapses it, and tapping an item reports it, either at
 * once or after its thumbnail is animated into a target rectangle. positionGroups and
 * positionSelectedGroupItems turn the view size into metrics and store each tile's cell in
 * ItemInfo.x and y. onDraw picks one of three drawing modes from selectedItem and
 * selectedGroupInd. Animations continue because drawing calls invalidate again while any animator
 * is unfinished. Thumbnails load on background threads that post to a Handler, which invalidates
 * the view.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.util.ArrayList;

public class GalleryView extends View implements GestureDetector.OnGestureListener {

	/**
	 * Shared by the expand and collapse animators and the selected-item move, so each of these
	 * animations slows down toward its end.
	 */
	private static final Interpolator ANIMATION_INTERPOLATOR = new DecelerateInterpolator();

	/**
	 * Width over height. For example, a 151-pixel-wide thumbnail gets a height of 113, because 151
	 * / 1.333 = 113.25 is truncated.
	 */
	private static final float THUMBNAIL_ASPECT_RATIO = 4.0f / 3.0f;
	/**
	 * Upper limit, in pixels, on the width of one tile cell.
	 */
	private static final int MAX_GROUP_AREA_SIZE = 400;
	/**
	 * Number of a group's first items that are drawn stacked behind its tile in the grid. These
	 * items also keep their thumbnails when a group is released.
	 */
	private static final int MAX_ITEMS_BEHIND_GROUP = 3;
	
	private static final int SELECTED_ITEM_MOVE_ANIMATION_TIME = 150;
	private static final int GROUP_EXPAND_ANIMATION_TIME = 350;

	/**
	 * Parallel tables read with one shared index in drawGroups, so each stacked item gets a
	 * matching tilt in degrees and x and y offsets in pixels.
	 */
	private static final int[] HIDDEN_THUMBNAIL_ROTATE = {8, -5, 4, -7, 4, -2};
	private static final int[] HIDDEN_THUMBNAIL_DX = {-8, 16, -12, 4, 14, 8};
	private static final int[] HIDDEN_THUMBNAIL_DY = {-2, -6, 10, -8, 4, -6};
	
	
	/**
	 * A group is itself a tile with a thumbnail and a title, plus child items that the view reads
	 * directly from this list.
	 */
	public static class GroupInfo extends ItemInfo {
		ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();

		public GroupInfo(String id, String title, int thumbnailBitmapId) {
			super(id, title, thumbnailBitmapId);
		}
		
		public GroupInfo(String id, String title, String thumbnailUri) {
			super(id, title, thumbnailUri);
		}

		public void addItem(ItemInfo item) {
			items.add(item);
		}

	}

	/**
	 * Holds the data for one tile: an id, a title, and a resource id or URI for its thumbnail
	 * source. The remaining fields are state that the view writes while laying out, loading and
	 * animating.
	 */
	public static class ItemInfo {
		String id;
		String title;
		String thumbnailUri = null;
		int thumbnailBitmapId = 0;
		
		/**
		 * Written by layout. x and y give the top-left of the cell in content coordinates, before
		 * scroll is applied. titleX is the offset that centres the title in the cell.
		 */
		int titleX;
		int x;
		int y;
		Bitmap thumbnail;
		/**
		 * Becomes true when a loader starts and returns to false only when a bitmap was produced,
		 * so resolveThumbnail never starts a second loader for the same item.
		 */
		boolean thumbnailLoading = false;
		/**
		 * Non-null while the tile is moving. The drawing methods set it back to null once the
		 * animator reports that it is done.
		 */
		TargetPointAnimator animator = null;
		/**
		 * A value of 0 means no overlay. Otherwise the loader draws this bitmap in the
		 * bottom-right corner of the thumbnail.
		 */
		int overlayBitmapId = 0;
		
		/**
		 * When false, a tap reports the item immediately, even if a target rectangle has been set.
		 */
		boolean animateOnSelect = true;

		
		public ItemInfo(String id, String title, int thumbnailBitmapId) {
			this.id = id;
			this.title = title;
			this.thumbnailBitmapId = thumbnailBitmapId;
		}

		public ItemInfo(String id, String title, String thumbnailUri) {
			this.id = id;
			this.title = title;
			this.thumbnailUri = thumbnailUri;
		}
		
		public String getId() {
			return id;
		}
		
		public void setOverlayBitmapId(int overlayBitmapId) {
			this.overlayBitmapId = overlayBitmapId;
		}
		
		public void setAnimateOnSelect(boolean animateOnSelect) {
			this.animateOnSelect = animateOnSelect;
		}
	}
	
	/**
	 * onSelectGroup is called after a tapped group has been expanded. onSelectItem is called
	 * either immediately or when the move animation ends.
	 */
	public interface OnSelectListener {
		void onSelectGroup(GroupInfo group);
		void onSelectItem(ItemInfo info);
	}

	ArrayList<GroupInfo> groups = new ArrayList<GroupInfo>();
	/**
	 * A value of -1 means the group grid is shown. Otherwise it is the index in groups of the
	 * expanded group.
	 */
	int selectedGroupInd = -1;

	Scroller scroller;
	GestureDetector gestureDetector;

	Paint frameBorderPaint = new Paint();
	Paint frameBorderPaintHilite = new Paint();
	Paint itemTitlePaint = new Paint();
	Paint selectedCategoryBackgroundPaint = new Paint();
	Matrix matrix = new Matrix();
	
	/**
	 * Layout metrics in pixels, recomputed by positionGroups on every size change.
	 */
	int thumbnailY;
	int thumbnailHeight;
	int thumbnailWidth;
	int thumbnailX;
	int itemAreaWidth;
	int itemAreaHeight;
	int titleY;
	
	int thumbnailHalfWidth;
	int thumbnailHalfHeight;
	
	/**
	 * Half the stroke width of the white frame. Insetting a rectangle by this amount keeps the
	 * whole stroke inside the bitmap.
	 */
	float frameBorderHalfWidth;
	
	/**
	 * scrollMaxX is the limit for the current mode. groupsScrollMaxX keeps the grid's limit so
	 * that collapse can restore it after positionSelectedGroupItems has overwritten scrollMaxX.
	 */
	float scrollMaxX;
	float groupsScrollMaxX;
	
	Rect textBounds = new Rect();
	
	OnSelectListener selectListener = null;
	
	/**
	 * Horizontal content offset. Drawing subtracts it from every x, getItemAt adds it back, and
	 * scrollTo keeps it within 0 to scrollMaxX.
	 */
	float scrollX = 0;
	
	/**
	 * The tile under the current press. It is set on down and cleared by scroll, by fling, or
	 * after a tap.
	 */
	ItemInfo hiliteItem = null;
	
	Bitmap emptyItemThumbnail = null;
	
	/**
	 * While this is non-null, onDraw draws only this item's thumbnail. The start time is reset to
	 * 0 once the listener has been told, so the listener fires only once.
	 */
	ItemInfo selectedItem = null;
	Rect selectedItemTargetRect = null;
	long selectedItemAnimationStart = 0;
	long selectedItemAnimationEnd = 0;
	Rect sourceRect = new Rect();
	Rect targetRect = new Rect();
	
	public GalleryView(Context context) {
		super(context);

		frameBorderPaint.setStyle(Paint.Style.STROKE);
		frameBorderPaint.setColor(Color.WHITE);
		
		frameBorderPaintHilite.setStyle(Paint.Style.STROKE);
		frameBorderPaintHilite.setColor(Color.argb(200, 255, 95, 17));

		itemTitlePaint.setColor(Color.WHITE);

		selectedCategoryBackgroundPaint.setStyle(Paint.Style.FILL);

		gestureDetector = new GestureDetector(this);
		gestureDetector.setIsLongpressEnabled(false);

		scroller = new Scroller(context);
	}
	
	public void setOnSelectListener(OnSelectListener selectListener) {
		this.selectListener = selectListener;
	}

	/**
	 * A rectangle in view coordinates that the selected item's thumbnail moves to and is scaled to
	 * fill. When it is null, item taps are reported immediately.
	 */
	public void setSelectedItemAnimateTarget(Rect selectedItemTargetRect) {
		this.selectedItemTargetRect = selectedItemTargetRect;
	}

	/**
	 * Keeps the expanded group, matched by id, if the new list contains it; otherwise the view
	 * returns to the grid. Any selected item is dropped, any fling is stopped and scroll returns
	 * to 0.
	 */
	public void setGroups(ArrayList<GroupInfo> groups) {
		String previouslySelectedGroupId = selectedGroupInd == -1 ? null : this.groups.get(selectedGroupInd).id;
		this.groups = groups;

		selectedGroupInd = -1;
		selectedItem = null;
		
		if (previouslySelectedGroupId != null) {
			for (int i = 0; i < groups.size(); i++) {
				if (previouslySelectedGroupId.equals(groups.get(i).id)) {
					selectedGroupInd = i;
					break;
				}
			}
		}
		
		// Before the first layout the width is 0, so only the list is stored, and onSizeChanged
		// performs the positioning later.
		if (getWidth() > 0) {
			positionGroups();
			
			if (selectedGroupInd != -1) {
				positionSelectedGroupItems();
			}
			
			scroller.forceFinished(true);
			scrollX = 0;

			invalidate();
		}
	}

	/**
	 * Derives every metric from the shorter side of the view. For example, at 800x480:
	 * itemAreaWidth = 480*0.45 = 216, thumbnail 151x113, thumbnailY 21, titleHeight 23, titleGap
	 * 12, so itemAreaHeight = 21+113+12+23+21 = 190.
	 */
	private void positionGroups() {
		int width = getWidth();
		int height = getHeight();

		itemAreaWidth = (int) ((float) (Math.min(width, height)) * 0.45f);
		if (itemAreaWidth > MAX_GROUP_AREA_SIZE) {
			itemAreaWidth = MAX_GROUP_AREA_SIZE;
		}

		thumbnailWidth = (int) ((float) itemAreaWidth * 0.7f);
		thumbnailHeight = (int) ((float) thumbnailWidth / THUMBNAIL_ASPECT_RATIO);
		thumbnailHalfWidth = thumbnailWidth / 2;
		thumbnailHalfHeight = thumbnailHeight / 2;
		thumbnailY = (int)((float)itemAreaWidth * 0.1f);
		
		int titleHeight = (int)((float)itemAreaWidth * 0.11f);
		int titleGap = (int)((float)itemAreaWidth * 0.06f);
		
		itemTitlePaint.setTextSize(titleHeight);
		itemAreaHeight = thumbnailY + thumbnailHeight + titleGap + titleHeight + thumbnailY;
		
		thumbnailX = (itemAreaWidth - thumbnailWidth) / 2; 
		// ascent() is negative, so subtracting it places the text baseline one ascent below the
		// top of the title band.
		titleY = thumbnailY + thumbnailHeight + titleGap - (int)itemTitlePaint.ascent();
		
		frameBorderHalfWidth = 0.008f * itemAreaHeight;
		frameBorderPaint.setStrokeWidth(frameBorderHalfWidth * 2.0f);
		frameBorderPaintHilite.setStrokeWidth(frameBorderHalfWidth * 4.0f);
		
		// Placeholder drawn for any tile whose bitmap has not loaded yet. It holds only the frame,
		// at thumbnail size.
		emptyItemThumbnail = Bitmap.createBitmap(thumbnailWidth, thumbnailHeight, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(emptyItemThumbnail);
		canvas.drawRect(frameBorderHalfWidth, frameBorderHalfWidth,
				thumbnailWidth-frameBorderHalfWidth, thumbnailHeight-frameBorderHalfWidth, frameBorderPaint);

		// Groups fill rows from left to right and wrap after cols columns, which is a ceiling
		// division. With height 480 and item height 190 there are 2 rows, and 5 groups give cols =
		// (5+1)/2 = 3, so group 3 lands at column 0, row 1.
		int itemsPerCol = height / itemAreaHeight;
		int cols = (groups.size() + itemsPerCol - 1) / itemsPerCol;

		int row = 0;
		int col = 0;

		for (int i = 0; i < groups.size(); i++) {
			GroupInfo group = groups.get(i);
			group.x = itemAreaWidth * col;
			group.y = itemAreaHeight * row;
			
			itemTitlePaint.getTextBounds(group.title, 0, group.title.length(), textBounds);
			group.titleX = (itemAreaWidth - textBounds.width()) / 2;

			col++;
			if (col == cols) {
				col = 0;
				row++;
			}
		}

		// Content width minus half the view width. For example, 3*216 - 400 = 248. When the
		// content is narrow the value can be negative, but scrollTo applies max(0, ...) last, so
		// scroll stays at 0.
		scrollMaxX = (itemAreaWidth * cols) - (width/2);
		groupsScrollMaxX = scrollMaxX;
	}
	
	/**
	 * Unlike groups, items fill columns from top to bottom. For example, in portrait at 480x800,
	 * 800/190 = 4 rows minus the reserved row gives 3, so 7 items need 3 columns and item 3 goes
	 * to column 1, row 1.
	 */
	private void positionSelectedGroupItems() {
		int width = getWidth();
		int height = getHeight();
		
		boolean portrait = width < height;

		ArrayList<ItemInfo> items = groups.get(selectedGroupInd).items;
		
		// The selected group occupies the top row in portrait and the first column in landscape.
		int itemsPerCol = (height / itemAreaHeight);
		if (portrait) {
			itemsPerCol--;
		}
		int cols = (items.size() + itemsPerCol - 1) / itemsPerCol;

		int row = portrait ? 1 : 0;
		int col = portrait ? 0 : 1;

		for (int i = 0; i < items.size(); i++) {
			ItemInfo item = items.get(i);
			item.x = itemAreaWidth * col;
			item.y = itemAreaHeight * row;
			
			itemTitlePaint.getTextBounds(item.title, 0, item.title.length(), textBounds);
			item.titleX = (itemAreaWidth - textBounds.width()) / 2;

			row++;
			// The usable rows are 1 to itemsPerCol in portrait and 0 to itemsPerCol-1 in
			// landscape.
			if (row == itemsPerCol + (portrait ? 1 : 0)) {
				row = portrait ? 1 : 0;
				col++;
			}
		}

		// In landscape the reserved first column is added to the content width. groupsScrollMaxX
		// is left unchanged.
		scrollMaxX = (itemAreaWidth * (cols + (portrait ? 0 : 1))) - (width/2);
	}
	
	/**
	 * Drops the bitmaps of the expanded group's items after the first MAX_ITEMS_BEHIND_GROUP.
	 * Because thumbnailLoading is false for loaded items, these bitmaps are loaded again the next
	 * time they are drawn.
	 */
	private void releaseSelectedGroupThumbnails() {
		if (selectedGroupInd == -1) {
			return;
		}

		ArrayList<ItemInfo> items = groups.get(selectedGroupInd).items;
		for (int i = MAX_ITEMS_BEHIND_GROUP; i < items.size(); i++) {
			ItemInfo item = items.get(i);
			if (item.thumbnail != null) {
				item.thumbnail = null;
			}
		}
	}
	
	/**
	 * Runs off the UI thread. It decodes the source, with a resource id taking precedence over a
	 * URI, draws it onto a thumbnail-sized bitmap with an optional overlay and a frame, stores the
	 * result in the item and sends an empty message. When nothing decodes, no message is sent and
	 * thumbnailLoading stays true.
	 */
	class ThumbnailLoaderThread extends Thread {
		Handler handler;
		ItemInfo itemInfo;
		int width;
		int height;
		Resources resources;
		
		ThumbnailLoaderThread(Handler handler, ItemInfo itemInfo, int width, int height, Resources resources) {
			this.handler = handler;
			this.itemInfo = itemInfo;
			this.width = width;
			this.height = height;
			this.resources = resources;
		}
		
		@Override
		public void run() {
			Bitmap bitmap = null;
			
			if (itemInfo.thumbnailBitmapId != 0) {
				bitmap = BitmapHelper.loadUnscaled(resources, itemInfo.thumbnailBitmapId, Bitmap.Config.ARGB_8888);
			} else if (itemInfo.thumbnailUri != null) {
				bitmap = BitmapHelper.loadImage(itemInfo.thumbnailUri, 1, 2);
			}
			
			if (bitmap != null) {
				Bitmap thumbnail = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
				Canvas canvas = new Canvas(thumbnail);
	
				BitmapHelper.scaleAndCenter(bitmap, canvas);
				
				if (itemInfo.overlayBitmapId != 0) {
					Bitmap overlayBitmap = BitmapFactory.decodeResource(resources, itemInfo.overlayBitmapId);
					if (overlayBitmap != null) {
						canvas.drawBitmap(overlayBitmap, width - overlayBitmap.getWidth(), height - overlayBitmap.getHeight(), null);
					}
				}
				
				canvas.drawRect(0, 0, width, height, frameBorderPaint);
				// The inset rectangle keeps the full width of the frame stroke inside the bitmap's
				// edges.
				canvas.drawRect(frameBorderHalfWidth, frameBorderHalfWidth,
						width-frameBorderHalfWidth, height-frameBorderHalfWidth, frameBorderPaint);
	
				// The thumbnail is assigned before the flag is cleared. The message then makes the
				// handler's thread redraw the view.
				itemInfo.thumbnail = thumbnail;
				itemInfo.thumbnailLoading = false;
				
				Message msg = handler.obtainMessage();
				handler.sendMessage(msg);
			}
			handler = null;
		}
	}

	/**
	 * Clamps the target to the range 0 to scrollMaxX and redraws only when the value actually
	 * changes.
	 */
	private void scrollTo(float x) {
		x = Math.max(0, Math.min(scrollMaxX, x));
		if (this.scrollX != x) {
			this.scrollX = x;
			invalidate();
		}
	}
	
	private void scrollBy(float dx) {
		scrollTo(this.scrollX + dx);
	}

	/**
	 * While a fling is running, the scroll position is taken from the scroller and another frame
	 * is requested. A selected item takes precedence over an expanded group, which takes
	 * precedence over the grid.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX());
			invalidate();
		}
		
		if (selectedItem != null) {
			drawSelectedItem(canvas);
		} else if (selectedGroupInd == -1) {
			drawGroups(canvas);
		} else {
			drawItems(canvas);
		}
	}

	/**
	 * For each group, draws up to three stacked items behind the tile, the last one first so that
	 * item 0 lies nearest the tile. It then draws the tile, its highlight and its title, and
	 * requests another frame while any animator is unfinished.
	 */
	private void drawGroups(Canvas canvas) {
		int scX = (int)scrollX;
		long time = System.currentTimeMillis();
		boolean animationsPending = false;

		for (int groupInd = 0; groupInd < groups.size(); groupInd++) {
			GroupInfo group = groups.get(groupInd);

			// draw transitioning items first:
			ArrayList<ItemInfo> items = group.items;
			for (int i = Math.min(MAX_ITEMS_BEHIND_GROUP, items.size())-1; i >= 0; i--) {
				ItemInfo item = items.get(i);

				Bitmap bitmap = item.thumbnail != null ? item.thumbnail : emptyItemThumbnail;
				
				matrix.reset();
				// Masking to 24 bits makes the value non-negative, so % gives an index from 0 to
				// 5. The index depends only on the id and the position, so the tilt stays the same
				// from frame to frame.
				int rotation = ((item.id.hashCode() + i) & 0x00FFFFFF) % HIDDEN_THUMBNAIL_ROTATE.length;
				// Moves the centre of the thumbnail to the origin, rotates, and moves it back, so
				// the tilt turns around the centre.
				matrix.postTranslate(-thumbnailWidth/2, -thumbnailHeight/2);
				matrix.postRotate(HIDDEN_THUMBNAIL_ROTATE[rotation]);
				matrix.postTranslate(thumbnailWidth/2, thumbnailHeight/2);
				
				int itemX = group.x;
				int itemY = group.y;

				// An item with no animator of its own borrows the group's animator, so stacked
				// items travel with their group.
				if (item.animator == null) {
					item.animator = group.animator;
				}
				
				if (item.animator != null) {
					if (item.animator.isDone(time)) {
						item.animator = null;
					} else {
						PointF p = item.animator.getPosition(time, itemX, itemY);
						itemX = (int) p.x;
						itemY = (int) p.y;
						animationsPending = true;
					}
				}


				matrix.postTranslate(itemX + thumbnailX + HIDDEN_THUMBNAIL_DX[rotation]-scX,
						itemY + thumbnailY + HIDDEN_THUMBNAIL_DY[rotation]);
				
				if (bitmap != null) {
					canvas.drawBitmap(bitmap, matrix, null);
				}
			}


			// Only group tiles start a load here. Stacked items show whatever bitmap they already
			// hold, or the placeholder.
			Bitmap bitmap = group.thumbnail;
			if (bitmap == null) {
				bitmap = emptyItemThumbnail;
				resolveThumbnail(group);
			}
			
			int itemX = group.x;
			int itemY = group.y;

			if (group.animator != null) {
				if (group.animator.isDone(time)) {
					group.animator = null;
				} else {
					PointF p = group.animator.getPosition(time, itemX, itemY);
					itemX = (int) p.x;
					itemY = (int) p.y;
					animationsPending = true;
				}
			}
			
			int thumbX = itemX + thumbnailX - scX;
			int thumbY = itemY + thumbnailY;

			if (bitmap != null) {
				canvas.drawBitmap(bitmap, thumbX, thumbY, null);
			}

			if (group == hiliteItem) {
				canvas.drawRect(thumbX, thumbY, thumbX + thumbnailWidth, thumbY + thumbnailHeight, frameBorderPaintHilite);
			}

			canvas.drawText(group.title, itemX + group.titleX - scX, itemY + titleY, itemTitlePaint);

		}
		if (animationsPending) {
			invalidate();
		}
	}

	/**
	 * Draws the background band for the reserved area, which stays fixed in portrait and scrolls
	 * in landscape. It then draws every item at its laid-out or animated position and finally
	 * draws the group tile on top, at cell 0,0.
	 */
	private void drawItems(Canvas canvas) {
		int scX = (int)scrollX;
		long time = System.currentTimeMillis();
		
		boolean animationsPending = false;
		
		int width = getWidth();
		int height = getHeight();
		
		boolean portrait = width < height;
		
		if (portrait) {
			canvas.drawRect(0, 0, width, itemAreaHeight, selectedCategoryBackgroundPaint);
		} else {
			canvas.drawRect(0-scX, 0, itemAreaWidth-scX, height, selectedCategoryBackgroundPaint);
		}

		GroupInfo group = groups.get(selectedGroupInd);
		for (int itemInd = 0; itemInd < group.items.size(); itemInd++) {
			ItemInfo item = group.items.get(itemInd);

			Bitmap bitmap = item.thumbnail;
			if (bitmap == null) {
				bitmap = emptyItemThumbnail;
				resolveThumbnail(item);
			}

			int itemX = item.x;
			int itemY = item.y;

			if (item.animator != null) {
				if (item.animator.isDone(time)) {
					item.animator = null;
				} else {
					PointF p = item.animator.getPosition(time, itemX, itemY);
					itemX = (int) p.x;
					itemY = (int) p.y;
					animationsPending = true;
				}
			}

			int thumbX = itemX + thumbnailX - scX;
			int thumbY = itemY + thumbnailY;

			if (bitmap != null) {
				canvas.drawBitmap(bitmap, thumbX, thumbY, null);
			}
			
			if (item == hiliteItem) {
				canvas.drawRect(thumbX, thumbY, thumbX + thumbnailWidth, thumbY + thumbnailHeight, frameBorderPaintHilite);
			}

			canvas.drawText(item.title, itemX + item.titleX - scX, itemY + titleY, itemTitlePaint);
		}

		Bitmap bitmap = group.thumbnail;
		if (bitmap == null) {
			bitmap = emptyItemThumbnail;
			resolveThumbnail(group);
		}
		// The resting point of the group tile is cell 0,0, so its animator is queried with (0,0)
		// rather than the grid position.
		int itemX = 0;
		int itemY = 0;

		if (group.animator != null) {
			if (group.animator.isDone(time)) {
				group.animator = null;
			} else {
				PointF p = group.animator.getPosition(time, 0, 0);
				itemX = (int) p.x;
				itemY = (int) p.y;
				animationsPending = true;
			}
		}
		
		canvas.drawBitmap(bitmap, thumbnailX + itemX - scX, thumbnailY + itemY, null);
		canvas.drawText(group.title, group.titleX + itemX - scX, titleY + itemY, itemTitlePaint);
		if (group == hiliteItem) {
			canvas.drawRect(thumbnailX + itemX - scX, thumbnailY + itemY, thumbnailX + itemX - scX + thumbnailWidth, thumbnailY + itemY + thumbnailHeight, frameBorderPaintHilite);
		}

		if (animationsPending) {
			invalidate();
		}
	}

	/**
	 * k rises from 0 to 1 over 150 ms through the decelerate curve. The drawn rectangle moves
	 * linearly from the item's on-screen thumbnail rectangle to the target in both position and
	 * size; for example, with left 100, target 0 and k 0.5, left becomes 50. After the end time
	 * the view keeps drawing at the target.
	 */
	private void drawSelectedItem(Canvas canvas) {
		long time = System.currentTimeMillis();
		float k;
		if (time >= selectedItemAnimationEnd) {
			k = 1f;
			if (selectedItemAnimationStart > 0) {
				selectedItemAnimationStart = 0;
				fireSelectItem(selectedItem);
			}
		} else {
			k = (float)(time - selectedItemAnimationStart) / (float)SELECTED_ITEM_MOVE_ANIMATION_TIME;
			k = ANIMATION_INTERPOLATOR.getInterpolation(k);

			invalidate();
		}
		
		sourceRect.left = 0;
		sourceRect.top = 0;
		sourceRect.right = thumbnailWidth;
		sourceRect.bottom = thumbnailHeight;
		
		int itemX = selectedItem.x + thumbnailX - (int) scrollX;
		int itemY = selectedItem.y + thumbnailY;
		
		targetRect.left = (int)(itemX + k * (selectedItemTargetRect.left - itemX));
		targetRect.top = (int)(itemY + k * (selectedItemTargetRect.top - itemY));
		
		targetRect.right = targetRect.left + (int)(thumbnailWidth + k * ( selectedItemTargetRect.width() - thumbnailWidth));
		targetRect.bottom = targetRect.top + (int)(thumbnailHeight + k * ( selectedItemTargetRect.height() - thumbnailHeight));
		
		Bitmap thumbnail = selectedItem.thumbnail;
		if (thumbnail == null) {
			thumbnail = emptyItemThumbnail;
		}
		if (thumbnail != null) {
			canvas.drawBitmap(thumbnail, sourceRect, targetRect, null);
		}
	}

	/**
	 * Starts at most one loader per item. The Handler is created without a Looper argument, so it
	 * is bound to the calling thread, which is the drawing thread when called from onDraw.
	 */
	private void resolveThumbnail(ItemInfo info) {
		if (info.thumbnailLoading != false) {
			return;
		}

		info.thumbnailLoading = true;
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				invalidate();
			}
		};
		ThumbnailLoaderThread thread = new ThumbnailLoaderThread(handler, info, thumbnailWidth, thumbnailHeight, getResources());
		thread.start();
	}

	/**
	 * Does nothing for a group that is not in the current list, compared by identity. The group
	 * and its first three items share one animator that starts at the group's cell; the other
	 * items share one that starts from groupsScrollMaxX, -itemAreaHeight.
	 */
	public void selectGroup(GroupInfo group) {
		long animationStartTime = System.currentTimeMillis();
		
		int selectedGroupIndex = -1;
		for (int i = 0; i < groups.size(); i++) {
			if (groups.get(i) == group) {
				selectedGroupIndex = i;
				break;
			}
		}
		if (selectedGroupIndex == -1) {
			return;
		}
		
		group.animator = new TargetPointAnimator(group.x, group.y, animationStartTime, GROUP_EXPAND_ANIMATION_TIME, ANIMATION_INTERPOLATOR);

		ArrayList<ItemInfo> items = group.items;
		TargetPointAnimator hiddenItemAnimator = new TargetPointAnimator((int) groupsScrollMaxX, -itemAreaHeight,
				animationStartTime, GROUP_EXPAND_ANIMATION_TIME, ANIMATION_INTERPOLATOR);
		for (int i=0; i < items.size(); i++) {
			ItemInfo item = items.get(i);
			if (i < MAX_ITEMS_BEHIND_GROUP) {
				item.animator = group.animator;
			} else {
				item.animator = hiddenItemAnimator;
			}
		}

		// Runs before the index changes, so it acts on any group that was expanded before this
		// call.
		releaseSelectedGroupThumbnails();
		scroller.forceFinished(true);

		selectedGroupInd = selectedGroupIndex;
		// This call reads selectedGroupInd, so it must run after the index is set.
		positionSelectedGroupItems();
		
		scrollTo(0);
		invalidate();
	}
	
	/**
	 * The first three items animate from their item cells, the group tile from 0,0, and the other
	 * groups from one cell left of the view and below its bottom, all back toward the grid. The
	 * grid's scroll limit is then restored.
	 */
	public void collapse() {
		if (selectedGroupInd == -1) {
			return;
		}

		releaseSelectedGroupThumbnails();

		long time = System.currentTimeMillis();

		GroupInfo group = groups.get(selectedGroupInd);
		ArrayList<ItemInfo> items = group.items;
		for (int i = 0; i < items.size(); i++) {
			if (i == MAX_ITEMS_BEHIND_GROUP) {
				break;
			}
			
			ItemInfo item = items.get(i);
			item.animator = new TargetPointAnimator(item.x, item.y, time,
				GROUP_EXPAND_ANIMATION_TIME, ANIMATION_INTERPOLATOR);
		}
		
		group.animator = new TargetPointAnimator(0, 0, time, GROUP_EXPAND_ANIMATION_TIME, ANIMATION_INTERPOLATOR);

		TargetPointAnimator otherGroupAnimator = new TargetPointAnimator(-itemAreaWidth, getHeight(),
				time, GROUP_EXPAND_ANIMATION_TIME, ANIMATION_INTERPOLATOR);
		for (int i=0; i<groups.size(); i++) {
			if (i!=selectedGroupInd) {
				groups.get(i).animator = otherGroupAnimator;
			}
		}

		selectedGroupInd = -1;
		selectedItem = null;

		scrollMaxX = groupsScrollMaxX;
		scrollTo(0);

		invalidate();
	}
	
	public boolean hasSelectedGroup() {
		return selectedGroupInd >= 0;
	}
	
	/**
	 * Lays out the view again and rebuilds the gradient for the reserved band. The gradient runs
	 * mostly horizontally in landscape, across the first column, and mostly vertically in
	 * portrait, down the top row.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		positionGroups();
		if (selectedGroupInd != -1) {
			positionSelectedGroupItems();
		}

		if (w >= h) {
			selectedCategoryBackgroundPaint.setShader(new LinearGradient(
					0, 0, itemAreaHeight, 10, Color.rgb(60, 60, 60), Color.rgb(30, 30, 30), Shader.TileMode.CLAMP));
		} else {
			selectedCategoryBackgroundPaint.setShader(new LinearGradient(
					0, 0, 10, itemAreaWidth, Color.rgb(60, 60, 60), Color.rgb(30, 30, 30), Shader.TileMode.CLAMP));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * Stops any fling. Returning true makes the view keep receiving the rest of the gesture.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		scroller.forceFinished(true);
		
		hiliteItem = getItemAt(e.getX(), e.getY());
		invalidate();
		
		return true;
	}

	/**
	 * A leftward fling has a negative velocity but must increase the scroll, so the velocity is
	 * negated. The result is limited to 0 to scrollMaxX.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		scroller.fling((int) scrollX, 0, (int) (-velocityX), 0, 0, (int) scrollMaxX, 0, 0);
		hiliteItem = null;
		invalidate();
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * distanceX is the previous x minus the current x, so dragging left increases the scroll.
	 * Vertical movement is ignored.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		scrollBy(distanceX);
		hiliteItem = null;
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	/**
	 * In the grid every hit is a GroupInfo, so the casts hold. Tapping the expanded group's tile
	 * collapses it, and tapping any other tile selects that item. Returns false when no tile was
	 * hit.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (hiliteItem != null) {
			if (selectedGroupInd == -1) {
				selectGroup((GroupInfo)hiliteItem);
				if (selectListener != null) {
					selectListener.onSelectGroup((GroupInfo)hiliteItem);
				}
			} else if (hiliteItem == groups.get(selectedGroupInd)) {
				collapse();
			} else {
				selectItem(hiliteItem);
			}

			hiliteItem = null;
			invalidate();
			
			return true;
		}

		return false;
	}

	private void fireSelectItem(ItemInfo item) {
		if (selectListener != null) {
			selectListener.onSelectItem(item);
		}
	}
	
	/**
	 * Reports the item immediately when there is no target or the item opts out. Otherwise it
	 * starts the move, and drawSelectedItem reports the item when the move ends.
	 */
	private void selectItem(ItemInfo item) {
		if (selectedItemTargetRect == null || !item.animateOnSelect) {
			if (selectListener != null) {
				selectListener.onSelectItem(item);
			}
		} else {
			selectedItem = item;
			selectedItemAnimationStart = System.currentTimeMillis();
			selectedItemAnimationEnd = selectedItemAnimationStart + SELECTED_ITEM_MOVE_ANIMATION_TIME;
		}
	}
	
	/**
	 * Converts the touch point to content coordinates by adding the truncated scroll, as drawing
	 * does. The bounds are inclusive, so a point on a shared edge matches the earlier tile in the
	 * list. When a group is expanded, cell 0,0 is its tile.
	 */
	private ItemInfo getItemAt(float xF, float yF) {
		float x = xF + (int) scrollX;
		float y = yF;

		if (selectedGroupInd == -1) {
			for (int i = 0; i < groups.size(); i++) {
				GroupInfo info = groups.get(i);
				if (x >= info.x && y >= info.y
						&& x <= info.x + itemAreaWidth && y <= info.y + itemAreaHeight) {
					return info;
				}
			}
		} else {
			GroupInfo selectedGroup = groups.get(selectedGroupInd);
			if (x <= itemAreaWidth && y <= itemAreaHeight) {
				return selectedGroup;
			}

			for (int i = 0; i < selectedGroup.items.size(); i++) {
				ItemInfo info = selectedGroup.items.get(i);
				if (x >= info.x && y >= info.y
						&& x <= info.x + itemAreaWidth && y <= info.y + itemAreaHeight) {
					return info;
				}
			}
		}
		return null;
	}
}
