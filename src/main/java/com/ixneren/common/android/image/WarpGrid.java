package com.ixneren.common.android.image;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.ixneren.common.math.Range2F;

/**
 * A grid of values that defines a 2d warp.
 */
public class WarpGrid {
	
	/**
	 * How much of the difference between the current and target point is moved by a pull.
	 */
	private static final float PULL_FRICTION = 0.3f;

	/**
	 * Node positions in row-major order: node (row, col) is at index row * cols + col.
	 */
	public float xGrid[] = null;
	public float yGrid[] = null;

	public int rows;
	public int cols;

	private float tileSizeX;
	private float tileSizeY;

	/**
	 * rows and cols must each be at least 2. A value of 1 divides by zero and gives an infinite
	 * tile size. For example, 5 cols over 400 gives tiles of 100.
	 */
	public WarpGrid(int rows, int cols, int nodeSizeX, int nodeSizeY) {

		this.rows = rows;
		this.cols = cols;

		tileSizeX = (float) nodeSizeX / (float) (cols - 1);
		tileSizeY = (float) nodeSizeY / (float) (rows - 1);
		xGrid = new float[rows * cols];
		yGrid = new float[rows * cols];

		reset();

	}

	/**
	 * Resets the grid to no distortion.
	 */
	public void reset() {
		int index = 0;
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				xGrid[index] = tileSizeX * col;
				yGrid[index] = tileSizeY * row;
				index++;
			}
		}
	}

	/**
	 * Pulls a point.
	 * 
	 * @param currentFingerX The x position of the finger.
	 * @param currentFingerY The y position of the finger.
	 * @param centerFingerX The x position to pull the grid to.
	 * @param centerFingerY The y position to pull the grid to.
	 */
	public void pull(float currentFingerX, float currentFingerY, float centerFingerX, float centerFingerY) {

		// edge points are never moved, so treat them as the point one in from the edge

		int col = Math.round(currentFingerX / tileSizeX);
		// Picks the nearest node by its undistorted position, not by where the node has since
		// moved.
		int row = Math.round(currentFingerY / tileSizeY);

		// Border nodes stay fixed, so a touch on the border pulls the node one step inward.
		if (col == 0) {
			col = 1;
		} else if (col == cols - 1) {
			col = col - 1;
		}

		if (row == 0) {
			row = 1;
		} else if (row == rows - 1) {
			row = row - 1;
		}

		// just a linear pull,
		float diffX = (centerFingerX - currentFingerX) * PULL_FRICTION;
		float diffY = (centerFingerY - currentFingerY) * PULL_FRICTION;
		
		// The step is capped at 90% of the smaller tile. For example, tiles of 100 by 80 limit it
		// to ±72.
		float amount = Math.min(tileSizeX, tileSizeY) * 0.9f;
		float minAmount = - amount;
		diffX = Range2F.limit(diffX, minAmount, amount);
		diffY = Range2F.limit(diffY, minAmount, amount);

		float x = xGrid[row * cols + col];
		float y = yGrid[row * cols + col];
		
		// Nodes are kept within 0 to tileSize * (count - 1). For example, 5 cols of 100 gives 400.
		float rightEdge = tileSizeX*(cols - 1);
		float bottomEdge = tileSizeY*(rows - 1);

		x = Range2F.limit(x + diffX, 0, rightEdge);
		y = Range2F.limit(y + diffY, 0, bottomEdge);
		
		xGrid[row * cols + col] = x;
		yGrid[row * cols + col] = y;
		
		
		/*
		 * adjust points right next to that point by a part of the pull
		 */
		float energyAroundPull = 0.7f;
		// The eight direct neighbours move by 70% of the pull.
		float newDiffX = diffX * energyAroundPull;
		float newDiffY = diffY * energyAroundPull;

		//circle around the pulled point
		int circleX[] = new int[] { -1, -1, 0, 1, 1, 1, 0, -1 };
		int circleY[] = new int[] { 0, -1, -1, -1, 0, 1, 1, 1 };

		for (int i = 0; i < circleX.length; i++) {

			int cx = col + circleX[i];
			int ry = row + circleY[i];
			
			// Skips border nodes and offsets that fall off the grid, so the grid outline never
			// moves.
			if( (cx <= 0) || cx >= (cols - 1) || ry <= 0 || ry >= (rows - 1)) {
			  continue;
			}

			int index = ry * cols + cx;

			float d1 = xGrid[index];
			float d2 = yGrid[index];

			d1 = Range2F.limit(d1 + newDiffX, 0, rightEdge);
			d2 = Range2F.limit(d2 + newDiffY, 0, bottomEdge);

			xGrid[index] = d1;
			yGrid[index] = d2;
		}
		
		
		//adjust points farther away just a bit, smoothing things out
    float outerEnergyAroundPull = 0.25f;
    // The ring at distance two moves by 25% of the pull.
    newDiffX = diffX * outerEnergyAroundPull;
    newDiffY = diffY * outerEnergyAroundPull;

    //circle around the pulled point at a distance of two
    int outerCircleX[] = new int[] { -2, -2, -2, -1,  0, 1, 2, 2, 2, 2, 2, 1,  0,  -1, -2, -2 };
    int outerCircleY[] = new int[] {  0, -1, -2, -2, -2, -2, -2, -1,  0, 1, 2, 2, 2, 2, 2, 1 };
    
    for (int i = 0; i < outerCircleX.length; i++) {

      int cx = col + outerCircleX[i];
      int ry = row + outerCircleY[i];
      
      if( (cx <= 0) || cx >= (cols - 1) || ry <= 0 || ry >= (rows - 1)) {
        continue;
      }

      int index = ry * cols + cx;

      float d1 = xGrid[index];
      float d2 = yGrid[index];

      d1 = Range2F.limit(d1 + newDiffX, 0, rightEdge);
      d2 = Range2F.limit(d2 + newDiffY, 0, bottomEdge);

      xGrid[index] = d1;
      yGrid[index] = d2;
    }

	}

	/**
	 * Drawing method useful for debugging.
	 * 
	 * @param c The canvas to draw the grid lines on.
	 */
	public void draw(Canvas c) {

		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
    p.setStyle(Paint.Style.STROKE);
    p.setStrokeWidth(1f);
    p.setColor(Color.GREEN);
    p.setAlpha(80);
		
		float lastX;
		float currentX;
		
		float lastY;
		float currentY;
		
		// Draws one line per column first, then one line per row.
		for(int x = 0; x < cols; x++) {
		  lastX = xGrid[cols*0 + x];
		  lastY = yGrid[cols*0 + x];
		  for(int y = 1; y < rows; y++){
		    currentX = xGrid[cols*y + x];
		    currentY = yGrid[cols*y + x];
		    c.drawLine(lastX, lastY, currentX, currentY, p);
		    lastX = currentX;
	      lastY = currentY;
		  }
		}
		
		
    for(int y = 0; y < rows; y++) {
      lastX = xGrid[cols*y + 0];
      lastY = yGrid[cols*y + 0];
      for(int x = 1; x < cols; x++){
        currentX = xGrid[cols*y + x];
        currentY = yGrid[cols*y + x];
        c.drawLine(lastX, lastY, currentX, currentY, p);
        lastX = currentX;
        lastY = currentY;
      }
    }
    
	}

	
  /**
   * Returns the bounding rectangle that contains all of the points in this grid that have been moved from their original position.
   * 
   * @return The bounding rectangle or null if none of the points have moved.
   */
	public Rect getModifiedRect() {
		// -1 means not found. left stays -1 when no interior column has a moved node.
		int top = -1;
		int left = -1;
		int right = -1;
		int bottom = -1;

		//starting from the left edge, find the first column with a moved point

		for (int x = 1; x < cols - 1; x++) {
			float baseX = x * tileSizeX;
			for (int y = 1; y < rows; y++) {
				float baseY = y * tileSizeY;
				int index = x + cols * y;

				float modX = xGrid[index];
				float modY = yGrid[index];


				if(modX!=baseX||modY!=baseY){
					//we skipped back one, let's add that into our size, since the edge
					//extends that far back
					if (left < 0) {
						left = (int) ((x-1) *tileSizeX);
					}
					// top comes from the highest moved node across all columns.
					int nodeTop = (int) ((y-1)*tileSizeY);
					if (top < 0 || nodeTop < top) {
						top = nodeTop;
					}
					break;
				}
			}
		}

		if (left == -1) {
			return null;
		}

    //starting from the right edge, find the last column with a moved point

		for (int x = cols-2; x >0; x--) {
		
			float baseX = x * tileSizeX;
			
			for (int y = rows-2; y >= 0; y--) {
				float baseY = y * tileSizeY;
				
				int index = x + cols * y;

				float modX = xGrid[index];
				float modY = yGrid[index];

				if(modX!=baseX||modY!=baseY){
					//we skipped forward one, let's add that into our size, since the edge
					//extends that far
					if (right < 0) {
						right = (int) ((x+1) *tileSizeX );
					}
					bottom = Math.max(bottom, (int) ((y+1) * tileSizeY));
					break;
				}
			}
		}

		return new Rect(left, top, (int) Math.ceil(right), (int) Math.ceil(bottom));
	}

	/**
	 * Moves a point. Useful if another, lower resolution grid has set a pull and this one needs to keep up.
	 */
	public void movePoint(int x, int y, float diffX, float diffY) {
		// There is no bounds or border check here, so unlike pull this can move border nodes.
		int index = (y * cols + x);
		xGrid[index] += diffX;
		yGrid[index] += diffY;
	}
	
	
	/**
	 * Interpolates by f between this grid and the source grid, writing the result into the destination grid.
	 */
  public void lerp(float f, WarpGrid source, WarpGrid destination) {
    // All three grids must match in size. Nothing is written if they differ.
    if(rows!=source.rows || cols!=source.cols) {
      throw new IllegalArgumentException("source and destination are different sizes");
    }
    if(rows!=destination.rows || cols!=destination.cols) {
      throw new IllegalArgumentException("source and intermediate are different sizes");
    }
    
    int i = 0;
    for(int y = 0; y < rows; y++) {
      for(int x = 0; x < cols; x++) {
        destination.xGrid[i] = ImageMath.lerp(f, xGrid[i], source.xGrid[i]);
        destination.yGrid[i] = ImageMath.lerp(f, yGrid[i], source.yGrid[i]);
        i++;
      }
    }
  }
	
	/**
	 * A two-pass separable warp. Rows are resampled into a temporary buffer, then columns into
	 * srcPixelsWarped. Exceptions are only printed, so on failure the output may be partly
	 * written.
	 */
	public void warp(int[] srcPixels, int srcWidth, int srcHeight, WarpGrid transformStart, WarpGrid transformEnd, int[] srcPixelsWarped) {
	  
	  try {
	  
	  if(transformStart.rows != transformEnd.rows || 
        transformStart.cols != transformEnd.cols) {
      throw new IllegalArgumentException("source and destination grids are different sizes");
    }
	  
	  // Scratch arrays are sized for the longer side, and rows must fit in them. t has one extra
	  // slot for the end marker.
	  int maxWarpedSize = Math.max(srcHeight, srcWidth);
	  float x[] = new float[maxWarpedSize];
    float y[] = new float[maxWarpedSize];
    float t[] = new float[maxWarpedSize+1];
    int n = 0;
    
    float warpedMinSpline[] = new float[srcWidth+1]; 
    
    int cols = transformStart.cols;
    
    int rows = transformStart.rows;

    // One row per pixel row. The node size arguments do not matter because every value is
    // overwritten below.
    WarpGrid srcGridWarpedX = new WarpGrid(srcHeight, cols, 1, 1);

    //interpolate vertically.
    for(int col = 0; col < cols; col++) {
      
      n=0;
      for(int row = 0; row < rows; row++) {
        x[n] = transformStart.xGrid[col + row*cols];
        y[n] = transformStart.yGrid[col + row*cols];
        n++;
      }
      // Traces each grid column's start x at every pixel row. Knots are the node y values, so they
      // must increase down the column.
      interpolateSpline(y, x, 0, n, t, 0, srcHeight);
      
      //copy those to the warped grid
      for(int row = 0; row < srcHeight; row++) {
        srcGridWarpedX.xGrid[col + row*cols] = t[row];
      }
    }

    for(int col = 0; col < cols; col++) {
      n=0;
      for(int row = 0; row < rows; row++) {
        x[n] = transformEnd.xGrid[col + row*cols];
        y[n] = transformEnd.yGrid[col + row*cols];
        n++;
      }

      // Stores the end grid's x in the yGrid slot, so each row holds start x and end x per grid
      // column.
      interpolateSpline(y, x, 0, n, t, 0, srcHeight);
      
      //set it directly into the warped grid
      for(int row = 0; row < srcHeight; row++) {
        srcGridWarpedX.yGrid[col + row*cols] = t[row];
      }
    }
    
    // Now warp the image horizontally against the horizontally warped grid

 
    int[] resampleMinTmp = new int[srcWidth * srcHeight];
    
    //interpolate the target x positions for each row before resampling it
    n = 0;
    for(int y1=0;y1<srcHeight;y1++){
      // get a spline for this particular row
      interpolateSpline(srcGridWarpedX.xGrid, srcGridWarpedX.yGrid, n, cols, warpedMinSpline, 0, srcWidth);
      // The end marker closes the last interval, which is why the array has srcWidth + 1 slots.
      warpedMinSpline[srcWidth]=srcWidth;
      
      ImageMath.resample(srcPixels,resampleMinTmp,srcWidth,y1*srcWidth,1,warpedMinSpline);
      n += cols;
    }
    

    //now do the vertical warp effect
    int[] resampleMinTmp2 = srcPixelsWarped;
    

    // One row per grid row, holding start y (xGrid) and end y (yGrid) at every pixel column.
    WarpGrid srcGridWarpedY = new WarpGrid(rows, srcWidth, 1, 1);
    
    {
      int i=0;
      int p=0;
      for(int row=0;row<rows;row++){
        interpolateSpline(transformStart.xGrid, transformStart.yGrid, i, cols, srcGridWarpedY.xGrid, p, srcWidth);
        i+=cols;
        p+=srcWidth;
      }
    }
    
    {
      int i=0;
      int p=0;
      for(int row=0;row<rows;row++){
          
        interpolateSpline(transformEnd.xGrid, transformEnd.yGrid, i, cols, srcGridWarpedY.yGrid, p, srcWidth);
        i+=cols;
        p+=srcWidth;
      }
    }
    
    
    // For each pixel column, maps each source y to its destination y, closed by an end marker like
    // the horizontal pass.
    for(int x1=0;x1<srcWidth;x1++){
      // get a spline for this particular column
      n = 0;
      for(int y1=0;y1<rows;y1++){
        x[n] = srcGridWarpedY.xGrid[x1 + y1*srcWidth];
        y[n] = srcGridWarpedY.yGrid[x1 + y1*srcWidth];
        n++;
      }
      interpolateSpline(x, y, 0, n, t, 0, srcHeight);
      t[srcHeight]=srcHeight;
      ImageMath.resample(resampleMinTmp,resampleMinTmp2,srcHeight,x1,srcWidth,t);
    }

    } catch (Exception e) {
      e.printStackTrace();
    }
	  
	  
	}
	
  /**
   * Catmull-Rom curve through the knots x[n..n+count-1] with values y, sampled at integers 0 to
   * outCount-1. Needs count >= 2, and knots must increase strictly, since equal knots divide by
   * zero.
   */
  protected void interpolateSpline(float x[], float y[], int n, int count, float out[], int outPos, int outCount) {

    int n2 = n + count - 1;

    float x1 = x[n];

    // the four control values of the Catmull-Rom segment
    float ya = y[n];
    float yb = ya;
    float yc = yb;
    float yd = y[n+1];

    float x2 = x[n+1];

    for(int i = 0; i < outCount; i++) {

      // Advances at most one knot per output step, so knots less than one unit apart fall behind.
      if( n <= n2 && i > x[n]) {
        ya = yb;
        yb = yc;
        yc = yd;
        x1 = x[n];
        n++;
        if(n <= n2) {
          x2 = x[n];
        }
        if(n<n2) {
          yd = y[n+1];
        }
      }

      // f is 0 at knot x1 and 1 at knot x2.
      float f = (float)(i-x1) / (float) (x2-x1);

      // Horner form of the Catmull-Rom basis. f = 0 gives yb and f = 1 gives yc.
      out[outPos + i] = (((m00*ya + m01*yb + m02*yc + m03*yd) * f + (m10*ya + m11*yb + m12*yc + m13*yd)) * f + (m20*ya + m22*yc)) * f + m31*yb;

    }

    
  }
  
	
	/**
	 * this will not work across columns, only multiple rows per one column
	 */
	protected void interpolateSpline2(float x[], float y[], int n, float out[], int outPos, int count) {

		float x1 = x[n];
		float y1 = y[n];
		
		float x2 = x[n + 1];
		float y2 = y[n + 1];
		
		for(int i = 0; i < count; i++) {
			// Linear variant, advancing one knot each time i passes x[n].
			if(i>x[n]) {
				x1 = x[n];
				y1 = y[n];
				x2 = x[++n];
				y2 = y[n];
			}
			
			out[outPos+i] = (((((float)i)-x1)/(x2-x1))*(y2-y1))+y1;

		}
		
	}

  /**
   * Catmull-Rom basis coefficients. The zero entries are left out of the formula.
   */
  private static final float m00 = -0.5f;

  private static final float m01 = 1.5f;

  private static final float m02 = -1.5f;

  private static final float m03 = 0.5f;

  private static final float m10 = 1.0f;

  private static final float m11 = -2.5f;

  private static final float m12 = 2.0f;

  private static final float m13 = -0.5f;

  private static final float m20 = -0.5f;

  private static final float m22 = 0.5f;

  private static final float m31 = 1.0f;

  

}
