/*
 * Supplies the full tile sheet for a TilesBitmapProvider by decoding an image file that is already
 * saved on device storage for the given asset.
 */
package com.ixneren.common.android.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixneren.common.android.Files;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.media.model.AssetUri;

public class DownloadedTilesBitmapProvider extends TilesBitmapProvider {
	private AssetUri fullTilesUri;

	public DownloadedTilesBitmapProvider(AssetUri fullTilesUri, String identity,
			int tileWidth, int tileHeight, int numberOfTiles) {
		super(identity, tileWidth, tileHeight, numberOfTiles);
		this.fullTilesUri = fullTilesUri;
	}


	@Override
	public Bitmap loadAllTilesBitmap(Context context, int reqWidth, int reqHeight) {
		Log.debugAssert(fullTilesUri.isExternal(), "If it's from resource, use ResourceTilesBitmapProvider");
		// The requested size is ignored and the whole file is decoded; BitmapFactory.decodeFile
		// yields null if the file can't be read or decoded.
		return BitmapFactory.decodeFile(Files.getAnimatedStickerPath(context, fullTilesUri));
	}

}
