/*
 * Builds a mask animation of many stars that grow from random points until the final frame fills
 * the tile. The layout is three stars in each cell of a 4x4 grid plus five anywhere. The static
 * drawStarsTile does the drawing and is shared with StarsOverlayCreator. That routine can also
 * rotate each star over time and recolor it from a three-color palette. This mask passes angle 0
 * and turns colorizing off, so its stars neither spin nor change color. prepare has to run before
 * drawTile because it creates the paint.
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

public class StarsMaskCreator extends MaskTileBitmapCreator {
    /**
     * The same ten-point outline as StarMaskCreator.STAR_PATH, held as a separate parsed copy.
     */
    static final GeneralPath STAR_PATH = GeneralPath.parse(
                    "M -.01 -.48 " +
                    "L .14 -.17 " +
                    "L .50 -.12 " +
                    "L .25 .12 " +
                    "L .31 .47 " +
                    "L .01 .30 " +
                    "L -.30 .47 " +
                    "L -.24 .14 " +
                    "L -.50 -.11 " +
                    "L -.16 -.16 Z");

    private List<PathInfo> pathInfos = new ArrayList<>();
    private Paint paint;
    private Matrix matrix = new Matrix();

    /**
     * Position fractions, start fraction and angle in degrees for one star. This is a type
     * separate from HeartsMaskCreator.PathInfo.
     */
    static class PathInfo {
        float factorCenterX;
        float factorCenterY;
        float factorStartFrame;
        float angle;
    }

    private StarsMaskCreator() {
        Random r = new Random();
        for (float col = 0; col < 4.0f; col++) {
            for (float row = 0; row < 4.0f; row++) {
                createStar(pathInfos, r, 3, col / 4, 1f / 4, row / 4, 1f / 4, 0);
            }
        }

        // Add some random.
        createStar(pathInfos, r, 5, 0, 1, 0, 1, 0);
    }

    /**
     * Appends count stars, each centered within its span, each appearing between 0 and 0.1 of the
     * animation.
     */
    static void createStar(List<PathInfo> pathInfos, Random r, int count,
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
        drawStarsTile(canvas, frameNumber, totalFrames, paint, pathInfos, matrix, false, null);
    }

    /**
     * When colorize is true, overlayColors needs at least three entries; when it is false, the
     * array is never read.
     */
    static void drawStarsTile(Canvas canvas, int frameNumber, int totalFrames, Paint paint, List<PathInfo> pathInfos, Matrix matrix, boolean colorize, int[] overlayColors) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // A star's size goes from 1% of the shorter side to 25% of the longer side.
        float minStarSize = Math.min(width, height) * 0.01f;
        float maxStarSize = Math.max(width, height) * 0.25f;

        int lastFrame = totalFrames - 1;

        // The last frame fills the canvas with the paint as it currently stands.
        if (frameNumber == lastFrame) {
            // Fill the canvas.
            canvas.drawRect(0, 0, width, height, paint);
        } else {
            for (PathInfo pathInfo : pathInfos) {
                float factorFrame = (float) frameNumber / lastFrame;
                if (factorFrame < pathInfo.factorStartFrame) {
                    continue;
                }

                // A star starting at 0.05 reaches full size at 0.365.
                float endTime = pathInfo.factorStartFrame * 1.3f + 0.3f;
                float size = Range2F.remap(pathInfo.factorStartFrame, endTime, factorFrame, minStarSize, maxStarSize);

                Path starPath = STAR_PATH.getPath();

                matrix.reset();
                matrix.postScale(size, size);
                // The rotation grows with time; for example, angle 20 at halfway gives 60 degrees.
                // With angle 0 a star never turns.
                matrix.postRotate(pathInfo.angle * factorFrame * 6);
                matrix.postTranslate(pathInfo.factorCenterX * width, pathInfo.factorCenterY * height);
                starPath.transform(matrix);

                // Pick one of the three overlay colors from the star's position and angle.
                int mod = (int) (((pathInfo.factorCenterX * width + pathInfo.factorCenterY * height) + pathInfo.angle) % 3);
                // Colors are picked by position: x + y of 100 + 50 with angle 0 gives 150 % 3 = 0,
                // the first color. A negative sum, from a negative angle near the origin, gives a
                // negative remainder and falls to the third color.
                if (colorize) {
                    // setColor overwrites alpha with the color's own alpha, so the fade alpha is
                    // saved here and restored after.
                    int alpha = paint.getAlpha();
                    if (mod == 0) {
                        paint.setColor(overlayColors[0]);
                    } else if (mod == 1) {
                        paint.setColor(overlayColors[1]);
                    } else {
                        paint.setColor(overlayColors[2]);
                    }
                    paint.setAlpha(alpha);
                }

                canvas.drawPath(starPath, paint);
            }
        }
    }

    public static final class Factory implements TileBitmapCreator.Factory {
        @Override
        public TileBitmapCreator getTileCreator() {
            return new StarsMaskCreator();
        }
    }
}
