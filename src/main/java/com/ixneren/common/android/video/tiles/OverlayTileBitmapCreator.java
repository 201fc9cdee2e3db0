/*
 * Overlay tiles use ARGB_8888 bitmaps, which keep both the drawn colors and the alpha.
 */
package com.ixneren.common.android.video.tiles;

import android.graphics.Bitmap;

public abstract class OverlayTileBitmapCreator extends TileBitmapCreator {
    @Override
    public Bitmap.Config getBitmapConfig() {
        return Bitmap.Config.ARGB_8888;
    }
}
