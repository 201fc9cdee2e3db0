/*
 * Copies the image while painting a rectangle with a constant value.
 */
package com.ixneren.common.image;

public class FillRectFilter implements GrayscaleFilter {

	private int left, top, right, bottom, value;
	
	public FillRectFilter(int left, int top, int right, int bottom, int value) {
		super();
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.value = value;
	}

	@Override
	public GrayscaleImage apply(GrayscaleImage image) {
		GrayscaleImage filteredImage = new GrayscaleImage(image.getWidth(), image.getHeight());

		for (int x=0; x<filteredImage.getWidth(); x++) {
			for (int y=0; y<filteredImage.getHeight(); y++) {
				// Half-open bounds: left and top are inside, right and bottom are not; parts
				// outside the image are never reached, and right <= left paints nothing.
				if (x >= left && x < right && y >= top && y < bottom) {
					filteredImage.setPixel(x, y, value); 
				} else {
					filteredImage.setPixel(x, y, image.getPixel(x, y));
				}				
			}
		}
		return filteredImage;
	}

	
	
}
