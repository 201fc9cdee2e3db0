/*
 * Keeps, for each image path, either the most prominent face area or the NO_FACE sentinel, which
 * means the image was checked and had no face. getProminentFace returns null both for paths never
 * stored and for the sentinel, so only hasCahceData can tell the two cases apart.
 */
package com.ixneren.common.android;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixneren.common.android.media.model.ImageAreaOfInterest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ImageFaceInfoCache {
	/**
	 * Every coordinate is -1 and it is matched with equals, so a stored area equal to it also
	 * reads as no face.
	 */
	private static final ImageAreaOfInterest NO_FACE = new ImageAreaOfInterest(-1f, -1f, -1f, -1f);
	private static Map<String, ImageAreaOfInterest> cache = new HashMap<>();

	@Nullable
	public static ImageAreaOfInterest getProminentFace(String imagePath) {
		ImageAreaOfInterest info = cache.get(imagePath);
		if (info != null && info.equals(NO_FACE)) {
			info = null;
		}
		return info;
	}
	
	public static void putProminentFaceInfo(String imagePath, @NonNull ImageAreaOfInterest imageAreaOfInterest) {
		cache.put(imagePath, imageAreaOfInterest);
	}

	public static void markNoProminentFace(String imagePath) {
		cache.put(imagePath, NO_FACE);
	}

	/**
	 * The first list element counts as the prominent face; an empty list marks the path as having
	 * no face.
	 */
	public static void updateImageFaceInfoCache(String imagePath, List<? extends ImageAreaOfInterest> imageAreaOfInterests) {
		if (imageAreaOfInterests.size() > 0) {
			ImageAreaOfInterest imageAreaOfInterest = imageAreaOfInterests.get(0);
			ImageFaceInfoCache.putProminentFaceInfo(imagePath, imageAreaOfInterest);
		} else {
			ImageFaceInfoCache.markNoProminentFace(imagePath);
		}
	}

	public static boolean hasCahceData(String imagePath) {
		return (cache.get(imagePath) != null);
	}

}
