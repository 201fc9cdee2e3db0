/*
 * Draws a mask of a centered rectangle that grows with decelerating speed from a small square to
 * just past every tile edge. prepare has to run before drawTile, and again after release, because
 * release drops the paint.
 */
package com.ixneren.common.android.video.tiles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.ixneren.common.math.Range2F;

public class SquareMaskCreator extends MaskTileBitmapCreator {
    static Interpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();

    private Paint paint;

    @Override
    public void release() {
        paint = null;
    }

    @Override
    public void prepare(Context context, int width, int height, int frameCount) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void drawTile(Context context, Canvas canvas, int frameNumber, int totalFrames) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // The rectangle starts with a half size of 5% of the shorter side.
        float minSize = Math.min(width, height) * 0.05f;

        int halfWidth = width / 2;
        int halfHeight = height / 2;

        // The frame maps to 0..1 and is then eased, so growth is fast early and slows near the
        // end.
        float v = DECELERATE_INTERPOLATOR.getInterpolation((float) frameNumber / (totalFrames - 1));
        // The extra 2 px make sure the last frame covers the edges; for example, width 101 gives
        // halfWidth 50 after integer division, so the rectangle spans -2..102.
        float squareHalfSizeX = Range2F.remap(0, 1, v, minSize, halfWidth + 2);
        float squareHalfSizeY = Range2F.remap(0, 1, v, minSize, halfHeight + 2);

        paint.setColor(0xFFFF0000);
        canvas.drawRect(halfWidth - squareHalfSizeX, halfHeight - squareHalfSizeY, halfWidth + squareHalfSizeX, halfHeight + squareHalfSizeY, paint);
    }

    @Override
    public String getIdentity() {
        return "square";
    }

    public static final class Factory implements TileBitmapCreator.Factory {
        @Override
        public TileBitmapCreator getTileCreator() {
            return new SquareMaskCreator();
        }
    }
}
