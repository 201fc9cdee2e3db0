/*
 * Per-pixel absolute difference between the input and a fixed reference image, e.g. 40 against 100
 * gives 60.
 */
package com.ixneren.common.image;

public class DiffFilter implements GrayscaleFilter {
	private GrayscaleImage other;
	
	public DiffFilter(GrayscaleImage other) {
		this.other = other;
	}
	
	@Override
	public GrayscaleImage apply(GrayscaleImage image) {
		// Both dimensions must match; otherwise IllegalArgumentException is thrown before any
		// output is built.
		if (image.getWidth() != other.getWidth() || image.getHeight() != other.getHeight()) {
			throw new IllegalArgumentException("Diff images must have the same size");
		}
		
		GrayscaleImage filteredImage = new GrayscaleImage(image.getWidth(),  image.getHeight());
		for (int x=0; x<image.getWidth(); x++) {
			for (int y=0; y<image.getHeight(); y++) {
				filteredImage.setPixel(x,  y, Math.abs(image.getPixel(x, y) - other.getPixel(x,  y)));
			}
		}
		return filteredImage;
			
	}

}
