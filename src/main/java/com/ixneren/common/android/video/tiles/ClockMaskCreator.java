/*
 * Builds a pie-slice mask that sweeps round from 0 degrees, the positive x axis, and grows at the
 * same time. The sweep runs from 5 to 360 degrees. The radius runs from 10% of the shorter side to
 * half the diagonal plus 2, so the full circle covers the frame. The sweep is negative when
 * counter-clockwise is chosen. prepare must create the fill paint before drawTile.
 */
package com.ixneren.common.android.video.tiles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;

import com.ixneren.common.math.Range2F;

public class ClockMaskCreator extends MaskTileBitmapCreator {

	public static final class Factory implements TileBitmapCreator.Factory {
		private boolean clockwise;
		
		public Factory(boolean clockwise) {
			this.clockwise = clockwise;
		}

		@Override
		public TileBitmapCreator getTileCreator() {
			return new ClockMaskCreator(clockwise);
		}
	}

	private Paint paint;
	boolean clockwise;

	private ClockMaskCreator(boolean clockwise) {
        this.clockwise = clockwise;
	}

	@Override
    public String getIdentity() {
        return "clock:"+clockwise;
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
        int centerX = w / 2;
        int centerY = h / 2;
        float minRadius = Math.min(w, h) * 0.1f;
        float maxRadius = (float)Math.sqrt(w * w + h * h) / 2 + 2;
        float t = tileIndex / (float)(numFrames - 1);
        // The sweep starts at 5 degrees, so the first tile shows a thin wedge rather than nothing.
        float angle = Range2F.remap(0, 1, t, 5, 360);
        if (!clockwise) {
	        angle = -angle; 
        }
        float dimension = Range2F.remap(0, 1, t, minRadius, maxRadius);
        // useCenter true closes the arc to the centre as a filled wedge. A positive sweep turns
        // clockwise on the Android canvas.
        canvas.drawArc(new RectF(centerX - dimension, centerY - dimension, centerX + dimension, centerY + dimension), 0, angle, true, paint);
	}
}
