/*
 * Holds one bitmap laid out as a grid of equal tiles, which a subclass loads through
 * loadAllTilesBitmap, and gives OpenGL texture coordinates for each tile inside it. loadBitmap
 * loads the sheet once and derives the column and row counts from its size;
 * getTileTextureCoordinates uses those counts and sizes, so it needs a successful load first.
 * Coordinate buffers are cached per tile index and are not cleared by releaseBitmap.
 */
package com.ixneren.common.android.video;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixneren.common.android.Log;
import com.ixneren.common.android.media.MediaLoadFailureReason;
import com.ixneren.common.math.Range2F;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A {@link BitmapProvider} that supports parts of the bitmap to be rendered.
 */
public abstract class TilesBitmapProvider extends BitmapProvider {

    private int fullImageHeight;
    private int fullImageWidth;
    private int tileWidth;
    private int tileHeight;
    private int columns;
    private int rows;
    private int numberOfTiles;
    private Bitmap allTilesBitmap;
    private String identity;

    /**
     * One lazily built direct buffer per tile index, sized to numberOfTiles.
     */
    private FloatBuffer[] tileTextureCoordinates;

    TilesBitmapProvider(String identity, int tileWidth, int tileHeight, int numberOfTiles) {
        this.identity = identity;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.numberOfTiles = numberOfTiles;

        tileTextureCoordinates = new FloatBuffer[numberOfTiles];
    }

    private void setAllTilesBitmap(Bitmap allTilesBitmap) {
        this.allTilesBitmap = allTilesBitmap;

        fullImageHeight = allTilesBitmap.getHeight();
        fullImageWidth = allTilesBitmap.getWidth();
        // Integer division drops partial tiles: a 1000 px wide sheet of 300 px tiles gives 3
        // columns.
        columns = fullImageWidth / tileWidth;
        Log.debugAssert(columns > 0, "[" + this + "] Number of columns is zero");
        rows = fullImageHeight / tileHeight;

    }

    abstract Bitmap loadAllTilesBitmap(Context context, int screenWidth, int screenHeight);

    protected int getTileWidth() {
        return tileWidth;
    }

    protected int getTileHeight() {
        return tileHeight;
    }

    @Override
    public String getCacheId() {
        return "tiles:" + identity;
    }

    @Override
    public Bitmap getBitmap() {
        return allTilesBitmap;
    }

    @Override
    public boolean isInMemory() {
        return allTilesBitmap != null;
    }

    @Override
    public void releaseBitmap(Context context) {
        allTilesBitmap = null;
    }

    @Override
    public final Bitmap loadBitmap(Context context, int screenWidth, int screenHeight) {
        // An already loaded sheet is returned without calling the subclass again.
        if (getBitmap() != null) {
            return getBitmap();
        }

        Bitmap allTilesBitmap = null;
        try {
            allTilesBitmap = loadAllTilesBitmap(context, screenWidth, screenHeight);
            setAllTilesBitmap(allTilesBitmap);

            clearLoadFailureReason();
        } catch (OutOfMemoryError err) {
            setLoadFailureReason(MediaLoadFailureReason.OUT_OF_MEMORY);
        }
        return allTilesBitmap;
    }

    @Override
    public float getWidthToHeightRatio(Context context) {
        // The ratio is that of a single tile, not of the sheet, so it is known before anything is
        // loaded.
        return ((float) tileWidth) / tileHeight;
    }

    int getNumberOfTiles() {
        return numberOfTiles;
    }

    FloatBuffer getTileTextureCoordinates(int tileIndex) {
        // Out-of-range indexes clamp to the first or last tile, so -2 gives tile 0.
        tileIndex = (int) Range2F.limit(tileIndex, 0, tileTextureCoordinates.length - 1);
        FloatBuffer buffer = tileTextureCoordinates[tileIndex];
        if (buffer != null) {
            return buffer;
        }

        // Tiles are numbered row by row from the top left: with 3 columns, index 4 is column 1 of
        // row 1.
        int tileColumn = tileIndex % columns;
        int tileRow = tileIndex / columns;

        float minX = (float) (tileColumn * tileWidth) / fullImageWidth;
        float maxX = (float) ((tileColumn + 1) * tileWidth) / fullImageWidth;
        // Y is flipped so the top bitmap row maps to the upper end of the range: with two 100 px
        // rows in a 200 px sheet, row 0 spans 0.5 to 1.0.
        float minY = 1f - (float) ((tileRow + 1) * tileHeight) / fullImageHeight;
        float maxY = 1f - (float) (tileRow * tileHeight) / fullImageHeight;

        // Corner order is right-low, left-low, right-high, left-high in flipped Y terms.
        float[] textureCoordinates = new float[]{
                maxX, minY,
                minX, minY,
                maxX, maxY,
                minX, maxY
        };

        // Each float takes 4 bytes; the direct buffer uses native byte order, as OpenGL reads it.
        buffer = ByteBuffer.allocateDirect(textureCoordinates.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(textureCoordinates);
        tileTextureCoordinates[tileIndex] = buffer;

        return buffer;
    }

    @Override
    public String toString() {
        return "TilesBitmapProvider{" +
                "fullImageWidth=" + fullImageWidth +
                ", fullImageHeight=" + fullImageHeight +
                ", tileWidth=" + tileWidth +
                ", tileHeight=" + tileHeight +
                ", columns=" + columns +
                ", numberOfTiles=" + numberOfTiles +
                ", identity='" + identity + '\'' +
                '}';
    }
}
