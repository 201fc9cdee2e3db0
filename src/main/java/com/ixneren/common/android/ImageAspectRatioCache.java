/*
 * Caches each image path's pixel size and orientation in two static maps, and the methods that
 * read or fill them are synchronized on the class. A size is stored only once it is valid, so a
 * failed read is tried again on the next call, while an orientation is stored whatever value comes
 * back.
 */
package com.ixneren.common.android;

import android.graphics.Point;

import com.ixneren.common.android.bitmaps.RawBitmapFile;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public abstract class ImageAspectRatioCache {
	private static Map<String, Point> sizeCache = new HashMap<String, Point>();	
	private static Map<String, Integer> orientationCache = new HashMap<String, Integer>();
	
	/**
	 * For example, a 400x300 image gives 1.333; a missing or invalid size falls back to 1.
	 */
	public static synchronized float getWidthToHeightRatio(String imagePath) {
		Point size = getBitmapSize(imagePath);
		if (isValidSize(size)) {
			return (float)size.x / (float)size.y;
		}
		return 1f;
	}
	
	private static boolean isValidSize(Point size) {
		return size !=null && !size.equals(BitmapHelper.ERROR_GETTING_SIZE) && size.x > 0 && size.y > 0; 
	}
	
	public static synchronized Point getBitmapSize(String imagePath) {
		Point size;
		size = sizeCache.get(imagePath);
		if (size != null) {
			return size;
		}
		
		// If BitmapHelper gives no valid size, RawBitmapFile is tried; an IOException leaves the
		// earlier result, so callers may get null or the error sentinel back.
		size = BitmapHelper.getImageSize(imagePath);
		if(!isValidSize(size)) {
			try {
				size = RawBitmapFile.getBitmapDimensions(imagePath);
			} catch (IOException e) {				
			}
		}
		
		if (isValidSize(size)) {
			sizeCache.put(imagePath, size);
		}
		return size;
	}
	
	public static synchronized int getBitmapOrientation(String imagePath) {
		Integer orientation = orientationCache.get(imagePath);
		if (orientation != null) {
			return orientation;
		}
		
		orientation = BitmapHelper.getImageOrientation(imagePath);
		orientationCache.put(imagePath, orientation);
		
		return orientation;
	}
	
	@Deprecated
	public static float getWidthFactorFillFrame(String imagePath) {
		float imageAspectRatio = ImageAspectRatioCache.getWidthToHeightRatio(imagePath);
		
		// For example, a ratio of 0.75 gives 1, and a ratio of 1.5 gives 1.5.
		if (imageAspectRatio <= 1f) {
			return 1f;
		}else {
			return imageAspectRatio;
		}
	}
}
