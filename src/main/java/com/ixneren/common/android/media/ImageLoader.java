/*
 * Loads a bitmap downscaled toward a desired width and reports why a load failed. load derives a
 * sample size from the image's dimensions, calls BitmapHelper.loadImage, and on a null result
 * tells a missing file apart from any other failure. Dimensions are cached per path in a static
 * map for the life of the process.
 */
package com.ixneren.common.android.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.annotation.Nullable;

import com.ixneren.common.android.BitmapHelper;
import com.ixneren.common.android.HandledExceptionLoggerFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ImageLoader {
    /**
     * Never evicted and not synchronized; a file replaced at the same path keeps its first
     * recorded size.
     */
    private static final Map<String, Point> imageSizeByPath = new HashMap<>();

    @Nullable
    public static ImageLoadResult load(Context context, String photoPath, int desiredSize) {
        final int initialSampleSize = getInitialSampleSize(photoPath, desiredSize, 1);
        Bitmap bitmap = BitmapHelper.loadImage(photoPath, initialSampleSize, 4);

        // A null bitmap for an existing regular file is always reported as OUT_OF_MEMORY, whatever
        // the actual cause.
        if (bitmap == null) {
            File file = new File(photoPath);
            if (!file.exists() || !file.isFile()) {
                ImageLoadResult failureResult = ImageLoadResult.FILE_NOT_FOUND;
                HandledExceptionLoggerFactory.getInstance().log("ImageLoader load failed [" + failureResult.getFailureRearson() + "] for " + photoPath);
                return failureResult;
            } else {
                ImageLoadResult failureResult = ImageLoadResult.OUT_OF_MEMORY;
                HandledExceptionLoggerFactory.getInstance().log("ImageLoader load failed [" + failureResult.getFailureRearson() + "] for " + photoPath);
                return failureResult;
            }
        } else {
            return new ImageLoadResult(bitmap);
        }
    }

    public static int getInitialSampleSize(String photoPath, int desiredWidth, float resolutionScale) {
        final Point imageSize = getImageSize(photoPath);
        final int divider = Math.max(1, (int) (desiredWidth * resolutionScale));
        // Example: width 4000 with desired 1000 gives 4; width 1300 gives round(1.3) = 1. The
        // result is never below 1.
        return Math.max(1, Math.round((float) imageSize.x / (float) divider));
    }

    public static Point getImageSize(String photoPath) {
        Point imageSize = imageSizeByPath.get(photoPath);
        if (imageSize == null) {
            imageSize = BitmapHelper.getImageSize(photoPath);
            imageSizeByPath.put(photoPath, imageSize);
        }
        return imageSize;
    }
}
