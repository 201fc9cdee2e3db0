package com.ixneren.common.math;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple polygon.
 * A simple polygon is defined as a closed nonintersecting path composed of straight lines. Simple polygons may be
 * convex or concave.
 */
public class SimplePolygonPath {
  /**
   * Vertices in insertion order; the last vertex joins back to the first, so no closing point is
   * stored.
   */
  private List<Point2F> points = new ArrayList<Point2F>();
  private RectF boundingRect = new RectF();

  // cached objects
  private static Line2F segment = new Line2F();
  private static Line2F ray = new Line2F();
  private static Point2F intersection = new Point2F();
  private static Line2F seg1 = new Line2F();
  private static Line2F seg2 = new Line2F();

  public SimplePolygonPath() {
  }

  public SimplePolygonPath(List<Point2F> points) {
    for (Point2F p : points) {
      add((float)p.x, (float)p.y);
    }
  }

  public SimplePolygonPath(SimplePolygonPath copy) {
    for (Point2F p : copy.points) {
      add((float)p.x, (float)p.y);
    }
  }

  public boolean isEmpty() {
    return points.size() == 0;
  }

  /**
   * Returns the live list. Changes made through it bypass add, so the bounding rectangle is not
   * updated.
   */
  public List<Point2F> getPoints() {
    return points;
  }

  public void clear() {
    points.clear();
  }

  public void add(float x, float y) {
    points.add(new Point2F(x, y));
    // The first point resets the rectangle, so any rectangle left over after clear() is discarded
    // here.
    if (points.size() == 1) {
      boundingRect.set(x, y, x, y);
    } else {
      boundingRect.union(x, y);
    }
  }

  public int size() {
    return points.size();
  }

  public String toString() {
    StringBuilder s = new StringBuilder();
    s.append("{");
    for (Point2F p : points) {
      s.append(p);
    }
    s.append("}");
    return s.toString();
  }

  /**
   * Builds a fresh circular copy, so intersection and union can insert nodes and set flags without
   * touching this polygon's vertices.
   */
  private LinkedPoints createLinkedPoints() {
    LinkedPoints linkedPoints = new LinkedPoints();
    for (Point2F p : points) {
      linkedPoints.addLast(new PointNode((float)p.x, (float)p.y));
    }
    return linkedPoints;
  }

  /**
   * A vertex in a circular doubly linked list. Intersection nodes link to the matching node on the
   * other polygon, but only nodes of the first list get that link.
   */
  private static class PointNode extends Point2F {
    public PointNode next;
    public PointNode prev;

    private PointNode pointOnOtherPolygon = null;
    private boolean isIntersection = false;
    private boolean isTraversed = false; // used to avoid re-parsing the same nodes

    PointNode(float x, float y) {
      super(x, y);
    }

    boolean isSamePoint(Point2F p) {
      return (this.x == p.x) && (this.y == p.y);
    }
  }

  /**
   * A circular doubly linked list: first.prev is always last and last.next is always first. A
   * single node links to itself.
   */
  private static class LinkedPoints {
    private PointNode first;
    private PointNode last;

    public void addFirst(PointNode p) {
      if (first == null) {
        p.prev = p;
        p.next = p;
        last = p;
        first = p;
      } else {
        p.prev = first.prev;
        p.next = first;

        p.prev.next = p;
        first.prev = p;
        first = p;
      }
    }

    public void addLast(PointNode p) {
      if (first == null) {
        addFirst(p);
      } else {
        // The new node goes between last and first, keeping the ring closed.
        p.next = last.next;
        p.prev = last;

        p.next.prev = p;
        last.next = p;

        last = p;
      }
    }

    private void addAfter(PointNode newPointNode, PointNode atPointNode) {
      PointNode afterPointNode = atPointNode.next;
      afterPointNode.prev = newPointNode;
      newPointNode.next = afterPointNode;
      atPointNode.next = newPointNode;
      newPointNode.prev = atPointNode;

      // Inserting after the tail makes the new node the tail. first never changes here.
      if (last == atPointNode) {
        last = newPointNode;
      }
    }

    // for debugging only!
    public String toStringFromEnd() {
      PointNode lp = last;
      if (lp == null) {
        return "empty";
      }
      StringBuilder ss = new StringBuilder();
      do {
        if (ss.length() > 0) {
          ss.append(" ");
        }
        int intX = (int)lp.x;
        if (lp.x == intX) {
          ss.append(intX);
        } else {
          ss.append(lp.x);
        }
        ss.append(",");
        int intY = (int)lp.y;
        if (lp.y == intY) {
          ss.append(intY);
        } else {
          ss.append(lp.y);
        }
        lp = lp.prev;
      } while (lp != last);

      return ss.toString();

    }

    // for debugging only!
    public String toString() {
      PointNode fp = first;
      if (fp == null) {
        return "empty";
      }

      StringBuilder ss = new StringBuilder();
      do {
        if (ss.length() > 0) {
          ss.append(" ");
        }
        int intX = (int)fp.x;
        if (fp.x == intX) {
          ss.append(intX);
        } else {
          ss.append(fp.x);
        }
        ss.append(",");
        int intY = (int)fp.y;
        if (fp.y == intY) {
          ss.append(intY);
        } else {
          ss.append(fp.y);
        }
        fp = fp.next;
      } while (fp != first);

      return ss.toString();
    }
  }

  /**
   * Tests whether a point lies within the polygon.
   * <p>
   * Note that a point that lies on the edge of the polygon is defined to be inside of the polygon.
   * 
   * @param x the x value of the point to test
   * @param y the y value of the point to test
   * 
   * @return true if the point is within this polygon, false otherwise.
   */
  public boolean contains(float x, float y) {
    return contains(x, y, true);
  }

  /**
   * Tests whether a points lies inside the polygon, excluding edges.
   * <p>
   * A point that lies on the polygon is defined as outside of the polygon.
   *  
   * @param x
   * @param y
   * @return true if the point is inside of the polygon, excluding edges
   */
  public boolean isInternal(float x, float y) {
    return contains(x, y, false);
  }

  /**
   * Checks whether the point lies in the polygon
   * 
   * @param x the x value of the point to be tested
   * @param y the y value of the point to be tested
   * @param includeEdges whether edges should be considered as inside the polygon (true) or outside (false)
   * @return true if the point lies in the polygon
   */
  private boolean contains(float x, float y, boolean includeEdges) {
    // A point outside the bounding rectangle cannot be inside or on an edge, so the ray test is
    // skipped.
    if (!boundingRect.contains(x, y)) {
      return false;
    }

    // run a ray from outside the bounding rect to the point and check for the number of intersections
    // intersection from the edge is not counted, but edge from inside is counted
    float outsideX = boundingRect.left - 1.01823f;
    float outsideY = boundingRect.top + 2.77263f;
    ray.set(outsideX, outsideY, x, y);

    int intersections = 0;
    for (int i = 0; i < points.size(); i++) {
      Point2F p1 = points.get(i);
      Point2F p2 = points.get((i + 1) % points.size());
      segment.set((float)p1.x, (float)p1.y, (float)p2.x, (float)p2.y);
      // The edge test comes before the crossing count, so a point on an edge returns includeEdges
      // whatever the ray gives.
      if (segment.contains(x, y)) {
        // point lies on the edge of the polygon
        return includeEdges;
      }
      Line2F.IntersectionType isIntersecting = segment.isIntersecting(ray);
      if (isIntersecting == Line2F.IntersectionType.INTERSCTING) {
        Line2F.getIntersectionPoint(ray, segment, intersection);
        // A crossing exactly at an edge's end point is skipped. The next edge starts at that
        // vertex and counts it, so a ray through a vertex counts once, not twice.
        if (intersection.x != segment.x2 || intersection.y != segment.y2) {
          intersections++;
        }
      }
    }

    // An odd number of crossings means the point is inside. For example, 1 or 3 crossings give
    // true and 2 gives false.
    return (intersections & 0x1) == 1;
  }

  /**
   * Intersects this polygon with another polygon.
   * The intersection is defined as the polygon formed from the joined intersection of this polygon with
   * {@code poly}. 
   * 
   * @param poly the poly to intersect with this polygon
   * @return the intersections of this polygon and poly. null if no such intersection exists.
   * @throws IllegalStateException if the number of points in the polygons is less than 3
   */
  public List<SimplePolygonPath> intersect(SimplePolygonPath poly) {
    if (this.points.size() < 3 || poly.points.size() < 3) {
      throw new IllegalStateException("Too few points");
    }

    // Both polygons are copied into linked lists because intersection nodes are inserted into them
    // below.
    LinkedPoints points1 = createLinkedPoints();
    LinkedPoints points2 = poly.createLinkedPoints();

    List<PointNode> intersectionNodes = addIntersectionPoints(points1, points2);

    // With no edge crossings, the polygons are either nested or disjoint. Testing two vertices of
    // one polygon against the other tells which.
    if (intersectionNodes.size() == 0) {
      // no intersection between the polygons

      // if a point of one polygon lies on the other then one is included on the other
      // otherwise, they're either completely separate (no intersection at all) or one is included in the other
      PointNode pn = points2.first; // assumption: there's at least 3 points
      PointNode pn2 = pn.next;
      if (isInternal(pn.x, pn.y) || isInternal(pn2.x, pn2.y)) {
        // a vertex of poly lies in this: return poly
        List<SimplePolygonPath> intersectionPolygons = new ArrayList<SimplePolygonPath>(1);
        intersectionPolygons.add(poly);
        return intersectionPolygons;
      }

      pn = points1.first; // assumption: there's at least 3 points
      pn2 = pn.next;
      if (poly.isInternal(pn.x, pn.y) || poly.isInternal(pn2.x, pn2.y)) {
        // a vertex of this lies in poly: return this
        List<SimplePolygonPath> intersectionPolygons = new ArrayList<SimplePolygonPath>(1);
        // Returns this instance itself, not a copy.
        intersectionPolygons.add(this);
        return intersectionPolygons;
      }


      // A vertex of one polygon does not lie in the other. They might be separate, or one might be included in the other.
      return null;
    }

    List<SimplePolygonPath> intersectionPolygons = new ArrayList<SimplePolygonPath>(1);

    // Each unvisited intersection node starts a new walk. Nodes marked during earlier walks are
    // skipped, so each region is collected once.
    for (int i = 0; i < intersectionNodes.size(); i++) {
      PointNode n = intersectionNodes.get(i);
      if (n.isTraversed) {
        continue;
      }
      List<Point2F> ppoints = new ArrayList<Point2F>();
      PointNode node = n;
      while (true) {
        ppoints.add(node);
        node.isTraversed = true;
        if (node.pointOnOtherPolygon != null) {
          node.pointOnOtherPolygon.isTraversed = true;
        }

        // The walk goes to a neighbour only if that neighbour is in or on poly and the midpoint of
        // the edge to it is too. This keeps the walk on edges shared by both polygons.
        PointNode next = node.prev;
        // if the segments belong to both polygons continue in the same polygon
        if (!next.isTraversed && (next.isIntersection || poly.contains(next.x, next.y)) && poly.contains((next.x+node.x)/2f, (next.y+node.y)/2f)) {
          node = next;
          continue;
        }
        next = node.next;
        if (!next.isTraversed && (next.isIntersection || poly.contains(next.x, next.y)) && poly.contains((next.x+node.x)/2f, (next.y+node.y)/2f)) {
          node = next;
          continue;
        }
        // jump to the other polygon (if the jump results in portions of both polygons)
        if (node.pointOnOtherPolygon != null
            && !node.pointOnOtherPolygon.prev.isTraversed && !node.pointOnOtherPolygon.prev.isIntersection
            && contains(node.pointOnOtherPolygon.prev.x, node.pointOnOtherPolygon.prev.y)
            && contains((node.pointOnOtherPolygon.prev.x+node.x)/2f, (node.pointOnOtherPolygon.prev.y+node.y)/2f)) {
          node = node.pointOnOtherPolygon.prev;
          continue;
        }
        if (node.pointOnOtherPolygon != null
            && !node.pointOnOtherPolygon.next.isTraversed && !node.pointOnOtherPolygon.next.isIntersection
            && contains(node.pointOnOtherPolygon.next.x, node.pointOnOtherPolygon.next.y)
            && contains((node.pointOnOtherPolygon.next.x+node.x)/2f, (node.pointOnOtherPolygon.next.y+node.y)/2f)) {
          node = node.pointOnOtherPolygon.next;
          continue;
        }

        // A walk of fewer than 3 points encloses no area and is dropped.
        if (ppoints.size() < 3) {
          break;
        }

        // finished going in loop from n, all points better be equal
        Point2F lastPoint = ppoints.get(ppoints.size()-1);
        // The region is kept only if the walk ended next to its start node, on either polygon,
        // meaning the loop closed.
        if (n.prev.isSamePoint(lastPoint) || n.next.isSamePoint(lastPoint) || n.pointOnOtherPolygon.prev.isSamePoint(lastPoint) ||  n.pointOnOtherPolygon.next.isSamePoint(lastPoint)) {

          intersectionPolygons.add(new SimplePolygonPath(ppoints));
        }
        break;
      }
    }

    // An empty result is reported as null, not as an empty list.
    return intersectionPolygons.size() == 0 ? null : intersectionPolygons;
  }

  /**
   * Intersects this (SimplePolygonPath) with another multipolygon.
   * @param polygons polygon to instersect with this polygon
   * @return polygons representing the intersection of the two multipolygons 
   */
  List<SimplePolygonPath> intersect(List<SimplePolygonPath> polygons) {
    List<SimplePolygonPath> partialIntersections = new ArrayList<SimplePolygonPath>();
    partialIntersections.add(this);

    for (SimplePolygonPath polygon : polygons) {
      List<SimplePolygonPath> currentIntersections = new ArrayList<SimplePolygonPath>();
      for (SimplePolygonPath partialIntersection : partialIntersections) {
        List<SimplePolygonPath> intersections = partialIntersection.intersect(polygon);
        if (intersections != null) {
          currentIntersections.addAll(intersections);
        }
      }
      partialIntersections = currentIntersections;
    }

    if (partialIntersections.isEmpty()) {
      return null;
    }

    return partialIntersections;
  }

  /**
   * Unions the polygon with another polygon.
   * The outer boundary of both polygons forms the union polygon; holes formed between the two polygons are added
   * to it. If the polygons don't intersect and neither contains the other, both are returned.
   * @param poly the polygon to union with this polygon
   * @return the union of the polygon with another polygon
   */
  public List<SimplePolygon> union(SimplePolygonPath poly) {
    if (this.points.size() < 3 || poly.points.size() < 3) {
      throw new IllegalStateException("Too few points");
    }

    LinkedPoints points1 = createLinkedPoints();
    LinkedPoints points2 = poly.createLinkedPoints();

    List<PointNode> intersectionNodes = addIntersectionPoints(points1, points2);

    List<SimplePolygon> unionPolygons = new ArrayList<SimplePolygon>();
    if (intersectionNodes.size() == 0) {
      // no intersection between the polygons

      // if a point of one polygon lies on the other then one is included on the other
      // otherwise, they're either completely separate (no intersection at all) or one is included in the other
      PointNode pn = points2.first; // assumption: there's at least 3 points
      PointNode pn2 = pn.next;
      if (isInternal(pn.x, pn.y) || isInternal(pn2.x, pn2.y)) {
        // a vertex of poly lies in this: return this
        unionPolygons.add(new SimplePolygon(this));
        return unionPolygons;
      }

      pn = points1.first; // assumption: there's at least 3 points
      if (poly.isInternal(pn.x, pn.y) || poly.isInternal(pn2.x, pn2.y)) {
        // a vertex of this lies in poly: return poly
        unionPolygons.add(new SimplePolygon(poly));
        return unionPolygons;
      }


      // A vertex of one polygon does not lie in the other. They might be separate, or one might be included in the other.
      unionPolygons.add(new SimplePolygon(this));
      unionPolygons.add(new SimplePolygon(poly));
      return unionPolygons;
    }

    // find a "minimal" intersection point to start with
    PointNode n = intersectionNodes.get(0);
    for (int i = 1; i < intersectionNodes.size(); i++) {
      PointNode pn = intersectionNodes.get(i);
      if (pn.x < n.x || (pn.x == n.x && pn.y < n.y)) {
        n = pn;
      }
    }

    List<Point2F> ppoints = new ArrayList<Point2F>();
    PointNode node = n;
    while (true) {
      ppoints.add(node);
      node.isTraversed = true;
      if (node.pointOnOtherPolygon != null) {
        node.pointOnOtherPolygon.isTraversed = true;
      }

      PointNode next = node.prev;
      // continue in the same polygon to a point which is not inside both polygons (part of the outer boundary)
      if (!next.isTraversed && !next.isIntersection && !(this.contains(next.x, next.y) && poly.contains(next.x, next.y))) {
        node = next;
        continue;
      }
      next = node.next;
      if (!next.isTraversed && !next.isIntersection && !(this.contains(next.x, next.y) && poly.contains(next.x, next.y))) {
        node = next;
        continue;
      }
      // jump to the other polygon
      if (node.pointOnOtherPolygon != null
          && !node.pointOnOtherPolygon.prev.isTraversed && !node.pointOnOtherPolygon.prev.isIntersection
          && !(this.contains(node.pointOnOtherPolygon.prev.x, node.pointOnOtherPolygon.prev.y) && poly.contains(node.pointOnOtherPolygon.prev.x, node.pointOnOtherPolygon.prev.y))) {
        node = node.pointOnOtherPolygon.prev;
        continue;
      }
      if (node.pointOnOtherPolygon != null
          && !node.pointOnOtherPolygon.next.isTraversed && !node.pointOnOtherPolygon.next.isIntersection
          && !(this.contains(node.pointOnOtherPolygon.next.x, node.pointOnOtherPolygon.next.y) && poly.contains(node.pointOnOtherPolygon.next.x, node.pointOnOtherPolygon.next.y))) {
        node = node.pointOnOtherPolygon.next;
        continue;
      }

      // otherwise continue to a neighboring intersection point which was not traversed yet
      next = node.prev;
      if (!next.isTraversed && next.isIntersection) {
        node = next;
        continue;
      }
      next = node.next;
      if (!next.isTraversed && next.isIntersection) {
        node = next;
        continue;
      }
      if (node.pointOnOtherPolygon != null
          && !node.pointOnOtherPolygon.prev.isTraversed && node.pointOnOtherPolygon.prev.isIntersection) {
        node = node.pointOnOtherPolygon.prev;
        continue;
      }
      if (node.pointOnOtherPolygon != null
          && !node.pointOnOtherPolygon.next.isTraversed && node.pointOnOtherPolygon.next.isIntersection) {
        node = node.pointOnOtherPolygon.next;
        continue;
      }

      // the outer boundary is complete
      SimplePolygonPath ppath = new SimplePolygonPath(ppoints);
      SimplePolygon unionPolygon = new SimplePolygon(ppath);
      unionPolygons.add(unionPolygon);

      // what has not been parsed is not in both polygons. we neeed to search for holes
      List<List<PointNode>> holesPoints1 = new ArrayList<List<PointNode>>();
      PointNode p = points1.first;
      List<PointNode> currentHole = null;
      do {
        if (!p.isTraversed) {

          if (p.isIntersection || poly.contains(p.x, p.y)) {
            // end of the hole
            currentHole = null;
          } else {
            if (currentHole == null) {
              currentHole = new ArrayList<PointNode>();
              holesPoints1.add(currentHole);
              currentHole.add(p);
            } else {
              currentHole.add(p);
            }
          }
          p.isTraversed = true;
        }
        p = p.next;
      } while (p != points1.first);

      List<List<PointNode>> holesPoints2 = new ArrayList<List<PointNode>>();
      p = points2.first;
      currentHole = null;
      do {
        if (!p.isTraversed) {
          if (p.isIntersection || contains(p.x, p.y)) {
            // end of the hole
            currentHole = null;
          } else {
            if (currentHole == null) {
              currentHole = new ArrayList<PointNode>();
              holesPoints2.add(currentHole);
              currentHole.add(p);
            } else {
              currentHole.add(p);
            }
          }
          p.isTraversed = true;
        }
        p = p.next;
      } while (p != points2.first);

      if (holesPoints1.isEmpty() && holesPoints2.isEmpty()) {
        // no holes
        return unionPolygons;
      }

      // add the holes. a hole is 1 polygon that covers both, so check whether we can find a continuation in the
      // other polygon
      for (int i = holesPoints1.size() - 1; i >= 0; i--) {
        List<PointNode> holePoints = holesPoints1.get(i);
        PointNode holeStart = holePoints.get(0);
        PointNode holeEnd = holePoints.get(holePoints.size() - 1);
        // A run whose neighbours before and after are the same node already closes on itself, so
        // it is left for the loop below.
        if (holeStart.prev.equals(holeEnd.next)) {
          // openning but it's a closed hole and not part of an even larger hole
          continue;
        }

        for (int j = holesPoints2.size() - 1; j >= 0; j--) {
          List<PointNode> holePoints2 = holesPoints2.get(j);
          PointNode holeStart2 = holePoints2.get(0);
          PointNode holeEnd2 = holePoints2.get(holePoints2.size() - 1);

          if (holeStart2.prev.equals(holeEnd2.next)) {
            // openning but it's a closed hole not part of an even larger hole
            continue;
          }

          // if they use the same points then we can combine them
          if (holeStart.prev.equals(holeStart2.prev) && holeEnd.next.equals(holeEnd2.next)) {

            holesPoints1.remove(i);
            holesPoints2.remove(j);

            SimplePolygonPath holePath = new SimplePolygonPath();
            unionPolygon.addHole(holePath);
            holePath.add((float)holeStart.prev.x, (float)holeStart.prev.y);
            for (PointNode h : holePoints) {
              holePath.add((float)h.x, (float)h.y);
            }
            holePath.add((float)holeEnd.next.x, (float)holeEnd.next.y);
            for (int k = holePoints2.size() - 1; k >= 0; k--) {
              PointNode h = holePoints2.get(k);
              holePath.add((float)h.x, (float)h.y);
            }

            break;
          } else if (holeStart.prev.equals(holeEnd2.next) && holeEnd.next.equals(holeStart2.prev)) {
            holesPoints1.remove(i);
            holesPoints2.remove(j);

            SimplePolygonPath holePath = new SimplePolygonPath();
            unionPolygon.addHole(holePath);
            holePath.add((float)holeStart.prev.x, (float)holeStart.prev.y);
            for (PointNode h : holePoints) {
              holePath.add((float)h.x, (float)h.y);
            }
            holePath.add((float)holeEnd.next.x, (float)holeEnd.next.y);
            for (int k = 0; k < holePoints2.size(); k++) {
              PointNode h = holePoints2.get(k);
              holePath.add((float)h.x, (float)h.y);
            }

            break;
          }
        }
      }

      // join the 2 list and add all hole points
      holesPoints1.addAll(holesPoints2);
      for (List<PointNode> holePoints : holesPoints1) {
        PointNode holeStart = holePoints.get(0);
        PointNode holeEnd = holePoints.get(holePoints.size() - 1);

        SimplePolygonPath holePath = new SimplePolygonPath();
        unionPolygon.addHole(holePath);
        holePath.add((float)holeStart.prev.x, (float)holeStart.prev.y);
        for (PointNode h : holePoints) {
          holePath.add((float)h.x, (float)h.y);
        }
        // If one node bounds the run on both sides, it was already added as the first point and is
        // not repeated.
        if (!holeStart.prev.equals(holeEnd.next)) {
          // the hole is open: add its tail
          holePath.add((float)holeEnd.next.x, (float)holeEnd.next.y);
        }
      }

      return unionPolygons;
    }
  }

  /**
   * Finds every edge crossing and splits edges at the crossings. It returns the crossing nodes
   * from the first list, each linked to its partner in the second.
   */
  private List<PointNode> addIntersectionPoints(LinkedPoints points1, LinkedPoints points2) {
    // get all intersection points with marks
    List<PointNode> intersectionNodes = new ArrayList<PointNode>();
    PointNode pn = points1.first;
    do {
      // seg1 and seg2 are reloaded on each pass because inserting a node shortens the edge being
      // tested.
      seg1.set(pn.x, pn.y, pn.next.x, pn.next.y);
      PointNode pn2 = points2.first;
      do {
        seg2.set(pn2.x, pn2.y, pn2.next.x, pn2.next.y);
        Line2F.IntersectionType isIntersecting = seg1.isIntersecting(seg2);
        if (isIntersecting == Line2F.IntersectionType.INTERSCTING) {
          PointNode start, end;
          Line2F.getIntersectionPoint(seg1, seg2, intersection);

          // A crossing at an existing vertex reuses that node instead of inserting a duplicate
          // point.
          if (seg1.isEdge(intersection)) {
            if (seg1.isFirst(intersection)) {
              start = pn;
            } else {
              start = pn.next;
            }
          } else {
            start = new PointNode((float)intersection.x, (float)intersection.y);
            points1.addAfter(start, pn);
            // seg1 is cut to end at the new node. The rest of the original edge starts at the new
            // node, which the outer loop visits next.
            seg1.set(pn.x, pn.y, start.x, start.y);
          }
          if (seg2.isEdge(intersection)) {
            if (seg2.isFirst(intersection)) {
              end = pn2;
            } else {
              end = pn2.next;
            }
          } else {
            end = new PointNode((float)intersection.x, (float)intersection.y);
            points2.addAfter(end, pn2);
          }
          start.isIntersection = true;
          end.isIntersection = true;
          start.pointOnOtherPolygon = end;

          // A crossing at a shared vertex is found from two adjacent edges, so the same node must
          // not be listed twice.
          if (!intersectionNodes.contains(start)) {
            intersectionNodes.add(start);
          }
        }
        pn2 = pn2.next;
      } while (pn2 != points2.first);
      pn = pn.next;
    } while (pn != points1.first);

    return intersectionNodes;
  }
}
