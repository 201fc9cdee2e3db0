/*
 * Shrinks an image by an integer factor f, with 2 as the default. Each output pixel is the
 * truncated mean of one f-by-f block of source pixels.
 */
package com.ixneren.common.image;

public class ScaleDownFilter implements GrayscaleFilter {
	private int f = 2;
	
	public ScaleDownFilter() {
	}
	
	public ScaleDownFilter(int f) {
		this.f = f;
	}
	
	@Override
	public GrayscaleImage apply(GrayscaleImage src) {
		int fullW = src.getWidth();
		int fullH = src.getHeight();
		
		// The sizes round down, so leftover edge pixels are ignored. A 5x5 source with f=2 gives
		// 2x2, and row 4 and column 4 are never read.
		int scaledW = fullW/f;
		int scaledH = fullH/f;

		
		GrayscaleImage scaledImage = new GrayscaleImage(scaledW, scaledH);

		
		for (int scaledY=0; scaledY<scaledH; scaledY++) {
			for (int scaledX=0; scaledX<scaledW; scaledX++) {
				int val = 0;
				for (int y=scaledY*f; y<(scaledY+1)*f; y++) {
					for (int x=scaledX*f; x<(scaledX+1)*f; x++) {
						val += src.getPixel(x, y);
					}
				}
				
				val /= f*f;
				
				scaledImage.setPixel(scaledX, scaledY, val);
			}
		}

		return scaledImage;
	}

}
