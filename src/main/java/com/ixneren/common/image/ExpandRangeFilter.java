/*
 * Stretches contrast so a brightness range maps onto 0–255. The range is either fixed in the
 * constructor or, when rangeMinValue is -1, found from a histogram by cutting off the darkest and
 * brightest 1% of pixels, optionally leaving pure black or white out of the count.
 */
package com.ixneren.common.image;

public class ExpandRangeFilter implements GrayscaleFilter {
	
	private static final float thresholdFactor = 0.01f;
	
	public enum Ignore {NONE, WHITE, BLACK, WHITE_AND_BLACK}
	
	private boolean ignoreWhite = false;
	private boolean ignoreBlack = false;
	private int rangeMinValue = -1;
	private int rangeMaxValue = -1;
	
	public ExpandRangeFilter() {
	}
	
	public ExpandRangeFilter(int rangeMinValue, int rangeMaxValue) {
		this.rangeMinValue = rangeMinValue;
		this.rangeMaxValue = rangeMaxValue;
	}
	
	public ExpandRangeFilter(Ignore ignore) {
		this.ignoreWhite = ignore == Ignore.WHITE || ignore == Ignore.WHITE_AND_BLACK;
		this.ignoreBlack = ignore == Ignore.BLACK || ignore == Ignore.WHITE_AND_BLACK;
	}

	@Override
	public GrayscaleImage apply(GrayscaleImage image) {
		
		int width = image.getWidth();
		int height = image.getHeight();
		
		GrayscaleImage filteredImage = new GrayscaleImage(width, height);
		
		
		int minValue, maxValue;
		if (rangeMinValue == -1) {
			int[] histogramCount = new int[256];
			for (int x=0; x<width; x++) {
				for (int y=0; y<height; y++) {
					// Pixel values must lie in 0–255 to index the histogram.
					histogramCount[image.getPixel(x, y)]++;
				}
			}
			
			int pixelCount = width * height;
			if (ignoreBlack) {
				pixelCount -= histogramCount[0];
			}
			if (ignoreWhite) {
				pixelCount -= histogramCount[255];
			}
			
			// Fewer than 100 counted pixels give threshold 0, so each search stops at its first
			// index.
			int ignoreThreshold = (int) (pixelCount * thresholdFactor);

			int sum = 0;
			for (minValue = (ignoreBlack ? 1 : 0); minValue < 256; minValue++) {
				sum += histogramCount[minValue];
				if (sum >= ignoreThreshold) {
					break;
				}
			}
			if (minValue > 255) {
				minValue = 0;
			}
			
			// stays one past the brightest value when the threshold is never reached
			maxValue = 256;
			
			sum = 0;
			for (int i=(ignoreWhite ? 254: 255); i>=0; i--){
				sum += histogramCount[i];
				if (sum >= ignoreThreshold) {
					maxValue = i;
					break;
				}
			}
		} else {
			minValue = rangeMinValue;
			maxValue = rangeMaxValue;
		}
		
		float range = maxValue - minValue;

		
		for (int x=0; x<width; x++) {
			for (int y=0; y<height; y++) {
				float pixel = image.getPixel(x, y); 
				// Maps minValue to 0 and maxValue to 256, clamped to 255: with range 50–200, pixel
				// 125 becomes 128 and 210 becomes 255. Ignored black pixels are still mapped;
				// ignoring only affects the range.
				pixel = Math.max(0, pixel - minValue);  
				pixel /= range;
				pixel *= 256;
				pixel = Math.min(255, pixel);
				filteredImage.setPixel(x, y, (int) pixel);
			}
		}

		
		return filteredImage;
	}

}
