/*
 * Axis-aligned float rectangle held as four public edges. Union and intersection grow or shrink it
 * in place, and a ray cast from an inner point finds the edge point it hits. contains assumes left
 * ≤ right and top ≤ bottom, while width and height use absolute differences and so don't depend on
 * edge order.
 */
package com.ixneren.common.math;

public class RectF {
    public float left;
    public float top;
    public float right;
    public float bottom;

    public RectF() {
        set(0, 0, 0, 0);
    }

    public RectF(Point2F topLeft, Point2F bottomRight) {
        set(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);
    }

    public RectF(float left, float top, float right, float bottom) {
        set(left, top, right, bottom);
    }

    public void set(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public float width() {
        return Math.abs(right - left);
    }

    public float height() {
        return Math.abs(bottom - top);
    }

    /**
     * Grows the edges just enough to include the point. A rectangle from the default constructor
     * starts at the origin, so it always keeps (0,0) inside.
     */
    public void union(float x, float y) {
        this.left = Math.min(this.left, x);
        this.top = Math.min(this.top, y);
        this.right = Math.max(this.right, x);
        this.bottom = Math.max(this.bottom, y);
    }

    /**
     * Including both corners covers the whole other rectangle.
     */
    public void union(RectF rect) {
        union(rect.left, rect.top);
        union(rect.right, rect.bottom);
    }

    public void intersect(RectF other) {
        this.left = Math.max(this.left, other.left);
        this.right = Math.min(this.right, other.right);
        this.top = Math.max(this.top, other.top);
        this.bottom = Math.min(this.bottom, other.bottom);
        // Disjoint rectangles collapse to zero size: x spans [0,10] and [20,30] give left 20 and
        // right 10, so right becomes 20.
        if (this.left > this.right) {
            this.right = this.left;
        }
        if (this.top > this.bottom) {
            this.bottom = this.top;
        }
    }

    public boolean contains(float x, float y) {
        return  x >= left && x <= right && y >= top && y <= bottom;
    }
    //works only if point is inside rect
    public void findIntersecionWithRayFromInnerPoint(float originX, float originY, float angle, Point2F out) {
        float cos = (float)Math.cos(angle);
        float sin = (float)Math.sin(angle);
        // The angle is in radians. Each side yields the ray parameter needed to reach it, and the
        // smallest positive one is the exit point. A zero cos or sin gives infinite or NaN
        // parameters, which the positive check or the min discards. Example: origin (5,5) in
        // 0,0,10,10 at angle 0 gives -5, 5, -∞ and +∞, so out becomes (10,5).
        float smallestProportion = Float.MAX_VALUE;

        float proportionToLeft = (left - originX) / cos;
        if (proportionToLeft > 0) { //must be > 0, otherwise it's in the wrong direction
            smallestProportion = Math.min(proportionToLeft,Float.MAX_VALUE);
        }
        float proportionToRight = (right - originX) / cos;
        if (proportionToRight > 0) { //must be > 0, otherwise it's in the wrong direction
            smallestProportion = Math.min(proportionToRight,smallestProportion);
        }

        float proportionToTop = (top - originY) / sin;
        if (proportionToTop > 0) { //must be > 0, otherwise it's in the wrong direction
            smallestProportion = Math.min(proportionToTop,smallestProportion);
        }
        float proportionToBottom = (bottom - originY) / sin;
        if (proportionToBottom > 0) { //must be > 0, otherwise it's in the wrong direction
            smallestProportion = Math.min(proportionToBottom,smallestProportion);
        }

        out.x = originX + cos * smallestProportion;
        out.y = originY + sin * smallestProportion;
    }

    public void findIntersecionWithRayFromInnerPoint(Point2F origin, float angle, Point2F out) {
        findIntersecionWithRayFromInnerPoint(origin.x, origin.y, angle, out);
    }

    public void findIntersecionWithRayFromCenter(float angle, Point2F out) {
        findIntersecionWithRayFromInnerPoint((left + right) / 2, (top + bottom) / 2, angle, out);
    }


    public String toString() {
        return "" + left + "," + top + "-" + right + "," + bottom;
    }
}
