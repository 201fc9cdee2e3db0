package com.ixneren.common.android;

import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImageUtil {

  private static final String TAG = ImageUtil.class.getSimpleName();

  /**
   * Detects original image datetime info from the EXIF data.
   * For videos, the file's last modification time is used.
   * @param path The image full path.
   * @return The image datetime info, or an empty string if unknown.
   */
  public static String getImageDateTimeString(String path) {
    // Both branches produce the EXIF layout "yyyy:MM:dd HH:mm:ss", so callers can parse videos and
    // images alike.
    String imageDateTime = null;
    if (MediaUtil.isVideoFile(path)) {
      File f= new File(path);
      if(f.exists()) {
        long date = f.lastModified();
        
        SimpleDateFormat sdf = new SimpleDateFormat ("yyyy:MM:dd HH:mm:ss", Locale.US);
        imageDateTime = sdf.format (new Date (date));
        Log.d(TAG, "Date for video: " + path + " is:" + imageDateTime);
      }
    } else {
      try {
        ExifInterface exif = new ExifInterface(path);
        imageDateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
      } catch (IOException e) {
        Log.e(TAG, "Could not detect image date info: " + e.getMessage());
      }
    }
    
    // A missing video file, an unreadable image and an image without a DateTime tag all end up as
    // "".
    if (imageDateTime == null) {
      imageDateTime = "";
    }
    Log.d(TAG, "Path: " + path + ": " + imageDateTime);
    return imageDateTime;
  }
}
