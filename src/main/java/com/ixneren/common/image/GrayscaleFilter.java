/*
 * Contract for one image-to-image grayscale transformation, composable through FilterChain.
 */
package com.ixneren.common.image;

public interface GrayscaleFilter {

	public GrayscaleImage apply(GrayscaleImage image);
	

}
