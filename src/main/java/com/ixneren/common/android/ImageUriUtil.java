package com.ixneren.common.android;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.MediaColumns;
import android.support.annotation.NonNull;

import com.ixneren.common.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Utility for image URIs like content provider and download website.
 */
public class ImageUriUtil {
  private static final String TAG = ImageUriUtil.class.getSimpleName();
  
  /**
   * Converts a URI to a local full-path image. Does a download if necessary.
   * @param context
   * @param destBaseDir The directory to copy the image to when it has no local file.
   * @param uri  The uri. Might be file://, http:// or in content://
   * @return The full path to the local image.
   */
  public static String getImageUriFullPath(Context context, @NonNull String destBaseDir, Uri uri) throws IOException {
    String uriString = uri.toString();
    
    // Case-insensitive, so both "http" and "https" in any case match; each call downloads to a new
    // file under destBaseDir.
    if (uriString.toLowerCase(Locale.US).startsWith("http")) {
      String destFullPath = getDestFullPath(context, destBaseDir, uri);
      
      Log.d(TAG, "downloading: " + uriString + " to: " + destFullPath);
      NetworkUtil.download(uriString, destFullPath);
      
      return destFullPath;
    }
    
    // This check is case-sensitive. The path is returned without checking that the file exists.
    if (uriString.startsWith("file://")) {
      String path = uri.getPath();
      Log.d(TAG, "got: " + uriString + "returning file: " + path);
      return path;
    }
    
    String path = null;
    Cursor cursor = null;
    try {
      Log.d(TAG, "Getting local path from contentProvider for: " + uriString);
      String[] result_columns = { MediaColumns.DATA };
      // Asks the provider for its DATA column, which may hold a local file path.
      cursor = context.getContentResolver().query(uri, result_columns, null, null, null);
      if (cursor == null) {
        throw new IOException("can't find: " + uriString);
      }
      int column_index = cursor.getColumnIndexOrThrow(MediaColumns.DATA);
      if (cursor.moveToFirst()) {
        path = cursor.getString(column_index);
      }
      
      // The path might be null, verify that the file exists
      if (path != null && new File(path).exists()) {
        Log.d(TAG, "returning: " + uriString);
        return path;
      } else {
        // download it
        String destFullPath = getDestFullPath(context, destBaseDir, uri);
        
        Log.d(TAG, "downloading: " + uriString + " to: " + destFullPath);
        
        // When the provider gives no readable path, the content itself is streamed into a new
        // file.
        return downloadToFile(context.getContentResolver().openInputStream(uri), destFullPath);
      }

    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  @NonNull
  private static String getDestFullPath(Context context, @NonNull String destBaseDir, Uri uri) {
    String extension = AndroidUtil.getExtensionFromUri(context, uri);
    if (extension == null) {
      HandledExceptionLoggerFactory.getInstance().logException(new IOException("Can't get extension from uri [" + uri + "]. Is this a content scheme?"));
      // HACK - choose "png"
      extension = "png";
    }
    
    // The name is the current time in milliseconds plus the extension, e.g. "1234567.png". Two
    // calls in the same millisecond get the same name.
    String destFullPath = FileUtil.appendPath(destBaseDir, String.valueOf(System.currentTimeMillis()) + "." + extension);
    return destFullPath;
  }

  private static String downloadToFile(InputStream inputStream, String destFullPath) throws IOException {
    FileUtil.copyFile(inputStream, destFullPath);

    return destFullPath;
    
  }
}
