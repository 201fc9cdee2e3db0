/*
 * Collapses an image into one row holding each column's mean brightness.
 */
package com.ixneren.common.image;

public class ColumnAverageFilter implements GrayscaleFilter {

	@Override
	public GrayscaleImage apply(GrayscaleImage image) {
		GrayscaleImage averageImage = new GrayscaleImage(image.getWidth(),1);
		for (int x=0; x<image.getWidth(); x++) {
			int sum = 0;
			
			for (int y=0; y<image.getHeight(); y++) {
				sum += image.getPixel(x, y);
			}
			// Integer division truncates: a column of 10 and 11 gives 10.
			averageImage.setPixel(x, 0, sum / image.getHeight());
		}
		return averageImage;
	}

	
}
