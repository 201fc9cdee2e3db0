/*
 * Lazily creates one shared ImageViewDownloader on the first call, with disk cache subfolder
 * "defaultDownloader" and a memory cache size of 1, and forwards every request to it.
 */
package com.ixneren.common.android.image;

import android.content.Context;
import android.widget.ImageView;

public class DefaultImageViewDownloader {
	private static ImageViewDownloader defaultDownloader = null;
	
	public static void download(Context c, String url, ImageView imageView) {
		if (defaultDownloader == null) {
			// The first caller's context is used; its application context is what the downloader
			// keeps.
			defaultDownloader = new ImageViewDownloader(c, "defaultDownloader", 1);
		}
		
		defaultDownloader.download(url, imageView);
		
	}
}
