/*
 * Supplies a blank ARGB_8888 bitmap plus a Canvas for drawing on it. The size is either given
 * directly or copied from another provider's bitmap. Each construction takes the next value of a
 * static counter for its cache id.
 */
package com.ixneren.common.android.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.ixneren.common.android.media.MediaLoadFailureReason;

/**
 * A bitmap that might be drawn on
 *
 */
public class EmptyBitmapProvider extends BitmapProvider {
	private static int nextCacheId;

	private int width = 0;
	private int height = 0;

	private String cacheId;

	private BitmapProvider sourceBitmapProvider;

	private Bitmap bitmap;
	private Canvas canvas;

	public EmptyBitmapProvider(int w, int h) {
		width = w;
		height = h;
		cacheId = "empty:" + nextCacheId++;
	}

	public EmptyBitmapProvider(BitmapProvider sourceBitmapProvider) {
		this.sourceBitmapProvider = sourceBitmapProvider;
		cacheId = "empty:" + nextCacheId++;
	}

	@Override
	public String getCacheId() {
		return cacheId;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	@Override
	public synchronized Bitmap loadBitmap(Context context, int reqWidth,
			int reqHeight) {
		if (bitmap == null) {
			// Only the source's already loaded bitmap is read here; it is not loaded, so the
			// source must be loaded first. Otherwise the source's failure reason is copied and
			// null is returned.
			if ((width == 0 || height == 0) && sourceBitmapProvider != null) {
				if (sourceBitmapProvider.getBitmap() == null) {
					this.setLoadFailureReason(sourceBitmapProvider
							.getLoadFailureReason());
				} else {
					width = sourceBitmapProvider.getBitmap().getWidth();
					height = sourceBitmapProvider.getBitmap().getHeight();
				}
			}

			// With no usable size, no bitmap is made and null is returned, so a later call can
			// retry.
			if (width > 0 && height > 0) {
				try {
					bitmap = Bitmap.createBitmap(width, height,
							Bitmap.Config.ARGB_8888);
					canvas = new Canvas(bitmap);
					clearLoadFailureReason();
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

	public Canvas getBitmapCanvas() {
		return canvas;
	}

	@Override
	public void releaseBitmap(Context context) {
		if (bitmap != null) {
			bitmap = null;
			// The canvas draws into the dropped bitmap, so it is dropped too.
			canvas = null;
		}
	}

	@Override
	public float getWidthToHeightRatio(Context context) {
		if (sourceBitmapProvider != null) {
			return sourceBitmapProvider.getWidthToHeightRatio(context);
		}

		return ((float) width) / height;
	}

	@Override
	public boolean isInMemory() {
		return bitmap != null;
	}

}
