/*
 * Describes one background shape: its id, icon resource, optional outline path, and inner width
 * scaled into a ratio of the standard width.
 */
package com.ixneren.common.android.collagemaker.model;

import android.graphics.Path;

public class BackgroundShape {
	private String id;
	private float innerWidthRatio;
	private int iconResId;
	private Path path = null;
	
	public BackgroundShape(String id, int iconResId, float innerWidth) {
		this.id = id;
		this.iconResId = iconResId;
		// With STARTDARD_UNITS_WIDTH 512, an inner width of 384 gives 0.75.
		this.innerWidthRatio = innerWidth / Background.STARTDARD_UNITS_WIDTH;
	}
	
	public String getId() {
		return id;
	}
	
	public int getIconResourceId() {
		return iconResId;
	}
	
	
	public float getInnerWidthRatio() {
		return innerWidthRatio;
	}
	
	/**
	 * Null until setPath is called.
	 */
	public Path getPath() {
		return path;
	}
	
	public void setPath(Path path) {
		this.path = path;
	}
}
