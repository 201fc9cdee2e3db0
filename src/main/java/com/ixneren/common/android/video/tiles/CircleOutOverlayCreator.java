/*
 * Draws a white circle outline that grows from the canvas centre until it passes the corners,
 * drawn over the video. prepare sets the stroke paint from the frame size and release drops it, so
 * drawTile needs prepare first. The radius runs from 5% of the shorter side to half the diagonal
 * plus 2. Progress through the tiles is eased by a DecelerateInterpolator.
 */
package com.ixneren.common.android.video.tiles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.ixneren.common.math.MathF;
import com.ixneren.common.math.Range2F;

public class CircleOutOverlayCreator extends OverlayTileBitmapCreator {

	public static final class Factory implements TileBitmapCreator.Factory {
		@Override
		public TileBitmapCreator getTileCreator() {
			return new CircleOutOverlayCreator();
		}
	}

	private static Interpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();

	private Paint paint;

	@Override
	public void prepare(Context context, int numTiles, int width, int height) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setStyle(Style.STROKE);
		// Stroke is 1.5% of the shorter side, with a floor of 1: 720x1280 gives 10.8.
		paint.setStrokeWidth(MathF.atLeast(1, Math.min(width, height) * 0.015f));
	}

	@Override
	public void release() {
		paint = null;
	}

	@Override
	public void drawTile(Context context, Canvas canvas, int tileIndex, int numFrames) {

		int w = canvas.getWidth();
		int h = canvas.getHeight();
		float minRadius = Math.min(w, h) * 0.05f;
		// Half the diagonal plus 2 pixels puts the ring outside every corner.
		float maxRadius = (float)Math.sqrt(w * w + h * h) / 2 + 2;
		// tileIndex / (numFrames - 1) goes from 0 on the first tile to 1 on the last, before
		// easing.
		float t = DECELERATE_INTERPOLATOR.getInterpolation(tileIndex / (float)(numFrames - 1));

		float radius = Range2F.remap(0, 1, t, minRadius, maxRadius);
		canvas.drawCircle(w / 2, h / 2, radius, paint);
	}

	@Override
    public String getIdentity() {
        return "circleout";
    }
}
