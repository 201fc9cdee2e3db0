/*
 * Strokes or fills a shape that grows and turns from tile to tile, drawn over the video.
 * Subclasses supply the paint through createPaint. drawTile builds that paint on its first call
 * and keeps it for later tiles. Scale and rotation come from tileIndex, carried over
 * 0..numFrames-1 by Range2F.remap. The shape is then scaled, rotated about the path origin, moved
 * to the canvas centre and drawn.
 */
package com.ixneren.common.android.video.tiles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.ixneren.common.android.GeneralPath;
import com.ixneren.common.math.Range2F;

/**
 * A base class for drawing path-based animations. 
 */
public abstract class BasePathOverlayCreator extends OverlayTileBitmapCreator {
	private float minScaleFactor;
	private float maxScaleFactor;
	private float minRotationZDegrees;
	private float maxRotationZDegrees;
	private Path shapePath;
	private Matrix matrix = new Matrix();
	private Path path = new Path();
	private Paint paint;

	public BasePathOverlayCreator(GeneralPath path, float minScaleFactor, float maxScaleFactor,
            final float minRotationZDegrees, final float maxRotationZDegrees) {
		shapePath  = path.getPath();
		this.minScaleFactor = minScaleFactor;
		this.maxScaleFactor = maxScaleFactor;
		this.minRotationZDegrees = minRotationZDegrees;
		this.maxRotationZDegrees = maxRotationZDegrees;
	}
	
	public BasePathOverlayCreator(GeneralPath path, float minScaleFactor, float maxScaleFactor) {
		this(path, minScaleFactor, maxScaleFactor, 0f, 0f);
	}
	
	/**
	 * Called once, on the first drawTile, with that tile's canvas width and height. The returned
	 * paint is kept for all later tiles.
	 */
	public abstract Paint createPaint(int w, int h);

	@Override
	public void drawTile(Context context, Canvas canvas, int tileIndex, int numFrames) {
		int w = canvas.getWidth();
		int h = canvas.getHeight();
		
		// Relative to the longer side: 0.5 on a 720x1280 canvas gives 640 pixels per path unit.
		float minScale = Math.max(w, h) * minScaleFactor;
		float maxScale = Math.max(w, h) * maxScaleFactor;
		
        float scale = Range2F.remap(0, numFrames - 1, tileIndex, minScale, maxScale);
        float rotation = Range2F.remap(0, numFrames - 1, tileIndex, minRotationZDegrees, maxRotationZDegrees);
        
        // The paint is built lazily here because its size depends on the canvas.
        if (paint == null) {
        	paint = createPaint(w, h);
        }
        
        // Reset because the matrix is shared between tiles. The order scale, rotate, then
        // translate keeps the turn about the shape's origin.
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postRotate(rotation);
        matrix.postTranslate(w / 2, h / 2);
        
        // Only the working copy path is written, so every tile starts from the same shapePath.
        shapePath.transform(matrix, path);
		canvas.drawPath(path, paint);
	}
}
