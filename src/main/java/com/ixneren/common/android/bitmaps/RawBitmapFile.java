/*
 * Writes a bitmap as a 24-byte header followed by its uncompressed pixel bytes, and reads it back
 * into a new bitmap of the same dimensions and config. The header begins with the four bytes of
 * the magic string. A file is recognised as raw by reading its first int and comparing it with
 * MAGIC_NUMBER, so files without it, such as PNGs, are left to other loaders. All header ints are
 * big-endian, as DataOutputStream writes them.
 */
package com.ixneren.common.android.bitmaps;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.ixneren.common.android.BitmapHelper;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Locale;

/**
 * Store and load {@link android.graphics.Bitmap}s to files, fast.
 */
public class RawBitmapFile {
  private static final String TAG = RawBitmapFile.class.getSimpleName();

  private static final int FILE_VERSION = 1;
  private static final String MAGIC_STRING = "SRBF";
  /**
   * ByteBuffer reads big-endian by default, matching how read takes the four magic bytes back as
   * one int, so a file written by save yields exactly this value.
   */
  private static final int MAGIC_NUMBER = ByteBuffer.wrap(MAGIC_STRING.getBytes()).getInt();
  public static final String FILE_EXTENSION = "rbf";


  /**
   * Save a bitmap to a file in a raw bitmap format.
   * @param path
   * @param bitmap
   * @throws IOException
   */
  public static void save(String path, Bitmap bitmap) throws IOException {
    Header header = new Header(bitmap);
    Log.d(TAG, "Saving " + header.byteCount + " bytes, to: " + path);
    // The buffer is exactly byteCount long. copyPixelsToBuffer throws if that is smaller than the
    // pixel data, so byteCount must cover all of it.
    ByteBuffer out = ByteBuffer.allocate(header.byteCount);
    // Pixels are copied before the file is opened, so a failure here creates no file.
    bitmap.copyPixelsToBuffer(out);

    DataOutputStream dos = new DataOutputStream(new FileOutputStream(path));
    try {
      header.write(dos);
      dos.write(out.array());
    } finally {
      dos.close();
    }
  }

  /**
   * Load a bitmap from a "raw" file, with no compression.
   * @param path
   * @return
   * @throws IOException
   */
  public static Bitmap load(String path) throws IOException {
    Log.d(TAG, "Loading " + path);

    DataInputStream dataInputStream = null;

    try {
      dataInputStream = new DataInputStream(new FileInputStream(path));

      Header header = Header.read(dataInputStream);
      // The config is stored as its enum ordinal, so reading depends on Bitmap.Config keeping the
      // same constant order. An out-of-range ordinal throws ArrayIndexOutOfBoundsException.
      Bitmap.Config config = Bitmap.Config.values()[header.bitmapConfig];
      HandledExceptionLoggerFactory.getInstance().log(String.format(Locale.ENGLISH, "meta-data: byte count: %d dimensions: %dx%d config: %s", header.byteCount, header.width, header.height, config.name()));

      byte[] data = new byte[header.byteCount];
      // readFully throws EOFException if fewer than byteCount pixel bytes follow the header.
      dataInputStream.readFully(data, 0, header.byteCount);
      ByteBuffer byteBuffer = ByteBuffer.wrap(data);

      Bitmap bitmap = Bitmap.createBitmap(header.width, header.height, config);
      bitmap.copyPixelsFromBuffer(byteBuffer);

      return bitmap;
    } finally {
      if (dataInputStream != null) {
        try {
          dataInputStream.close();
        } catch (IOException e) {
          // just don't throw
        }
      }
    }
  }

  /**
   * Returns false only when the first int differs from MAGIC_NUMBER. A missing file, or one
   * shorter than 24 bytes, makes loadHeader throw IOException instead.
   */
  public static boolean isRawBitmapFile(String path) throws IOException {
    Header header = loadHeader(path);
    return header != null;
  }

  static Header loadHeader(String path) throws IOException {
    DataInputStream dataInputStream = null;

    try {
      dataInputStream = new DataInputStream(new FileInputStream(path));

      Header header = Header.read(dataInputStream);
      if (header.magic != MAGIC_NUMBER) {
        return null;
      }

      return header;
    } catch (Exception e) {
      throw new IOException(e);
    } finally {
      if (dataInputStream != null) {
        dataInputStream.close();
      }
    }
  }

  public static Point getBitmapDimensions(String path) throws IOException {
    Header header = loadHeader(path);
    if (header == null) {
      throw new IOException("Failed loading header for: " + path);
    }

    return new Point(header.width, header.height);
  }

  /**
   * The fields mirror the on-disk order. version is stored, but nothing here checks it on read.
   */
  static class Header {
    int magic;
    int version;
    int byteCount;
    int width;
    int height;
    int bitmapConfig;

    Header(Bitmap bitmap) {
      magic = MAGIC_NUMBER;
      version = FILE_VERSION;
      byteCount = BitmapHelper.getBitmapMemorySizeInBytes(bitmap);
      width = bitmap.getWidth();
      height = bitmap.getHeight();
      bitmapConfig = bitmap.getConfig().ordinal();
    }

    private Header(int magic, int version, int byteCount, int width, int height, int bitmapConfig) {
      this.magic = magic;
      this.version = version;
      this.byteCount = byteCount;
      this.width = width;
      this.height = height;
      this.bitmapConfig = bitmapConfig;
    }

    void write(DataOutputStream dos) throws IOException {
      // writeBytes emits the low byte of each char, giving four bytes for the four-letter magic
      // string.
      dos.writeBytes(MAGIC_STRING);
      // Writes the constant rather than the field; the two are equal for headers built from a
      // bitmap.
      dos.writeInt(FILE_VERSION);
      dos.writeInt(byteCount);
      dos.writeInt(width);
      dos.writeInt(height);
      dos.writeInt(bitmapConfig);
    }

    /**
     * Reads the six ints in the order write emits them, so a change to one method needs the same
     * change to the other.
     */
    static Header read(DataInputStream dos) throws IOException {
      int magic = dos.readInt();
      int version = dos.readInt();
      int byteCount = dos.readInt();
      int width = dos.readInt();
      int height = dos.readInt();
      int bitmapConfig = dos.readInt();
      return new Header(magic, version, byteCount, width, height, bitmapConfig);
    }
  }
}
