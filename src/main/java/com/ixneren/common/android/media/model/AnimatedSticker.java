package com.ixneren.common.android.media.model;

import android.graphics.Bitmap;

import com.ixneren.common.android.Log;

/**
 * A sticker drawn from a sprite sheet of equal tiles. The preview fields describe a second
 * animation, used when getTilePosition is asked for thumbnail time.
 */
public class AnimatedSticker extends Sticker {
	
	public enum AnimationMode {
		/**
		 * loop over [0.. numberOfTiles]
		 */
		LOOP,
		
		/**
		 * loop over arbitrary varying duration list of frames
		 * [f0, f1, f2 .. fn] 
		 * direction is always the same (forward)
		 * see {@link #getFrameDurations()}
		 */
		VARYING_DURATION_LOOP,

		/**
		 * linear sequence of frames [f0, f1, f2 .. fn] takes cycle_duration_ms
		 */
		ONCE,
		
		/**
		 * round trip for cycle_duration_ms
		 * [f0, f1, f2 .. fn, fn-1, ... f1]
		 */	  
		ROUND_TRIP,
		
		/**
		 * round trip same as ROUND_TRIP but only performed once, getting stuck on f0
		 */	  		  
		ROUND_TRIP_ONCE,
		
		/**
		 * goes linearly over a list of frames, each shown for an equal share of cycle_duration_ms.
		 * see {@link #getFrames()}
		 */
		RANDOM_ACCESS,
		
		/**
		 * same as {@link #RANDOM_ACCESS}
		 */
		RANDOM_ACCESS_LOOP,		
	}
	private int thumbnailFrameNumber = -1;  
	private int numberOfTiles;
	private int tileWidth;
	private int tileHeight;
	private int cycleDurationMs;
	private AnimationMode animationMode;
	private int[] frames;
	private int []frameDurations;

	private AssetUri previewUri;
	private int previewNumberOfTiles;
	private int previewTileWidth;
	private int previewTileHeight;
	private int previewCycleDurationMs;
	private AnimationMode previewAnimationMode;
	private int[] previewFrames;
	private int []previewFrameDurations;
	private boolean gif = false;
	
	public AnimatedSticker(String id, AssetUri resourceUri, Float widthRatio, String colorizeMode,
			int numberOfTiles, int tileWidth, int tileHeight, int cycleDurationMs,
			String animationMode, int thumbnailFrameNumber, int[] frames, int []frameDurations,
			AssetUri previewUri,
			int previewNumberOfTiles, int previewTileWidth, int previewTileHeight, int previewCycleDurationMs,
			String previewAnimationMode, int[] previewFrames, int []previewFrameDurations,
			boolean flipped,
			boolean gif) {
		// A null width ratio falls back to 0.3.
		super(id, resourceUri, widthRatio!=null ? widthRatio : 0.3f, 5, flipped, colorizeMode);
		
		this.numberOfTiles = numberOfTiles;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		this.cycleDurationMs = cycleDurationMs;
		// Enum.valueOf throws for a null or unrecognized name, so both mode strings must name an
		// AnimationMode constant.
		this.animationMode = AnimationMode.valueOf(animationMode);
		this.thumbnailFrameNumber = thumbnailFrameNumber;
		this.frames = frames;
		this.frameDurations = frameDurations;
		
		this.previewUri = previewUri;
		this.previewNumberOfTiles = previewNumberOfTiles;
		this.previewTileWidth = previewTileWidth;
		this.previewTileHeight = previewTileHeight;
		this.previewCycleDurationMs = previewCycleDurationMs;
		this.previewAnimationMode = AnimationMode.valueOf(previewAnimationMode);
		this.previewFrames = previewFrames;
		this.previewFrameDurations = previewFrameDurations;
		
		
		this.gif = gif;
	}
	
	public int getNumberOfTiles() {
		return numberOfTiles;
	}

	public int getTileWidth() {
		return tileWidth;
	}

	public int getTileHeight() {
		return tileHeight;
	}

	public int getCycleDurationMs() {
		return cycleDurationMs;
	}

	public AnimationMode getAnimationMode() {
		return animationMode;
	}

	public int getThumbnailFrameNumber() {
		return thumbnailFrameNumber;
	}
	
	public int[] getFrames() {
		return frames;
	}
	public int[] getFrameDurations() {
		return frameDurations;
	}
	public AssetUri getPreviewUri() {
		return previewUri;
	}

	public int getPreviewNumberOfTiles() {
		return previewNumberOfTiles;
	}

	public int getPreviewTileWidth() {
		return previewTileWidth;
	}

	public int getPreviewTileHeight() {
		return previewTileHeight;
	}

	public int getPreviewCycleDurationMs() {
		return previewCycleDurationMs;
	}

	public AnimationMode getPreviewAnimationMode() {
		return previewAnimationMode;
	}
	public int[] getPreviewFrames() {
		return previewFrames;
	}
	public int[] getPreviewFrameDurations() {
		return previewFrameDurations;
	}
	
	public boolean isGif() {
		return gif;
	}
	
	/**
	 * @param startTimeMs the time the animation started
	 * @param useThumbnailTime if true, uses the preview animation mode, number of tiles, cycle duration and frames.
	 * @return the index of the tile to show now
	 */
	public int getTilePosition(long startTimeMs, boolean useThumbnailTime) {
		
		final AnimationMode animationModeToUse = useThumbnailTime ? previewAnimationMode : animationMode;
		final int thumbnailNumberOfTiles = useThumbnailTime ? previewNumberOfTiles : numberOfTiles;
		final int thumbnailCycleDurationMs = useThumbnailTime ? previewCycleDurationMs : cycleDurationMs;
		
		long timeDiffMs = System.currentTimeMillis() - startTimeMs;
		// The cycle duration must be non-zero, since a long modulo by zero throws
		// ArithmeticException. percentIntoCycle is always in [0, 1).
		long timeIntoCycleMs = timeDiffMs % thumbnailCycleDurationMs;
		float percentIntoCycle = (float) (timeIntoCycleMs) / (float) thumbnailCycleDurationMs;

		int cycleDurationMs=thumbnailCycleDurationMs;

		if (animationModeToUse == AnimationMode.LOOP) {
			// Example: 10 tiles, a 1000 ms cycle and 250 ms into it give 2.5, which truncates to
			// tile 2.
			return (int) (thumbnailNumberOfTiles * percentIntoCycle);
			
		} else if (animationModeToUse == AnimationMode.VARYING_DURATION_LOOP) {
			boolean frameFound=false;
			int totalTime=0;
			int frameIndex=0;
			// Walks the running total of durations and picks the first frame that ends after the
			// time into the cycle. For example, durations [100, 200, 300] at 250 ms give index 1.
			int[] frameDurationsToUse = useThumbnailTime ? previewFrameDurations : frameDurations;
			for (int i=0; i<frameDurationsToUse.length && !frameFound; i++) {
				totalTime+=frameDurationsToUse[i];
				if (timeIntoCycleMs<totalTime) {
					frameFound=true;
					frameIndex=i;
				}
			}
			// When the time into the cycle reaches the sum of the durations, the last tile is
			// shown.
			return frameFound ? frameIndex : thumbnailNumberOfTiles-1;
			
		} else if (animationModeToUse == AnimationMode.ROUND_TRIP) {
			// A round trip has 2n-2 steps. With 4 tiles, steps 0..5 map to tiles 0,1,2,3,2,1, so
			// the first and last tiles are each shown once per cycle.
			int underlyingPosition = (int) ((thumbnailNumberOfTiles * 2 - 2) * percentIntoCycle);
			if (underlyingPosition < thumbnailNumberOfTiles - 1) {
				return underlyingPosition;
			} else {
				int lastTileImageNumber = thumbnailNumberOfTiles - 1;
				int tileNumberPastLastTile = underlyingPosition - lastTileImageNumber;
				return lastTileImageNumber - tileNumberPastLastTile;
			}

		} else if (animationModeToUse == AnimationMode.ROUND_TRIP_ONCE) {
			// Only the first cycle animates; after that the tile stays at 0.
			if (System.currentTimeMillis() - startTimeMs < thumbnailCycleDurationMs) {
				int underlyingPosition = (int) ((thumbnailNumberOfTiles * 2 - 2) * percentIntoCycle);
				if (underlyingPosition < thumbnailNumberOfTiles - 1) {
					return underlyingPosition;
				} else {
					int lastTileImageNumber = thumbnailNumberOfTiles - 1;
					int tileNumberPastLastTile = underlyingPosition - lastTileImageNumber;
					return lastTileImageNumber - tileNumberPastLastTile;
				}
			} else {
				return 0;
			}
			
		} else if (animationModeToUse == AnimationMode.RANDOM_ACCESS || animationModeToUse == AnimationMode.RANDOM_ACCESS_LOOP) {
			int[] framesToUse = useThumbnailTime ? previewFrames : frames;
			// The tile number comes from the frames list. Because percentIntoCycle is below 1 the
			// index stays inside the list, which must not be empty.
			return framesToUse[(int)(framesToUse.length*percentIntoCycle)];
			
		} else {
			// ONCE is the only mode left for this branch. Any other mode gets a debug assert and
			// tile 0.
			if (animationModeToUse != AnimationMode.ONCE) {
				Log.debugAssert("Unsupported animated sticker animation mode: " + animationModeToUse.name());
				return 0;
			}

			// cycleDurationMs here is the local copy, so the preview duration applies in thumbnail
			// time. After one cycle the last tile is held.
			if (System.currentTimeMillis() - startTimeMs < cycleDurationMs) {
				return (int)(thumbnailNumberOfTiles * percentIntoCycle);
			} else {
				return thumbnailNumberOfTiles - 1;
			}
		}
	}

	/**
	 * 
	 * @param bitmap the image with all tiles
	 * @param tilePosition the index of the tile (starting from [0,0], left to right top to bottom)
	 * @return the bitmap with only the tile of interest
	 */
	public Bitmap getTileBitmap(Bitmap bitmap, int tilePosition) {
		int mapWidth=bitmap.getWidth();
		// Tiles run row by row across the bitmap width. For example, width 400 and tile width 100
		// give 4 per row, so tile 6 starts at x=200, y=tileHeight. The bitmap must be at least one
		// tile wide, or the division by tilesInRow throws.
		int tilesInRow = mapWidth/tileWidth;

		int x = (tilePosition%tilesInRow)*tileWidth;
		int y = (tilePosition/tilesInRow)*tileHeight;
		return Bitmap.createBitmap(bitmap, x, y, tileWidth, tileHeight);
	}
	
}
