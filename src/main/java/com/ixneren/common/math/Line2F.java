package com.ixneren.common.math;

import com.ixneren.common.Nullable;

/**
 * A line (linear segment) in 2d.
 */
public class Line2F {
    /**
     * Endpoints are public and mutable; equals and hashCode read them, so changing a line kept in
     * a hash-based collection makes it unreachable there.
     */
    public float x1;
    public float y1;
    public float x2;
    public float y2;

    /**
     * Constructs and initializes a <code>Line2F</code> from the
     * specified <code>Point2F</code> coordinates.
     *
     * @param p1 The first <code>Point2F</code>.
     * @param p2 The second <code>Point2F</code>.
     */
    public Line2F(Point2F p1, Point2F p2) {
        set(p1.x, p1.y, p2.x, p2.y);
    }

    /**
     * Constructs and initializes a <code>Line2F</code> from the
     * specified coordinates.
     *
     * @param x1 the X coordinate of the start point
     * @param y1 the Y coordinate of the start point
     * @param x2 the X coordinate of the end point
     * @param y2 the Y coordinate of the end point
     */
    public Line2F(
            float x1, float y1,
            float x2, float y2) {
        set(x1, y1, x2, y2);
    }

    /**
     * Constructs a default line: (0,0)-(1,0).
     */
    public Line2F() {
        set(0, 0, 1, 0);
    }

    /**
     * Sets the location of the end points of this line to
     * the specified float coordinates.
     *
     * @param x1 the first Xcoordinate of the end point
     * @param y1 the first Ycoordinate of the end point
     * @param x2 the second Xcoordinate of the end point
     * @param y2 the second Ycoordinate of the end point
     */
    public void set(float x1, float y1, float x2, float y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    /**
     * Calculates the length of this line.
     *
     * @return 	the length of the line.
     */
    public float length() {
        return length(x1, y1, x2, y2);
    }

    /**
     * Calculates the length of the line that is defined by
     * the given coordinates.
     *
     * @param x0 the first Xcoordinate of the end point
     * @param y0 the first Ycoordinate of the end point
     * @param x1 the second Xcoordinate of the end point
     * @param y1 the second Ycoordinate of the end point
     *
     * @return 	the length of the line defined by the given
     * coordinates.
     */
    public static float length(float x0, float y0,
            float x1, float y1) {
        return Point2F.distance(x0, y0, x1, y1);
    }

    /**
     * Checks whether a given point is one of the vertices of the line.
     * @param p - point to check
     * @return true if <code>p</code> is a vertex of the line
     */
    public boolean isEdge(Point2F p) {
        return isEdge(p.x, p.y);
    }

    /**
     * Checks whether a given point is one of the vertices of the line.
     * @param x - the X coordinate of the point
     * @param y - the Y coordinate of the point
     * @return true if (x,y) is a vertex of the line
     */
    public boolean isEdge(float x, float y) {
        // Exact float comparison with no tolerance; a point computed to lie at an endpoint may
        // differ in its last bits and fail.
        return ((x == x1) && (y == y1)) || ((x == x2) && (y == y2));
    }

    /**
     * Checks whether a given point is the beginning of the line.
     * @param p - point to check
     * @return true if <code>p</code> is the first vertex of the line
     */
    public boolean isFirst(Point2F p) {
        return isFirst(p.x, p.y);
    }

    /**
     * Checks whether a given point is the beginning of the line.
     * @param x - the X coordinate of the point
     * @param y - the Y coordinate of the point
     * @return true if (x,y) is the first vertex of the line
     */
    public boolean isFirst(float x, float y) {
        return ((x == x1) && (y == y1));
    }

    /**
     * Checks whether a given point is the end of the line.
     * @param p - point to check
     * @return true if <code>p</code> is the second vertex of the line
     */
    public boolean isSecond(Point2F p) {
        return isSecond(p.x, p.y);
    }

    /**
     * Checks whether a given point is the end of the line.
     * @param x - the X coordinate of the point
     * @param y - the Y coordinate of the point
     * @return true if (x,y) is the second vertex of the line
     */
    public boolean isSecond(float x, float y) {
        return ((x == x2) && (y == y2));
    }

    /**
     * Checks if a given line computes the same line.
     * This is especially useful for segments, because two
     * segments containing the same points but specified in
     * different order are considered as different:<br>
     * <code>
     * l1 = new Line2F(1, 2, 3, 4);<br>
     * l2 = new Line2F(3, 4, 1, 2);<br>
     * l1.equals(l2); // false<br>
     * l1.isSame(l2); // true<br>
     * </code>
     *
     * @param other the other line to check
     *
     * @return true if <code>this</code> and <code>other</code>
     * lines compute the same line.
     */
    public boolean isSame(Line2F other) {
        // Matches either in the same order or with the endpoints swapped; coordinates are compared
        // exactly.
        return (((this.x1 == other.x1) && (this.y1 == other.y1))
                && ((this.x2 == other.x2) && (this.y2 == other.y2))) ||

                (((this.x1 == other.x2) && (this.y1 == other.y2))
                        && ((this.x2 == other.x1) && (this.y2 == other.y1)));
    }

    /**
     * Checks if two lines have a common point.<br>
     *
     * @param other the other line to check
     *
     * @return true if <code>this</code> and <code>other</code>
     * have a common point.
     */
    public boolean hasSharedPoint(Line2F other) {
        // Only endpoints are compared, and exactly; two segments crossing in their interiors share
        // no point here.
        if ((this.x1 == other.x1) && (this.y1 == other.y1)) {
            return true;
        } else if ((this.x2 == other.x1) && (this.y2 == other.y1)) {
            return true;
        } else if ((this.x1 == other.x2) && (this.y1 == other.y2)) {
            return true;
        } else if ((this.x2 == other.x2) && (this.y2 == other.y2)) {
            return true;
        }

        return false;
    }

    /**
     * Returns angle of this line in respect to the horizontal axis
     * @return angle of this line (from -PI to PI)
     */
    public float getAngle() {
        return getAngle(x1, y1, x2, y2);
    }

    /**
     * Returns angle of a line defined by the given points,
     * in respect to the horizontal axis
     * @param x1 x coordinate of start point
     * @param y1 y coordinate of start point
     * @param x2 x coordinate of end point
     * @param y2 y coordinate of end point
     * @return angle of this line (from -PI to PI)
     */
    public static float getAngle(float x1,float y1,
            float x2,float y2) {
        // The y difference is taken start minus end, so the angle is positive when the end has a
        // smaller y. Example: (0,0)-(1,-1) gives atan2(1, 1) = PI/4.
        return (float)Math.atan2(y1 - y2, x2 - x1);
    }

    /**
     * Returns angle of this line in respect to the horizontal axis
     * @param p1 Start point
     * @param p2 End point
     * @return angle of this line (from -PI to PI)
     */
    public static float getAngle(Point2F p1,Point2F p2) {
        return getAngle(p1.x, p1.y, p2.x, p2.y);
    }
    /**
     * returns the X position of the center of the line
     * @return the X position of the center of the line
     */
    public float getCenterX() {
        return (x1 + x2) / 2;
    }

    /**
     * returns the Y position of the center of the line
     * @return the Y position of the center of the line
     */
    public float getCenterY() {
        return (y1 + y2) / 2;
    }

    /**
     * returns a point at a given distance from the first point of the line
     * @param distance distance from beginning of the line
     * @param result The result is returned in <code>result</code>'s fields
     */
    public void getPointAt(float distance, Point2F result) {
        getPointAt(distance, result, true);
    }

    /**
     * returns a point at a given distance from the first point of the line
     * @param pres distance from beginning of the line
     * @param result the result is returned in <code>result</code>'s fields
     * @param clamp if true, the resulting point is kept between the two
     * end points of the line
     */
    public void getPointAt(float pres, Point2F result, boolean clamp) {
        float deltaX = x2 - x1;
        float deltaY = y2 - y1;
        float pos = pres;
        // pos becomes a fraction of the length. On (0,0)-(10,0), distance 15 gives 1.5, which
        // clamps to 1 for (10,0), or gives (15,0) unclamped. A zero-length line divides by zero
        // here.
        pos /= length();
        if (clamp) {
            pos = Math.max(0, Math.min(1, pos));
        }
        result.set(x1 + deltaX * pos,
                y1 + deltaY * pos);
    }

    /**
     * Checks whether two line objects are equal. Two instances
     * of <code>Line2F<code> are equal if the float coordinates
     * of their end points are equal.
     * @param obj  the <code>Object</code> to compare
     *                  this <code>Line2F</code> against
     * @return <code>true</code> if the given <code>Object</code> is
     * an instance of <code>Line2F</code> and both line objects represent
     * the same coordinates; <code>false</code> otherwise.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Line2F)) {
            return false;
        }
        Line2F line = (Line2F) obj;
        return  ((x1 == line.x1) && (y1 == line.y1) &&
                (x2 == line.x2) && (y2 == line.y2));
    }

    @Override
    public int hashCode() {
        return Float.floatToIntBits(x1*3+y1*17+x2*113*y2);
    }

    /**
     * Normalizes this line, so the vertex with lowest X is start,
     * and if they are equal than the vertex with lowest Y is start.
     */
    public void normalize() {
        // Example: (3,1)-(1,5) becomes (1,5)-(3,1); equal x with y1 > y2 also swaps. Only the
        // endpoint order changes, so isSame with the old line stays true.
        if((x1>x2) || (x1==x2 && y1>y2)) {
            // swap the points
            float temp = x1;
            x1 = x2;
            x2 = temp;

            temp = y1;
            y1 = y2;
            y2 = temp;
        }
    }
    public static float sign(Point2F p1,Point2F p2,Point2F p3) {
        return sign(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y);
    }


    /**
     * Describes relation between two lines
     */
    public enum IntersectionType {
        /**
         * The lines do not share a point
         */
        NOT_INTERSCTING,

        /**
         * The lines share one point
         */
        INTERSCTING,

        /**
         * The lines overlap at one or more points.
         */
        COLLINEAR
    }

    /**
     * Invokes {@link #isIntersecting(Line2F, Line2F)}
     * @param other -
     */
    public IntersectionType isIntersecting(Line2F other) {
        return isIntersecting(this, other);
    }

    /**
     * This method checks whether two lines are intersecting
     * @param line1 -
     * @param line2 -
     * @return type of intersection
     */
    public static IntersectionType isIntersecting(Line2F line1, Line2F line2) {
        // line1 as a1 * x + b1 * y + c1 = 0; d1 and d2 are the values of
        // that expression at the end points of line2. If both have the same
        // sign, line2 lies entirely on one side of line1.

        float a1 = line1.y1 - line1.y2;
        float b1 = line1.x2 - line1.x1;
        float c1 = line1.x1 * line1.y2 - line1.x2 * line1.y1;

        // A value of 0 means that endpoint lies on line1's infinite line, so a segment that only
        // touches line1 at an endpoint is not rejected.
        float d1 = a1 * line2.x1 + b1 * line2.y1 + c1;
        float d2 = a1 * line2.x2 + b1 * line2.y2 + c1;

        if (d1 > 0 && d2 > 0) {
            return IntersectionType.NOT_INTERSCTING;
        }
        if (d1 < 0 && d2 < 0) {
            return IntersectionType.NOT_INTERSCTING;
        }

        // the same test with the roles of the lines swapped

        float a2 = line2.y1 - line2.y2;
        float b2 = line2.x2 - line2.x1;
        float c2 = line2.x1 * line2.y2 - line2.x2 * line2.y1;

        float d3 = a2 * line1.x1 + b2 * line1.y1 + c2;
        float d4 = a2 * line1.x2 + b2 * line1.y2 + c2;


        if (d3 > 0 && d4 > 0) {
            return IntersectionType.NOT_INTERSCTING;
        }
        if (d3 < 0 && d4 < 0) {
            return IntersectionType.NOT_INTERSCTING;
        }
        // denom = 0 iff lines are parallel
        float denom = a1 * b2 - a2 * b1;
        // denom is the cross product of the two direction vectors. Parallel lines that are apart
        // fail a side test above, so parallel lines reaching here lie on one infinite line. The
        // tolerance is absolute and not scaled by length, so very short segments count as
        // parallel.
        if ((denom >= -1E-10f) && (denom <= 1E-10f)) {
            if (Math.max(line1.x1, line1.x2) < Math.min(line2.x1, line2.x2)
                    || Math.max(line2.x1, line2.x2) < Math.min(line1.x1, line1.x2)
                    || Math.max(line1.y1, line1.y2) < Math.min(line2.y1, line2.y2)
                    || Math.max(line2.y1, line2.y2) < Math.min(line1.y1, line1.y2)) {
                return IntersectionType.NOT_INTERSCTING;
            }
            return IntersectionType.COLLINEAR;
        }
        return IntersectionType.INTERSCTING;
    }


    /**
     * Finds an intersection point of two intersecting lines, and
     * stores the coordinates in <code>result</code>
     * @param line1
     * @param line2
     * @param result
     */
    public static void getIntersectionPoint(final Line2F line1,
            final Line2F line2,
            Point2F result) {
        // Intersects the infinite lines through both segments with the determinant formula; no
        // segment check is made here. Parallel lines make denom zero, and the result is then
        // infinite or NaN.
        float x1 = line1.x1;
        float x2 = line1.x2;
        float y1 = line1.y1;
        float y2 = line1.y2;
        float x3 = line2.x1;
        float x4 = line2.x2;
        float y3 = line2.y1;
        float y4 = line2.y2;
        // Example: (0,0)-(2,2) with (0,2)-(2,0) gives det1And2 = 0 and det3And4 = -4. That makes
        // xNom = yNom = -8 and denom = -8, so the result is (1,1).
        float det1And2 = x1*y2 - y1*x2;
        float det3And4 = x3*y4 - y3*x4;
        float x1Minus2 = x1-x2;
        float x3Minus4 = x3-x4;
        float y1Minus2 = y1-y2;
        float y3Minus4 = y3-y4;
        float xNom = det1And2*x3Minus4 - x1Minus2*det3And4;
        float yNom = det1And2*y3Minus4 - y1Minus2*det3And4;
        float denom = x1Minus2*y3Minus4 - x3Minus4*y1Minus2;
        result.x = xNom/denom;
        result.y = yNom/denom;
    }

    /**
     * Finds the intersection point of two lines and returns the
     * intersection point in a new Point2F object
     * @param l1
     * @param l2
     * @return the intersection point
     */
    public static Point2F getIntersectionPoint(final Line2F l1, final Line2F l2) {
        final Point2F result = new Point2F();
        getIntersectionPoint(l1, l2, result);
        return result;
    }

    /**
     * Gets the intersection point of this line with another line
     * @param other the other line
     * @return the intersection point if these lines are intersecting
     */
    public Point2F getIntersectionPoint(final Line2F other) {
        final Point2F result = new Point2F();
        getIntersectionPoint(this, other, result);
        return result;
    }


    /**
     * Returns the square of the minimum distance between <code>this</code>
     * line (considered as a segment) and a given point. The reason for returning
     * the square distance is because of performance issues, since for most cases
     * you don't really need the distance (the square is enough) and thus the square
     * root operation is omitted.
     * @param x coordinate of the point
     * @param y coordinate of the point
     * @return the square of the distance between this line and the given point
     */
    public float distanceSquare(float x, float y) {
        // l2 is the squared length. Zero means both endpoints coincide, and the distance is then
        // to that single point.
        float l2 = (x1 - x2)*(x1 - x2) + (y1 - y2)*(y1 - y2);
        if (l2 == 0.0) {
            return (x1 - x)*(x1 - x) + (y2 - y)*(y2 - y);
        }
        // t is the point's projection onto the segment as a fraction of its length; outside [0, 1]
        // the nearest point is an endpoint. Example: segment (0,0)-(10,0) and point (5,3) give t =
        // 0.5, projection (5,0) and result 9. Point (-2,0) gives t = -0.2 and result 4.
        float t = ((x - x1) * (x2 - x1) + (y - y1) * (y2 - y1)) / l2;
        if (t < 0.0) {
            return (x1 - x)*(x1 - x) + (y1 - y)*(y1 - y);
        } else if (t > 1.0) {
            return (x2 - x)*(x2 - x) + (y2 - y)*(y2 - y);
        }
        float projX = x1 + (t * (x2 - x1));
        float projY = y1 + (t * (y2 - y1));
        return (projX - x)*(projX - x) + (projY - y)*(projY - y);
    }
    /**
     * Checks whether a given point is within
     * a small distance from this line (considered as a segment).
     * @param x x coordinate of the point
     * @param y y coordinate of the point
     * @return if the point is within a small distance from the line.
     */
    public boolean contains(float x, float y) {
        final float distanceSquare = distanceSquare(x, y);
        // The threshold applies to the squared distance, so the point must lie within about 3.2E-5
        // of the segment.
        return distanceSquare < 1E-9f;
    }

    /**
     * Returns the clipped portion of this line that is within a rectangle. If
     * this line is entirely within the rectangle, <code>this</code> is returned.
     * Otherwise the line is cut at the points where it crosses the
     * rectangle's sides.
     * @param x1 left boundary
     * @param y1 top boundary
     * @param x2 right boundary
     * @param y2 bottom boundary
     * @return a clipped line or null
     */
    public @Nullable
    Line2F clipIntoRect(final float x1, final int y1, final int x2, final float y2) {

        // Lower bounds are inclusive and upper bounds exclusive, so a line touching the right or
        // bottom side goes on to the clipping paths.
        if ((this.x1 >= x1 && this.x1 < x2 && this.x2 >= x1 && this.x2 < x2 &&
                this.y1 >= y1 && this.y1 < y2 && this.y2 >= y1 && this.y2 < y2)) {
            // special case #1: this line is entirely within the boundaries
            return this;
        }

        // Near-vertical and near-horizontal lines are clipped by clamping rather than by side
        // intersections. The result runs from the smaller to the larger coordinate, whatever the
        // original direction.
        if (MathF.abs(this.x1 - this.x2) < 1E-6f) {
            // special case #2: vertical line
            if (this.x1 > x1 - 1E-6f && this.x1 < x2 + 1E-6f
                    && Math.max(this.y1, this.y2) >= y1 && Math.min(this.y1, this.y2) <= y2) {
                return new Line2F(
                        this.x1, MathF.max(y1, Math.min(this.y1, this.y2)),
                        this.x1, MathF.min(y2, Math.max(this.y1, this.y2)));
            } else {
                return null;
            }
        } else if (MathF.abs(this.y1 - this.y2) < 1E-6f) {
            // special case #3: horizontal line
            if (this.y1 > y1 - 1E-6f && this.y1 < y2 + 1E-6f
                    && Math.max(this.x1, this.x2) >= x1 && Math.min(this.x1, this.x2) <= x2) {
                return new Line2F(
                        MathF.max(x1, Math.min(this.x1, this.x2)), this.y1,
                        MathF.min(x2, Math.max(this.x1, this.x2)), this.y1);
            } else {
                return null;
            }
        } else { // general case
            // look for up to two intersection points with the sides
            final Line2F lines[];
            lines = new Line2F[4];    // LEFT, RIGHT, TOP, BOTTOM
            lines[0] = new Line2F(x1, y1, x1, y2);
            lines[1] = new Line2F(x2, y1, x2, y2);
            lines[2] = new Line2F(x1, y1, x2, y1);
            lines[3] = new Line2F(x1, y2, x2, y2);
            Point2F point1 = null;
            Point2F point2 = null;
            // Stops at the second distinct crossing. A line through a corner meets two sides at
            // the same point, which counts as a single crossing.
            for (int i = 0;i < lines.length;++i) {
                final IntersectionType type
                = isIntersecting(this, lines[i]);
                if (type ==  IntersectionType.INTERSCTING) {
                    if (point1 == null) {
                        point1 = getIntersectionPoint(lines[i]);
                    } else {
                        point2 = getIntersectionPoint(lines[i]);
                        if (!point1.equals(point2)) {
                            break;
                        }
                    }
                }
            }
            if ((point1 != null) && (point2 != null) && (!point1.equals(point2))) {
                return new Line2F(point1, point2);
            } else if (point1 != null) {
                // With one crossing, the clipped part runs from whichever endpoint lies inside to
                // the crossing point. If neither endpoint is inside, null is returned.
                if (this.x1 >= x1 && this.x1 < x2 && this.y1 >= y1 && this.y1 < y2) {
                    return new Line2F(new Point2F(this.x1, this.y1), point1);
                }
                if (this.x2 >= x1 && this.x2 < x2 && this.y2 >= y1 && this.y2 < y2) {
                    return new Line2F(point1, new Point2F(this.x2, this.y2));
                }
                return null;
            } else {
                return null;
            }
        }

    }
    @Override
    public String toString() {
        // Format is [p1]-[p2], with each point as Point2F.toString renders it.
        final StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append(Point2F.toString(x1,y1));
        sb.append("]-[");
        sb.append(Point2F.toString(x2,y2));
        sb.append("]");
        return sb.toString();
    }

    /**
     * Returns (p1 - p3) cross (p2 - p3): twice the signed area of triangle p1,p2,p3, zero when the
     * three points are collinear. Example: (1,0),(0,1),(0,0) gives 1.
     */
    public static float sign(float p1X,float p1Y,float p2X,float p2Y,float p3X,float p3Y) {
        return (p1X - p3X) * (p2Y - p3Y) - (p2X - p3X) * (p1Y - p3Y);
    }


}
