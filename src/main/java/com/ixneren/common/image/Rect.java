package com.ixneren.common.image;

/**
 * An integer rectangle; right and bottom are exclusive.
 */
public class Rect {

	public int left;
	public int top;
	public int right;
	public int bottom;

	public Rect(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public int getWidth() {
		return right - left;
	}

	public int getHeight() {
		return bottom - top;
	}

	public int getCenterX() {
		return (left + right) / 2;
	}

	public int getCenterY() {
		return (top + bottom) / 2;
	}

	public boolean contains(int x, int y) {
		return x >= left && x < right && y >= top && y < bottom;
	}

	/** Whether the pixel is inside the rectangle or in the one-pixel ring around it. */
	public boolean isTouching(int x, int y) {
		return x >= left - 1 && x < right + 1 && y >= top - 1 && y < bottom + 1;
	}

	/** Grows the rectangle to hold the pixel. */
	public void union(int x, int y) {
		left = Math.min(left, x);
		top = Math.min(top, y);
		right = Math.max(right, x + 1);
		bottom = Math.max(bottom, y + 1);
	}

	public void union(Rect r) {
		left = Math.min(left, r.left);
		top = Math.min(top, r.top);
		right = Math.max(right, r.right);
		bottom = Math.max(bottom, r.bottom);
	}

	public boolean intersects(Rect r) {
		return left < r.right && r.left < right && top < r.bottom && r.top < bottom;
	}

	@Override
	public String toString() {
		return "Rect(" + left + "," + top + "," + right + "," + bottom + ")";
	}
}
