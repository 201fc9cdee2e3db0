/*
 * Sets the contract for drawing animation tiles. prepare receives the tile size and frame count,
 * drawTile draws one frame onto a canvas, and release frees resources. getBitmapConfig picks the
 * bitmap format, and Factory makes a new creator on each call.
 */
package com.ixneren.common.android.video.tiles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

public abstract class TileBitmapCreator {
    public void prepare(Context context, int width, int height, int frameCount) {}
    public void release() {}
    public abstract Bitmap.Config getBitmapConfig();
    public abstract void drawTile(Context context, Canvas canvas, int frameNumber, int totalFrames);

    public interface Factory {
        TileBitmapCreator getTileCreator();
    }

    public String getIdentity() {
        // The default is built from the object's hash code, so instances of a class that does not
        // override it generally report different identities.
        return Integer.toHexString(hashCode());
    }
}
