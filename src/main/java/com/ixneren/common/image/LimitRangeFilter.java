package com.ixneren.common.image;

/**
 * Replaces pixels outside min..max with one fixed color and passes the others through unchanged.
 */
public class LimitRangeFilter implements GrayscaleFilter {
	private int min;
	private int max;
	private int outOfRangeColor;
	
	/**
	 * Limits the range of values to the given min and max.
	 * @param min Minimum value of in-range pixels.
	 * @param max Maximum value of in-range pixels.
	 * @param outOfRangeColor Color to set out-of-range pixels to. 0 for darker pixels, 255 for brighter.
	 */
	public LimitRangeFilter(int min, int max, int outOfRangeColor) {
		this.min = min;
		this.max = max;
		this.outOfRangeColor = outOfRangeColor;
	}
	
	@Override
	public GrayscaleImage apply(GrayscaleImage src) {
		int w = src.getWidth();
		int h = src.getHeight();
		
		// Writes into a new image of the same size and only reads src.
		GrayscaleImage dest = new GrayscaleImage(w, h);
		
		for (int x=0; x<w; x++) {
			for (int y=0; y<h; y++) {
				int pixel = src.getPixel(x, y);
				// Both bounds are inclusive, so a pixel equal to min or max is kept.
				if (pixel < min || pixel > max) {
					pixel = outOfRangeColor;
				}
				dest.setPixel(x, y, pixel);
			}
		}

		return dest;
	}
	
}
