/*
 * Draws the same star as StarMaskCreator, but as a yellow outline on an overlay. The base class
 * drives the animation with the same four values the mask uses.
 */
package com.ixneren.common.android.video.tiles;

import android.graphics.Paint;

import com.ixneren.common.math.MathF;

public class StarOverlayCreator extends BasePathOverlayCreator {
    private StarOverlayCreator() {
        super(StarMaskCreator.STAR_PATH, 0f, 2.2f, 0f, 72f);
    }

    @Override
    public Paint createPaint(int width, int height) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setColor(0xFFF9E160);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke width is 2% of the shorter side, passed to MathF.atLeast with 1; for a 300 px
        // side that is 6 px.
        paint.setStrokeWidth(MathF.atLeast(1f, Math.min(width, height) * 0.02f));

        return paint;
    }

    @Override
    public String getIdentity() {
        // This identity is distinct from the mask's "star".
        return "staroverlay";
    }

    public static final class Factory implements TileBitmapCreator.Factory {
        @Override
        public TileBitmapCreator getTileCreator() {
            return new StarOverlayCreator();
        }
    }
}
