/*
 * Extends the area-of-interest rectangle with a free-form extras string that takes part in
 * equality and hashing. The static toRelative turns a list of pixel-space rectangles into new ones
 * scaled by the image size, carrying each extras string across unchanged.
 */
package com.ixneren.common.android.media.model;

import com.ixneren.common.Proguard;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a rectangle in the image that is of interest, for example a face, with extra properties.
 */
public class ImageAreaOfInterest2 extends ImageAreaOfInterest implements Proguard.Keep {

	public static final String EXTRA_IS_LEFT_EYE_OPEN_PROBABILITY = "lep";
	public static final String EXTRA_IS_RIGHT_EYE_OPEN_PROBABILITY = "rep";
	public static final String EXTRA_IS_SMILING_PROBABILITY = "sp";

	private String extras;

	public ImageAreaOfInterest2(float left, float top, float right, float bottom, String extras) {
		super(left, top, right, bottom);
		this.extras = extras;
	}

	/**
	 * Divides x coordinates by width and y by height, so left 100 in a 400-wide image becomes
	 * 0.25; float division means a zero size yields infinity or NaN rather than an exception.
	 */
	public static List<ImageAreaOfInterest2> toRelative(List<ImageAreaOfInterest2> faces, int width, int height) {
		List<ImageAreaOfInterest2> relativeFaces = new ArrayList<ImageAreaOfInterest2>(faces.size());
		for (ImageAreaOfInterest2 f : faces) {
			relativeFaces.add(new ImageAreaOfInterest2(f.getLeft() / width, f.getTop() / height, f.getRight() / width, f.getBottom() / height, f.extras));
		}
		return relativeFaces;
	}

	public String getExtras() {
		return extras;
	}

	public void setExtras(String extras) {
		this.extras = extras;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		// The base check compares the four coordinates, so only extras remains to compare here.
		if (!super.equals(o)) return false;

		ImageAreaOfInterest2 that = (ImageAreaOfInterest2) o;

		return extras != null ? extras.equals(that.extras) : that.extras == null;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (extras != null ? extras.hashCode() : 0);
		return result;
	}
}
