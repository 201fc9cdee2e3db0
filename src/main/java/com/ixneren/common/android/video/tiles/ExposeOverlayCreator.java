/*
 * Draws a vertical band across the frame, white at its centre and fading to clear at both edges,
 * drawn over the video. The band sweeps from one side edge to the other, 0 to width, as tiles
 * advance. prepare sets the band width to 8% of the shorter side, at least 1, and drawTile needs
 * it first.
 */
package com.ixneren.common.android.video.tiles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Shader;

import com.ixneren.common.math.MathF;

public class ExposeOverlayCreator extends OverlayTileBitmapCreator {
	public static final class Factory implements TileBitmapCreator.Factory {
		private boolean leftToRight;
		public Factory(boolean leftToRight) {
			this.leftToRight = leftToRight;
		}

		@Override
		public TileBitmapCreator getTileCreator() {
			return new ExposeOverlayCreator(leftToRight);
		}
	}
	private Paint paint;
	private boolean leftToRight;
	private float paintWidth;

	public ExposeOverlayCreator(boolean leftToRight) {
        this.leftToRight = leftToRight;
	}

    @Override
    public String getIdentity() {
        return "exposeoverlay:"+leftToRight;
    }

	@Override
	public void prepare(Context context, int numTiles, int width, int height) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Style.STROKE);
        // The width is kept in paintWidth because drawTile needs it for the gradient: 720x1280
        // gives 57.6.
        paintWidth = MathF.atLeast(1, Math.min(width, height) * 0.08f);
        paint.setStrokeWidth(paintWidth);

	}

	@Override
	public void release() {
		paint = null;
	}

	@Override
	public void drawTile(Context context, Canvas canvas, int tileIndex,
			int numTiles) {
		int width = canvas.getWidth();
		int height = canvas.getHeight();

        float t = (tileIndex / (float)(numTiles - 1));
        float x;

        if (leftToRight) {
            x = width * t;
        } else {
			// Right to left starts at the full width and ends at 0.
			x = width * (1 - t);
        }

		// A new shader is needed each tile because the band moves. With positions null, the three
		// colours are spaced evenly, so white peaks at x. CLAMP keeps the area outside x ±
		// paintWidth/2 clear.
		paint.setShader(new LinearGradient(x - paintWidth / 2, 0, x + paintWidth / 2, 0, new int[] { Color.TRANSPARENT, Color.WHITE, Color.TRANSPARENT }, null, Shader.TileMode.CLAMP));
		canvas.drawLine(x, 0, x, height, paint);
	}
}
