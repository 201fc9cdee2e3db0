/*
 * Holds a frame's id, inner width ratio, and icon and image resource ids; the resource ids stay -1
 * unless given to the four-argument constructor.
 */
package com.ixneren.common.android.collagemaker.model;

/**
 * The model for a single background frame. 
 */
public class Frame {
	private String id;
	private float innerWidthRatio;
	private int iconResId = -1;
	private int imageResId = -1;
	
	/**
	 * Leaves id null and the ratio at 0.
	 */
	public Frame(){
	}
	
	/**
	 * The resource ids keep their default of -1 here.
	 */
	public Frame(String id, float innerWidthRatio) {
		this.id = id;
		this.innerWidthRatio = innerWidthRatio;
	}
	
	public Frame(String id, float innerWidthRatio, int iconResId, int imageResId) {
		this.id = id;
		this.innerWidthRatio = innerWidthRatio;
		this.iconResId = iconResId;
		this.imageResId = imageResId;
	}
	
	public String getId() {
		return id;
	}
	
	public float getInnerWidthRatio() {
		return innerWidthRatio;
	}
	
	public int getIconResId() {
		return iconResId;
	}
	
	public int getImageResId() {
		return imageResId;
	}
}
