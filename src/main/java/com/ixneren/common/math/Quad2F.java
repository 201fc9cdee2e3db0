/*
 * Holds four corners as a closed quadrilateral and tests point containment and overlap with
 * another quad, using Line2F.sign to find which side of each edge a point falls on. contains
 * requires every edge to put the point on the same side. intersects applies a separating-edge test
 * in both directions, checking each quad's edges against the other's corners.
 */
package com.ixneren.common.math;

public class Quad2F {

  /**
   * Corners in order, with edges running p1→p2→p3→p4→p1.
   */
  private float p1x;
  private float p1y;
  private float p2x;
  private float p2y;
  private float p3x;
  private float p3y;
  private float p4x;
  private float p4y;

  public Quad2F() {
  }

  public Quad2F(Point2F p1, Point2F p2, Point2F p3, Point2F p4) {
    this.p1x = p1.x;
    this.p1y = p1.y;
    this.p2x = p2.x;
    this.p2y = p2.y;
    this.p3x = p3.x;
    this.p3y = p3.y;
    this.p4x = p4.x;
    this.p4y = p4.y;
  }

  public Quad2F(float p1x, float p1y, float p2x, float p2y, float p3x,
      float p3y, float p4x, float p4y) {
    this.p1x = p1x;
    this.p1y = p1y;
    this.p2x = p2x;
    this.p2y = p2y;
    this.p3x = p3x;
    this.p3y = p3y;
    this.p4x = p4x;
    this.p4y = p4y;
  }

  public void set(Point2F p1, Point2F p2, Point2F p3, Point2F p4) {
    this.p1x = p1.x;
    this.p1y = p1.y;
    this.p2x = p2.x;
    this.p2y = p2.y;
    this.p3x = p3.x;
    this.p3y = p3.y;
    this.p4x = p4.x;
    this.p4y = p4.y;
  }
  
  public void set(float p1x, float p1y, float p2x, float p2y, float p3x,
      float p3y, float p4x, float p4y) {
    this.p1x = p1x;
    this.p1y = p1y;
    this.p2x = p2x;
    this.p2y = p2y;
    this.p3x = p3x;
    this.p3y = p3y;
    this.p4x = p4x;
    this.p4y = p4y;
  }
  
  public boolean contains(Point2F p) {
    return contains(p.x, p.y);
  }

  /**
   * The point is inside when all four directed edges give the same sign result, so either winding
   * order works. A zero sign counts as non-negative, the same as the positive side.
   */
  public boolean contains(float px, float py) {
    boolean s1 = (Line2F.sign(px, py, p1x, p1y, p2x, p2y) < 0);
    boolean s2 = (Line2F.sign(px, py, p2x, p2y, p3x, p3y) < 0);
    if (s1 != s2) {
      return false;
    }
    
    boolean s3 = (Line2F.sign(px, py, p3x, p3y, p4x, p4y) < 0);
    if (s1 != s3) {
      return false;
    }
    
    boolean s4 = (Line2F.sign(px, py, p4x, p4y, p1x, p1y) < 0);
    if (s1 != s4) {
      return false;
    }
    
    return true;
  }
  
  /**
   * Overlap is reported only when no edge of either quad has all four of the other quad's corners
   * on its far side.
   */
  public boolean intersects(Quad2F o) {
    if (hasSeparatingEdge(o)) {
      return false;
    }
    
    return !o.hasSeparatingEdge(this);
  }
  
  public boolean hasSeparatingEdge(Quad2F o) {
    if (isSeparatingEdge(p1x, p1y, p2x, p2y, p3x, p3y, o)) {
      return true;
    }
    if (isSeparatingEdge(p2x, p2y, p3x, p3y, p4x, p4y, o)) {
      return true;
    }
    if (isSeparatingEdge(p3x, p3y, p4x, p4y, p1x, p1y, o)) {
      return true;
    }
    if (isSeparatingEdge(p4x, p4y, p1x, p1y, p2x, p2y, o)) {
      return true;
    }
    
    return false;
  }
  
  /**
   * The edge's inner side is the side holding the next corner (xp, yp). The edge separates only if
   * all four corners of o fall on the opposite side, and any corner on the inner side ends the
   * check with false.
   */
  private static boolean isSeparatingEdge(float x1, float y1, float x2, float y2, float xp, float yp, Quad2F o) {
    boolean sign1 = Line2F.sign(xp, yp, x1, y1, x2, y2) < 0;
    if ((Line2F.sign(o.p1x, o.p1y, x1, y1, x2, y2) < 0) == sign1) {
      return false;
    }
    if ((Line2F.sign(o.p2x, o.p2y, x1, y1, x2, y2) < 0) == sign1) {
      return false;
    }
    if ((Line2F.sign(o.p3x, o.p3y, x1, y1, x2, y2) < 0) == sign1) {
      return false;
    }
    if ((Line2F.sign(o.p4x, o.p4y, x1, y1, x2, y2) < 0) == sign1) {
      return false;
    }
    
    return true;
  }
  
  @Override
  public final String toString() {
    // Prints the corners with two decimals in the default locale, for example [0.00, 0.00 | 1.00,
    // 0.00 | ...].
    return String.format("[%.2f, %.2f | %.2f, %.2f | %.2f, %.2f | %.2f, %.2f]", p1x, p1y, p2x, p2y, p3x, p3y, p4x, p4y);
  }

}
