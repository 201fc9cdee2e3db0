/*
 * Describes a brush for drawing on photos: a type code, a radius, a color and blur settings given
 * as int constants. Two constructors set the shape and blur, while color defaults to black and is
 * changed only with setColor. clone copies every field, but equals leaves out color.
 */
package com.ixneren.common.android.media.model;

import android.graphics.Color;

import com.ixneren.common.Proguard;

/**
 * A drawing brush to draw on photos
 */
public class DrawingBrush implements Proguard.Keep {
	public final static int TYPE_CIRCLE = 0;
	public final static int TYPE_DIAGONAL = 1;
	public final static int TYPE_ERASER = 2;
	public final static int TYPE_ERASER_COPY_SOURCE = 3;
	
	public final static int BLUR_STYLE_NORMAL = 0;
	public final static int BLUR_STYLE_INNER = 1;
	
	private int type=TYPE_CIRCLE;
	private float radius;
	
	private int color = Color.BLACK;
	/**
	 * Zero means no blur; the value is in image units, so the same brush blurs differently at
	 * different image sizes.
	 */
	private float blurSize = 0;  /** blur range value. should be adjusted to the image size **/
	private int blurStyle = BLUR_STYLE_NORMAL;
	
	public DrawingBrush() {

	}
	
	public DrawingBrush(int type, float radius) {
		this.type = type;
		this.radius = radius;
	}
	public DrawingBrush(int type, float radius, int blurStyle, float blurSize) {
		this.type = type;
		this.radius = radius;
		this.blurStyle = blurStyle;
		this.blurSize = blurSize;
	}
	
	@Override
	public DrawingBrush clone() {
		DrawingBrush newBrush = new DrawingBrush(this.type, this.radius, this.blurStyle, this.blurSize);
		// Color has to be copied on its own line because none of the constructors take it.
		newBrush.color = this.color; 
		return newBrush;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj==null) return false;
		DrawingBrush other = (DrawingBrush) obj;
		
		// Color is left out, so two brushes that differ only in color count as equal.
		return type==other.type &&
				radius==other.radius && 
				blurStyle==other.blurStyle &&
				blurSize==other.blurSize;
	}
	
	public void setRadius(float radius) {
		this.radius = radius;
	}
	
	public void setColor(int color) {
		this.color = color;
	}
	
	public int getType() {
		return type;
	}
	
	public float getRadius() {
		return radius;
	}
	
	public int getColor() {
		return color;
	}
	
	public float getBlurSize() {
		return blurSize;
	}
	
	public int getBlurStyle() {
		return blurStyle;
	}
	
}
