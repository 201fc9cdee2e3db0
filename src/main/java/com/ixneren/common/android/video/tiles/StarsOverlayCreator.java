/*
 * Draws a colored, fading overlay of stars using the shared StarsMaskCreator routine. The layout
 * is three stars in each cell of a 3x3 grid, sharing a per-cell angle in [-36, 36) degrees, plus
 * five unrotated stars anywhere. The rotated stars spin as the frames advance. Each star takes one
 * of three colors from overlayColors, and drawTile lowers the alpha on every frame. prepare has to
 * run first.
 */
package com.ixneren.common.android.video.tiles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class StarsOverlayCreator extends OverlayTileBitmapCreator {
    private List<StarsMaskCreator.PathInfo> pathInfos = new ArrayList<>();
    private Paint paint;
    private Matrix matrix = new Matrix();
    /**
     * Has to hold at least three colors, because drawStarsTile indexes entries 0 to 2.
     */
    private int[] overlayColors;

    private StarsOverlayCreator(int[] overlayColors) {
        this.overlayColors = overlayColors;
        Random r = new Random();
        for (float col = 0; col < 3.0f; col++) {
            for (float row = 0; row < 3.0f; row++) {
                StarsMaskCreator.createStar(pathInfos, r, 3, col / 3, 1f / 3, row / 3, 1f / 3, r.nextFloat() * 72 - 36);
            }
        }

        // Add some random.
        StarsMaskCreator.createStar(pathInfos, r, 5, 0, 1, 0, 1, 0);
    }

    @Override
    public void prepare(Context context, int width, int height, int frameCount) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // No color is set here; drawStarsTile sets each star's color before drawing it.
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void drawTile(Context context, Canvas canvas, int frameNumber, int totalFrames) {
        // Frame 0 gives 255 after clamping, and frame 5 of 10 gives 128.
        int alpha = Math.min(255, (int)((1 - (float) frameNumber / totalFrames) * 256));
        paint.setAlpha(alpha);

        StarsMaskCreator.drawStarsTile(canvas, frameNumber, totalFrames, paint, pathInfos, matrix, true, overlayColors);
    }

    public static final class Factory implements TileBitmapCreator.Factory {
        private int[] overlayColors;

        /**
         * The same array reference goes to every creator this factory makes.
         */
        public Factory(int[] overlayColors) {
            this.overlayColors = overlayColors;
        }

        @Override
        public TileBitmapCreator getTileCreator() {
            return new StarsOverlayCreator(overlayColors);
        }
    }
}
