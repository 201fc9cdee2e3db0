/*
 * Animates one bitmap over a time window by linear interpolation of position, scale, 2D rotation,
 * Y-axis tilt and alpha between from and to values. Setters configure the ranges, draw builds a
 * transform for a given time and paints it, and isEnded and getPosition let callers track
 * progress. The Matrix, Paint and Camera are static, so every instance shares them and draw
 * overwrites them on each call.
 */
package com.ixneren.common.android;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.ixneren.common.math.Point2F;

public class AnimatedBitmap {

    /**
     * These scratch objects are reused by all instances, and each draw resets or overwrites them
     * before use.
     */
    private static Matrix matrix = new Matrix();
    private static Paint paint = new Paint();
    private static Camera camera = new Camera();
    private static Matrix cameraMatrix = new Matrix();

    private Bitmap bitmap;
    private long startTime, endTime;
    private int duration;

    private float fromX, fromY, toX, toY;
    private float fromAngle, toAngle;
    // rotating around Y
    // at 0 degree it looks as the normal bitmap,
    // at 90 degrees, it's edge => no bitmap.
    // values are advised to be between 0 and 90, but could be anywhere
    private float fromAngleY, toAngleY;
    private float fromScaleX, toScaleX;
    private float fromScaleY, toScaleY;
    private float fromAlpha, toAlpha;


    /**
     * This is the bitmap's center in its own pixels. draw translates by its negation so that
     * rotation and scale pivot on the center and the position gives where the center lands.
     */
    private float bitmapCenterX, bitmapCenterY;

    public AnimatedBitmap(Bitmap bitmap, long startTime, int duration) {

        this.bitmap = bitmap;
        this.startTime = startTime;
        this.duration = duration;
        // The end time is derived once, so isEnded compares against startTime + duration.
        this.endTime = startTime + duration;
        this.bitmapCenterX = bitmap.getWidth() * 0.5f;
        this.bitmapCenterY = bitmap.getHeight() * 0.5f;

        // Scale and alpha default to 1 so an unconfigured bitmap draws unscaled and opaque, while
        // position and angles default to 0.
        fromScaleX = 1f;
        toScaleX = 1f;

        fromScaleY = 1f;
        toScaleY = 1f;

        fromAlpha = 1f;
        toAlpha = 1f;
    }

    public void setPosition(float x, float y) {
        fromX = x;
        toX = x;
        fromY = y;
        toY = y;
    }

    public void setPosition(float fromX, float fromY, float toX, float toY) {
        this.fromX = fromX;
        this.fromY = fromY;
        this.toX = toX;
        this.toY = toY;
    }

    public void setScale(float f, float t) {
        fromScaleX = f;
        toScaleX = t;

        fromScaleY = f;
        toScaleY = t;
    }

    public void setScaleX(float f, float t) {
        fromScaleX = f;
        toScaleX = t;
    }

    public void setScaleY(float f, float t) {
        fromScaleY = f;
        toScaleY = t;
    }

    public void setAlpha(float f, float t) {
        fromAlpha = f;
        toAlpha = t;
    }

    public void setRotate(float f, float t) {
        fromAngle = f;
        toAngle = t;
    }

    public void setRotateY(float f, float t) {
        fromAngleY = f;
        toAngleY = t;
    }

    public boolean isEnded(long time) {
        return time >= endTime;
    }

    public void draw(Canvas canvas, long time) {
        // Nothing is drawn before the start. After the end, t clamps to 1 and the bitmap keeps
        // drawing at its final values.
        if (time < startTime) {
            return;
        }

        float t = getTimeFactor(time);

        float currX = getCurrentValue(fromX, toX, t);
        float currY = getCurrentValue(fromY, toY, t);

        float currScaleX = getCurrentValue(fromScaleX, toScaleX, t);
        float currScaleY = getCurrentValue(fromScaleY, toScaleY, t);

        float alpha = getCurrentValue(fromAlpha, toAlpha, t);

        float angle = getCurrentValue(fromAngle, toAngle, t);

        matrix.reset();

        // The post-multiplied steps apply in order: move the center to the origin, rotate, scale,
        // optionally tilt, then move to the current position.
        matrix.postTranslate(-bitmapCenterX, -bitmapCenterY);
        matrix.postRotate(angle);
        matrix.postScale(currScaleX, currScaleY);
        // The camera step is skipped entirely when both Y angles are zero.
        if (fromAngleY != 0f || toAngleY != 0f) {
            float currAngleY = getCurrentValue(fromAngleY, toAngleY, t);
            // save and restore keep the shared camera from accumulating rotations across draws.
            camera.save();

            camera.rotateY(currAngleY);
            camera.getMatrix(cameraMatrix);
            camera.restore();

            matrix.postConcat(cameraMatrix);
        }

        matrix.postTranslate(currX, currY);

        // For example, alpha 0.5 gives (int)127.5 = 127.
        paint.setAlpha((int)(255 * alpha));
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }

    public final float getTimeFactor(long time) {
        // This is the fraction of the duration elapsed, clamped to [0, 1]. For example, with start
        // 1000, duration 500 and time 1250 it gives 0.5.
        return Math.min(1, Math.max(0, (float)(time - startTime) / duration));
    }

    public void getPosition(long time, Point2F p){
        float t = getTimeFactor(time);
        p.x = getCurrentValue(fromX, toX, t);
        p.y = getCurrentValue(fromY, toY, t);
    }

    /**
     * This is linear interpolation: from 10 to 30 at factor 0.25 gives 10 + 0.25 * 20 = 15.
     */
    private final float getCurrentValue(float from, float to, float factor) {
        return from + factor * (to-from);
    }
}
