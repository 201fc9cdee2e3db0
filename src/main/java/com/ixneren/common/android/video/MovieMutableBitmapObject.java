/*
 * Draws an object whose bitmap and canvas come from an EmptyBitmapProvider and are repainted as
 * time advances. draw turns the time into a frame index, runs the prepareBitmap hook only when
 * that index changes, then paints the bitmap with the given matrix, alpha and filtering.
 */
package com.ixneren.common.android.video;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class MovieMutableBitmapObject extends MovieBitmapObject {

    /**
     * Starting at -1 means the first draw with any index of 0 or more runs prepareBitmap.
     */
    private int lastFrameIndex = -1;
    private float frameDurationMillis;
    /**
     * Shared by every instance, so draw sets both alpha and filtering before each use.
     */
    private static Paint filterBitmapAlphaPaint = new Paint();

    protected MovieMutableBitmapObject(EmptyBitmapProvider bitmapProvider, int frameRate, int showTime, int removeTime) {
        super(bitmapProvider, showTime, removeTime);
        // For example, 25 fps gives 40 ms per frame.
        frameDurationMillis = 1000f/frameRate;
    }

    public static MovieMutableBitmapObject create(EmptyBitmapProvider bitmapProvider, int frameRate, int startTime, int duration) {
        return new MovieMutableBitmapObject(bitmapProvider, frameRate, startTime, startTime + duration);
    }

    // Called when a new frame index is reached; subclasses draw that frame into the bitmap.
    protected void prepareBitmap(Bitmap bitmap, Canvas bitmapCanvas, int newFrameIndex, int lastFrameIndex, float timeMillis) {

    }

    @Override
    protected void draw(Canvas canvas, float timeMillis, Matrix matrix, float alpha, boolean filterBitmap) {
        EmptyBitmapProvider emptyBitmapProvider = (EmptyBitmapProvider)getBitmapProvider();
        Bitmap bmp = emptyBitmapProvider.getBitmap();
        Canvas bitmapCanvas = emptyBitmapProvider.getBitmapCanvas();

        // For example, if timeMillis times getDuration() is 100 and frames last 40 ms, the cast
        // truncates 2.5 to index 2.
        int newFrameIndex = (int)(timeMillis * getDuration()/frameDurationMillis);
        if (newFrameIndex != lastFrameIndex) {
            prepareBitmap(bmp, bitmapCanvas, newFrameIndex, lastFrameIndex, timeMillis);
            lastFrameIndex = newFrameIndex;
        }

        // Maps alpha 0..1 to 0..255; 0.5 gives 127.
        filterBitmapAlphaPaint.setAlpha((int) (255 * alpha));
        filterBitmapAlphaPaint.setFilterBitmap(filterBitmap);
        canvas.drawBitmap(bmp, matrix, filterBitmapAlphaPaint);
    }

    @Override
    protected void applyInitialCenter(Matrix m) {
        Bitmap bmp = getBitmapProvider().getBitmap();
        m.postTranslate(-bmp.getWidth() * .5f, -bmp.getHeight() * .5f);
    }

    @Override
    protected void applyNaturalScale(Canvas c, Matrix m) {
        Bitmap bmp = getBitmapProvider().getBitmap();
        // Uniform scale that fits the bitmap's width to the canvas's width; a 640 px bitmap on a
        // 1280 px canvas gives 2.
        float scale = c.getWidth() / (float) bmp.getWidth();
        m.postScale(scale, scale);
    }

    /**
     * Returns false because the bitmap's content changes from frame to frame.
     */
    @Override
    public boolean isStatic() {
        return false;
    }

}
