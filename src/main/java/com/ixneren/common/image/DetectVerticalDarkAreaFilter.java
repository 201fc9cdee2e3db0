/*
 * Marks, column by column, runs of pixels that fall sharply below the pixel above and stay dark,
 * writing 255 for run pixels into a fresh image. A run longer than maxAreaHeight is erased, and
 * runs still marked at the bottom edge are cleared afterwards.
 */
package com.ixneren.common.image;

/**
 * Detects vertical contiguous dark areas that begin at a bright area, 
 * have an upper-limit on size.
 * 
 *
 */
public class DetectVerticalDarkAreaFilter implements GrayscaleFilter {
	private int diffThreshold = 10;
	private float maxAreaHeightRatio = 1.0f;
	public DetectVerticalDarkAreaFilter() {
	}
	public DetectVerticalDarkAreaFilter(int diffThreshold, float maxAreaHeightRatio) {
		this.diffThreshold = diffThreshold;
		this.maxAreaHeightRatio = maxAreaHeightRatio;
	}	
	
	public void setMaxAreaHeightRatio(int maxAreaHeightRatio) {
		this.maxAreaHeightRatio = maxAreaHeightRatio;
	}
	
	public void setThershold(int diffThreshold) {
		this.diffThreshold = diffThreshold;
	}
	
	@Override
	public GrayscaleImage apply(GrayscaleImage image) {
		
		int width = image.getWidth();
		int height = image.getHeight();
		// Truncated: height 100 with ratio 0.3 allows runs of 30 rows.
		int maxAreaHeight = (int) (height * maxAreaHeightRatio);
		
		GrayscaleImage filteredImage = new GrayscaleImage(width, height);
		
		for (int x=0;x<width; x++) {
			int lastPixel = image.getPixel(x, 0);
			int start = 0;
			int startPixel = 0;
			boolean inLine = false;
			for (int y=1; y<height; y++) {
				int pixel = image.getPixel(x, y);
				int diff = lastPixel - pixel;
				
				if (inLine) {
					// A run ends on a rise of more than diffThreshold or once brightness recovers
					// to within half the threshold of the pixel before the run; with threshold 10
					// and startPixel 200, a pixel of 195 ends it. The continue keeps that pixel
					// from starting a new run.
					if (diff < -diffThreshold || pixel >= startPixel - diffThreshold/2) {
						inLine = false;
						lastPixel = pixel;
						continue;
					}
					
					if (y - start <= maxAreaHeight) {
						filteredImage.setPixel(x,  y, 255);
					} else {
						//clear area
						for (int yLine=start; yLine<y; yLine++) {
							filteredImage.setPixel(x, yLine,0);
						}
						inLine = false;
					}
				} else if (diff > diffThreshold) {
					filteredImage.setPixel(x,  y, 255);
					start = y;
					startPixel = lastPixel;
					inLine = true;					
				} 
				lastPixel = pixel;
			}
			
			// Clears a run that reaches the last row, stopping at the first unmarked pixel; rows 0
			// and 1 are never cleared here.
			for (int y=height - 1; y >1 ; y--) {
				if (filteredImage.getPixel(x,  y) == 255) {
					filteredImage.setPixel(x,  y, 0);
				} else {
					break;
				}
			}
		}
		
		return filteredImage;
	}

}
