/*
 * Supplies the folder and file locations DocumentStorage uses; where the two nullable methods
 * return null, storage skips the folder work.
 */
package com.ixneren.common.android.documents;

import android.content.Context;
import android.support.annotation.Nullable;

public interface FilePathProvider {
    @Nullable String getPath(Context context, String documentId);

    @Nullable String createPath(Context context, String documentId);

    String getDocumentsRoot(Context context);

    String getDocumentFilePath(Context context, String documentId);

    String getDocumentBackupFilePath(Context context, String documentFilePath);
}
