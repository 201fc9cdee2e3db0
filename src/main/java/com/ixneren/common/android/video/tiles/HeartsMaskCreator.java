/*
 * Builds a mask animation of filled hearts that grow from scattered points until the final frame
 * covers the whole tile. The constructor picks random positions once: three hearts in each cell of
 * a 4x4 grid, plus five placed anywhere, for 53 hearts in all. prepare creates the paint, so it
 * has to run before drawTile. drawTile passes this instance's list, paint and matrix to the static
 * drawHeartsTile. HeartsOverlayCreator calls that same routine with its own state. Heart positions
 * are stored as fractions of the tile size, so the same layout fits any canvas.
 */
package com.ixneren.common.android.video.tiles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.ixneren.common.android.GeneralPath;
import com.ixneren.common.math.Range2F;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class HeartsMaskCreator extends MaskTileBitmapCreator {
    /*
        Heart outline as a 2d path in SVG path syntax, centered on (0, 0) with unit size.
        When drawn it is scaled by the heart size and translated to the heart's center in the tile.
     */
    static final GeneralPath HEART_PATH = GeneralPath.parse(
                    "M 0 -.34" +
                    "C.07 -.5 .5 -.5 .5 -.19" +
                    "C.5 .06 0 .4 0 .46" +
                    "C0 .4 -.5 .06 -.5 -.19" +
                    "C-.5 -.5 -.07 -.5 0 -.34 Z");

    /**
     * Filled once in the constructor and never changed, so every frame redraws the same hearts,
     * only at a new size.
     */
    private List<PathInfo> pathInfos = new ArrayList<>();
    private Paint paint;
    /**
     * One matrix is reused for every heart and reset before each use, so no allocation happens per
     * heart.
     */
    private Matrix matrix = new Matrix();

    /**
     * The center is stored as a fraction of tile width and height. factorStartFrame is the
     * fraction of the animation at which the heart appears, between 0 and 0.1. The angle is a
     * rotation in degrees.
     */
    static class PathInfo {
        float factorCenterX;
        float factorCenterY;
        float factorStartFrame;
        float angle;
    }

    private HeartsMaskCreator() {
        Random r = new Random();
        for (float col = 0; col < 4.0f; col++) {
            for (float row = 0; row < 4.0f; row++) {
                // Each heart stays inside its grid cell; for example, col 2 gives x fractions in
                // [0.5, 0.75).
                createHeart(pathInfos, r, 3, col / 4, 1f / 4, row / 4, 1f / 4, 0);
            }
        }

        // Add some random.
        createHeart(pathInfos, r, 5, 0, 1, 0, 1, 0);
    }

    /**
     * Appends count entries to pathInfos, with x in [factorMinX, factorMinX + factorSpanX) and y
     * placed the same way. The start fraction remaps a random [0, 1) value onto 0..0.1, so every
     * heart appears within the first tenth of the animation.
     */
    static void createHeart(List<PathInfo> pathInfos, Random r, int count,
                            float factorMinX, float factorSpanX,
                            float factorMinY, float factorSpanY,
                            float angle) {
        for (int i = 0; i < count; i++) {
            PathInfo pi = new PathInfo();
            pi.factorCenterX = r.nextFloat() * factorSpanX + factorMinX;
            pi.factorCenterY = r.nextFloat() * factorSpanY + factorMinY;
            pi.factorStartFrame = Range2F.remap(0, 1, r.nextFloat(), 0, 0.1f);
            pi.angle = angle;
            pathInfos.add(pi);
        }
    }

    /**
     * Keeps the paint, so later drawTile calls still work.
     */
    @Override
    public void release() {
    }

    @Override
    public void prepare(Context context, int width, int height, int frameCount) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFF0000);
    }

    @Override
    public void drawTile(Context context, Canvas canvas, int frameNumber, int totalFrames) {
        drawHeartsTile(canvas, frameNumber, totalFrames, paint, pathInfos, matrix);
    }

    /**
     * Draws the hearts themselves.
     * Used by both heart mask and heart overlay.
     */
    static void drawHeartsTile(Canvas canvas, int frameNumber, int totalFrames, Paint paint, List<PathInfo> pathInfos, Matrix matrix) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // On a 400x300 canvas a heart grows from 3 px (1% of the shorter side) to 100 px (25% of
        // the longer side).
        float minHeartSize = Math.min(width, height) * 0.01f;
        float maxHeartSize = Math.max(width, height) * 0.25f;

        int lastFrame = totalFrames - 1;

        // The last frame fills the entire canvas, so the mask ends fully covered even where hearts
        // leave gaps. When totalFrames is 1, frame 0 is that last frame.
        if (frameNumber == lastFrame) {
            // Fill the canvas.
            canvas.drawRect(0, 0, width, height, paint);
        } else {
            for (PathInfo pathInfo : pathInfos) {
                float factorFrame = (float) frameNumber / lastFrame;
                // Hearts stay hidden until their own start fraction is reached.
                if (factorFrame < pathInfo.factorStartFrame) {
                    continue;
                }

                // A heart starting at 0.1 reaches full size at 0.43; one starting at 0 reaches it
                // at 0.3.
                float endTime = pathInfo.factorStartFrame * 1.3f + 0.3f;
                float size = Range2F.remap(pathInfo.factorStartFrame, endTime, factorFrame, minHeartSize, maxHeartSize);

                // The transform below changes the returned path in place.
                Path heartPath = HEART_PATH.getPath();

                // Scaling and rotating happen about the origin, where the outline is centered,
                // before the translation moves the heart to its spot; in the other order the heart
                // would be scaled and rotated away from its position.
                matrix.reset();
                matrix.postScale(size, size);
                matrix.postRotate(pathInfo.angle);
                matrix.postTranslate(pathInfo.factorCenterX * width, pathInfo.factorCenterY * height);
                heartPath.transform(matrix);

                canvas.drawPath(heartPath, paint);
            }
        }
    }

    /**
     * Each call returns a new creator with its own random layout.
     */
    public static final class Factory implements TileBitmapCreator.Factory {
        @Override
        public TileBitmapCreator getTileCreator() {
            return new HeartsMaskCreator();
        }
    }
}
