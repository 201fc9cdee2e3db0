/*
 * Shows a large image split into square tiles that are decoded from drawable resources, with one
 * tile set per zoom level, and draws only the tiles near the screen. The view keeps a committed
 * center and scale in image units; gesture callbacks add a temporary move and scale, which
 * onGestureEnd folds into the committed values. setConfiguration and onSizeChanged each call
 * planLayout once both the size and the configuration are known, and setImageIds must supply tile
 * ids for the zoom level in use before drawing. Decoded tiles pass through a least-recently-used
 * cache bounded by pixel count.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixneren.common.math.Range2F;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * A view that shows a potentially large image. The image is divided to tiles and only the tiles that 
 * are in the current viewport are drawn. The tile images are decoded from resources as needed. 
 *
 */
public class LargeImageView extends View implements MoveScaleRotateGestureDetector.OnGestureListener {
	
	/**
	 * Holds the full-resolution image size in pixels, the tile edge in tile pixels, the number of
	 * zoom levels provided, which must not exceed the five factors in SCALE_BY_ZOOM_LEVEL, and the
	 * bounds for the committed scale.
	 */
	public static class Configuration {
		public Configuration(int imageWidth, int imageHeight, int tileSize, int zoomLevels) {
			this.imageWidth = imageWidth;
			this.imageHeight = imageHeight;
			this.tileSize = tileSize;
			this.zoomLevels = zoomLevels;
		}
		
		public void setScaleRange(float minScale, float maxScale) {
			this.minScale = minScale;
			this.maxScale = maxScale;
		}
		
		private int imageWidth;
		private int imageHeight;
		private int tileSize;
		private int zoomLevels;
		private float minScale = 0.1f;
		private float maxScale = 3f;
	}
	
	/**
	 * Least-recently-used cache of tile bitmaps keyed by resource id, bounded by the total pixel
	 * count rather than by the number of entries.
	 */
	private class BitmapCache {
		
		private int maxPixels = 64 * 1024;
		private int currentPixels = 0;

		LinkedHashMap<Integer, Bitmap> bitmapById = new LinkedHashMap<Integer, Bitmap>();

		public void clear() {
			bitmapById.clear();
			currentPixels = 0;
		}
		
		public void setSize(int size) {
			this.maxPixels = size;
		}

		/**
		 * A miss decodes the resource and may then evict older entries. A hit removes and
		 * re-inserts the entry, so the insertion order of the LinkedHashMap follows recency.
		 */
		public Bitmap get(Integer id) {
			Bitmap bitmap = bitmapById.get(id);
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeResource(getResources(), id);
				bitmapById.put(id, bitmap);
				currentPixels += bitmap.getWidth() * bitmap.getHeight();
				evict();
			} else {
				// move to end
				bitmapById.remove(id);
				bitmapById.put(id, bitmap);
			}
			
			return bitmap;
		}

		/**
		 * Removes entries from the oldest end until the pixel total fits. The bitmap just added
		 * sits last, so it is dropped only when older entries alone cannot free enough room.
		 */
		private void evict() {
			if (currentPixels <= maxPixels) {
				return;
			}

			Iterator<Bitmap> iter = bitmapById.values().iterator();
			while (currentPixels > maxPixels && iter.hasNext()) {
				Bitmap bitmap = iter.next();
				int pixels = bitmap.getWidth() * bitmap.getHeight();
				currentPixels -= pixels;
				iter.remove();
			}
		}
	}
	
	private Configuration config;

	/**
	 * Tiles of level n cover the image scaled down by this factor: level 0 is full resolution and
	 * each later level halves it.
	 */
	private static final float [] SCALE_BY_ZOOM_LEVEL = new float[]{ 1f, 0.5f, 0.25f, 0.125f, 0.0625f };
	private static final int MAX_ZOOM_LEVELS = SCALE_BY_ZOOM_LEVEL.length;
	
	/**
	 * The image ids of the tiles of each zoom level. 
	 */
	private Integer [][] imageIdsByZoomLevel = new Integer[MAX_ZOOM_LEVELS][];
	
	private int cols;
	private int rows;

	/** The center of the image, in image units */
	private float imageCenterX = Integer.MIN_VALUE;
	private float imageCenterY = Integer.MIN_VALUE;
	/** The scale of the image. screen units = imageScale * image units */
	private float imageScale = 1;
	
	private int currentZoomLevel = 0;
	
	private BitmapCache tileBitmapCache;
	private Matrix matrix = new Matrix();
	
	/** The state of the gesture in progress. Folded into imageCenterX.. and imageScale when the gesture ends. */
	private float gestureMoveX = 0;
	private float gestureMoveY = 0;
	private float gestureScale = 1;
	/** The detector for move, scale and rotate gestures. */
	private MoveScaleRotateGestureDetector gestureDetector;
	
	public LargeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LargeImageView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context) {
		tileBitmapCache = new BitmapCache();
		gestureDetector = new MoveScaleRotateGestureDetector(context, this);
	}

	public void setConfiguration(Configuration configuration) {
		this.config = configuration;

		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}
		
		planLayout();
	}
	
	public void setImageIds(int zoomLevel, int[] imageIds) {
		Integer [] iids = new Integer[imageIds.length];
		imageIdsByZoomLevel[zoomLevel] = iids;
		for (int i = 0; i < imageIds.length; i++) {
			iids[i] = imageIds[i];
		}
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w == 0 || h == 0) {
			return;
		}
		
		// The budget is a pixel count even though the variable says bytes. For example, a
		// 1080x1920 view gives 1080*1920*2.2 = 4,561,920 pixels.
		tileBitmapCache.clear();
		// the cache holds 2.2 times the number of pixels in the view
		int cacheBytes = (int) (w*h*2.2f);
		tileBitmapCache.setSize(cacheBytes);
		
		if (config != null) {
			planLayout();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int sw = getWidth();
		int sh = getHeight();
		if (sw == 0 || sh == 0 || config == null) {
			return;
		}
		
		float zoomedScale = imageScale * gestureScale;
		
		// Tile pixels are converted back to image units by the level factor, then multiplied by
		// the current scale. For example, 256-pixel tiles at level 1 with scale 0.5 give
		// 256*0.5/0.5 = 256 screen pixels.
		float tileSize = config.tileSize * zoomedScale / SCALE_BY_ZOOM_LEVEL[currentZoomLevel];
		
		int screenCenterX = sw / 2;
		int screenCenterY = sh / 2;
		
		// the position of the image center on the screen
		float imageCenterScreenX = screenCenterX + (config.imageWidth/2 - imageCenterX + gestureMoveX) * zoomedScale;
		float imageCenterScreenY = screenCenterY + (config.imageHeight/2 - imageCenterY + gestureMoveY) * zoomedScale;
		
		// Counts visible tiles outward from the middle tile of the grid, which sits at the image
		// center. The left and top counts are capped at half the grid, and the right and bottom
		// ends are capped at the last index.
		int numVisibleTilesLeft = Math.min((int) Math.ceil(imageCenterScreenX / tileSize), cols / 2);
		int minTileX = cols / 2 - numVisibleTilesLeft;
		int maxTileX = Math.min(cols / 2 + (int) Math.ceil((sw - imageCenterScreenX) / tileSize), cols - 1);
		int numVisibleTilesTop = Math.min((int) Math.ceil(imageCenterScreenY / tileSize), rows / 2);
		int minTileY = rows / 2 - numVisibleTilesTop;
		int maxTileY = Math.min(rows / 2 + (int) Math.ceil((sh - imageCenterScreenY) / tileSize), rows - 1);
		
		// The screen edge of the first drawn tile, found by stepping back from the image center by
		// whole tiles.
		float screenLeftX = imageCenterScreenX - numVisibleTilesLeft * tileSize;
		float screenTopY = imageCenterScreenY - numVisibleTilesTop * tileSize;

		// the scale applied to each tile bitmap
		float tileZoom = zoomedScale / SCALE_BY_ZOOM_LEVEL[currentZoomLevel];
		
		for (int tileY = minTileY; tileY <= maxTileY; tileY++) {
			float screenTileX = screenLeftX;
			
			for (int tileX = minTileX; tileX <= maxTileX; tileX++) {
				float nextScreenTileX = screenTileX + tileSize;
				// skip tiles outside of the screen
				if (
						nextScreenTileX >= 0 &&
						(screenTileX - tileSize) <= sw &&
						(screenTopY + tileSize) >= 0 &&
						(screenTopY - tileSize) <= sh) {
					// Tile ids are stored row by row, so the index is tileY*cols + tileX.
					Integer tileId = imageIdsByZoomLevel[currentZoomLevel][tileY * cols + tileX];
					Bitmap bitmap = tileBitmapCache.get(tileId);
					matrix.reset();
					// Scaling comes first and translation second, so each bitmap is scaled about
					// its own corner and then placed at the tile's screen position.
					matrix.postScale(tileZoom, tileZoom);
					matrix.postTranslate(screenTileX, screenTopY);
					if (bitmap != null) {
						canvas.drawBitmap(bitmap, matrix, null);
					}
				}
				screenTileX = nextScreenTileX;
			}
			
			screenTopY += tileSize;
		}
	}

	private void planLayout() {
		int sw = getWidth();
		int sh = getHeight();
		
		// center the image if not set
		if (imageCenterX == Integer.MIN_VALUE) {
			// This runs only while the center still holds its Integer.MIN_VALUE marker. It centers
			// the image and picks the scale at which the image covers the whole view. For example,
			// a 4096x2048 image in a 1080x1920 view gives max(0.26, 0.94) = 0.94.
			imageCenterX = config.imageWidth/ 2;
			imageCenterY = config.imageHeight/ 2;
			imageScale = Math.max((float)sw/config.imageWidth, (float)sh/config.imageHeight);
		}
		
		updateZoomLevel();
		
		tileBitmapCache.clear();
	}
	
	/**
	 * called from user touches canvas
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public void onGesture(MoveScaleRotateGestureDetector detector) {
		// The move arrives in screen pixels and is divided by the committed scale to get image
		// units. The gesture scale is clamped so that imageScale times it stays within the
		// configured range; for example, a minimum of 0.1 with imageScale 0.5 gives a lower limit
		// of 0.2.
		gestureMoveX = detector.getMoveX() / imageScale;
		gestureMoveY = detector.getMoveY() / imageScale;
		gestureScale = detector.getScaleFactor();
		gestureScale = Range2F.limit(gestureScale, config.minScale / imageScale, config.maxScale / imageScale);
		invalidate();
	}
	
	@Override
	public void onGestureEnd(MoveScaleRotateGestureDetector detector) {
		// Commits the finished gesture in this order: apply the scale, divide the move by the
		// updated scale, clamp the scale, then recompute the zoom level and reset the temporary
		// gesture state.
		imageScale *= detector.getScaleFactor();
		imageCenterX -= detector.getMoveX() / imageScale;
		imageCenterY -= detector.getMoveY() / imageScale;
		
		imageScale = Range2F.limit(imageScale, config.minScale, config.maxScale);
		
		updateZoomLevel();
		
		gestureMoveX = 0;
		gestureMoveY = 0;
		gestureScale = 1;
		invalidate();
	}

	/**
	 * Picks the first level whose factor times 0.8 is at or below the committed scale, stopping at
	 * the last configured level. For example, scale 0.3 passes level 0 (0.8) and level 1 (0.4) and
	 * stops at level 2 (0.2).
	 */
	private void updateZoomLevel() {
		int zoomLevel = 0;
		
		while (zoomLevel < config.zoomLevels - 1) {
			float minScaleForNextZoomLevel = SCALE_BY_ZOOM_LEVEL[zoomLevel] * 0.8f;
			if (imageScale >= minScaleForNextZoomLevel) {
				break;
			}
			zoomLevel++;
		}
		
		currentZoomLevel = zoomLevel;
		
		// Partial edge tiles count as whole tiles. For example, width 4096 with tile 256 on level 1
		// gives ceil(2048 / 256) = 8 columns.
		this.cols = (int) Math.ceil(config.imageWidth * SCALE_BY_ZOOM_LEVEL[currentZoomLevel] / config.tileSize);
		this.rows = (int) Math.ceil(config.imageHeight * SCALE_BY_ZOOM_LEVEL[currentZoomLevel] / config.tileSize);
	}
	
	public float getScreenX(float imageX) {
		return getWidth()/2 + (imageX - imageCenterX + gestureMoveX) * imageScale * gestureScale;
	}

	public float getScreenY(float imageY) {
		return getHeight()/2 + (imageY - imageCenterY + gestureMoveY) * imageScale * gestureScale;
	}
	
	/**
	 * Sets the committed state directly, without clamping the scale to the configured range.
	 */
	public void setCenter(float centerX, float centerY, float scale) {
		imageCenterX = centerX;
		imageCenterY = centerY;
		imageScale = scale;
		updateZoomLevel();
		invalidate();
	}

	public float getCenterX() {
		return imageCenterX;
	}

	public float getCenterY() {
		return imageCenterY;
	}

	/**
	 * Includes any gesture in progress, while getCenterX and getCenterY return only committed
	 * values.
	 */
	public float getScale() {
		return imageScale * gestureScale;
	}

}
