/*
 * Records one drawn stroke as a flat list of coordinates, the brush used and a layer alpha from 0
 * to 255. Points are added in x,y pairs. The constructors that take a brush and points copy the
 * brush and the list, so later changes to the caller's objects do not reach the stroke.
 */
package com.ixneren.common.android.media.model;

import com.ixneren.common.Proguard;

import java.util.ArrayList;
import java.util.List;

/**
 * A drawing stroke, with a list of points and a brush to draw with.
 */
public class DrawingStroke implements Proguard.Keep {
	private int layerAlpha = 255;
	/**
	 * Stored flat as x0, y0, x1, y1, ...; add always appends a pair, so the size stays even.
	 */
	private List<Float> points = new ArrayList<Float>();
	private DrawingBrush brush;
	
	public DrawingStroke() {
		
	}
	public DrawingStroke(DrawingBrush brush) {
		// Unlike the other constructors, this keeps the caller's brush object itself, so later
		// setColor or setRadius calls on it change this stroke.
		this.brush = brush;
	}
	
	public DrawingStroke(DrawingBrush brush, int opacity, List<Float> points) {
		this.brush = brush.clone();
		this.layerAlpha = opacity;
		this.points.addAll(points);
	}
	
	public DrawingStroke(DrawingBrush brush, List<Float> points) {
		this.brush = brush.clone();
		this.points.addAll(points);
	}	
	
	public void add(float x, float y) {
		points.add(x);
		points.add(y);
	}
	
	public DrawingBrush getBrush() {
		return brush;
	}
	
	public List<Float> getPoints() {
		return points;
	}

	public int getLayerAlpha() {
		return layerAlpha;
	}
	
	public void setLayerAlpha(int alpha) {
		this.layerAlpha = alpha;
	}
	
	@Override
	public DrawingStroke clone() {
		// The brush gets cloned here and again in the constructor; either way the copy shares
		// neither the brush nor the point list with the original.
		return new DrawingStroke(brush.clone(), layerAlpha, points);
	}
	
	public boolean isEmpty() {
		return points.isEmpty();
	}
}
