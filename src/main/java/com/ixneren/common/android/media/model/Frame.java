/*
 * Describes a decorative frame by id, an icon URI, an image URI and an array of positioning
 * floats. Named index constants pick slots in that array: four give the frame's edges and four
 * give the start and end of the stretchable range on each axis. Values are read one slot at a time
 * through getPositioningInfo.
 */
package com.ixneren.common.android.media.model;

import java.util.Arrays;

import com.ixneren.common.Proguard;

public class Frame implements Proguard.Keep {
	private String id;
	private AssetUri iconUri;
	private AssetUri imageUri;

	/**
	 * Eight slots addressed by the INFO_INDEX constants; the no-argument constructor leaves it
	 * null.
	 */
	private float[] positioningInfo;
	
	public static final int INFO_INDEX_POSITION_LEFT = 0;
	public static final int INFO_INDEX_POSITION_TOP = 1;
	public static final int INFO_INDEX_POSITION_RIGHT = 2;
	public static final int INFO_INDEX_POSITION_BOTTOM = 3;
	
	public static final int INFO_INDEX_STRETCH_X_START = 4;
	public static final int INFO_INDEX_STRETCH_X_END = 5;	
	public static final int INFO_INDEX_STRETCH_Y_START = 6;
	public static final int INFO_INDEX_STRETCH_Y_END = 7;
	
	public Frame() {
		
	}
	public Frame(String id, AssetUri iconUri, AssetUri imageUri, float[] positioningInfo) {
		this.id = id;
		this.iconUri = iconUri;
		this.imageUri = imageUri;
		this.positioningInfo = positioningInfo;
	}
	
	public AssetUri getIconUri() {
		return iconUri;
	}
	
	public String getId() {
		return id;
	}
	
	public AssetUri getImageUri() {
		return imageUri;
	}
	
	public float getPositioningInfo(int index) {
		// No range check is done, so an index outside the array throws
		// ArrayIndexOutOfBoundsException, and a null array throws NullPointerException.
		return positioningInfo[index];
	}
	
	@Override
	public String toString() {
		return String.format("Frame [id=%s, iconUri=%s, imageUri=%s, positioningInfo=%s]", id, iconUri, imageUri, Arrays.toString(positioningInfo));
	}

}
