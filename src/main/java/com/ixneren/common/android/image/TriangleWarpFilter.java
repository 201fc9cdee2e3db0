/*
 * Warps an image piecewise: each output pixel is mapped back to a source coordinate through the
 * affine matrix of the target triangle that contains it. addMapping appends to two parallel lists
 * that share indices, and mappings must be added before filter runs. Pixels outside every target
 * triangle map to themselves. The last matched triangle is tested first, so neighbouring pixels
 * skip the list scan; where triangles overlap, the cached triangle wins, otherwise the earliest
 * added.
 */
package com.ixneren.common.android.image;

import com.ixneren.common.math.Matrix3F;
import com.ixneren.common.math.Point2F;
import com.ixneren.common.math.Triangle2F;

import java.util.ArrayList;

public class TriangleWarpFilter extends TransformFilter {

  ArrayList<Triangle2F> targetTriangle = new ArrayList<Triangle2F>();
  ArrayList<Matrix3F> targetToSourceMatrix = new ArrayList<Matrix3F>();
  
  /**
   * Reused for every pixel to avoid allocation, so one instance cannot run two filters at once.
   */
  Point2F tempPoint = new Point2F();
  
  Triangle2F lastInverseMatch = null;
  Matrix3F lastMatrixMatch = null;
  
  
  public void addMapping(Triangle2F source, Triangle2F target) {
    targetTriangle.add(target);
    Matrix3F matrix = new Matrix3F();
    // Built from target to source, because filtering needs the inverse direction.
    matrix.setForTriangleMove(target, source);
    targetToSourceMatrix.add(matrix);
  }
  
  
  public void addQuad(Point2F srcA, Point2F srcB, Point2F srcC, Point2F srcD, 
      Point2F targetA, Point2F targetB, Point2F targetC, Point2F targetD) {
    
    addMapping(new Triangle2F(srcA, srcB, srcC), new Triangle2F(targetA, targetB, targetC));
    // The two triangles share the diagonal A–C, so the quad must be ordered around its edge.
    addMapping(new Triangle2F(srcA, srcC, srcD), new Triangle2F(targetA, targetC, targetD));
  }
  
  @Override
  protected void transformInverse(int x, int y, float[] out) {


    boolean foundMatch = false;
    if(lastInverseMatch != null) {
      foundMatch = lastInverseMatch.contains(x, y);
    }
    
    if(!foundMatch) {
      int len = targetTriangle.size();
      for(int i = 0; i < len; i++) {
        Triangle2F triangle = targetTriangle.get(i);
        if(triangle.contains(x, y)) {
          lastInverseMatch = triangle;
          lastMatrixMatch = targetToSourceMatrix.get(i);
          foundMatch = true;
          break;
        }
      }
    }
    
    
    // No containing triangle: sample the source at the same position.
    if(!foundMatch) {
      out[0]=x;
      out[1]=y;
      return;
    }
    
    tempPoint.x = x;
    tempPoint.y = y;
    lastMatrixMatch.transform(tempPoint);
    out[0]=tempPoint.x;
    out[1]=tempPoint.y;
    
  }

  class MappedTriangle {

  }

}
