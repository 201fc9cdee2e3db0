/*
 * Mutable 3D point with public float fields, used as the in-place target of Matrix4F transforms.
 * Distance methods compute Euclidean or squared length from the coordinate differences, and add
 * and subtract change this point's fields rather than returning a new one.
 */
package com.ixneren.common.math;

public final class Point3F {
	public float x;
	public float y;
	public float z;
	
	public Point3F() {
	}
	
	public Point3F(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	public Point3F(Point3F p) {
		this.x = p.x;
		this.y = p.y;
		this.z = p.z;
	}
	
	/**
	 * Computes the root of the squared differences through Math.sqrt in double, then narrows to
	 * float.
	 */
	public final float distance(Point3F p) {
		float xArg = x - p.x;
	    float yArg = y - p.y;
    	float zArg = z - p.z;
    	return (float) Math.sqrt(xArg * xArg + yArg * yArg + zArg * zArg);
	}
	
	public final float distance(float x, float y, float z) {
		float xArg = this.x - x;
	    float yArg = this.y - y;
    	float zArg = this.z - z;
    	return (float) Math.sqrt(xArg * xArg + yArg * yArg + zArg * zArg);
	}
	
	public final float distanceSq(Point3F p) {
		float xArg = x - p.x;
	    float yArg = y - p.y;
    	float zArg = z - p.z;
    	return xArg * xArg + yArg * yArg + zArg * zArg;
	}
	
	public final float distanceSq(float x, float y, float z) {
		float xArg = this.x - x;
	    float yArg = this.y - y;
    	float zArg = this.z - z;
    	return xArg * xArg + yArg * yArg + zArg * zArg;
	}
	
	public final void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	public final void set(Point3F p) {
		this.x = p.x;
		this.y = p.y;
		this.z = p.z;
	}
	
	/**
	 * Adds componentwise into this point; p itself is not changed.
	 */
	public final void add(Point3F p){
		this.x += p.x;
		this.y += p.y;
		this.z += p.z;
	}
	
	public final void subtract(Point3F p){
		this.x -= p.x;
		this.y -= p.y;
		this.z -= p.z;
	}
	
	@Override public boolean equals(Object o) {	    
	    if (!(o instanceof Point3F)) {
	      return false;
	    }
	    Point3F p = (Point3F) o;
	    return (x == p.x && y == p.y && z == p.z);
	}
	
	@Override public int hashCode() {
	  // Weights x and y differently so swapping coordinates usually changes the hash.
	  return Float.floatToIntBits(x * 3f + y * 7f + z);
	}
	
	@Override public final String toString() {
		// Rounds each coordinate to two decimal places, so distinct points can print alike.
		return String.format("[%.2f, %.2f, %.2f]", x, y, z);
	}
}
