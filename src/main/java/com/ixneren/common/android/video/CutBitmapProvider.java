/*
 * Crops a rectangle out of another provider's bitmap, with edges given as fractions 0..1 of the
 * source's size. loadBitmap loads the source at the requested size and copies the cropped area
 * into a new bitmap, which is kept until releaseBitmap. The aspect ratio is derived from the
 * source's ratio without loading anything.
 */
package com.ixneren.common.android.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.ixneren.common.android.Log;
import com.ixneren.common.android.media.MediaLoadFailureReason;
import com.ixneren.common.math.MathF;

public class CutBitmapProvider extends BitmapProvider {

	private BitmapProvider sourceProvider;
	private float left;
	private float right;
	private float top;
	private float bottom;
	private String cacheId;

	private Bitmap bitmap = null;

	public CutBitmapProvider(BitmapProvider sourceProvider, float left,
			float top, float right, float bottom) {
		super();
		this.sourceProvider = sourceProvider;
		// Note the argument order left, top, right, bottom; requiring right above left and bottom
		// above top keeps the crop size positive.
		Log.debugAssert(left >= 0 && left <= 1);
		Log.debugAssert(top >= 0 && top <= 1);
		Log.debugAssert(right > left && right <= 1);
		Log.debugAssert(bottom > top && bottom <= 1);
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;

		cacheId = sourceProvider.getCacheId() + "-cut:" + left + "," + top
				+ "," + right + "," + bottom;
	}

	@Override
	public String getCacheId() {
		return cacheId;
	}

	@Override
	public synchronized Bitmap loadBitmap(Context context, int reqWidth,
			int reqHeight) {
		if (bitmap == null) {
			Bitmap sourceBitmap = sourceProvider.loadBitmap(context, reqWidth,
					reqHeight);
			if (sourceBitmap == null) {
				this.setLoadFailureReason(sourceProvider.getLoadFailureReason());
			} else {
				try {
					// A 1000x600 source cut with left 0.25, right 0.75, top 0 and bottom 0.5 gives
					// round(500.1) by round(300.1), which is a 500x300 bitmap.
					Bitmap cutBitmap = Bitmap.createBitmap(MathF
							.round(sourceBitmap.getWidth() * (right - left)
									+ 0.1f), MathF.round(sourceBitmap
							.getHeight()
							* (bottom - top) + 0.1f), sourceBitmap.getConfig());

					if (cutBitmap != null) {
						Canvas c = new Canvas(cutBitmap);
						// Drawing the source shifted by the rounded left and top offsets, here
						// (-250, 0), puts the crop's corner at the origin.
						c.drawBitmap(sourceBitmap,
								-MathF.round(sourceBitmap.getWidth() * left),
								-MathF.round(sourceBitmap.getHeight() * top),
								null);

						bitmap = cutBitmap;
						clearLoadFailureReason();
					}
				} catch (OutOfMemoryError e) {
					setLoadFailureReason(MediaLoadFailureReason.OUT_OF_MEMORY);
				}
			}
		}
		return bitmap;
	}

	@Override
	public Bitmap getBitmap() {
		return bitmap;
	}

	@Override
	public void releaseBitmap(Context context) {
		if (bitmap != null) {
			bitmap = null;
		}
	}

	@Override
	public float getWidthToHeightRatio(Context context) {
		float srcWidthToHeightRatio = sourceProvider.getWidthToHeightRatio(context);
	
		// A 16:9 source (about 1.778) cut to its left half at full height gives 1.778 × 0.5 / 1 ≈
		// 0.889.
		return srcWidthToHeightRatio * (right - left) / (bottom - top);
	}

	@Override
	public boolean isInMemory() {
		return bitmap != null;
	}

	public BitmapProvider getSourceProvider() {
		return sourceProvider;
	}

	public float getLeft() {
		return left;
	}

	public float getRight() {
		return right;
	}

	public float getTop() {
		return top;
	}

	public float getBottom() {
		return bottom;
	}

}
