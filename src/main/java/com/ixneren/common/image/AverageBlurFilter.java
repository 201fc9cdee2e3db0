/*
 * Box blur: each output pixel is the integer mean of its (2·radius+1)-square neighbourhood.
 */
package com.ixneren.common.image;

public class AverageBlurFilter implements GrayscaleFilter {

	private int radius = 1;
	
	public AverageBlurFilter() {		
	}
	
	public AverageBlurFilter(int radius) {
		this.radius = radius;
	}
	
	@Override
	public GrayscaleImage apply(GrayscaleImage image) {
		
		int width = image.getWidth();
		int height = image.getHeight();
		
		GrayscaleImage image2 = new GrayscaleImage(width, height);
		int sum, count;
		
		for (int x=0; x<width; x++) {
			for (int y=0; y<height; y++) {
				sum = 0;
				count =0;
				
				for (int xx=-radius; xx<=radius; xx++) {
					for (int yy=-radius; yy<=radius; yy++) {
						int nx = x + xx;
						int ny = y + yy;
						// Out-of-range neighbours are skipped and not counted, so a corner pixel
						// with radius 1 averages 4 pixels, not 9.
						if (nx>=0 && ny>=0 && nx<width && ny<height) {
							sum += image.getPixel(nx, ny);
							count++;
						}
						
					}
				}
				
				
				image2.setPixel(x, y, sum / count);
			}
		}
		
		return image2;

	}

}
