/*
 * Supplies the combined tiles bitmap for TilesBitmapProvider by decoding one drawable resource;
 * the other constructor arguments go to the superclass.
 */
package com.ixneren.common.android.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.DrawableRes;

/**
 * A TilesBitmapProvider based on a single resource
 */
public class ResourceTilesBitmapProvider extends TilesBitmapProvider {
  @DrawableRes
  private int fullTilesResId;

  public ResourceTilesBitmapProvider(@DrawableRes int resId, String assetsName, int width, int height, int minTileSize) {
    super(assetsName, width, height, minTileSize);
    this.fullTilesResId = resId;
  }

  @Override
  public Bitmap loadAllTilesBitmap(Context context, int maxDimension, int maxTextureDimension) {
    // Decodes the resource at its own size on each call and ignores both dimension limits.
    return BitmapFactory.decodeResource(context.getResources(), fullTilesResId);
  }

}
