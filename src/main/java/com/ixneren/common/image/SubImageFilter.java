/*
 * Copies a rectangle out of an image. left and top are inclusive while right and bottom are
 * exclusive, so left=2 and right=5 copy source columns 2 to 4 into a width of 3.
 */
package com.ixneren.common.image;

public class SubImageFilter implements GrayscaleFilter {
	private int left;
	private int top;
	private int right;
	private int bottom;

	public SubImageFilter(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	@Override
	public GrayscaleImage apply(GrayscaleImage src) {
		GrayscaleImage subImage = new GrayscaleImage(right-left, bottom-top);

		for (int x=0; x<subImage.getWidth(); x++) {
			for (int y=0; y<subImage.getHeight(); y++) {
				subImage.setPixel(x, y, src.getPixel(left+x, top+y));
			}
		}
		
		return subImage;
	}

}
