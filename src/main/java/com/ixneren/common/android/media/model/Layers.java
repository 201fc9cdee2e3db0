package com.ixneren.common.android.media.model;

/**
 * Layer indices for images drawn on top of a background photo.
 * Images on a higher layer are drawn above images on a lower layer.
 */
public class Layers {
	
	public static final int BASE_IMAGE = 0;
	public static final int BACKGROUND_STICKER = 1;

	public static final int CALLOUT = 3;

	/**
	 * This has the same value as BASE_IMAGE and HOLE_IMAGE, so the layer alone does not order
	 * these images.
	 */
	public static final int FLOATING_IMAGE = 0;
	public static final int STICKER = 5;
	public static final int TEXT = 7;

	public static final int HOLE_IMAGE = BASE_IMAGE;
	
}
