/*
 * Stores a 2D point in public float fields and offers copy constructors, setters, Euclidean and
 * squared distances, value equality and a compact text form. The instance distance methods
 * delegate to the static versions with this point as the first endpoint. offset returns a new
 * point and leaves this one unchanged.
 */
package com.ixneren.common.math;

/**
 * Simple object for points in 2D space.
 */
public class Point2F {

  public float x;
  public float y;

  public Point2F() {}

  public Point2F(float x, float y) {
    this.x = x;
    this.y = y;
  }

  public Point2F(Point2F p) {
    this.x = p.x;
    this.y = p.y;
  }


  public void set(float x, float y) {
    this.x = x;
    this.y = y;
  }

  public void set(Point2F p) {
    this.x = p.x;
    this.y = p.y;
  }

  public static float distance(float x1, float y1, float x2, float y2) {
    float xArg = x2 - x1;
    float yArg = y2 - y1;
    return MathF.sqrt(xArg * xArg + yArg * yArg);
  }

  public float distance(float x, float y) {
    return distance(this.x, this.y, x, y);
  }

  public float distanceSq(float x, float y) {
    return distanceSq(this.x, this.y, x, y);
  }

  public float distance(Point2F p) {
    return distance(this.x, this.y, p.x, p.y);
  }

  public float distanceSq(Point2F p) {
    return distanceSq(this.x, this.y, p.x, p.y);
  }

  public Point2F offset(float x, float y) {
    return new Point2F(this.x + x, this.y + y);
  }

  @Override public boolean equals(Object o) {
    if (!(o instanceof Point2F)) {
      return false;
    }
    Point2F p = (Point2F) o;
    return (x == p.x && y == p.y);
  }

  @Override public int hashCode() {
    // Mixes both coordinates into one float and takes its bit pattern; points equal under equals
    // usually produce the same value.
    return Float.floatToIntBits(x * 3f + y);
  }

  /**
   * A coordinate whose int cast equals it prints without a fraction, so (3.0, 2.5) prints as
   * "3,2.5"; values outside int range fail that test and print in float form.
   */
  static String toString(float x, float y) {
    StringBuilder sb = new StringBuilder();
    int ix = (int) x;
    if (x == ix) { 
      sb.append(ix);
    }
    else {
      sb.append(x);
    }
    sb.append(",");
    int iy = (int) y;
    if (y == iy) { 
      sb.append(iy);
    }
    else {
      sb.append(y);
    }
    return sb.toString();
  }

  @Override public String toString() {
    return "[" + toString(x, y) +"]";
  }

  /**
   * Skips the square root, which suffices for comparing distances since both values order points
   * the same way.
   */
  public static float distanceSq(float x1, float y1, float x2, float y2) {
    float xArg = x2 - x1;
    float yArg = y2 - y1;
    return xArg * xArg + yArg * yArg;
  }

}
