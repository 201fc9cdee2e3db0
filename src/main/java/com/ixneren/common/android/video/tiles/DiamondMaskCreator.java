package com.ixneren.common.android.video.tiles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.util.ArrayList;
import java.util.List;

public class DiamondMaskCreator extends MaskTileBitmapCreator {

	public static final class Factory implements TileBitmapCreator.Factory {
		private boolean linesGetThicker;
		
		public Factory(boolean linesGetThicker) {
			this.linesGetThicker = linesGetThicker;
		}

		@Override
		public TileBitmapCreator getTileCreator() {
			return new DiamondMaskCreator(linesGetThicker);
		}
	}

	private Paint paint;
	boolean linesGetThicker;
	private int minNumLines;
	private float yFactor;

	private DiamondMaskCreator(boolean linesGetThicker) {
		if (linesGetThicker) {
			this.linesGetThicker = true;
			minNumLines = 8;
			// yFactor divides the vertical run to get the horizontal run: 2 gives lines steeper
			// than 45 degrees, 1 gives exactly 45.
			yFactor = 2;
		} else {
			this.linesGetThicker = false;
			minNumLines = 3;
			yFactor = 1;
		}
	}

	@Override
    public String getIdentity() {
        return "diamond:"+linesGetThicker;
    }

    @Override
	public void prepare(Context context, int numTiles, int width, int height) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Style.STROKE);
	}

	@Override
	public void release() {
		paint = null;
	}

	@Override
	public void drawTile(Context context, Canvas canvas, int tileIndex, int numFrames) {
		if (!linesGetThicker) {
			// In this mode the lines are cut out of a solid red fill.
			canvas.drawColor(Color.RED);
		}
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        float t = tileIndex / (float)(numFrames - 1);
        if (!linesGetThicker) {
        	t = 1 - t;
        }
        // Integer division before the float: 100 / 3 gives a spacing of 33, not 33.33.
        float spacing = Math.min(w, h) / minNumLines;
        // When t reaches 1, the stroke is as wide as the horizontal spacing between lines.
        float strokeWidth = t * spacing;
        paint.setStrokeWidth(strokeWidth);
        if (linesGetThicker) {
            paint.setColor(Color.RED);
        } else {
        	paint.setColor(Color.TRANSPARENT);
            // CLEAR erases the pixels under the strokes, so the lines show as gaps in the red.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        // Lines start 1.5 times the longer side to the left and end as far past the right edge, so
        // slanted lines that begin off screen still cross the whole canvas.
        float distance = Math.max(w, h);
        int x = (int)(-1.5f * distance);
        int xEnd = (int)(w + 1.5f * distance);
        // The ends sit one spacing past the top and bottom, so stroke ends stay off the canvas.
        int yStart = (int)-spacing;
        int yEnd = (int)(h + spacing);

        List<Integer> linePoints = new ArrayList<Integer>();
    	while (x < xEnd) {
    		float yRange = yEnd - yStart;
    		// Each x adds two lines from (x, yStart): one slants left and one slants right, each
    		// shifted yRange / yFactor horizontally. The crossings form the diamonds.
    		linePoints.add(x);
    		linePoints.add(yStart);
    		linePoints.add(x - (int)(yRange / yFactor));
    		linePoints.add(yEnd);

    		linePoints.add(x);
    		linePoints.add(yStart);
    		linePoints.add((int)(yRange / yFactor) + x);
    		linePoints.add(yEnd);
    		x = (int)(x + spacing);
    	}

		// drawLines takes flat x0, y0, x1, y1 groups, four floats per line.
		float[] lineFloats = new float[linePoints.size()];
		for (int i = 0; i < linePoints.size(); ++i) {
			lineFloats[i] = linePoints.get(i);
		}

		// A stroke width of 0 means a one-pixel hairline on Android, so nothing is drawn at 0.
		if (strokeWidth > 0) {
			canvas.drawLines(lineFloats, paint);
		}
	}
}
