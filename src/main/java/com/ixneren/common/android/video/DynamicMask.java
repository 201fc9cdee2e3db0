/*
 * Maps a time within an animated mask to one tile of a tile sheet, splitting the mask's duration
 * evenly across the tiles. getRenderingInfo makes a holder for the provider, and setActiveTime
 * fills that holder with the texture coordinates of the tile shown at that moment.
 */
package com.ixneren.common.android.video;

import com.ixneren.common.android.Log;

import java.nio.FloatBuffer;

public class DynamicMask {
	private TilesBitmapProvider provider;
	private int durationMs;
	private float frameDurationMs;
	
	public static class DynamicMaskRenderingInfo {
		BitmapProvider bitmapProvider;
		FloatBuffer tileTextureCoordinates;

		public DynamicMaskRenderingInfo(BitmapProvider bitmapProvider) {
			this.bitmapProvider = bitmapProvider;
		}

		public BitmapProvider getBitmapProvider() {
			return bitmapProvider;
		}

		public void setTileTextureCoordinates(
				FloatBuffer tileTextureCoordinates) {
			this.tileTextureCoordinates = tileTextureCoordinates;
		}

		public FloatBuffer getTileTextureCoordinates() {
			return tileTextureCoordinates;
		}
		
	}
	
	public DynamicMask(int durationMs, TilesBitmapProvider provider) {
		this.durationMs = durationMs;		
		this.provider = provider;
		// For a 1000 ms mask of 25 tiles, each tile lasts 40 ms; the 1f keeps the division in
		// floating point.
		this.frameDurationMs = 1f * durationMs / provider.getNumberOfTiles();
	}

	public int getDurationMs() {
		return durationMs;
	}

	public TilesBitmapProvider getProvider() {
		return provider;
	}

	public DynamicMaskRenderingInfo getRenderingInfo() {
		return new DynamicMaskRenderingInfo(provider);
	}

	public void setActiveTime(DynamicMaskRenderingInfo renderingInfo, int timeInEffectMs) {
		// At 130 ms with 40 ms tiles, 3.25 truncates to tile 3.
		int tileNumber = (int) (timeInEffectMs / frameDurationMs);
		if (tileNumber < provider.getNumberOfTiles()) {
			renderingInfo.setTileTextureCoordinates(provider.getTileTextureCoordinates(tileNumber));
		} else {
			Log.debugAssert("Should never get here. timeMs = " + timeInEffectMs + " but total duration of mask = " + durationMs);
		}
	}
}
