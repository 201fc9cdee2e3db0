/*
 * Builds a mask from circles that appear at random times and grow until they cover the frame. The
 * constructor fixes the layout once, from an unseeded Random: 3 circles in each cell of a 3x3 grid
 * plus 5 placed anywhere, 32 in all. Each circle gets a centre, as a fraction of the canvas, and a
 * start point between 0 and 0.6 of the progress. On each tile, circles that have started grow from
 * minRadius to maxRadius over the next 0.5 of progress. The last tile fills the whole canvas.
 */
package com.ixneren.common.android.video.tiles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;

import com.ixneren.common.math.Range2F;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CirclesMaskCreator extends MaskTileBitmapCreator {
	public static final class Factory implements TileBitmapCreator.Factory {

		@Override
		public TileBitmapCreator getTileCreator() {
			return new CirclesMaskCreator();
		}

	}

	private List<Circle> circles = new ArrayList<Circle>();
	private Paint paint;

	public CirclesMaskCreator() {
		Random r = new Random();
		// One group of bubbles per cell of a 3x3 grid
		for (float x = 0; x < 3; x++) {
			for (float y = 0; y < 3; y++) {
				// Each cell starts at x/3 and y/3 and spans one third, so the circles spread
				// evenly over the frame.
				createBubble(r, 3, x/3, 1f/3, y/3, 1f/3);

			}
		}
		createBubble(r, 5, 0, 1, 0, 1);
	}

	private void createBubble(Random r, int numCircles, float xStart, float xWidth, float yStart, float yWidth) {
		for (int i = 0; i < numCircles; ++i) {
			Circle circle = new Circle();
			circle.factorCenterX = xStart + r.nextFloat() * xWidth;
			circle.factorCenterY = yStart + r.nextFloat() * yWidth;
			// Start points up to 0.6 leave every circle some progress to grow in before the last
			// tile.
			circle.factorStartFrame = (float)Range2F.remap(0f, 1f, r.nextFloat(), 0f, 0.6f);
			circles.add(circle);
		}

	}

	/**
	 * The centre is a fraction of the width and height, so the same layout fits any tile size.
	 */
	static class Circle {
		float factorCenterX;
		float factorCenterY;
		float factorStartFrame;
	}

	@Override
	public void prepare(Context context, int numTiles, int width, int height) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Style.FILL);
        paint.setColor(Color.RED);
	}

	@Override
	public void drawTile(Context context, Canvas canvas, int tileIndex, int numFrames) {
		int w = canvas.getWidth();
        int h = canvas.getHeight();

        float minRadius = 0.01f * Math.min(w, h);
        // Grows to 2 + 15% of the diagonal: 300x400 gives 2 + 75 = 77.
        float maxRadius = 2f + 0.15f * (float)(Math.sqrt(w * w + h * h));

        // The last tile is drawn as a full rectangle, so the mask ends solid whether or not the
        // circles cover every corner.
        if (tileIndex == numFrames - 1) {
        	canvas.drawRect(0, 0, w, h, paint);
        } else {
	        for (Circle circle : circles) {
	        	float t = (float)(tileIndex) / (numFrames - 1);
				// A circle whose start point is still ahead is not drawn on this tile.
				if (t < circle.factorStartFrame) {
					continue;
				}
				// The radius is minRadius at t equal to the start point and maxRadius at start +
				// 0.5, then rounded to whole pixels.
				float radius = Math.round(
	        			Range2F.remap(circle.factorStartFrame, circle.factorStartFrame + 0.5f, t, minRadius, maxRadius));
				canvas.drawCircle(w * circle.factorCenterX, h * circle.factorCenterY, radius , paint);
	        }
        }
	}

	@Override
	public void release() {

	}

}
