/*
 * Builds a circular mask centred on the canvas, in one of two modes. INSIDE_GROWING_CIRCLE fills a
 * circle that grows from 5% of the shorter side out past the corners. OUT_OF_SHRINKING_CIRCLE
 * fills the area outside a circle that shrinks to nothing. Progress goes through a
 * DecelerateInterpolator, so the change is fast at first and slows near the end. The Factory
 * builds one creator per mask type.
 */
package com.ixneren.common.android.video.tiles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.ixneren.common.math.Range2F;

public class CircleMaskCreator extends MaskTileBitmapCreator {
	private static Interpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();

	public enum MaskType {
		INSIDE_GROWING_CIRCLE,
		OUT_OF_SHRINKING_CIRCLE;
	}

	public static final class Factory implements TileBitmapCreator.Factory {
		private MaskType maskType;

		public Factory(MaskType maskType) {
			this.maskType = maskType;
		}

		@Override
		public TileBitmapCreator getTileCreator() {
			return new CircleMaskCreator(maskType);
		}
	}

	private Paint paint;
	private MaskType maskType;
	private Path path;

	private CircleMaskCreator(MaskType maskType) {
		this.maskType = maskType;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Style.FILL);
		paint.setColor(Color.RED);

		// Only the shrinking mode draws a path, so only it allocates one.
		if (maskType == MaskType.OUT_OF_SHRINKING_CIRCLE) {
			path = new Path();
            // EVEN_ODD turns the circle inside the full-canvas rectangle into a hole, so the fill
            // covers only what lies outside the circle.
            path.setFillType(Path.FillType.EVEN_ODD);
		}
	}

	@Override
	public void drawTile(Context context, Canvas canvas, int tileIndex, int numFrames) {

		int w = canvas.getWidth();
		int h = canvas.getHeight();
		float minRadius = Math.min(w, h) * 0.05f;
		if (maskType == MaskType.OUT_OF_SHRINKING_CIRCLE) {
			// A minimum of 0 lets the hole close fully on the last tile.
			minRadius = 0;
		}
		// Half the diagonal reaches the corners, plus 2 pixels of margin: 300x400 gives 250 + 2 =
		// 252.
		float maxRadius = (float)Math.sqrt(w * w + h * h) / 2 + 2;
		float t = DECELERATE_INTERPOLATOR.getInterpolation(tileIndex / (float)(numFrames - 1));

		if (maskType == MaskType.INSIDE_GROWING_CIRCLE) {
			float radius = Range2F.remap(0, 1, t, minRadius, maxRadius);
			canvas.drawCircle(w / 2, h / 2, radius, paint);
		} else {
			// The range runs backwards, from maxRadius down to minRadius, so the circle shrinks as
			// t grows.
			float radius = Range2F.remap(0, 1, t, maxRadius, minRadius);
			path.reset();
			path.moveTo(0, 0);
	        path.lineTo(w,0);
	        path.lineTo(w,h);
	        path.lineTo(0,h);
			path.close();

			// A zero radius adds no hole, so the last tile fills the whole canvas.
			if (radius > 0) {
				path.addCircle(w / 2, h / 2, radius, Path.Direction.CW);
			}
			canvas.drawPath(path, paint);
		}
	}

	@Override
    public String getIdentity() {
        return "circle:"+maskType;
    }
}
