package com.ixneren.common.android.media.model;

import android.graphics.RectF;

import com.ixneren.common.Proguard;

import java.io.Serializable;

/**
 * Represents a rectangle in the image that is of interest, for example a face.
 */
public class ImageAreaOfInterest implements Serializable, Proguard.Keep {

	/**
	 * Fixed so serialized instances stay readable while the field layout does not change.
	 */
	static final long serialVersionUID = -7653599900183647489L;

	private float left;
	private float top;
	private float right;
	private float bottom;

	public ImageAreaOfInterest(float left, float top, float right, float bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public float getLeft() {
		return left;
	}

	public float getTop() {
		return top;
	}

	public float getRight() {
		return right;
	}

	public float getBottom() {
		return bottom;
	}

	public RectF toRectF() {
		return new RectF(left, top, right, bottom);
	}

	/**
	 * All four edges stay 0.
	 */
	public ImageAreaOfInterest() {
	}

	@Override
	public ImageAreaOfInterest clone() {
		// Always builds the base type. Cloning an ImageAreaOfInterest2 this way drops its extras.
		return new ImageAreaOfInterest(left, top, right, bottom);
	}

	@Override
	public boolean equals(Object o) {
		// Only instances of the same concrete class compare equal, so a base instance never
		// equals an ImageAreaOfInterest2. Float == treats 0.0 and -0.0 as equal and NaN as
		// unequal to itself.
		if (o == null || getClass() != o.getClass()) return false;
		final ImageAreaOfInterest face = (ImageAreaOfInterest) o;
		return (left == face.left &&
				top == face.top &&
				right == face.right &&
				bottom == face.bottom);
	}

	@Override
	public int hashCode() {
		// -0.0 and 0.0 both hash to 0, matching the == comparison in equals().
		int result = (left != +0.0f ? Float.floatToIntBits(left) : 0);
		result = 31 * result + (top != +0.0f ? Float.floatToIntBits(top) : 0);
		result = 31 * result + (right != +0.0f ? Float.floatToIntBits(right) : 0);
		result = 31 * result + (bottom != +0.0f ? Float.floatToIntBits(bottom) : 0);
		return result;
	}
}
