/*
 * Marks horizontal edges by comparing each pixel with the one above it, writing the absolute step
 * where it exceeds diffThreshold and Type allows its direction.
 */
package com.ixneren.common.image;

public class EdgeVerticalFilter implements GrayscaleFilter{
	private int diffThreshold = 20;
	private Type type;
	
	public EdgeVerticalFilter(Type type) {
		this.type = type;
	}
	
	public EdgeVerticalFilter(Type type, int diffThreshold) {
		this.type = type;
		this.diffThreshold = diffThreshold;
	}
	
	@Override
	public GrayscaleImage apply(GrayscaleImage image) {
		
		int width = image.getWidth();
		int height = image.getHeight();
		
		GrayscaleImage filteredImage = new GrayscaleImage(width, height);
		
		for (int x=0;x<width; x++) {
			int lastPixel = image.getPixel(x, 0);
			for (int y=1; y<height; y++) {
				
				int pixel = image.getPixel(x, y);
				// Positive when brightness drops going down: 100 above and 70 here give diff 30,
				// which is written as 30 for BRIGHT_TO_DARK and BOTH at the default threshold 20.
				int diff = lastPixel - pixel;
				int absDiff = Math.abs(diff);
				
				if (absDiff > diffThreshold){
					if (diff < 0 && type == Type.BRIGHT_TO_DARK) {
						//do nothing
					} else if (diff > 0 && type == Type.DARK_TO_BRIGHT) {
						//do nothing
					} else {
						filteredImage.setPixel(x,  y,  absDiff);
					}
				}
				lastPixel = pixel;
			}
		}  
		return filteredImage;
	}
	
	public enum Type {
		BRIGHT_TO_DARK,
		DARK_TO_BRIGHT,
		BOTH
	};
	
}
