/*
 * Copies files from outside a document directory into it under a flattened name, and maps a path
 * to that copy once it exists. startCopyToLocalTaskIfNeeded queues the copy on one background
 * thread. The file is copied to a temp path and then renamed, so the destination appears only when
 * complete. maybeGetLocalCopyPath returns the copy if it exists and the original path otherwise.
 * Both methods name the copy through getLocalFileName, so they agree on the destination.
 */
package com.ixneren.common.android.media;

import android.os.Process;

import com.ixneren.common.FileUtil;
import com.ixneren.common.android.HandledExceptionLogger;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.Log;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Copies files that are not in the document dir into it, so they are easier to work with later.
 */
public class NonDocumentImagesCopier {

    private static final String TAG = NonDocumentImagesCopier.class.getSimpleName();

    /**
     * A single thread runs the copies one at a time in submission order, so tasks sharing a
     * tempFilePath never write it at the same time.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Skipped when the source is gone, already under documentDir, or already copied. The
     * destination is checked at submit time and again before the copy runs.
     */
    public static void startCopyToLocalTaskIfNeeded(final String nonDocumentBasedFile, final String documentDir, final String tempFilePath) {
        final HandledExceptionLogger exceptionLogger = HandledExceptionLoggerFactory.getInstance();
        if(!new File(nonDocumentBasedFile).exists()) {
            exceptionLogger.log("Can't copy " + nonDocumentBasedFile + " to document dir because it is already gone");
            return;
        }

        // A plain string prefix test, not a path comparison.
        if(nonDocumentBasedFile.startsWith(documentDir)) {
            return;
        }

        final File destFile = new File(getLocalFileName(documentDir, nonDocumentBasedFile));
        if(destFile.exists()) {
            return;
        }

        // Copy on a background thread
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Lowers the priority so the copy competes less with foreground work.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                // Checked again because an earlier queued task may already have made this copy.
                if(destFile.exists()) {
                    return;
                }
                try {
                    Log.d(TAG, "Copying: " + nonDocumentBasedFile + " to: " + destFile.getAbsolutePath());
                    FileUtil.copyFile(nonDocumentBasedFile, tempFilePath);
                    File tempFile = new File(tempFilePath);
                    // A failed rename is only logged; the finally block still deletes the temp
                    // file.
                    if(!tempFile.renameTo(destFile)) {
                        exceptionLogger.log("Failed moving: " + tempFile.getAbsolutePath() + " to: " + destFile.getAbsolutePath());
                    }
                } catch(Throwable tr) {
                    Log.e(TAG, "Failed copying file from: " + nonDocumentBasedFile + " to: " + tempFilePath, tr);
                    exceptionLogger.logException(tr);
                    // Removes a partial or stale destination so a later call retries the copy.
                    FileUtil.deleteFile(destFile.getAbsolutePath());
                } finally {
                    // After a successful rename the temp path no longer exists, so this step only
                    // matters on failure.
                    FileUtil.deleteFile(tempFilePath);
                }
            }
        });
    }

    public static String maybeGetLocalCopyPath(String documentDir, String imagePath) {
        // A path already under documentDir is used as it is.
        if(imagePath.startsWith(documentDir)) {
            Log.d(TAG, "Already a local file: " + imagePath);
            return imagePath;
        }

        String localCopyPath = getLocalCopyPath(documentDir, imagePath);
        if(localCopyPath == null) {
            return imagePath;
        } else {
            return localCopyPath;
        }
    }

    private static String getLocalFileName(String documentDir, String nonDocumentBasedFile) {
        // Removing slashes so file will be in the base dir
        String filename = nonDocumentBasedFile.replaceAll("/", "_");
        return FileUtil.appendPath(documentDir, filename);
    }

    private static String getLocalCopyPath(String documentDir, String nonDocumentBasedFile) {
        String filePath = getLocalFileName(documentDir, nonDocumentBasedFile);

        // null means no copy exists yet, and the caller falls back to the original path.
        if(!FileUtil.fileExists(filePath)) {
            return null;
        }

        return filePath;
    }

}
