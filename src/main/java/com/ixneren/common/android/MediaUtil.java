/*
 * Provides media helpers: deleting an image through the MediaStore, mapping a file extension to a
 * MIME type, and reading a video's frame size. deleteMediaFile looks up an external image row
 * whose display name equals the file's name and deletes that row, or deletes the file directly
 * when no row matches. isVideoFile builds on getMimeType.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.MimeTypeMap;

import com.ixneren.common.FileUtil;

import java.io.File;
import java.util.Locale;

public class MediaUtil {

	private static final String TAG = MediaUtil.class.getSimpleName();

	public static final void deleteMediaFile(Context context, File file) {
		String filename = file.getName();

		String[] projection = new String[] { MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DISPLAY_NAME };

		// Rows come newest first by DATE_TAKEN, so when several images share a name, the newest
		// one is deleted.
		Cursor mImageCursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "",
				null, MediaStore.Images.ImageColumns.DATE_TAKEN + " desc");
		
		
		String mediaId = null;
        try {
        if (mImageCursor.moveToFirst()) {
            int idColumn = mImageCursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
            int pathColumn = mImageCursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME);

            while (mImageCursor.isAfterLast() == false) {
                String currentId = mImageCursor.getString(idColumn);
                String currentPath = mImageCursor.getString(pathColumn);
                // An exact comparison on the display name.
                if (filename.equals(currentPath)) {
                    mediaId = currentId;
                    break;
                }
                mImageCursor.moveToNext();
            }
        }
        } finally {
            mImageCursor.close();
        }
        
        if (mediaId != null) {
			context.getContentResolver().delete(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					MediaStore.Images.ImageColumns._ID + "=?",
					new String[] { mediaId });
		} else {
			file.delete();
		}
	}
	
	@Nullable
	public static String getMimeType(@NonNull String filePath) {
		// Lowercasing with a fixed locale lets "clip.MP4" map to "mp4" and then "video/mp4". The
		// result is null when the extension is unknown.
		String ext = FileUtil.getExtension(filePath).toLowerCase(Locale.ENGLISH);
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
	}
	
	public static boolean isVideoFile(@NonNull String filePath) {
		String mimeType = getMimeType(filePath);
		return mimeType != null && mimeType.startsWith("video/");
	}
	
	public static Point getVideoSize(String fileName) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(fileName);
			// The size comes from decoding one frame rather than from metadata. Any failure,
			// including a null frame, returns (0, 0).
			Bitmap frame = retriever.getFrameAtTime();
			int h = frame.getHeight();
			int w = frame.getWidth();
			return new Point(w, h);
		} catch (Throwable e) {
			Log.e(TAG, "can't get video size for: " + fileName);
			return new Point(0,0);
		} finally {
			try {
				// release is attempted even after a failure, and its own exceptions are dropped so
				// they do not replace the returned point.
				retriever.release();
			} catch (Exception ignored) {
			}
		}
		
	}
}
