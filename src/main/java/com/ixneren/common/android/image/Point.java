/*
 * Mutable integer point with value equality on x and y; the fields are public, so changing them
 * after hashing breaks lookups.
 */
package com.ixneren.common.android.image;

import com.ixneren.common.Proguard;

public class Point implements Proguard.Keep {
  public int x;
  public int y;
  
  public Point(int x, int y) {
    this.x = x;
    this.y = y;
  }
  
  @Override
  public int hashCode() {
    // Parsed as (x*13) ^ (y*31); for example, (1,0) gives 13 and (0,1) gives 31.
    return x* 13 ^ y * 31;
  }
  
  @Override
  public boolean equals(Object obj) {
    if(!(obj instanceof Point)) {
      return false;
    }
    
    Point p2 = (Point)obj;
    return p2.x == x && p2.y ==y;
  }
  
  @Override
  public String toString() {
    return "[" + x + "," + y +"]";
  }

}
