package com.ixneren.common.android.video.tiles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.ixneren.common.android.Size;
import com.ixneren.common.android.video.DynamicMask;
import com.ixneren.common.android.video.DynamicTilesBitmapProvider;

public class TileBitmapUtil {

    /**
     * Overlays use a fixed 2048x2048 texture.
     */
    public static DynamicTilesBitmapProvider createOverlayBitmapProvider(int filesCount, TileBitmapCreator tileCreator, float bitmapAspectRatio, int textureId) {
        // TODO: Parameterize texture size.
        int maxTextureWidth = 2048;
        int maxTextureHeight = 2048;

        return createTilesBitmapProvider(filesCount, tileCreator, maxTextureWidth, maxTextureHeight, bitmapAspectRatio);
    }

    public static DynamicMask createMask(int filesCount,
                                         MaskTileBitmapCreator maskTileBitmapCreator,
                                         float bitmapAspectRatio,
                                         int textureId) {

        // TODO: Parameterize texture size.
        int maxTextureWidth = 2048;
        int maxTextureHeight = 2048;

        // Same 2048 square texture as overlays; the mask wraps the tiles under textureId.
        DynamicTilesBitmapProvider provider = createTilesBitmapProvider(filesCount, maskTileBitmapCreator, maxTextureWidth, maxTextureHeight, bitmapAspectRatio);
        return new DynamicMask(textureId, provider);
    }

    /**
     * Determine the maximal tile size that can fit in a texture image in an aspect ratio.
     *
     * @param textureWidth width of texture
     * @param textureHeight height of texture
     * @param aspectRatio aspect ratio of tiles
     * @param tilesCount number of tiles to fit into the texture
     * @return tile size so tilesCount tiles can fit into the texture
     */
    public static Size computeTileSize(int textureWidth, int textureHeight, float aspectRatio, int tilesCount) {
        // Stays null when no layout fits, including tilesCount of 0 or less.
        Size maxSize = null;

        // Tries each tiles-per-row count and keeps the largest tile area that holds tilesCount.
        // Example: 2048x2048, aspect 16/9, 10 tiles: 3 per row gives 682x383 and 5 rows (15
        // tiles), larger than 4 per row at 512x288.
        for (int tilesPerRow = 1; tilesPerRow <= tilesCount; tilesPerRow++) {
            int tileWidth = textureWidth / tilesPerRow;
            // Truncation keeps the height at most width / aspect, so tiles never overrun the
            // texture height.
            int tileHeight = (int)(tileWidth / aspectRatio);
            int tilesPerColumn = textureHeight / tileHeight;

            if (tilesPerRow * tilesPerColumn >= tilesCount) {
                // Strict less-than keeps the first layout, with fewer tiles per row, on ties.
                if (maxSize == null || maxSize.getWidth() * maxSize.getHeight() < tileWidth * tileHeight) {
                    maxSize = new Size(tileWidth, tileHeight);
                }
            }
        }

        return maxSize;
    }

    /**
     * Creates a provider of tile bitmaps to be used in a texture.
     * That provider will ask the {@link TileBitmapCreator} for the tiles to place on the
     * final bitmap.
     *
     * @param textureSize texture size
     * @param tileSize the size of each tile to occupy the texture
     * @param filesCount number of tiles
     * @param tileBitmapCreator a {@link TileBitmapCreator} to provide each tile.
     *
     * @return a {@link DynamicTilesBitmapProvider} for creating the bitmap.
     */
    private static DynamicTilesBitmapProvider createTilesBitmapProvider(Size textureSize, Size tileSize, int filesCount, TileBitmapCreator tileBitmapCreator) {
        return new DynamicTilesBitmapProvider(tileBitmapCreator, textureSize.getWidth(),
                textureSize.getHeight(), tileSize.getWidth(), tileSize.getHeight(), filesCount);
    }

    public static DynamicTilesBitmapProvider createTilesBitmapProvider(int filesCount, TileBitmapCreator tileBitmapCreator, int maxTextureWidth, int maxTextureHeight, float bitmapAspectRatio) {
        // The texture is always the full maximum size; only the tile size is computed.
        Size textureSize = computeTileSize(maxTextureWidth, maxTextureHeight, bitmapAspectRatio, filesCount);
        return createTilesBitmapProvider(new Size(maxTextureWidth, maxTextureHeight), textureSize, filesCount, tileBitmapCreator);
    }

    public static DynamicMask createStaticPathMask(Path path, int textureId) {
        // A single 256x256 tile that is the whole texture.
        Size textureSize = new Size(256, 256);
        Size tileSize = textureSize;
        DynamicTilesBitmapProvider provider = createTilesBitmapProvider(textureSize, tileSize, 1, new TileBitmapUtil.StaticPathTileCreator(path));
        return new DynamicMask(textureId, provider);
    }

    // TODO Make into an external class.
    private static class StaticPathTileCreator extends MaskTileBitmapCreator {
        private Path path;
        private Paint paint;
        private Matrix matrix = new Matrix();

        StaticPathTileCreator(Path path) {
            // Copied so later changes to the caller's path do not reach this mask.
            this.path = new Path(path);
        }

        @Override
        public String getIdentity() {
            return "staticpath:" + path;
        }

        @Override
        public void release() {
            paint = null;
        }

        @Override
        public void prepare(Context context, int width, int height, int frameCount) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
        }

        @Override
        public void drawTile(Context context, Canvas canvas, int frameNumber, int totalFrames) {
            // Path coordinates are scaled by the longer side: on 256x256, 1.0 maps to 256 px.
            float scale = Math.max(canvas.getWidth(), canvas.getHeight());

            matrix.reset();
            matrix.postScale(scale, scale);
            // Transforms a copy: the tile is drawn again after eviction, from the same path.
            Path scaledPath = new Path();
            path.transform(matrix, scaledPath);

            canvas.drawPath(scaledPath, paint);
        }
    }

}
