/*
 * Loads collage bitmaps from three kinds of ids. "sticker:" ids are decoded from app resources,
 * external sticker files or the StickerProvider; "file:" ids are resolved against a base folder;
 * any other id is used as a path. Non-sticker images are read at a sample size computed by the
 * media ImageLoader and kept in a static memory cache keyed by path and sample size. The remaining
 * methods resolve paths the same way or delegate to the media ImageLoader.
 */
package com.ixneren.common.android.collagemaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.support.annotation.Nullable;

import com.ixneren.common.android.BitmapHelper;
import com.ixneren.common.android.Files;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.bitmaps.BitmapMemoryCache;
import com.ixneren.common.android.collagemaker.model.StickerProvider;
import com.ixneren.common.android.media.ImageLoadResult;
import com.ixneren.common.android.media.model.AssetUri;

/**
 * Extends {@link com.ixneren.common.android.media.ImageLoader} by supporting stickers, 
 * and providing a bitmap cache.
 *
 */
public abstract class ImageLoader  {
	public static final String PREFIX_DOCUMENT_FILE = "file:";
	public static final String PREFIX_STICKER = "sticker:";
	
	/**
	 * Shared by every call of load in the process.
	 */
	private static BitmapMemoryCache cache = BitmapMemoryCache.newBitmapMemoryCacheFillingPercentOfAvailableMemory(.25);
	
	/**
	 * Returns null when a sticker id is neither a resource, external, nor known to
	 * stickerProvider; a decode can also yield null.
	 */
	public static Bitmap load(Context context, String imageId, int maxWidthPx, float maxPixels, String basePath, StickerProvider stickerProvider) {
		Bitmap bitmap = null;
		String fullImagePath = imageId;
		
		if (fullImagePath.startsWith(PREFIX_STICKER)) {
			String stickerId = fullImagePath.substring(PREFIX_STICKER.length());
			AssetUri uri = AssetUri.fromString(stickerId);
			// Sticker bitmaps skip the cache and are decoded again on every call.
			if (uri.isFromResources()) {
				bitmap = BitmapFactory.decodeResource(context.getResources(), uri.getResourceId(context));
			} else if (uri.isExternal()) {
				bitmap = BitmapFactory.decodeFile(Files.getStickerPath(context, uri));
			} else {
				// The id without its prefix goes to the provider, which is consulted only for
				// stickers that are neither resources nor external.
				AssetUri stickerInfo = stickerProvider.getStickerAsset(context, stickerId);
				if (stickerInfo == null) {//TODO: try to fix this a little more gracefuly
					HandledExceptionLoggerFactory.getInstance().logException(new IllegalStateException(stickerId + " is supposedly a stickerid ,but it couldn't be found"));
					return null;
				}
				bitmap = BitmapFactory.decodeResource(context.getResources(), stickerInfo.getResourceId(context));
			}
		} else {
			if (fullImagePath.startsWith(PREFIX_DOCUMENT_FILE)) {
				String imageName = fullImagePath.substring(PREFIX_DOCUMENT_FILE.length());
				// For example "file:a.jpg" with basePath "/docs" becomes "/docs/a.jpg", the same
				// result getFullImagePath gives.
				fullImagePath = basePath + "/" + imageName;
			}
			int sampleSize = com.ixneren.common.android.media.ImageLoader.getInitialSampleSize(fullImagePath, maxWidthPx, maxPixels);
			// The sample size is part of the key, so one file read at different sizes gets
			// separate entries, e.g. "/docs/a.jpg:2" and "/docs/a.jpg:4".
			String cacheKey = fullImagePath + ":" + sampleSize;
			bitmap = cache.get(cacheKey);
			// A recycled bitmap left in the cache can't be drawn, so it is reloaded and replaces
			// the entry.
			if (bitmap == null || bitmap.isRecycled()) {
				bitmap = BitmapHelper.loadImage(fullImagePath, sampleSize, 4);
				// Failed loads are not cached, so the next call tries again.
				if (bitmap != null) {
					cache.put(cacheKey, bitmap);
				}
			}
		}
		
		return bitmap;
	}
	
	/**
	 * Ids without the "file:" prefix, including sticker ids, come back unchanged.
	 */
	public static String getFullImagePath(String imageURL, String basePath) {
		if (imageURL.startsWith(PREFIX_DOCUMENT_FILE)) {
			String imageName = imageURL.substring(PREFIX_DOCUMENT_FILE.length());
			return basePath + "/" + imageName;
		}
		
		return imageURL;
	}

    @Nullable
	public static ImageLoadResult load(Context context, String imageId, int maxSize) {
		return com.ixneren.common.android.media.ImageLoader.load(context, imageId, maxSize);
	}
	
	public static Point getImageSize(String imageId, String basePath) {
		return com.ixneren.common.android.media.ImageLoader.getImageSize(getFullImagePath(imageId, basePath));
	}
	
}
