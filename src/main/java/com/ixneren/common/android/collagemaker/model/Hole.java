/*
 * Describes one collage hole with every coordinate divided by 512, so a layout drawn on a 512-unit
 * canvas becomes fractions of the canvas. The static factories build circles, rectangles, polygons
 * and hexagons. The points array holds a radius (length 1), two half extents (length 2) or
 * flattened x,y vertex pairs, and width and height hold the normalized bounding box. The
 * getAdjusted methods multiply these fractions back up by a caller-supplied canvas size.
 */
package com.ixneren.common.android.collagemaker.model;

import com.ixneren.common.Proguard;

import java.util.Arrays;

/**
 * A single hole of a collage layout, with coordinates normalized to the canvas size.
 */
public class Hole implements Proguard.Keep {
    private float cx;
    private float cy;
    private float width;
    private float height;
    /**
     * Already normalized; Layout.supportsHoleOverrides reads its length to tell rectangles apart.
     */
    private float[] points;

    /**
     * For serialization
     */
    public Hole() {

    }

    /**
     * Normalizes the center and points only; width and height stay zero until each factory sets
     * them.
     */
    private Hole(float cx, float cy, float[] points) {
        this.cx = cx / 512.0f;
        this.cy = cy / 512.0f;
        this.points = new float[points.length];
        for (int i = 0; i < points.length; i++) {
            this.points[i] = points[i] / 512.0f;
        }
    }

    @Override
    public Hole clone() {
        Hole h = new Hole();
        h.cx = cx;
        h.cy = cy;
        // Copies the array so changing the clone's points does not change this hole.
        h.points = Arrays.copyOf(this.points, points.length);
        h.width = this.width;
        h.height = this.height;
        return h;
    }

    public static Hole newCircle(float cx, float cy, float radius) {
        Hole hole = new Hole(cx, cy, new float[]{radius});
        // Example: newCircle(256, 256, 64) gives center 0.5, 0.5, points {0.125}, and width and
        // height 0.25.
        hole.width = hole.height = (radius * 2)/ 512.0f;
        return hole;

    }

    public static Hole newRectCenter(float cx, float cy, float halfWidth, float halfHeight) {
        Hole hole = new Hole(cx, cy, new float[]{halfWidth, halfHeight});
        hole.width = (halfWidth * 2)/ 512.0f;
        hole.height = (halfHeight * 2)/ 512.0f;
        return hole;
    }

    public static Hole newRectCorners(float x1, float y1, float x2, float y2) {
        float width = x2 - x1;
        float height = y2 - y1;
        // Example: corners (0,0) and (256,512) give center 0.25, 0.5, half extents {0.25, 0.5},
        // width 0.5 and height 1.0.
        Hole hole = new Hole((x1 + x2) / 2, (y1 + y2) / 2, new float[]{width / 2, height / 2});
        hole.width = width / 512.0f;
        hole.height = height / 512.0f;
        return hole;

    }

    public static Hole newPath(float... points) {
        float minX = Float.MAX_VALUE;
        float maxX = 0;
        float minY = Float.MAX_VALUE;
        float maxY = 0;

        // Walks x,y pairs to find the bounding box; a trailing unpaired value is skipped here but
        // still kept in the stored points.
        for (int i = 0; i < points.length - 1; i += 2) {
            float x = points[i];
            float y = points[i + 1];
            maxX = Math.max(maxX, x);
            minX = Math.min(minX, x);
            maxY = Math.max(maxY, y);
            minY = Math.min(minY, y);
        }

        float centerX = (minX + maxX) / 2;
        float centerY = (minY + maxY) / 2;
        Hole hole = new Hole(centerX, centerY, points);
        hole.width = (maxX - minX)/ 512.0f;
        hole.height = (maxY - minY)/ 512.0f;
        return hole;
    }

    public static Hole newHexagonH(float cx, float cy, float radius) {
        float halfRadius = radius / 2;
        // Distance from the center to the flat top and bottom edges, radius times sqrt(3)/2, so
        // about 86.6 for radius 100; vertices start at the left point and go over the top.
        float halfHeight = (float) Math.sqrt(radius * radius - halfRadius * halfRadius);

        return Hole.newPath(
                cx - radius, cy,
                cx - halfRadius, cy - halfHeight,
                cx + halfRadius, cy - halfHeight,
                cx + radius, cy,
                cx + halfRadius, cy + halfHeight,
                cx - halfRadius, cy + halfHeight
        );
    }

    public static Hole newHexagonV(float cx, float cy, float radius) {
        float halfRadius = radius / 2;
        // Same hexagon turned 90 degrees: points at top and bottom, flat sides at cx plus or minus
        // radius times sqrt(3)/2.
        float halfWidth = (float) Math.sqrt(radius * radius - halfRadius * halfRadius);

        return Hole.newPath(
                cx, cy - radius,
                cx - halfWidth, cy - halfRadius,
                cx - halfWidth, cy + halfRadius,
                cx, cy + radius,
                cx + halfWidth, cy + halfRadius,
                cx + halfWidth, cy - halfRadius
        );
    }

    public float getCenterX() {
        return cx;
    }

    public float getAdjustedCenterX(float scaleFactor) {
        return cx * scaleFactor;
    }

    public float getCenterY() {
        return cy;
    }

    public float getAdjustedCenterY(float scaleFactor) {
        return cy * scaleFactor;
    }

    public float[] getPoints() {
        return points;
    }

    public float[] getAdjustedPoints(float scaleFactor) {
        float[] adjustedPoints = new float[points.length];
        for (int i = 0; i < points.length; i++) {
            // Scales each fraction back to pixels, e.g. 0.125 with scaleFactor 1024 gives 128; a
            // new array is returned on each call.
            adjustedPoints[i] = points[i] * scaleFactor;
        }
        return adjustedPoints;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
