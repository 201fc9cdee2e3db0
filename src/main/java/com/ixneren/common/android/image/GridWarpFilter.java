/*
 * Warps a whole image by mapping a source WarpGrid onto a destination WarpGrid. Both grids are
 * held in mutable fields, so setters change the mapping used by later filterPixels calls.
 */
package com.ixneren.common.android.image;

import android.graphics.Rect;

public class GridWarpFilter extends WholeImageFilter{
	private WarpGrid sourceGrid;
	private WarpGrid destGrid;
	public GridWarpFilter(WarpGrid sourceGrid, WarpGrid destGrid) {
		this.sourceGrid = sourceGrid;
		this.destGrid = destGrid;
	}

	public void setSourceGrid(WarpGrid sourceGrid) {
		this.sourceGrid = sourceGrid;
	}

	public WarpGrid getSourceGrid() {
		return sourceGrid;
	}
	
	public void setDestGrid(WarpGrid destGrid) {
		this.destGrid = destGrid;
	}

	public WarpGrid getDestGrid() {
		return destGrid;
	}
	
	@Override
	protected int[] filterPixels(int width, int height, int[] inPixels, Rect transformedSpace) {
		// A fresh width*height output array is created per call, so inPixels is never written to.
		int[] outPixels = new int[width*height];
		// The warp is invoked on sourceGrid, which is also passed explicitly together with
		// destGrid.
		sourceGrid.warp(inPixels, width, height, sourceGrid, destGrid, outPixels);
		return outPixels;
	}
	

}
