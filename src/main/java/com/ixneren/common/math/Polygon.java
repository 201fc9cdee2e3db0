/*
 * Holds a polygon as a list of SimplePolygon parts. isEmpty and clear act directly on that list,
 * and union always yields null.
 */
package com.ixneren.common.math;

import java.util.ArrayList;
import java.util.List;

public class Polygon {
  private List<SimplePolygon> simplePolygons = new ArrayList<SimplePolygon>();
  
  public Polygon() {
  }
  
  public Polygon(SimplePolygon simplePolygon) {
    
  }
  
  public boolean isEmpty() {
    return simplePolygons.isEmpty();
  }
  
  public void clear() {
    simplePolygons.clear();
  }
  
  /**
   * Returns the backing list itself, so callers adding or removing parts change this polygon.
   */
  public List<SimplePolygon> getSimplePolygons() {
    return simplePolygons;
  }
  
  public Polygon union(Polygon other) {
    return union(this, other);
  }
  
  // Union is not implemented; always returns null.
  public static Polygon union(Polygon p1, Polygon p2) {
    return null;
  }
}
