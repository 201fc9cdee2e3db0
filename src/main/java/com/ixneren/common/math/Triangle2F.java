package com.ixneren.common.math;

/**
 * A 2D Triangle
 */
public class Triangle2F {
  
  Point2F p1;
  Point2F p2;
  Point2F p3;
  
  Point2F temp = new Point2F();
  
  public Triangle2F(Point2F p1, Point2F p2, Point2F p3) {
    this.p1 = p1;
    this.p2 = p2;
    this.p3 = p3;
  }
  
  
  // The point is inside when it lies on the same side of all three edges
  public boolean contains(Point2F p) {
    boolean b1, b2, b3;

    b1 = Line2F.sign(p, p1, p2) < 0.0f;
    b2 = Line2F.sign(p, p2, p3) < 0.0f;
    b3 = Line2F.sign(p, p3, p1) < 0.0f;

    return ((b1 == b2) && (b2 == b3));
  }
  
  /**
   * Overwrites the shared temp point, so overlapping calls on the same triangle interfere with
   * each other.
   */
  public boolean contains(float x, float y) {
    temp.x = x;
    temp.y = y;
    return contains(temp);
  }
  
  public String toString() {
    return "[" + p1.toString() + " " + p2.toString() + " " + p3.toString() + "]";
  }

}
