/*
 * Reduces an image to a single column in which each pixel holds the integer mean of its source
 * row.
 */
package com.ixneren.common.image;

public class RowAverageFilter implements GrayscaleFilter {

	@Override
	public GrayscaleImage apply(GrayscaleImage src) {
		GrayscaleImage d = new GrayscaleImage(1, src.getHeight());
		
		for (int y=0; y<src.getHeight(); y++) {
			int avg = 0;
			for (int x=0; x<src.getWidth(); x++) {
				avg += src.getPixel(x, y);
			}
			// The division truncates the mean, and a source of zero width throws
			// ArithmeticException here.
			avg /= src.getWidth();
			
			d.setPixel(0, y, avg);
		}
		
		return d;
	}

}
