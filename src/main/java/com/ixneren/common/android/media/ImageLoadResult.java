/*
 * Holds either a loaded Bitmap or a failure reason: the three shared constants are the failures
 * and the public constructor is the success case. isFailed needs no bitmap and a reason, so a
 * result built with a null bitmap is neither failed nor usable.
 */
package com.ixneren.common.android.media;

import android.graphics.Bitmap;

public class ImageLoadResult {
    public static ImageLoadResult OUT_OF_MEMORY = new ImageLoadResult(MediaLoadFailureReason.OUT_OF_MEMORY);
    public static ImageLoadResult FILE_NOT_FOUND = new ImageLoadResult(MediaLoadFailureReason.FILE_NOT_FOUND);
    public static ImageLoadResult CANCELLED = new ImageLoadResult(MediaLoadFailureReason.CANCELLED);

    private Bitmap bitmap;
    private MediaLoadFailureReason failureReason;

    public ImageLoadResult(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    private ImageLoadResult(MediaLoadFailureReason failureReason) {
        this.failureReason = failureReason;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public MediaLoadFailureReason getFailureRearson() {
        return failureReason;
    }

    public boolean isFailed() {
        return bitmap == null && failureReason != null;
    }
}
