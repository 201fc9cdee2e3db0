/*
 * Pads an image with a border of fillValue: the output grows by rowsTop and rowsBottom in height
 * and by colsLeft and colsRight in width, and the original is copied at offset (colsLeft,
 * rowsTop).
 */
package com.ixneren.common.image;

public class EnlargeFilter implements GrayscaleFilter{
	
	private int rowsTop;
	private int rowsBottom;
	private int colsLeft;
	private int colsRight;
	private int fillValue;
	
		
	public EnlargeFilter(int rowsTop, int rowsBottom, int colsLeft,
			int colsRight, int fillValue) {
		super();
		this.rowsTop = rowsTop;
		this.rowsBottom = rowsBottom;
		this.colsLeft = colsLeft;
		this.colsRight = colsRight;
		this.fillValue = fillValue;
	}


	@Override
	public GrayscaleImage apply(GrayscaleImage image) {
		// For a 10x5 image with top 1, bottom 2, left 3 and right 4, this is 17 wide and 8 high.
		GrayscaleImage targetImage = new GrayscaleImage(colsLeft + image.getWidth() + colsRight, rowsTop + image.getHeight() + rowsBottom);
		int pixelValue;
		
		// Top
		for (int y=0; y<rowsTop; y++) {
			for (int x=0; x<targetImage.getWidth(); x++) {
				targetImage.setPixel(x, y, fillValue);
			}
		}
		
		// Bottom
		for (int y=targetImage.getHeight() - rowsBottom; y<targetImage.getHeight(); y++) {
			for (int x=0; x<targetImage.getWidth(); x++) {
				targetImage.setPixel(x, y, fillValue);
			}
		}
		
		// Side bands cover only the rows between the top and bottom bands, which already filled
		// the corners.
		for (int x=0; x<colsLeft; x++) {
			for (int y=rowsTop; y<targetImage.getHeight()-rowsBottom; y++) {
				targetImage.setPixel(x, y, fillValue);
			}
		}
		
		for (int x=targetImage.getWidth() - colsRight; x<targetImage.getWidth(); x++) {
			for (int y=rowsTop; y<targetImage.getHeight()-rowsBottom; y++) {
				targetImage.setPixel(x, y, fillValue);
			}
		}
		
		for (int x=0; x<image.getWidth(); x++) {
			for (int y=0; y<image.getHeight(); y++) {
				pixelValue = image.getPixel(x, y);
				targetImage.setPixel(colsLeft + x, rowsTop + y, pixelValue);
			}
		}
		return targetImage;
	}

}
