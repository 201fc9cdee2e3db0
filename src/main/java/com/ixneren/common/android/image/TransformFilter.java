package com.ixneren.common.android.image;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * A filter that transforms the pixels of an image.
 * Using this filter will perform reverse-mapping, as well as bilinear interpolation
 * You can choose what to do at the edges of the image: turn pixels transparent (0x00000000), keep them the edge color (1),
 * wrap them around (2), or calculate the closest color by clamping the rgb values but dropping the alpha (3).
 */
public abstract class TransformFilter {
  /**
   * Values for edgeAction. getPixel treats any value not listed here like ZERO and returns
   * transparent.
   */
  public static final int ZERO = 0;
  public static final int CLAMP = 1;
  public static final int WRAP = 2;
  public static final int RGB_CLAMP = 3;
  /**
   * Shares the value 1 with CLAMP, but it is stored in interpolation, not edgeAction.
   */
  public static final int BILINEAR = 1;

  protected int edgeAction = CLAMP;
  protected int interpolation = BILINEAR;
  protected Rect originalSpace;
  protected Rect transformedSpace;
  
  

  /**
   * Sets what to do at the edges of the image:
   * ZERO: make the pixels transparent. CLAMP: use the edge pixels. WRAP: wrap around to the other side. RGB_CLAMP: clamp to the image, keeping only the rgb value.
   * 
   * @param edgeAction One of ZERO, CLAMP (default), WRAP, RGB_CLAMP
   */
  public void setEdgeAction(int edgeAction) {
    this.edgeAction = edgeAction;
  }

  /**
   * Returns one of the constants ZERO, CLAMP, WRAP, or RGB_CLAMP.
   */
  public int getEdgeAction() {
    return edgeAction;
  }

  /**
   * Performs the filtering on an image, using reverse mapping and bilinear interpolation.
   * 
   * @param src The source image data.
   * @param dest The bitmap to write into, or null to create a new RGB_565 bitmap.
   * @return The output image data.
   */

  public Bitmap filter(Bitmap src, Bitmap dest) {
    int w = src.getWidth();
    int h = src.getHeight();

    // transformSpace may resize transformedSpace, and the loops below walk its size. A
    // caller-supplied dest must be at least that large.
    originalSpace = new Rect(0, 0, w, h);
    transformedSpace = new Rect(0, 0, w, h);
    transformSpace(transformedSpace);
    int outWidth = transformedSpace.width();
    int outHeight = transformedSpace.height();

    if(dest==null) {
      // RGB_565 has no alpha channel, so transparent edge pixels lose their transparency in the
      // default output.
      dest =  Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.RGB_565);
    }
    
    int inPixels[] = new int[w * h];

    src.getPixels(inPixels, 0, w, 0, 0, w, h);
    // These are the last valid indices. The fast path below also reads srcX + 1 and srcY + 1.
    int wh1 = w - 1;
    int hh1 = h - 1;

    int outPixels[] = new int[outWidth];
    int outX, outY;
    outX = transformedSpace.left;
    outY = transformedSpace.top;
    float out[] = new float[2];

    for (int y = 0; y < outHeight; y++) {
      for (int x = 0; x < outWidth; x++) {

        // Reverse mapping asks where each output pixel came from, so every output pixel gets a
        // value and none are left empty.
        transformInverse(x + outX, y + outY, out);
        // floor rather than a cast keeps negatives correct. For example, -0.25 gives srcX -1 with
        // weight 0.75, not 0 with weight -0.25.
        int srcX = (int) Math.floor(out[0]);
        int srcY = (int) Math.floor(out[1]);
        float xWeight = out[0] - srcX;
        float yWeight = out[1] - srcY;
        int nw, ne, sw, se;

        // The strict bounds keep all four neighbours inside the image. The last row and column go
        // through getPixel.
        if (srcX >= 0 && srcX < wh1 && srcY >= 0 && srcY < hh1) {
          // Easy case, all corners are in the image
          int i = w * srcY + srcX;
          nw = inPixels[i];
          ne = inPixels[i + 1];
          sw = inPixels[i + w];
          se = inPixels[i + w + 1];
        } else {
          // Some of the corners are off the image
          nw = getPixel(inPixels, srcX, srcY, w, h);
          ne = getPixel(inPixels, srcX + 1, srcY, w, h);
          sw = getPixel(inPixels, srcX, srcY + 1, w, h);
          se = getPixel(inPixels, srcX + 1, srcY + 1, w, h);
        }
        outPixels[x] = ImageMath.bilinearInterpolate(xWeight, yWeight, nw, ne, sw, se);
      }
      // One output row is written per pass, so outPixels holds a single row and is reused.
      dest.setPixels(outPixels, 0, outWidth, 0, y, transformedSpace.width(), 1);
    }
    return dest;

  }

  

  /**
   * Applies edgeAction only when the coordinate lies outside the image. Inside, it reads the pixel
   * directly.
   */
  private final int getPixel(int[] pixels, int x, int y, int width, int height) {

    if (x < 0 || x >= width || y < 0 || y >= height) {
      switch (edgeAction) {
      case CLAMP:
        x = ImageMath.clamp(x, 0, width - 1);
        y = ImageMath.clamp(y, 0, height - 1);
        return pixels[y * width + x];
      case WRAP:
        x = ImageMath.mod(x, width);
        y = ImageMath.mod(y, height);
        return pixels[y * width + x];
      case RGB_CLAMP:
        x = ImageMath.clamp(x, 0, width - 1);
        y = ImageMath.clamp(y, 0, height - 1);
        // Keeps the clamped RGB but forces alpha to zero.
        return pixels[y * width + x] & 0x00ffffff;
      case ZERO:
      default:
        return 0x00000000;
      }
    }
    return pixels[y * width + x];
  }

  protected abstract void transformInverse(int x, int y, float[] out);

  /**
   * Hook for subclasses to change the output bounds. The default keeps the source size.
   */
  protected void transformSpace(Rect spaceBounds) {
  }

}
