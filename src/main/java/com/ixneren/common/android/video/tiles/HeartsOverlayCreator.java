/*
 * Draws a colored, fading version of the heart animation. It uses the same drawing routine as
 * HeartsMaskCreator, with its own layout: three hearts in each cell of a 3x3 grid, each grid heart
 * tilted, plus five untilted hearts anywhere. Before each frame, drawTile lowers the paint alpha.
 */
package com.ixneren.common.android.video.tiles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class HeartsOverlayCreator extends OverlayTileBitmapCreator {
    private List<HeartsMaskCreator.PathInfo> pathInfos = new ArrayList<>();
    private Paint paint;
    private Matrix matrix = new Matrix();

    private HeartsOverlayCreator() {
        Random r = new Random();
        for (float col = 0; col < 3.0f; col++) {
            for (float row = 0; row < 3.0f; row++) {
                // The tilt is drawn once per grid cell, so all three hearts in a cell share an
                // angle in [-40, 40) degrees.
                HeartsMaskCreator.createHeart(pathInfos, r, 3, col / 3, 1f / 3, row / 3, 1f / 3, r.nextFloat() * 80 - 40);
            }
        }

        // Add some random.
        HeartsMaskCreator.createHeart(pathInfos, r, 5, 0, 1, 0, 1, 0);
    }

    @Override
    public void prepare(Context context, int width, int height, int frameCount) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFB6868);
    }

    @Override
    public void drawTile(Context context, Canvas canvas, int frameNumber, int totalFrames) {
        // Alpha falls linearly with the frame. Frame 0 gives 256, which is clamped to 255. Frame 5
        // of 10 gives 128. Frame 9 of 10, the full-canvas frame, gives 25.
        int alpha = Math.min(255, (int)((1 - (float) frameNumber / totalFrames) * 256));
        paint.setAlpha(alpha);

        HeartsMaskCreator.drawHeartsTile(canvas, frameNumber, totalFrames, paint, pathInfos, matrix);
    }

    public static final class Factory implements TileBitmapCreator.Factory {
        @Override
        public TileBitmapCreator getTileCreator() {
            return new HeartsOverlayCreator();
        }
    }
}
