/*
 * Builds a mask that wipes in a full-height rectangle from one side edge. Its width goes from 0 on
 * the first tile to the full canvas on the last. prepare must create the fill paint before
 * drawTile.
 */
package com.ixneren.common.android.video.tiles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;

public class ExposeMaskCreator extends MaskTileBitmapCreator {
	
	public static final class Factory implements TileBitmapCreator.Factory {
		private boolean leftToRight;
		
		public Factory(boolean leftToRight) {
			this.leftToRight = leftToRight;
		}

		@Override
		public TileBitmapCreator getTileCreator() {
			return new ExposeMaskCreator(leftToRight);
		}
	}

	private Paint paint;
	private boolean leftToRight;

	private ExposeMaskCreator(boolean leftToRight) {
        this.leftToRight = leftToRight;
	}

    @Override
    public String getIdentity() {
        return "expose:"+leftToRight;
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
        // Truncated to whole pixels: on a 1280-wide canvas, tile 5 of 11 frames gives 5/10, which
        // is 640.
        int width = (int)(canvas.getWidth() * (tileIndex / (float)(numFrames - 1)));
        RectF rect = new RectF();
        if (leftToRight) {
            rect.set(0, 0, width, h);
        } else {
        	// For right to left, the rectangle is pinned to the right edge and grows leftwards.
        	rect.set(w - width, 0, w, h);
        }
        canvas.drawRect(rect, paint);
	}
}
