/*
 * Files bitmaps under a base directory split into five numbered shard subdirectories. Each file is
 * named by its bitmap ID and placed in the shard chosen from the ID's hash. The constructor
 * creates the shards, and bitmaps are written either in RawBitmapFile's raw format or as PNG.
 * compressRawBitmapsToPNG rewrites raw files in place as PNG under the same name, so IDs and paths
 * stay valid.
 */
package com.ixneren.common.android.bitmaps;

import android.graphics.Bitmap;

import com.ixneren.common.FileUtil;
import com.ixneren.common.StringGenerator;
import com.ixneren.common.android.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Storage for bitmaps. Stores bitmaps in a give base directory.
 *
 */
public class BitmapStorage {
  /**
   * Length of generated IDs, which are also used directly as file names.
   */
  private static final int FILE_NAME_LENGTH = 6;

  private static final String TAG = BitmapStorage.class.getSimpleName();

  private final String baseDirectory;
  private final int NUM_SHARDS = 5;

  public BitmapStorage(String baseDirectory) {
    this.baseDirectory = baseDirectory;

    for (int i=0; i<NUM_SHARDS; i++) {
      FileUtil.createDirectory(FileUtil.appendPath(baseDirectory, String.valueOf(i)), true);
    }
  }

  public static String generateNewBitmapId() {
    return StringGenerator.newString(StringGenerator.AlphaBet.ALPHANUMERIC, FILE_NAME_LENGTH);
  }

  public void storeRawBitmap(String bitmapId, Bitmap bitmap) throws IOException {
    String path = getStoragePath(bitmapId);
    File file = new File(path);
    file.getParentFile().mkdirs();
    RawBitmapFile.save(path, bitmap);
  }

  public void storePng(String bitmapId, Bitmap bitmap) throws IOException {
    File file = new File(getStoragePath(bitmapId));
    savePng(file, bitmap);
  }

  private void savePng(File file, Bitmap bitmap) throws IOException {
    file.getParentFile().mkdirs();

    FileOutputStream fos = null;

    try {
      fos = new FileOutputStream(file);
      // PNG is lossless, so the quality argument has no effect on the output.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

    } catch (FileNotFoundException e) {
      throw new IOException(e);
    } finally {
      if (fos != null) {
        fos.close();
      }
    }
  }

  public void compressRawBitmapsToPNG() throws IOException {
    for (int i=0; i<NUM_SHARDS; i++) {
      String shardDir = FileUtil.appendPath(baseDirectory, String.valueOf(i));
      File dir = new File(shardDir);
      // listFiles returns null when the shard directory is missing or unreadable. The method then
      // returns at once, so the remaining shards are not processed either.
      File[] files = dir.listFiles();
      if (files == null) {
        return;
      }

      for (File file : files) {
        String filePath = file.getAbsolutePath();
        if (RawBitmapFile.isRawBitmapFile(filePath)) {
          Log.d(TAG, "PNG Compressing: " + filePath);
          try {
            Bitmap bitmap = RawBitmapFile.load(filePath);
            // The bitmap is fully loaded before the same file is overwritten, keeping its ID-based
            // name. Any failure, including OutOfMemoryError, is logged and the loop moves on to
            // the next file.
            savePng(file, bitmap);
          } catch (Throwable e) {
            Log.w(TAG, "Got Error, skipping: ", e);
          }
        }
      }
    }
  }

  public void remove(String bitmapId) {
    String path = getStoragePath(bitmapId);
    FileUtil.deleteFile(path);
  }

  public String getStoragePath(String bitmapId) {

    // Example: an ID whose hashCode is -17 gives abs 17, and 17 % 5 = 2, so it goes in shard
    // directory 2.
    int shard = Math.abs(bitmapId.hashCode()) % NUM_SHARDS;
    String shardPath = FileUtil.appendPath(baseDirectory, String.valueOf(shard));
    String filePath = FileUtil.appendPath(shardPath, bitmapId);
    return filePath;
  }

  /**
   * Only the shard directories are removed, not the base directory. Later stores still work
   * because both store paths call mkdirs on the parent.
   */
  public void delete() {
    for (int i=0; i<NUM_SHARDS; i++) {
      FileUtil.deleteDirectory(FileUtil.appendPath(baseDirectory, String.valueOf(i)));
    }
  }

  /**
   * True for either format, since only the file's existence is checked.
   */
  public boolean contains(String bitmapId) {
    String filePath = getStoragePath(bitmapId);
    return FileUtil.fileExists(filePath);
  }
}
