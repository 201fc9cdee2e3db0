/*
 * Quadrilateral stored as four corner points in clockwise order from top-left, plus a cached
 * center at the midpoint of the top-left to bottom-right diagonal. set, copy and moveCorner
 * recompute that center. scale, expandBy and rotate move corners around it, and offset shifts it
 * along with them. Rotation works in degrees about the center, and getRotationAngle reads the
 * angle back from the top edge so that moveCorner can undo the rotation, edit an axis-aligned
 * rectangle and reapply it.
 */
package com.ixneren.common.math;

/**
 * A rectangle that supports rotation.
 */
public class RotatingRectF {
    public static final int CORNER_TOP_LEFT = 0;
    public static final int CORNER_TOP_RIGHT = 1;
    /**
     * Corner indices follow the clockwise order, so bottom-left is 3 and opposite corners differ
     * by 2.
     */
    public static final int CORNER_BOTTOM_LEFT = 3;
    public static final int CORNER_BOTTOM_RIGHT = 2;

    private Point2F[] points = new Point2F[4];
    private Point2F center = new Point2F();

    public RotatingRectF() {
        createPoints();
        set(0,0,0,0,0,0,0,0);
    }

    public RotatingRectF(float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3) {
        createPoints();
        set(x0, y0, x1, y1, x2, y2, x3, y3);
    }

    public RotatingRectF(Point2F p0, Point2F p1, Point2F p2, Point2F p3) {
        createPoints();
        set(p0.x, p0.y, p1.x, p1.y, p2.x, p2.y, p3.x, p3.y);
    }

    /**
     * Needs at least eight values, as x,y pairs in top-left, top-right, bottom-right, bottom-left
     * order.
     */
    public RotatingRectF(float[] raw) {
        this(raw[0], raw[1], raw[2], raw[3], raw[4], raw[5], raw[6], raw[7]);
    }


    private void createPoints() {
        for(int i = 0; i < points.length; i++) {
            points[i] = new Point2F();
        }
    }

    public void set(float left, float top, float right, float bottom) {
        set(left, top, right, top, right, bottom, left, bottom);
    }

    public void copy(RotatingRectF rectF){
        points[0].set(rectF.getPointAt(CORNER_TOP_LEFT));
        points[1].set(rectF.getPointAt(CORNER_TOP_RIGHT));
        points[2].set(rectF.getPointAt(CORNER_BOTTOM_RIGHT));
        points[3].set(rectF.getPointAt(CORNER_BOTTOM_LEFT));
        recalcCenter();
    }

    public void set(float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3) {
        points[CORNER_TOP_LEFT].x = x0;
        points[CORNER_TOP_LEFT].y = y0;
        points[CORNER_TOP_RIGHT].x = x1;
        points[CORNER_TOP_RIGHT].y = y1;
        points[CORNER_BOTTOM_RIGHT].x = x2;
        points[CORNER_BOTTOM_RIGHT].y = y2;
        points[CORNER_BOTTOM_LEFT].x = x3;
        points[CORNER_BOTTOM_LEFT].y = y3;

        recalcCenter();
    }

    public float width() {
        return Point2F.distance(getTopLeft().x, getTopLeft().y, getTopRight().x, getTopRight().y);
    }

    public float height() {
        return Point2F.distance(getTopLeft().x, getTopLeft().y, getBottomLeft().x, getBottomLeft().y);
    }

    public Point2F getTopLeft(){
        return points[CORNER_TOP_LEFT];
    }
    public Point2F getTopRight(){
        return points[CORNER_TOP_RIGHT];
    }
    public Point2F getBottomRight(){
        return points[CORNER_BOTTOM_RIGHT];
    }
    public Point2F getBottomLeft(){
        return points[CORNER_BOTTOM_LEFT];
    }
    /**
     * Returns the stored point object itself, so changing it alters the rectangle without updating
     * the center.
     */
    public Point2F getPointAt(int corner){
        return points[corner];
    }


    /**
     * Scales the rectangle around its center.
     * @param scaleBy
     */
    public void scale(float scaleBy) {
        for(Point2F point : points){
            point.x = (point.x - center.x) * scaleBy + center.x;
            point.y = (point.y - center.y) * scaleBy + center.y;
        }
    }

    public void expandBy(float xExpansion, float yExpansion){
        for(Point2F point : points){
            // Each coordinate moves half the expansion away from the center, so the size grows by
            // the full amount. A coordinate equal to the center's has signum 0 and stays put.
            point.x = (point.x - center.x) + xExpansion /2 * Math.signum(point.x - center.x) + center.x;
            point.y = (point.y - center.y) + yExpansion /2 * Math.signum(point.y - center.y) + center.y;
        }
    }

    public void expandDiagonal(float expansion){
        // Uses the diagonal from top-right to bottom-left; scaling by (d + e) / d lengthens it by
        // e, so d 10 and e 2 give a factor of 1.2. A zero diagonal gives an infinite or NaN
        // factor.
        float diagonalSize = Line2F.length(points[1].x, points[1].y, points[3].x, points[3].y);

        scale((diagonalSize + expansion) / diagonalSize);
    }

    public Point2F getCenter(){
        return center;
    }

    public void getBoundingRect(RectF result) {
        float minX = points[CORNER_TOP_LEFT].x;
        float minY = points[CORNER_TOP_LEFT].y;

        float maxX = points[CORNER_TOP_LEFT].x;
        float maxY = points[CORNER_TOP_LEFT].y;

        for(int i = 1; i < points.length; i++){
            minX = Math.min(minX, points[i].x);
            minY = Math.min(minY, points[i].y);
            maxX = Math.max(maxX, points[i].x);
            maxY = Math.max(maxY, points[i].y);
        }

        result.set(minX, minY, maxX, maxY);
    }

    public void rotate(float theta) {
        // The copy is needed because offset also moves center, leaving it at the origin while the
        // points are rotated.
        Point2F newCenter = new Point2F(center.x, center.y);
        offset(-center.x, -center.y);

        double radians = Math.toRadians(theta);
        for (Point2F point : points) {
            float x = point.x;
            float y = point.y;
            point.x = (float) (x * Math.cos(radians) - y * Math.sin(radians));
            point.y = (float) (x * Math.sin(radians) + y * Math.cos(radians));
        }

        offset(newCenter.x, newCenter.y);
    }

    public float getRotationAngle() {
        // atan2 receives dx before dy, so the angle is measured from the y axis. For a top edge
        // from (0,0) to (10,0) this gives 270, plus 90 is 360, so 0. After rotate(90) the edge
        // runs from (0,0) to (0,10) and reads 90.
        double theta = Math.atan2(points[CORNER_TOP_RIGHT].x - points[CORNER_TOP_LEFT].x, points[CORNER_TOP_RIGHT].y - points[CORNER_TOP_LEFT].y);

        theta = theta < 0 ? Math.abs(theta) : (2 * Math.PI - theta);

        //shifted by 90 degrees and normalized to [0, 360)
        return (float) (Math.toDegrees(theta) + 90) % 360;
    }


    public void offset(float xOffset, float yOffset) {
        for (Point2F point : points) {
            point.x += xOffset;
            point.y += yOffset;
        }
        center.x += xOffset;
        center.y += yOffset;
    }

    /**
     * Moves the corner by the delta vector specified, keeping the opposite corner in place.
     * @param cornerId
     * @param deltaX
     * @param deltaY
     */
    public void moveCorner(int cornerId, float deltaX, float deltaY) {
        int oppositeCorner = (cornerId + 2) % points.length;
        Point2F safePoint = new Point2F(points[oppositeCorner]);

        float originalAngle = getRotationAngle();
        if (originalAngle != 0) {
            float theta = -1 * originalAngle;
            float currentCenterX = center.x;
            float currentCenterY = center.y;
            // The target corner position is turned by -angle about the current center; rotate
            // keeps the center fixed, so it stays valid after the rectangle is rotated back.
            float rotatedX = (float) ((points[cornerId].x + deltaX - currentCenterX) * Math.cos(Math.toRadians(theta)) - (points[cornerId].y + deltaY - currentCenterY) * Math.sin(Math.toRadians(theta)));
            float rotatedY = (float) ((points[cornerId].x + deltaX - currentCenterX) * Math.sin(Math.toRadians(theta)) + (points[cornerId].y + deltaY - currentCenterY) * Math.cos(Math.toRadians(theta)));


            rotate(theta);
            // delta relative to the corner after the rectangle was rotated back
            deltaX = rotatedX - points[cornerId].x + currentCenterX;
            deltaY = rotatedY - points[cornerId].y + currentCenterY;
        }

        points[cornerId].x += deltaX;
        points[cornerId].y += deltaY;

        int nextCorner = (cornerId + 1) % 4;
        int previousCorner = (cornerId + 3) % 4;

        // Each neighbour shares one coordinate with the moved corner: for top-left, bottom-left
        // shares x and top-right shares y, and odd corners swap the roles. Example: moving
        // bottom-right of 0,0,10,10 by (5,3) gives top-right (15,0) and bottom-left (0,13).
        if (cornerId % 2 == 0) { //top left or bottom right corner
            points[previousCorner].x += deltaX;
            points[nextCorner].y += deltaY;
        }
        else {
            points[nextCorner].x += deltaX;
            points[previousCorner].y += deltaY;
        }


        recalcCenter();

        // Rotating about the new center shifts the opposite corner, so the final offset returns it
        // to its saved position.
        rotate(originalAngle);
        offset(safePoint.x - points[oppositeCorner].x, safePoint.y - points[oppositeCorner].y);
    }

    private void recalcCenter() {
        // The midpoint of one diagonal is the center of any parallelogram.
        center.x = (points[0].x + points[2].x) / 2;
        center.y = (points[0].y + points[2].y) / 2;
    }


    public boolean contains(Point2F point) {
        return contains(point.x, point.y);
    }

    public boolean contains(float x, float y){
        // even-odd ray casting test over the edges
        int i, j;
        boolean c = false;

        for (i = 0; i < points.length; i++) {
            j = (i + 1) % points.length;
            // The first check skips edges that don't cross the horizontal line through y, which
            // also keeps the division from using a zero dy. The second check asks whether the
            // crossing lies to the right of x.
            if ((((points[i].y > y) != (points[j].y > y)) &&
                    (x < (points[j].x - points[i].x) * (y - points[i].y) / (points[j].y - points[i].y) + points[i].x))) {
                c = !c;
            }
        }

        return c;
    }


    public String toString() {
        return "[top left: " +points[CORNER_TOP_LEFT].x+","+points[CORNER_TOP_LEFT].y+"]" +
                ", [top right: " +points[CORNER_TOP_RIGHT].x+","+points[CORNER_TOP_RIGHT].y+"]" +
                ", [bottom right: " +points[CORNER_BOTTOM_RIGHT].x+","+points[CORNER_BOTTOM_RIGHT].y+"]" +
                ", [bottom left: " +points[CORNER_BOTTOM_LEFT].x+","+points[CORNER_BOTTOM_LEFT].y+"]" +
                ", ";
    }
}
