/*
 * Builds a tile sheet at run time. A TileBitmapCreator draws each tile onto a small scratch
 * bitmap, which is then copied into one large bitmap row by row, left to right. The creator is
 * prepared before the first tile and released after the last, and each call builds a new sheet.
 */
package com.ixneren.common.android.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.ixneren.common.android.Log;
import com.ixneren.common.android.video.tiles.TileBitmapCreator;

public class DynamicTilesBitmapProvider extends TilesBitmapProvider {

	private TileBitmapCreator tileBitmapCreator;
	private int allocateImageHeight;
	private int allocateImageWidth;

	public DynamicTilesBitmapProvider(TileBitmapCreator tileBitmapCreator,
	                                  int allocateImageWidth, int allocateImageHeight,
	                                  int tileWidth, int tileHeight,
	                                  int numberOfTiles) {
		super(tileBitmapCreator.getIdentity(), tileWidth, tileHeight, numberOfTiles);
		this.tileBitmapCreator = tileBitmapCreator;
		Log.debugAssert(allocateImageHeight <= 2048, allocateImageHeight + " is too big as tiles height");
		Log.debugAssert(allocateImageWidth <= 2048, allocateImageWidth + " is too big as tiles width");
		this.allocateImageHeight = allocateImageHeight;
		this.allocateImageWidth = allocateImageWidth;
	}

	@Override
	public Bitmap loadAllTilesBitmap(Context context, int reqWidth, int reqHeight) {
		
		Bitmap tileBitmap = Bitmap.createBitmap(getTileWidth(), getTileHeight(), tileBitmapCreator.getBitmapConfig());
		Canvas tileBitmapCanvas = new Canvas(tileBitmap);
		Bitmap mainBitmap = Bitmap.createBitmap(allocateImageWidth, allocateImageHeight, tileBitmapCreator.getBitmapConfig());
		Canvas mainBitmapCanvas = new Canvas(mainBitmap);
		tileBitmapCreator.prepare(context, getNumberOfTiles(), tileBitmap.getWidth(), tileBitmap.getHeight());
		int x = 0, y = 0;
		// Sets how many tiles fit in a row: a 1024-wide sheet of 256-wide tiles holds 4, so tile 5
		// lands at column 1, row 1, drawn at (256, 256). allocateImageHeight must leave room for
		// every row, or later tiles fall outside the sheet.
		int maxRowSize = allocateImageWidth / getTileWidth();

		for (int i = 0; i < getNumberOfTiles(); i++) {
			// The scratch bitmap is cleared on each pass so a tile does not keep pixels from the
			// previous one.
			tileBitmap.eraseColor(Color.TRANSPARENT);
			tileBitmapCreator.drawTile(context, tileBitmapCanvas, i, getNumberOfTiles());
			mainBitmapCanvas.drawBitmap(tileBitmap, x * getTileWidth(), y * getTileHeight(), null);
			x++;
			if (x >= maxRowSize) {
				x = 0;
				y++;
			}
		}

		tileBitmapCreator.release();
		return mainBitmap;
	}
}
