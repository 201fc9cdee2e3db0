package com.ixneren.common.image;

/**
 * An interface used to get the pixels
 * from the base image.
 */
public interface ImageSource {
	
	/**
	 * Returns the color at the specified coordinates.
	 */
	int getPixel(int x, int y);
	
	/**
	 * Returns the width of the image.
	 */
	int getWidth();
	
	/**
	 * Returns the height of the image
	 */
	int getHeight();
}
