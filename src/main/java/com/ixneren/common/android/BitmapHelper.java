/*
 * Static helpers that load Android bitmaps from files, app resources or downloaded URLs, read
 * image sizes and EXIF orientation, and draw derived bitmaps such as masks, reflections,
 * rotations, flips, circular crops and saturation changes. File loading sends any path ending in
 * "rbf" to RawBitmapFile and every other path through BitmapFactory, with retries that downsample
 * after out-of-memory failures. The download path writes to a temporary cache file, decodes it
 * through loadImage and then deletes it. Most drawing helpers create a new ARGB_8888 bitmap, draw
 * the input onto it through a Canvas with a Matrix or PorterDuff mode, and return it. No state is
 * shared between calls apart from the constant fields.
 */
package com.ixneren.common.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;

import com.ixneren.common.FileUtil;
import com.ixneren.common.android.bitmaps.RawBitmapFile;
import com.ixneren.common.math.MathF;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class BitmapHelper {
  public static final String TAG = "ixneren.BitmapHelper";
  public static final int SELECTION_OPAQUE_ORANGE = Color.rgb(255, 142, 0);
  public static final int SELECTION_TRANSPARENT_GREEN = Color.argb(80, 0, 255, 0);
  /**
   * Sentinel that getImageSize returns on failure; the same instance comes back each time, so
   * callers can compare against it by reference or with equals.
   */
  public static final Point ERROR_GETTING_SIZE = new Point(-1, -1);

  /**
   * Uses the fixed name "tmp_db" under the app cache directory and decodes at full size with up to
   * 4 attempts; it returns null without downloading when the cache directory is unavailable.
   */
  public static Bitmap downloadBitmap(Context context, final String url) throws IOException {
    final File cacheDir = context.getCacheDir();
    if (cacheDir == null) {
      return null;
    }

    return downloadBitmap(url, FileUtil.appendPath(cacheDir.getAbsolutePath(), "tmp_db"), 1, 4);
  }



  public static Bitmap downloadBitmap(final String imageUrl, final String targetName, final int sampleSize, final int retries)
      throws IOException {
    // IOException from the download reaches the caller, while a failed decode shows up as a null
    // return, because loadImage catches its own IOExceptions.
    try {
      NetworkUtil.download(imageUrl, targetName);

      return loadImage(targetName, sampleSize, retries);
    } finally {
      // Runs on success and on failure, so the temporary file never outlives the call.
      new File(targetName).delete();
    }
  }

  /**
   * Returns the size of the image in a given image file
   *
   * @param filename full path to image file
   * @return Point with the width/height of the image, or ERROR_GETTING_SIZE in case of an error
   */
  public  static Point getImageSize(final String filename) {
    final HandledExceptionLogger logger = HandledExceptionLoggerFactory.getInstance();
    
    // The suffix test has no dot, so any name ending in those three letters takes the raw-file
    // branch, which reads the dimensions through RawBitmapFile rather than decoding pixels.
    if (filename.endsWith("rbf")) {
      try {
        final Point point = RawBitmapFile.getBitmapDimensions(filename);
        if (point != null) {
          return point;
        } else {          
          logger.log(TAG + ": RawBitmapFile.getBitmapDimensions returned null for: " + filename);
          return ERROR_GETTING_SIZE;          
        }
      } catch (final IOException e) {
        logger.log(TAG + ": Exception getting image size for rbf file: " + filename);
        logger.logException(e);
        return ERROR_GETTING_SIZE;
      }
    } else {
      try {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels; for an
        // undecodable file BitmapFactory sets them to -1, so the result equals ERROR_GETTING_SIZE
        // by value but is a new instance.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);
        return new Point(options.outWidth, options.outHeight);
      } catch (final Throwable e) {
        logger.log(TAG + ": Exception getting image size for: " + filename);
        logger.logException(e);
        return ERROR_GETTING_SIZE;
      }
    }
  }


  /**
   * Picks the most precise size API the running platform offers; on the oldest path a 100x50
   * ARGB_8888 bitmap gives 400 row bytes times 50 rows, which is 20000.
   */
  public static int getBitmapMemorySizeInBytes(Bitmap bitmap) {
    if (bitmap == null) {
      return 0;
    }
	  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      return bitmap.getAllocationByteCount();
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
      return bitmap.getByteCount();
    } else {
      return bitmap.getRowBytes() * bitmap.getHeight();
    }
  }


  public static Bitmap loadUnscaled(final Resources resources, final int resourceId) {
    return loadUnscaled(resources, resourceId, Bitmap.Config.ARGB_8888);
  }

  /**
   * inScaled false stops density scaling, so the bitmap keeps the pixel size of the resource file;
   * the resource must decode, because the result is dereferenced straight away.
   */
  public static Bitmap loadUnscaled(final Resources resources, final int resourceId, final Bitmap.Config config) {
    final BitmapFactory.Options options = new BitmapFactory.Options();

    options.inPreferredConfig = config;
    options.inScaled = false;

    final Bitmap bitmap = BitmapFactory.decodeResource(resources, resourceId, options);
    // Density 0 marks the bitmap as having no density, so later Canvas draws don't rescale it for
    // the screen.
    bitmap.setDensity(0);

    return bitmap;
  }

  public static Bitmap loadImage(final String filename, final int sampleSize) {
    return loadImage(new File(filename), sampleSize, 1, null);
  }

  public static Bitmap loadImage(final String filename, final int sampleSize, final int retries) {
    return loadImage(new File(filename), sampleSize, retries, null);
  }

  public static Bitmap loadImage(final String filename, final int sampleSize, final int retries, Bitmap.Config config) {
    return loadImage(new File(filename), sampleSize, retries, config);
  }

  public static Bitmap loadImage(final File file, final int sampleSize, final int retries) {
    return loadImage(file, sampleSize, retries, null);
  }

  /**
   * Returns null after logging whenever every attempt fails or an IOException occurs, for example
   * when the file is missing. The last OutOfMemoryError is kept for the failure log.
   */
  public static Bitmap loadImage(final File file, final int sampleSize, final int retries, Bitmap.Config config) {
    final String filename = file.getAbsolutePath();
    OutOfMemoryError oom = null;
    if (filename.endsWith("rbf")) {
      try {
        return RawBitmapFile.load(filename);
      } catch (final IOException e) {
        logError(filename, e);
      }
    } else {
      try {
        // The stream is reopened on each retry because a failed decodeStream has already consumed
        // it.
        InputStream inputStream = new BufferedInputStream(new FileInputStream(file));
        final BitmapFactory.Options options = new BitmapFactory.Options();

        options.inScaled = false;
        options.inSampleSize = sampleSize;

        if (config!=null) {
          options.inPreferredConfig = config;
        }

        // The sample size grows only after attempts with i > 1; with sampleSize 1 and retries 4
        // the attempts use 1, 1, 1 and 2. A retries value of 0 skips decoding and goes straight to
        // the failure log.
        for (int i = 0; i < retries; i++) {
          if (i > 0) {
            inputStream.close();
            inputStream = new BufferedInputStream(new FileInputStream(file));
          }
          try {
            final Bitmap b = BitmapFactory.decodeStream(inputStream, null, options);

            // A null decode without an exception also leads to the next attempt.
            if (b != null) {
              inputStream.close();
              return b;
            }
          } catch (OutOfMemoryError e) {
            oom = e;
            Log.e(TAG, "Out of memory, trying to recover");
            HandledExceptionLoggerFactory.getInstance().log("Out of memory, trying to recover");
          }

          // Requests garbage collection between attempts so that memory freed by the failed decode
          // is available to the next one.
          System.gc();
          if (i > 1) {
            options.inSampleSize++;
          }
        }

        inputStream.close();
      } catch (final IOException e) {
        logError(filename, e);
      }
    }
    // The file length is reported as 0 when the file doesn't exist.
    final String errMsg = "Image load failed for " + filename + " Sample:" + sampleSize + "/" + retries + " File size:" + new File(filename).length();
    Log.e(TAG, errMsg);
    HandledExceptionLoggerFactory.getInstance().log(errMsg);
    // Logs at most the top four stack frames of the last out-of-memory error, joined by "/" as in
    // "A:m(10)/B:n(20)".
    if (oom!=null) {
      String trace="";
      for (int i=0; i<4 && i<oom.getStackTrace().length; i++) {
        if (i>0) {
          trace+="/";
        }
        StackTraceElement line = oom.getStackTrace()[i];
        trace+=line.getClassName() +":"+line.getMethodName()+"("+line.getLineNumber()+")";
      }
      HandledExceptionLoggerFactory.getInstance().log("OOM trace:"+trace);

    }

    return null;
  }


  /**
   * Sends the message and the exception text to the handled-exception logger, and the full
   * exception to the Android log.
   */
  private static void logError(String filename, IOException e) {
    String errorMsg = "IO err loading image " + filename;
    HandledExceptionLoggerFactory.getInstance().log(errorMsg + " " + e.getMessage());
    Log.e(TAG, errorMsg, e);
  }

  public static Bitmap loadMutableImage(final String filename, final int sampleSize, final int retries) {
    return loadMutableImage(new File(filename), sampleSize, retries);
  }


  /**
   * Unlike loadImage, this raises the sample size after every failed attempt, giving 1, 2, 3 for
   * sampleSize 1 and retries 3, and it has no config option. The finally block closes whichever
   * stream is open last.
   */
  @SuppressLint("NewApi")
  public static Bitmap loadMutableImage(final File file, final int sampleSize, final int retries) {
    InputStream inputStream = null;
    try {
      inputStream = new BufferedInputStream(new FileInputStream(file));
      final BitmapFactory.Options options = new BitmapFactory.Options();

      options.inScaled = false;
      options.inSampleSize = sampleSize;
      // Before API 11 BitmapFactory cannot return mutable bitmaps, so the decoded result is copied
      // through makeMutable instead.
      if (Build.VERSION.SDK_INT >= 11) {
        options.inMutable = true;
      }

      for (int i = 0; i < retries; i++) {
        if (i > 0) {
          inputStream.close();
          inputStream = new BufferedInputStream(new FileInputStream(file));
        }
        try {
          final Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);

          if (bitmap != null) {
            if (Build.VERSION.SDK_INT >= 11) {
              return bitmap;
            } else {
              return makeMutable(bitmap);
            }
          }
        } catch (final OutOfMemoryError e) {
          Log.d(TAG, "Out of memory, trying to recover");
        }

        options.inSampleSize++;
      }
    } catch (final IOException e) {
      Log.e(TAG, "IO err loading image " + file.getAbsolutePath(), e);
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (final IOException e2) {
          Log.e(TAG, "error: ", e2);
        }
      }
    }
    final long size = file.length();
    Log.e(TAG, "Mutable image load failed for " + file.getAbsolutePath() + " Sample:" + sampleSize + " File size:" + size);

    return null;
  }

  /**
   * Gets a mutable image, but going to avoid OOM by using memory mapped file
   */
  private static Bitmap makeMutable(final Bitmap bitmapIn) {
    // Pixels go out to a memory-mapped file on external storage, the immutable input is recycled,
    // and a mutable bitmap of the same size is created and filled back from the file. On
    // IOException the bitmap last held is returned, which is the input when the file or the
    // mapping fails.
    Bitmap bitmap = bitmapIn;
    try {
      final File temp = new File(Environment.getExternalStorageDirectory() + File.separator + "temp.tmp");
      final RandomAccessFile raf = new RandomAccessFile(temp, "rw");
      try {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        Bitmap.Config config = bitmap.getConfig();
        // A null config is replaced with RGB_565 so that createBitmap receives a usable config.
        if (config == null) {
          config = Bitmap.Config.RGB_565;
        }
        final FileChannel channel = raf.getChannel();
        // The mapping is twice the pixel byte count, and mapping in READ_WRITE mode grows the file
        // to that size.
        final MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_WRITE, 0, bitmap.getRowBytes() * height * 2);
        bitmap.copyPixelsToBuffer(buffer);
        // The input is recycled before the new bitmap is allocated, so both pixel sets never sit
        // in memory together while the data waits in the mapped file.
        bitmap.recycle();
        System.gc();
        bitmap = Bitmap.createBitmap(width, height, config);
        // copyPixelsToBuffer advanced the buffer position, so it must be rewound before the copy
        // back reads from the start.
        buffer.position(0);
        bitmap.copyPixelsFromBuffer(buffer);
        channel.close();
      } finally {
        raf.close();
        temp.delete();
      }
    } catch (final IOException e) {
      Log.e(TAG, "Copy file IO Exception " + e);
    }

    return bitmap;
  }

  /**
   * Fills the whole area with the colour, then DST_IN keeps that fill only where the original has
   * alpha, scaled by that alpha. An original pixel with alpha 128 leaves the colour at about half
   * opacity, giving a coloured silhouette.
   */
  public static Bitmap createNonTransparentMask(final Bitmap original, final int color) {
    final int width = original.getWidth();
    final int height = original.getHeight();
    final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

    final Canvas canvas = new Canvas(bitmap);

    final Paint p = new Paint();
    p.setColor(color);
    p.setStyle(Paint.Style.FILL);
    canvas.drawRect(0, 0, width, height, p);

    final Paint p2 = new Paint();
    p2.setAlpha(255);
    p2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    canvas.drawBitmap(original, 0, 0, p2);

    return bitmap;
  }

  public static Bitmap createSelectionMask(final Bitmap original, final int width, final int height, final int color) {
    // The filter flag is false, so the mask is scaled with nearest-neighbour sampling before being
    // used as the alpha source.
    final Bitmap scaled = Bitmap.createScaledBitmap(original, width, height, false);

    final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

    final Canvas canvas = new Canvas(bitmap);

    final Paint p = new Paint();
    p.setColor(color);
    p.setStyle(Paint.Style.FILL);
    p.setAntiAlias(true);
    canvas.drawRect(0, 0, width, height, p);

    final Paint p2 = new Paint();
    p2.setAlpha(255);
    p2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    if (scaled != null) {
      canvas.drawBitmap(scaled, 0, 0, p2);
    }
    // createScaledBitmap can return the original itself when the size already matches, so only a
    // separate copy is recycled.
    if (scaled != original) {
      scaled.recycle();
    }

    return bitmap;
  }

  /**
   * Builds an orange silhouette of the original, the same DST_IN step as createNonTransparentMask,
   * and then draws the original over it at half opacity so the tint shows through.
   */
  public static Bitmap createSelectedButton(final Bitmap original) {
    final int width = original.getWidth();
    final int height = original.getHeight();
    final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

    final Canvas canvas = new Canvas(bitmap);

    final Paint p = new Paint();
    p.setColor(Color.rgb(250, 145, 0));
    p.setStyle(Paint.Style.FILL);
    p.setAntiAlias(true);
    canvas.drawRect(0, 0, width, height, p);

    final Paint p2 = new Paint();
    p2.setAlpha(255);
    p2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    canvas.drawBitmap(original, 0, 0, p2);

    // Resetting clears the fill colour, style and anti-aliasing, so the second draw uses the
    // default source-over blending with alpha 128.
    p.reset();
    p.setAlpha(128);

    canvas.drawBitmap(original, 0, 0, p);

    return bitmap;
  }


  /**
   * Draws a bitmap in the center of a canvas, while keeping its aspect ratio intact, but scaling it so the whole bitmap fits inside the canvas.
   */
  public static void scaleAndCenter(final Bitmap bitmap, final Canvas canvas) {
    scaleAndCenter(bitmap, canvas, false);
  }

  /**
   * Draws a bitmap in the center of a canvas, while keeping its aspect ratio intact, but scaling it so it will cover the whole canvas (cropping parts of it if needed)
   */
  public static void scaleCropAndCenter(final Bitmap bitmap, final Canvas canvas) {
    scaleAndCenter(bitmap, canvas, true);
  }

  /**
   * The fit flag as passed by the two public methods: true takes the smaller ratio, which after
   * inversion is the larger scale and covers the canvas. For a 200x100 bitmap on a 100x100 canvas,
   * fit false gives scale 0.5, drawn 100x50 at offset (0, 25), and fit true gives scale 1, drawn
   * 200x100 at offset (-50, 0).
   */
  private static void scaleAndCenter(final Bitmap bitmap, final Canvas canvas, final boolean fit) {
    final float bitmapWidth = bitmap.getWidth();
    final float bitmapHeight = bitmap.getHeight();

    final float canvasWidth = canvas.getWidth();
    final float canvasHeight = canvas.getHeight();

    float scaleFactor;

    if (fit) {
      scaleFactor = Math.min(bitmapWidth / canvasWidth, bitmapHeight / canvasHeight);
    } else {
      scaleFactor = Math.max(bitmapWidth / canvasWidth, bitmapHeight / canvasHeight);
    }
    // The ratios are bitmap size over canvas size, so the reciprocal is the factor that maps
    // bitmap pixels to canvas pixels.
    scaleFactor = 1 / scaleFactor;

    final float scaledBitmapWidth = bitmapWidth * scaleFactor;
    final float scaledBitmapHeight = bitmapHeight * scaleFactor;

    final Matrix matrix = new Matrix();
    matrix.postScale(scaleFactor, scaleFactor);
    // Translating after scaling keeps the offsets in canvas pixels; a negative offset crops the
    // same amount from both sides.
    matrix.postTranslate((canvasWidth - scaledBitmapWidth) / 2f, (canvasHeight - scaledBitmapHeight) / 2f);

    final Paint paint = new Paint();
    paint.setFilterBitmap(true);
    canvas.drawBitmap(bitmap, matrix, paint);
  }


  /**
   * A width below 1 is raised to 1. The height is truncated, so a 300x200 resource at width 150
   * gives scale 0.5 and height 100. The unscaled source is recycled after drawing.
   */
  public static Bitmap loadScaledToWidth(final Resources resources, final int resourceId, final int width) {
    int widthInternal = width;
    if (widthInternal < 1) {
      widthInternal = 1;
    }

    final Bitmap originalBitmap = loadUnscaled(resources, resourceId);
    final float scale = (float) widthInternal / originalBitmap.getWidth();
    final int height = (int) (originalBitmap.getHeight() * scale);

    final Bitmap bitmap = Bitmap.createBitmap(widthInternal, height, Bitmap.Config.ARGB_8888);

    final Matrix matrix = new Matrix();

    matrix.postScale(scale, scale);

    final Canvas canvas = new Canvas(bitmap);
    final Paint paint = new Paint();
    paint.setFilterBitmap(true);
    canvas.drawBitmap(originalBitmap, matrix, paint);

    originalBitmap.recycle();
    return bitmap;
  }

  public static Bitmap loadScaledToHeight(final Resources resources, final int resourceId, final int height) {
    return loadScaledToHeight(resources, resourceId, height, 0);
  }

  /**
   * The background is painted before the image, so it shows wherever the image has transparency;
   * the default value 0 is fully transparent.
   */
  public static Bitmap loadScaledToHeight(final Resources resources, final int resourceId, final int height, final int backgroundColor) {
    int heightInternal = height;
    if (heightInternal < 1) {
      heightInternal = 1;
    }

    final Bitmap originalBitmap = loadUnscaled(resources, resourceId);
    final float scale = (float) heightInternal / originalBitmap.getHeight();
    final int width = (int) (originalBitmap.getWidth() * scale);

    final Bitmap bitmap = Bitmap.createBitmap(width, heightInternal, Bitmap.Config.ARGB_8888);

    final Matrix matrix = new Matrix();

    matrix.postScale(scale, scale);

    final Paint paint = new Paint();
    paint.setFilterBitmap(true);

    final Canvas canvas = new Canvas(bitmap);
    canvas.drawColor(backgroundColor);
    canvas.drawBitmap(originalBitmap, matrix, paint);

    originalBitmap.recycle();
    return bitmap;
  }


  /**
   * Reads only the resource width first, then loads a reduced or unscaled copy and draws it into a
   * bitmap exactly widthInternal wide.
   */
  public static Bitmap loadScaledToWidth(final Resources resources, final int resourceId, final int width, Bitmap.Config config) {
    int widthInternal = width;
    if (widthInternal < 1) {
      widthInternal = 1;
    }

    final BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeResource(resources, resourceId, options);
    int resourceWidth = options.outWidth;

    int i = 1;
    int sampleSize = 1;
    // For a 1000-pixel resource and target 300 the loop runs twice, leaving 4 before the decrement
    // and 3 after. A resource already narrower than the target skips the loop, the result is 0,
    // and loadUnscaled is used.
    while (resourceWidth >= widthInternal) {
      sampleSize = (int) Math.pow(2, i);
      i++;
      resourceWidth = resourceWidth / 2;
    }
    sampleSize--;

    final Bitmap originalBitmap;
    if (sampleSize > 1) {
      originalBitmap = loadScaled(resources, resourceId, sampleSize, config);
    } else {
      originalBitmap = loadUnscaled(resources, resourceId, config);
    }

    // The scale comes from the width actually loaded, so the final width is widthInternal whatever
    // the first step produced.
    final float scale = (float) widthInternal / originalBitmap.getWidth();
    final int height = (int) (originalBitmap.getHeight() * scale);

    final Bitmap bitmap = rescaleBitmap(originalBitmap, widthInternal, height, scale, config);
    originalBitmap.recycle();
    return bitmap;
  }

  /**
   * The target size is taken from the arguments, not from scale, so callers must pass matching
   * values. A null original yields a blank bitmap; otherwise the original is drawn with filtering
   * and recycled here.
   */
  private static Bitmap rescaleBitmap(Bitmap originalBitmap, final int widthInternal, final int height, final float scale, Bitmap.Config config) {
    final Bitmap bitmap = Bitmap.createBitmap(widthInternal, height, config);

    final Matrix matrix = new Matrix();

    matrix.postScale(scale, scale);

    final Paint paint = new Paint();

    paint.setFilterBitmap(true);
    if (originalBitmap != null) {
      final Canvas canvas = new Canvas(bitmap);
      canvas.drawBitmap(originalBitmap, matrix, paint);
      originalBitmap.recycle();
    }
    return bitmap;
  }

  public static Bitmap loadScaled(final Resources resources, final int resourceId, final float scale) {
    return loadScaled(resources, resourceId, scale, Bitmap.Config.ARGB_8888);
  }

  /**
   * Each dimension is truncated and then raised to at least 1. A 10x3 resource at scale 0.2 gives
   * 2x0, which becomes 2x1.
   */
  public static Bitmap loadScaled(final Resources resources, final int resourceId, final float scale, Bitmap.Config config) {
    final Bitmap originalBitmap = loadUnscaled(resources, resourceId, config);
    int height = (int) (originalBitmap.getHeight() * scale);
    if (height < 1) {
      height = 1;
    }
    int width = (int) (originalBitmap.getWidth() * scale);
    if (width < 1) {
      width = 1;
    }

    final Bitmap bitmap = rescaleBitmap(originalBitmap, width, height, scale, config);
    return bitmap;

  } 

  /**
   * The result holds the bottom `height` rows of the input flipped upside down, fading from alpha
   * 140 at the top to alpha 5 at the bottom.
   */
  public static Bitmap createReflection(final Bitmap bitmap, final int height) {
    final int width = bitmap.getWidth();
    final int bitmapHeight = bitmap.getHeight();

    final Bitmap reflectBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    final Canvas canvas = new Canvas(reflectBitmap);

    final Paint paint = new Paint();

    paint.setShader(new LinearGradient(0f, 0, 0f, height, Color.argb(140, 0, 0, 0), Color.argb(5, 0, 0, 0), Shader.TileMode.CLAMP));
    canvas.drawRect(0, 0, width, height, paint);

    paint.setShader(null);
    // SRC_IN keeps the bitmap's colours only where the gradient was drawn, taking the gradient's
    // alpha, which produces the fade.
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

    final Matrix matrix = new Matrix();
    // Moves the bitmap centre to the origin, mirrors vertically, and moves it back, so the
    // bitmap's last row lands on the reflection's first row.
    matrix.postTranslate(-width / 2, -bitmapHeight / 2);
    matrix.postScale(1, -1);
    matrix.postTranslate(width / 2, bitmapHeight / 2);
    paint.setFilterBitmap(true);

    canvas.drawBitmap(bitmap, matrix, paint);

    return reflectBitmap;
  }

  public static Bitmap addReflection(final Bitmap bitmap, final int reflectionHeight, final int spacing) {
    final int width = bitmap.getWidth();

    final Bitmap reflection = createReflection(bitmap, reflectionHeight);

    // A 100-pixel bitmap with spacing 4 and reflection 30 gives height 134; the reflection starts
    // at y 104, and the gap rows stay transparent.
    final Bitmap result = Bitmap.createBitmap(width, bitmap.getHeight() + spacing + reflectionHeight, Bitmap.Config.ARGB_8888);
    final Canvas canvas = new Canvas(result);
    canvas.drawBitmap(bitmap, 0, 0, null);
    if (reflection != null) {
      canvas.drawBitmap(reflection, 0, bitmap.getHeight() + spacing, null);
      reflection.recycle();
    }

    return result;
  }

  public static Bitmap enlargeDimensionsToPowerOfTwo(final Bitmap bitmap) {
    final int width = bitmap.getWidth();
    
    // Rounds each side up to the next power of two, for example 100x300 to 128x512 and 1 to 1; the
    // original sits at the top-left and the added area stays transparent.
    final int newWidth = (int) Math.pow(2.0, Math.ceil((Math.log(width) / Math.log(2))));
    
    final int height = bitmap.getHeight();
    final int newHeight = (int) Math.pow(2.0, Math.ceil((Math.log(height) / Math.log(2))));

    final Bitmap result = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
    final Canvas canvas = new Canvas(result);
    canvas.drawBitmap(bitmap, 0, 0, null);

    return result;
  }

  public static int getImageOrientation(final String filename) {
    int degreesToRotate = 0;

    try {
      final ExifInterface exifInterface = new ExifInterface(filename);
      final int res = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

      // Only the three pure rotation tags map to degrees; mirrored orientations, missing tags and
      // unreadable files all give 0.
      switch (res) {
        case ExifInterface.ORIENTATION_ROTATE_90:
          degreesToRotate = 90;
          break;
        case ExifInterface.ORIENTATION_ROTATE_180:
          degreesToRotate = 180;
          break;
        case ExifInterface.ORIENTATION_ROTATE_270:
          degreesToRotate = 270;
          break;
        default:
          break;
      }
    } catch (final IOException e) {
      Log.d(TAG, "Could not detect orientation: " + filename + " " + e.getMessage());
    }

    return degreesToRotate;
  }

  /**
   * Normalises degrees into 0..359, so -90 becomes 270 and 450 becomes 90, and returns the same
   * instance for 0. Any angle other than 180 swaps width and height, so a 200x100 bitmap rotated
   * 90 gives 100x200.
   */
  @NonNull
  public static Bitmap rotateBitmap(final Bitmap bitmap, int degrees) {
    while (degrees < 0) {
      degrees += 360;
    }
    if (degrees >= 360) {
      degrees = degrees % 360;
    }
    if (degrees==0) {
      return bitmap;
    }
    final int width = (degrees == 180 ? bitmap.getWidth() : bitmap.getHeight());
    final int height = (degrees == 180 ? bitmap.getHeight() : bitmap.getWidth());

    final Bitmap orientedBitmap = Bitmap.createBitmap(width, height, bitmap.getConfig());

    final Canvas canvas = new Canvas(orientedBitmap);
    final Matrix matrix = new Matrix();

    // Centre to origin, rotate, then centre on the output, so the rotated image fills the swapped
    // box.
    matrix.postTranslate(-bitmap.getWidth() * 0.5f, -bitmap.getHeight() * 0.5f);
    matrix.postRotate(degrees);
    matrix.postTranslate(width * 0.5f, height * 0.5f);

    canvas.drawBitmap(bitmap, matrix, null);

    return orientedBitmap;
  }

  /**
   * Returns a new bitmap of the same size and config. vertical true mirrors left to right by
   * negating x; false mirrors top to bottom. Both mirror around the integer half size.
   */
  @NonNull
  public static Bitmap flipBitmap(Bitmap bitmap, boolean vertical) {
    Bitmap bmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
    Canvas canvas = new Canvas(bmp);
    Matrix matrix = new Matrix();

    if (vertical) {
      matrix.postScale(-1f, 1f, bitmap.getWidth()/2, bitmap.getHeight()/2);
    } else {
      matrix.postScale(1f, -1f, bitmap.getWidth()/2, bitmap.getHeight()/2);
    }
    canvas.drawBitmap(bitmap, matrix, null);

    return bmp;
  }

  /**
   * Creates a new ARGB_8888 bitmap, which is mutable, and copies the input onto it at the origin.
   */
  public static Bitmap createMutableBitmap(Bitmap bitmap, Bitmap.Config config) {
    Bitmap mutableBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    final Canvas canvas = new Canvas(mutableBitmap);
    if (bitmap != null) {
      canvas.drawBitmap(bitmap, 0, 0, null);
    }
    return mutableBitmap;
  }

  /**
   * Draws a white disc of diameter size, then draws the input centred on it with SRC_IN, so only
   * the pixels inside the disc remain.
   */
  public static Bitmap getCenterCircle(Bitmap input, int size) {
    int minBitmap = Math.min(input.getWidth(), input.getHeight());

    Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

    final Canvas canvas = new Canvas(output);
    float radius = 0.5f*size;
    Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mPaint.setFilterBitmap(true);
    mPaint.setColor(Color.WHITE);
    canvas.drawCircle(radius, radius, radius, mPaint);

    Matrix matrix = new Matrix();

    matrix.postTranslate(-input.getWidth()/2, -input.getHeight()/2);
    // Scales the shorter side to size, capped at 3x. A 400x300 input at size 150 gets 0.5. A 20x20
    // input at size 100 gets 3 and covers only 60 pixels, leaving the rest of the disc
    // transparent.
    float scale = MathF.min(3, (float) size/Math.min(input.getWidth(), input.getHeight()));
    matrix.postScale(scale, scale);
    matrix.postTranslate(radius, radius);

    mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    canvas.drawBitmap(input, matrix, mPaint);

    return output;
  }

  public static Bitmap createSaturatedBitmap(Bitmap bitmap, float saturation) {
    Bitmap mutableBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    final Canvas canvas = new Canvas(mutableBitmap);

    ColorMatrix colorMatrix = new ColorMatrix();
    // A saturation of 0 gives greyscale, 1 leaves the colours unchanged, and values above 1
    // strengthen them; the result is a new ARGB_8888 bitmap of the same size.
    colorMatrix.setSaturation(saturation);
    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);

    Paint paint = new Paint();
    paint.setColorFilter(filter);
    canvas.drawBitmap(bitmap, 0, 0, paint);
    return mutableBitmap;
  }
}
