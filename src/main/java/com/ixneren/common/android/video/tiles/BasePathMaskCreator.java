/*
 * Draws a filled shape that grows and turns from tile to tile, for use as a mask. The constructor
 * stores the shape's Path and the scale and rotation ranges. prepare builds the fill paint and
 * release drops it, so drawTile only works between those two calls. For each tile, drawTile
 * carries tileIndex from 0..numFrames-1 onto both ranges with Range2F.remap, builds a
 * scale-rotate-translate matrix and fills the transformed copy of the shape.
 */
package com.ixneren.common.android.video.tiles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;

import com.ixneren.common.android.GeneralPath;
import com.ixneren.common.math.Range2F;

/**
 * A base class for drawing path-based animations. 
 */

public class BasePathMaskCreator extends MaskTileBitmapCreator {
	private float minScaleFactor;
	private float maxScaleFactor;
	private float minRotationZDegrees;
	private float maxRotationZDegrees;
	/**
	 * Read only, never changed: each tile transforms it into path, so every tile starts from the
	 * same shape.
	 */
	private Path shapePath;
	private Matrix matrix = new Matrix();
	private Path path = new Path();
	private Paint paint;
	private GeneralPath shape;
	
	public BasePathMaskCreator(GeneralPath shape, float minScaleFactor, float maxScaleFactor,
            final float minRotationZDegrees, final float maxRotationZDegrees) {
		this.shape = shape;
		shapePath = shape.getPath();
		this.minScaleFactor = minScaleFactor;
		this.maxScaleFactor = maxScaleFactor;
		this.minRotationZDegrees = minRotationZDegrees;
		this.maxRotationZDegrees = maxRotationZDegrees;
	}
	
	public BasePathMaskCreator(GeneralPath shape, float minScaleFactor, float maxScaleFactor) {
		// Both rotation limits are 0, so the shape only scales.
		this(shape, minScaleFactor, maxScaleFactor, 0f, 0f);
	}

	@Override
    public String getIdentity() {
        return "basepath:" + shape.serialize();
    }

	@Override
	public void prepare(Context context, int numTiles, int width, int height) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Style.FILL);
        paint.setColor(Color.RED);
    }

	@Override
	public void release() {
		paint = null;
    }

	@Override
	public void drawTile(Context context, Canvas canvas, int tileIndex, int numFrames) {
		int w = canvas.getWidth();
		int h = canvas.getHeight();
		
		// Scale factors are relative to the longer canvas side: on a 1000x500 canvas, a
		// maxScaleFactor of 2 gives 2000 pixels per path unit.
		float minScale = Math.max(w, h) * minScaleFactor;
		float maxScale = Math.max(w, h) * maxScaleFactor;
		
        float scale = Range2F.remap(0, numFrames - 1, tileIndex, minScale, maxScale);
        float rotation = Range2F.remap(0, numFrames - 1, tileIndex, minRotationZDegrees, maxRotationZDegrees);
        
        // The matrix is reused across tiles, so it must be reset or each tile would stack its
        // transform onto the last one.
        matrix.reset();
        // Scaling and rotating happen about the path origin before the move to the canvas centre,
        // so the shape turns about its own origin. Integer division puts odd sizes half a pixel
        // off centre.
        matrix.postScale(scale, scale);
        matrix.postRotate(rotation);
        matrix.postTranslate(w / 2, h / 2);
        
        // The result goes into the reused path field and leaves shapePath as it was.
        shapePath.transform(matrix, path);
		canvas.drawPath(path, paint);
	}
}
