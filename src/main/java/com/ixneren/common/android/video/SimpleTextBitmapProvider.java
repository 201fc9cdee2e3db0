/*
 * Draws one line of text centered on a filled rectangle into a bitmap whose size is a fraction of
 * the render width, and keeps that bitmap until it is released. The setters return the provider
 * for chaining, but the cache key and the bitmap are each built once and then reused, so settings
 * must be applied before the first getCacheId or loadBitmap call. An out-of-memory error during
 * drawing is recorded as a load failure reason rather than thrown.
 */
package com.ixneren.common.android.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.ixneren.common.android.TextHelper;
import com.ixneren.common.android.media.MediaLoadFailureReason;

public class SimpleTextBitmapProvider extends BitmapProvider {

	private String text;
	private float width;
	private float height;
	private Bitmap bitmap = null;
	private int backgroundColor = 0x60000000;
	private int textColor = 0xFFFFFFFF;
	private String cacheKey = null;
	private float textSizeFactor = 0.05f;

	/**
	 * Creates a custom provider that creates a simple text on a uniform background. The parameters
	 * of width and height are relative to the actual width and height during render. The height
	 * will be used from {@link #getWidthToHeightRatio}
	 * 
	 * @param text
	 * @param width relative width
	 * @param height relative height
	 */
	public SimpleTextBitmapProvider(String text, float width, float height) {
		this.text = text;
		this.width = width;
		this.height = height;
	}

	public SimpleTextBitmapProvider setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
		return this;
	}

	public SimpleTextBitmapProvider setTextColor(int textColor) {
		this.textColor = textColor;
		return this;
	}

	public SimpleTextBitmapProvider setTextSize(float textSizeFactor) {
		this.textSizeFactor = textSizeFactor;
		return this;
	}
	

	@Override
	public String getCacheId() {
		if (cacheKey == null) {
			// The key holds every setting that affects the pixels, so two providers with equal
			// text, sizes, colors and text factor share one cache entry.
			cacheKey = "smtext/" + text + "/" + width + "," + height + "," + backgroundColor + "," + textColor + "," + textSizeFactor;
		}
		return cacheKey;
	}

	@Override
	public Bitmap loadBitmap(Context context, int w, int h) {
		if (bitmap != null) {
			return bitmap;
		}
		try {
			int bw = (int) (width * w);
			// The height is scaled by w, not h, so the bitmap keeps the ratio that
			// getWidthToHeightRatio reports: width 0.5, height 0.1 and w 1000 give a 500x100
			// bitmap.
			int bh = (int) (height * w);
			bitmap = Bitmap.createBitmap(bw, bh,  Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

			// A background color of 0 skips the fill, so only the text is drawn.
			if (backgroundColor != 0) {
				paint.setColor(backgroundColor);
				canvas.drawRect(0, 0, bw, bh, paint);
			}

			// The text size is a fraction of the bitmap width: a 500 px wide bitmap with the
			// default 0.05 gives 25 px text.
			paint.setTextSize(bw * textSizeFactor);
			paint.setColor(textColor);

			float textx = TextHelper.getTextX(0, bw, TextHelper.HAlign.CENTER, paint, text);
			float texty = TextHelper.getTextY(0, bh, TextHelper.VAlign.CENTER, paint);
			canvas.drawText(text, textx, texty, paint);
			clearLoadFailureReason();
		} catch (OutOfMemoryError err) {
			setLoadFailureReason(MediaLoadFailureReason.OUT_OF_MEMORY);
		}
		return bitmap;
	}

	@Override
	public Bitmap getBitmap() {
		return bitmap;
	}

	@Override
	public void releaseBitmap(Context context) {
		// Only the reference is dropped; the next loadBitmap draws a fresh bitmap.
		bitmap = null;
	}

	@Override
	public float getWidthToHeightRatio(Context context) {
		return width / height;
	}

	@Override
	public boolean isInMemory() {
		return bitmap != null;
	}

}
