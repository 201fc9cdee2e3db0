/*
 * Whitens the slowly changing background in each column and keeps pixels that jump away from it. A
 * top-down pass compares each pixel with the last pixel judged as background. A bottom-up pass
 * then repeats this on the result, so edges reached from either end are kept.
 */
package com.ixneren.common.image;

public class VerticalBackgroundRemoveFilter implements GrayscaleFilter {
	int diffThreshold = 4;
	

	
	@Override
	public GrayscaleImage apply(GrayscaleImage src) {
		int w = src.getWidth();
		int h = src.getHeight();
		GrayscaleImage dst = new GrayscaleImage(w, h);
		
		for (int x=0; x<w; x++) {
			dst.setPixel(x, 0, 255);
			int lastPixel = src.getPixel(x, 0);
			for (int y=1; y<h; y++) {
				int pixel = src.getPixel(x, y);
				// A pixel within diffThreshold of the reference becomes white and becomes the new
				// reference. A kept pixel leaves the reference unchanged. For a column of 200,
				// 202, 150, 151, the 202 whitens and both 150 and 151 are kept, because each is
				// compared with 202.
				if (Math.abs(pixel - lastPixel) <= diffThreshold) {
					dst.setPixel(x, y, 255);
					lastPixel = pixel;
				} else {
					dst.setPixel(x, y, pixel);
				}
			}
			dst.setPixel(x, 0, 255);
			
			lastPixel = src.getPixel(x, h-1);
			for (int y=h-1; y>=0; y--) {
				// This pass reads the output of the first pass, while its starting reference is
				// taken from the source's bottom pixel.
				int pixel = dst.getPixel(x, y);
				if (Math.abs(pixel - lastPixel) <= diffThreshold) {
					dst.setPixel(x, y, 255);
					lastPixel = pixel;
				} else {
					dst.setPixel(x, y, pixel);
				}
			}
		}		

		return dst;
	}

}
