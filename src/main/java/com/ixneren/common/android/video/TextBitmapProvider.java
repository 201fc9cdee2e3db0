/*
 * Wraps a TextBitmapRenderer and keeps its rendered bitmap from the first loadBitmap until
 * releaseBitmap. Cache ids come from a static counter that increments for every new id, so
 * providers do not share cached entries even when their text matches. The typed length set through
 * setTypedLength is passed to every render call.
 */
package com.ixneren.common.android.video;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixneren.common.android.media.MediaLoadFailureReason;
import com.ixneren.common.android.textrendering.TextBitmapRenderer;

public class TextBitmapProvider extends BitmapProvider {
	
	private static int nextCacheKey;
	
	private Bitmap bitmap = null;
	private String cacheKey = null;
	private TextBitmapRenderer renderer;
	private int typedTextLength = -1;
	
	// Some render params.
	private float widthToHeightRatio = 0f;
	
	public TextBitmapProvider(TextBitmapRenderer renderer) {
		this.renderer = renderer;
	}
	
	public TextBitmapProvider setTypedLength(int typedLength) {
		this.typedTextLength = typedLength;
		return this;
	}

	@Override
	public String getCacheId() {
		if (cacheKey == null) {
			// The id is assigned on first request and kept, so repeated calls return the same key.
			cacheKey = "text/" + (nextCacheKey++);
		}
		return cacheKey;
	}

	@Override
	public Bitmap loadBitmap(Context context, int w, int h) {
		if (bitmap == null) {
			try {
				// Only the requested width is passed on; h is not used.
				bitmap = renderer.render(w, 0, typedTextLength);
				clearLoadFailureReason();
			} catch (OutOfMemoryError err) {
				setLoadFailureReason(MediaLoadFailureReason.OUT_OF_MEMORY);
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
		bitmap = null;
	}

	@Override
	public float getWidthToHeightRatio(Context context) {
		// A zero ratio means "not measured yet". Without a loaded bitmap a throwaway render at
		// width 600 is measured, e.g. 600x150 gives 4.0, and the value is kept for later calls.
		if (widthToHeightRatio == 0) {
			Bitmap renderedBitmap;
			if (bitmap != null) {
				renderedBitmap = bitmap;
			} else {
				renderedBitmap = renderer.render(600, 0, typedTextLength);
			}
			widthToHeightRatio = (float) renderedBitmap.getWidth() / renderedBitmap.getHeight();
		}
		
		return widthToHeightRatio;
	}

	@Override
	public boolean isInMemory() {
		return bitmap != null;
	}
}
