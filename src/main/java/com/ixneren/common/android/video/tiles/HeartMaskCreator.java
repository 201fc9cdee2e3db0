/*
 * Heart-shaped mask that BasePathMaskCreator grows from nothing to twice the longer canvas side,
 * with no rotation.
 */
package com.ixneren.common.android.video.tiles;

import com.ixneren.common.android.GeneralPath;

public class HeartMaskCreator extends BasePathMaskCreator {

	public static final class Factory implements TileBitmapCreator.Factory {
		@Override
		public TileBitmapCreator getTileCreator() {
			return new HeartMaskCreator();
		}
	}
	
	/**
	 * Public so HeartOverlayCreator draws the same outline. The base classes scale it by pixels
	 * per path unit and centre its origin on the canvas.
	 */
	public static final GeneralPath HEART_PATH = GeneralPath.parse(
			"M 0 -.34C.07 -.5 .5 -.5 .5 -.19C.5 .06 0 .4 0 .46C0 .4 -.5 .06 -.5 -.19C-.5 -.5 -.07 -.5 0 -.34 Z");
	
	private HeartMaskCreator() {
		super(HEART_PATH, 0, 2);
	}

	@Override
	public String getIdentity() {
		return "heart";
	}

}
