/*
 * Holds an integer pixel position and compares positions by value, so equal coordinates hash and
 * match alike in hash-based collections.
 */
package com.ixneren.common.image;

public class Point {
	public int x;
	public int y;
	
	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}
	
	@Override
	public int hashCode() {
		return x*13 ^ y*31;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Point)) {
			return false;
		} 
		
		Point otherRect = (Point) obj;
		
		return otherRect.x == x && otherRect.y == y;
	}
	
	@Override
	public String toString() {
		return "[" + x + "," + y + "]";
	}
}
