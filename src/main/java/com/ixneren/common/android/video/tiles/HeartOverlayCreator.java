/*
 * Draws a heart outline over the video, using the same path and scale range as HeartMaskCreator,
 * so the outline follows the edge of the heart mask.
 */
package com.ixneren.common.android.video.tiles;

import android.graphics.Paint;
import android.graphics.Paint.Style;

import com.ixneren.common.math.MathF;

public class HeartOverlayCreator extends BasePathOverlayCreator {

	public static final class Factory implements TileBitmapCreator.Factory {
		@Override
		public TileBitmapCreator getTileCreator() {
			return new HeartOverlayCreator();
		}
	}
	
	private HeartOverlayCreator() {
		super(HeartMaskCreator.HEART_PATH, 0, 2);
	}

	@Override
	public Paint createPaint(int w, int h) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xffffc0cb);
        paint.setStyle(Style.STROKE);
        // Stroke is 2% of the shorter side, at least 1. This paint is built once, on the first
        // tile.
        paint.setStrokeWidth(MathF.atLeast(1, Math.min(w, h) * 0.02f));
		return paint;
	}

	@Override
	public String getIdentity() {
		return "heartoverlay";
	}
}
