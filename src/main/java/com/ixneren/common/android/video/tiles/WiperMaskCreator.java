/*
 * Draws a mask as a filled pie wedge whose center sits at the top middle of the tile. The wedge
 * sweeps from 0 to 180 degrees with an accelerate-decelerate easing, and the clockwise flag sets
 * the sweep direction. prepare has to run before drawTile, and again after release.
 */
package com.ixneren.common.android.video.tiles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.ixneren.common.math.Range2F;

public class WiperMaskCreator extends MaskTileBitmapCreator {

    private static final Interpolator INTERPOLATOR = new AccelerateDecelerateInterpolator();

    private boolean clockwise;
    private Paint paint;

    private WiperMaskCreator(boolean clockwise) {
        this.clockwise = clockwise;
    }

    @Override
    public void release() {
        paint = null;
    }

    @Override
    public void prepare(Context context, int width, int height, int frameCount) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFF0000);
    }

    @Override
    public void drawTile(Context context, Canvas canvas, int frameNumber, int totalFrames) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        int centerX = width / 2;
        // The radius is the full diagonal, so the wedge reaches every corner from the top-center
        // point; a 300x400 tile gives 500.
        float radius = (float)Math.sqrt(width * width + height * height);

        float angleRange = 180.0f;

        // Halfway through, the eased factor is 0.5, so the sweep is 90 degrees and about half the
        // tile is covered.
        float factor = (float) frameNumber / (totalFrames - 1);
        factor = INTERPOLATOR.getInterpolation(factor);
        float angle = Range2F.remap(0, 1, factor, 0.0f, angleRange);
        // With the flag true, the arc starts at the left edge (180) and sweeps by a negative angle
        // through the bottom to the right. With it false, the arc starts at the right edge (0) and
        // sweeps through the bottom to the left.
        if (clockwise) {
            angle = -angle;
        }

        float startAngle = clockwise ? 180 :0;

        // The circle's center sits on the top edge, so only its lower half falls inside the tile.
        canvas.drawArc(new RectF(centerX - radius, -radius, centerX + radius, radius), startAngle, angle, true, paint);
    }

    @Override
    public String getIdentity() {
        // The identity includes the direction, so the two variants stay distinct.
        return "wiper:" + clockwise;
    }

    public static final class Factory implements TileBitmapCreator.Factory {
        private boolean clockwise;

        public Factory(boolean clockwise) {
            this.clockwise = clockwise;
        }

        @Override
        public TileBitmapCreator getTileCreator() {
            return new WiperMaskCreator(clockwise);
        }
    }
}
