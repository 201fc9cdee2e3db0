/*
 * Tests whether a box of a grayscale image holds a mostly unbroken dark line, counting a pixel as
 * dark at 100 or below. The vertical test scans rows and the horizontal test scans columns, and
 * both treat all four bounds as inclusive.
 */
package com.ixneren.common.image;

public class LineMatcher {
	
	public static boolean isVerticalBlackLine(GrayscaleImage image, int left, int top, int right, int bottom) {
		int blackLines = 0;
		// A row counts once as soon as any pixel in it is dark. At least 90% of rows must count,
		// so top=0 and bottom=19 give 20 rows and need 18.
		for (int y=top; y<=bottom; y++) {
			for (int x=left; x<=right; x++) {
				if (image.getPixel(x, y)<=100) {
					blackLines++;
					break;
				}
			}
		}
		
		return blackLines >= (bottom-top+1)*0.9f;		
	}
	
	public static boolean isHorizontalBlackLine(GrayscaleImage image, int left, int top, int right, int bottom) {
		int blackLines = 0;
		for (int x=left; x<=right; x++) {
			for (int y=top; y<=bottom; y++) {
				if (image.getPixel(x, y)<=100) {
					blackLines++;
					break;
				}
			}
		}
		
		return blackLines >= (right-left+1)*0.9f;		
	}
}
