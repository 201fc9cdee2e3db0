/*
 * Loads an image file into a bitmap, either as a RawBitmapFile or by regular decoding. Regular
 * decoding uses a sample size chosen from the requested size or from the GL texture limit. The
 * bitmap is kept until releaseBitmap, and failures record a MediaLoadFailureReason. The aspect
 * ratio is computed once and then reused, taken from the bitmap if one is loaded or from
 * ImageAspectRatioCache otherwise.
 */
package com.ixneren.common.android.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.ixneren.common.android.BitmapHelper;
import com.ixneren.common.android.ImageAspectRatioCache;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.bitmaps.RawBitmapFile;
import com.ixneren.common.android.media.MediaLoadFailureReason;
import com.ixneren.common.math.MathF;

import java.io.File;
import java.io.IOException;

/**
 * A bitmap that is loaded from file. User can decide whether the bitmap can
 * be downscaled for smaller memory footprint.
 */
public class FileBitmapProvider extends BitmapProvider {

	public static enum RawFile {
		SUPPORTED, NOT_SUPPORTED
	}

	public static enum Scale {
		MAY_SCALE_DOWW, KEEP_ORIGINAL_SIZE
	}

	public static final int OPEN_GL_MAX_TEXTURE_SIZE = 2048;
	private static final String TAG = "FileBitmapProvider";

	private String path;
	private String cacheId;
	private RawFile rawFileSupport = RawFile.NOT_SUPPORTED;
	private Scale scale = Scale.MAY_SCALE_DOWW;

	private Bitmap bitmap;
	private float widthToHeightRatio = 0;

	public FileBitmapProvider(String filePath) {
		this(filePath, RawFile.NOT_SUPPORTED, Scale.MAY_SCALE_DOWW);
	}
	
	public FileBitmapProvider(String filePath, RawFile rawFileSupport, Scale scale) {
		this.path = filePath;
		this.rawFileSupport = rawFileSupport;
		this.scale = scale;

		// The id includes both options, so the same path loaded with different settings is cached
		// separately.
		cacheId = "file:" + path + ";" + rawFileSupport + ";" + scale;
	}

	@Override
	public String getCacheId() {
		return cacheId;
	}

	@Override
	public synchronized Bitmap loadBitmap(Context context, int reqWidth,
			int reqHeight) {
		if (bitmap != null) {
			return bitmap;
		}
		// A reload after releaseBitmap reports only its own failure.
		clearLoadFailureReason();

		boolean isRaw = false;

		// A file counts as raw if its path ends in rbf or RawBitmapFile detects it. An IOException
		// here records FILE_NOT_FOUND, yet the regular decode below still runs and may replace
		// that reason.
		if (rawFileSupport == RawFile.SUPPORTED) {
			try {
				isRaw = path.endsWith("rbf") || RawBitmapFile.isRawBitmapFile(path);
			} catch (IOException e) {
				Log.e(TAG, "error: ", e);
				setLoadFailureReason(MediaLoadFailureReason.FILE_NOT_FOUND);
			}
		}

		if (isRaw) {
			try {
				bitmap = RawBitmapFile.load(path);
				if (scale == Scale.MAY_SCALE_DOWW) {
					// reqWidth and reqHeight must be positive. Raw bitmaps shrink only by whole
					// factors: 2400x1600 requested at 1000x1000 gives min(2, 1) = 1, so the bitmap
					// stays full size.
					int scalingFactor = Math.min(
							Math.max(1, bitmap.getWidth() / reqWidth), Math
									.max(1, bitmap.getHeight() / reqHeight));
					if (scalingFactor > 1) {
						bitmap = Bitmap
								.createScaledBitmap(bitmap, bitmap.getWidth()
										/ scalingFactor, bitmap.getHeight()
										/ scalingFactor, true);
					}
				}
			} catch (IOException e) {
				Log.w(TAG, "Bitmap (raw) load failed " + e);
				setLoadFailureReason(MediaLoadFailureReason.FILE_NOT_FOUND);
			} catch (OutOfMemoryError e) {
				setLoadFailureReason(MediaLoadFailureReason.OUT_OF_MEMORY);
			}

		} else {

			Point imageSize = BitmapHelper.getImageSize(path);

			int sampleSize;
			if (scale == Scale.MAY_SCALE_DOWW) {
				// For example, a 4000x3000 image requested at 1000x1000 gives min(4, 3) = 3.
				sampleSize = Math.min(imageSize.x / reqWidth, imageSize.y / reqHeight);
			} else {
				// The factor is chosen so each side divided by it fits OPEN_GL_MAX_TEXTURE_SIZE:
				// 4000x3000 gives max(ceil(1.95), ceil(1.46)) = 2.
				int sampleSizeForMaxSize = Math.max(
						MathF.ceil(imageSize.x / (float) OPEN_GL_MAX_TEXTURE_SIZE),
						MathF.ceil(imageSize.y / (float) OPEN_GL_MAX_TEXTURE_SIZE));
				sampleSize = sampleSizeForMaxSize;
			}
			sampleSize = MathF.atLeast(sampleSize, 1);
			
			bitmap = BitmapHelper.loadImage(path, sampleSize, 3);

			if (bitmap == null) {
				File file = new File(path);
				// A file that exists but would not decode is taken as out of memory.
				if (file.exists() && file.isFile()) {
					setLoadFailureReason(MediaLoadFailureReason.OUT_OF_MEMORY);
				} else {
					setLoadFailureReason(MediaLoadFailureReason.FILE_NOT_FOUND);
				}

				Log.w(TAG, "Bitmap load failed " + path + " reason:"
						+ getLoadFailureReason());
			}
		}

		// fall back to a small blank bitmap on failure
		if (bitmap == null) {
			// Because bitmap is no longer null, later calls return this blank bitmap without
			// retrying until releaseBitmap, and isInMemory reports true.
			bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		}

		return bitmap;
	}

	@Override
	public Bitmap getBitmap() {
		return bitmap;
	}

	@Override
	public void releaseBitmap(Context context) {
		if (bitmap != null) {
			bitmap = null;
		}
	}

	@Override
	public float getWidthToHeightRatio(Context context) {
		// Zero marks the ratio as not yet known; after a failed load, the 8x8 fallback bitmap
		// would give 1.
		if (widthToHeightRatio != 0) {
			return widthToHeightRatio;
		}

		if (bitmap != null) {
			widthToHeightRatio = (float) bitmap.getWidth()
					/ (float) bitmap.getHeight();
			return widthToHeightRatio;
		}

		widthToHeightRatio = ImageAspectRatioCache.getWidthToHeightRatio(path);
		return widthToHeightRatio;
	}

	@Override
	public boolean isInMemory() {
		return bitmap != null;
	}

	public String getFilePath() {
		return path;
	}

}
