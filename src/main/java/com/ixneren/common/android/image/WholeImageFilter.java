package com.ixneren.common.android.image;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Superclass for filters that only work with whole images.
 */
public abstract class WholeImageFilter {
	protected Rect originalSpace;
	protected Rect transformedSpace;

	/**
	 * Works on the whole pixel array at once. filterPixels must return at least
	 * transformedSpace.width() * transformedSpace.height() ints, written row by row at that width.
	 */
	public Bitmap filter(Bitmap src, Bitmap dest) {
		int width = src.getWidth();
		int height = src.getHeight();

		
		originalSpace = new Rect(0, 0, width, height);
		transformedSpace = new Rect(0, 0, width, height);
		// Subclasses may resize transformedSpace before filterPixels receives it.
		transformSpace(transformedSpace);
    if(dest==null) {
      // The default output is RGB_565 at the transformed size, which drops alpha.
      dest =  Bitmap.createBitmap(transformedSpace.width(), transformedSpace.height(), Bitmap.Config.RGB_565);
    }
		int[] inPixels = new int[width * height];
		src.getPixels(inPixels, 0, width, 0, 0, width, height);
		int[] outPixels = filterPixels(width, height, inPixels, transformedSpace);
		dest.setPixels(outPixels, 0, transformedSpace.width(), 0, 0, transformedSpace.width(), transformedSpace.height());

		return dest;
	}
	
	/**
	 * Lets subclasses adjust the bounds of the output image.
	 */
	protected void transformSpace(Rect spaceBounds) {
		
	}
	
	protected abstract int[] filterPixels(int width, int height, int[] inPixels, Rect transformedSpace);
}
