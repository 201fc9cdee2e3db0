/*
 * Mask tiles use ALPHA_8 bitmaps, so only drawn coverage is kept and paint color is ignored.
 */
package com.ixneren.common.android.video.tiles;

import android.graphics.Bitmap;

public abstract class MaskTileBitmapCreator extends TileBitmapCreator {
    @Override
    public Bitmap.Config getBitmapConfig() {
        return Bitmap.Config.ALPHA_8;
    }
}
