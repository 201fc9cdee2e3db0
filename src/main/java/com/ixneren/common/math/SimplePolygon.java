/*
 * Holds one outer path together with any number of hole paths. The constructor copies the given
 * holes into its own list, but getHoles returns that list itself, so callers can change it
 * directly.
 */
package com.ixneren.common.math;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple representation of a polygon: a shape with 0 or more holes in it
 */
class SimplePolygon {

    private SimplePolygonPath shape;
    private List<SimplePolygonPath> holes = new ArrayList<SimplePolygonPath>();

    public SimplePolygon(SimplePolygonPath shape) {
        super();
        this.shape = shape;
    }

    public SimplePolygon(SimplePolygonPath shape,
                         List<SimplePolygonPath> holes) {
        super();
        this.shape = shape;
        this.holes.addAll(holes);
    }

    public SimplePolygonPath getOuterPolygon() {
        return shape;
    }

    void addHole(SimplePolygonPath holePolygon) {
        holes.add(holePolygon);
    }

    public List<SimplePolygonPath> getHoles() {
        return holes;
    }

    /**
     * Writes the shape first, then one line per hole, with prefixes that tell outer and hole paths
     * apart.
     */
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("Shape:"+shape+"\n");
        for (SimplePolygonPath hole : holes) {
            result.append("Hole:"+hole + "\n");
        }

        return result.toString();
    }
}
