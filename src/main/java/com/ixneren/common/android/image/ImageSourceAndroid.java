package com.ixneren.common.android.image;

import android.graphics.Bitmap;

import com.ixneren.common.image.ImageSource;

/**
 * ImageSource backed by an Android bitmap. A null bitmap is an empty image.
 */
public class ImageSourceAndroid implements ImageSource {

	private Bitmap bitmap;

	public ImageSourceAndroid(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	@Override
	public int getPixel(int x, int y) {
		return bitmap.getPixel(x, y);
	}

	@Override
	public int getWidth() {
		return bitmap == null ? 0 : bitmap.getWidth();
	}

	@Override
	public int getHeight() {
		return bitmap == null ? 0 : bitmap.getHeight();
	}
}
