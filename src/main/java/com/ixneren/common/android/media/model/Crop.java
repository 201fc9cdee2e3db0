/*
 * Holds one crop of an image: a serialized outline path plus the image's center, scale and
 * rotation, stored under short Gson field names. The path string is parsed into a GeneralPath only
 * on first request and kept in a transient field, so the cache is not serialized and a clone
 * parses again. update changes only the transform values, never the path. createRectPath builds a
 * rectangle outline string in the same path syntax.
 */
package com.ixneren.common.android.media.model;

import com.google.gson.annotations.SerializedName;
import com.ixneren.common.Proguard;
import com.ixneren.common.android.GeneralPath;

/**
 * Represents a crop operation on an image.
 */
public class Crop implements Proguard.Keep{
	@SerializedName("path")
	private String serializedPath;
	
	@SerializedName("cx")
	private float imageCenterX;
	
	@SerializedName("cy")
	private float imageCenterY;
	
	@SerializedName("scale")
	private float imageScale;

	@SerializedName("rotate")
	private float imageRotate;	

	/** cached general path **/
	private transient GeneralPath generalPath;

	public Crop() {}
	
	public Crop(String serializedPath, float imageCenterX,
			float imageCenterY, float imageScale, float imageRotate) {
		super();
		this.serializedPath = serializedPath;
		this.imageCenterX = imageCenterX;
		this.imageCenterY = imageCenterY;
		this.imageScale = imageScale;
		this.imageRotate = imageRotate;
	}
	
	public void update(float imageCenterX, float imageCenterY, float imageScale, float imageRotate) {
		this.imageCenterX = imageCenterX;
		this.imageCenterY = imageCenterY;
		this.imageScale = imageScale;
		this.imageRotate = imageRotate;
	}
	
	public String getSerializedPath() {
		return serializedPath;
	}
	
	/**
	 * Returns null when no path was set; otherwise the string is parsed once and the same
	 * GeneralPath object is returned from then on.
	 */
	public GeneralPath getGeneralPath() {
		if (serializedPath==null) return null;
		
		if (generalPath!=null) return generalPath;
		
		generalPath = GeneralPath.parse(serializedPath);
		return generalPath;
	}
	public float getImageScale() {
		return imageScale;
	}

	public float getImageCenterX() {
		return imageCenterX;
	}

	public float getImageCenterY() {
		return imageCenterY;
	}	
	
	public float getImageRotate() {
		return imageRotate;
	}		

	@Override
	public Crop clone() {
		// The copy takes the same path string and transform values but not the parsed cache, so it
		// parses the path again when first asked.
		return new Crop(serializedPath, imageCenterX, imageCenterY, imageScale, imageRotate);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		
		Crop other = (Crop) obj;
		
		// Floats are compared exactly, so a tiny rounding difference makes two crops unequal; the
		// cached GeneralPath plays no part.
		return ((serializedPath == null ? other.serializedPath == null : serializedPath.equals(other.serializedPath)) &&
				imageCenterX==other.imageCenterX &&
				imageCenterY==other.imageCenterY &&
				imageScale==other.imageScale && 
				imageRotate==other.imageRotate);
	}

	@Override
	public String toString() {
		return serializedPath + "; "+imageCenterX+","+imageCenterY+" "+imageScale+" "+imageRotate;
	}


	/**
	 * @param width of image is scaled in 1.0
	 * @param height of image
	 * @return a closed rectangle path centered on the origin
	 */
	public static String createRectPath(int width, int height) {
		StringBuilder path = new StringBuilder();
		
		path.append("M -");
		// The width is normalized to 1, so the rectangle spans -0.5..0.5 across and its height
		// keeps the aspect ratio: a 400x300 image gives halfHeight 0.375, i.e. "M -0.5 -0.375 L
		// 0.5 -0.375 L 0.5 0.375 L -0.5 0.375 Z".
		float halfWidth = (float) 1  / 2f;
		float halfHeight = halfWidth / (float)width * (float)height;
		path.append(halfWidth).append(" -").append(halfHeight);
		path.append(" L ").append(halfWidth).append(" -").append(halfHeight);
		path.append(" L ").append(halfWidth).append(" ").append(halfHeight);
		path.append(" L -").append(halfWidth).append(" ").append(halfHeight);
		path.append(" Z");	
		
		return path.toString();
	}


}
