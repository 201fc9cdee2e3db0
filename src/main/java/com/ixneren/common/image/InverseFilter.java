package com.ixneren.common.image;

/**
 * Inverts the image so black turns white and vice versa.
 */
public class InverseFilter implements GrayscaleFilter {

	/**
	 * Returns a new image in which each value v becomes 255 - v, so 30 becomes 225; src is not
	 * changed.
	 */
	@Override
	public GrayscaleImage apply(GrayscaleImage src) {
		GrayscaleImage dst = new GrayscaleImage(src.getWidth(), src.getHeight());
		
		for (int x = 0; x < dst.getWidth(); x++) {
			for (int y = 0; y < dst.getHeight(); y++) {
				int c = src.getPixel(x, y);
				int blackness = 255 - c;
				dst.setPixel(x, y, blackness);
			}
		}
		
		return dst;
	}

}
