/*
 * Mutable 3D float vector whose add, subtract, multiply, cross and normalize change the receiver
 * in place instead of returning a new vector, so callers who need the old value must copy it
 * first.
 */
package com.ixneren.common.math;

public final class Vector3F {
  public float x;
  public float y;
  public float z;
  
  public Vector3F() { }

  public Vector3F(Vector3F v) {
    this.x = v.x;
    this.y = v.y;
    this.z = v.z;
  }
  
  public Vector3F(float x, float y, float z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }
  
  public Vector3F(Point3F p) {
    this.x = p.x;
    this.y = p.y;
    this.z = p.z;
  }
  
  public final void set(float x, float y, float z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }
  
  public final void set(Vector3F v) {
    this.x = v.x;
    this.y = v.y;
    this.z = v.z;
  }
  
  public final void add(Vector3F a) {
    x += a.x;
    y += a.y;
    z += a.z;
  }
  
  public final void subtract(Vector3F a) {
    x -= a.x;
    y -= a.y;
    z -= a.z;
  }
  
  public final void multiply(float nb) {
    x *= nb;
    y *= nb;
    z *= nb;
  }
  
  public final float dot(Vector3F a) {
    return x * a.x + y * a.y + z * a.z;
  }
  
  /**
   * The current components are saved in locals because set overwrites all three at once; for
   * example, (1,0,0) crossed with (0,1,0) gives (0,0,1).
   */
  public final void cross(float x, float y, float z) {
    float curx = this.x;
    float cury = this.y;
    float curz = this.z;
    
    set(cury * z - curz * y, curz * x - curx * z, curx * y - cury * x);
  }
  
  public final void cross(Vector3F a) {
    cross(a.x, a.y, a.z);
  }
  
  public final float length() {
    return (float) Math.sqrt(lengthSq());
  }
  
  public final float lengthSq() {
    return x * x + y * y + z * z;
  }
  
  public final void normalize() {
    float lengthSq = x * x + y * y + z * z;
    // Skips vectors that are already unit length, and leaves a zero vector unchanged instead of
    // dividing by zero.
    if ((lengthSq != 1f) && (lengthSq != 0)) {
      float length = 1f / (float) Math.sqrt(lengthSq);
      x *= length;
      y *= length;
      z *= length;
    }
  } 
  
  @Override
  public boolean equals(Object o) {
    if (!(o instanceof Vector3F)) {
      return false;
    }
    
    Vector3F a = (Vector3F) o;
    return x == a.x && y == a.y && z == a.z;
  }
  
  @Override
  public int hashCode() {
    // Hashes the bits of x*3 + y*7 + z, so, for example, (1,0,0) and (0,0,3) collide.
    return Float.floatToIntBits(x * 3 + y * 7 + z);
  }

  @Override
  public final String toString() {
    return String.format("[%.2f, %.2f, %.2f]", x, y, z);
  }
}
