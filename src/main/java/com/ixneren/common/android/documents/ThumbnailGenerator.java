package com.ixneren.common.android.documents;

import android.content.Context;

/**
 * ThumbnailSize is a type parameter chosen by implementations, not a concrete class.
 */
public interface ThumbnailGenerator<ThumbnailSize> {
    /**
     * Creates the thumbnail and saves it to a file that can later be grabbed by <code>getThumbnailPath</code>
     */
    void createThumbnail(Context context, String documentId, ThumbnailSize thumbnailSize);

    /**
     * Returns the path of the thumbnail created by <code>createThumbnail</code>
     */
    String getThumbnailPath(Context context, String documentId, ThumbnailSize thumbnailSize);
}
