/*
 * Renders drawing-brush heads into bitmaps and stamps them onto a canvas. createBrushHeadBitmap
 * turns a brush, whose radius is a fraction of the image width, into a square head bitmap. draw
 * then uses that bitmap either as a stamp or only for its size, depending on the brush type. The
 * three paints are created once and reconfigured per call, so mask filters and shaders carry over
 * between calls.
 */
package com.ixneren.common.android.media;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

import com.ixneren.common.android.media.model.DrawingBrush;
import com.ixneren.common.math.MathF;

public class DrawingBrushServices {
  
  private Paint brushPaint;
  private Paint eraseCopyPaint;
  private Paint eraseClearPaint;
  private int imageWidth;
  public DrawingBrushServices(int imageWidth) {
    brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    eraseCopyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    eraseClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    this.imageWidth = imageWidth;
    
    brushPaint.setStyle(Paint.Style.FILL);
    eraseClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

  }

  public Bitmap createBrushHeadBitmap(DrawingBrush brush) {
    
    int radius = Math.round(brush.getRadius() * imageWidth);
    // The side is clamped to at least 1 pixel so a zero radius still yields a valid bitmap.
    int radiusX2 = MathF.atLeast(radius * 2, 1);
    int center = radiusX2/2;
    Bitmap headBmp = Bitmap.createBitmap(radiusX2, radiusX2, Bitmap.Config.ARGB_8888);
    Canvas headBmpCanvas = new Canvas(headBmp);
    brushPaint.setColor(brush.getColor());
    switch (brush.getType()) {
    case 0:{
      // Type 0 draws a filled circle whose blur radius is a fraction of the brush radius.
      // Shrinking the circle by that amount keeps the soft edge inside the bitmap: radius 20 with
      // blur size 0.25 draws radius 15, blurred by 5.
      float blurRadius = brush.getBlurSize() * radius;
      
      if (blurRadius == 0) {
        brushPaint.setMaskFilter(null);
      } else {
        // Blur style 1 selects an inner blur; any other value gives a normal blur.
        if (brush.getBlurStyle() != 1) {
          brushPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
        } else {
          brushPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.INNER));
        }
      }
      headBmpCanvas.drawCircle(center, center, radius - blurRadius, brushPaint);
      break;
    }
    case 1:
      // Type 1 draws a blurred band across the full width that slants from lower left to upper
      // right. Any other type leaves the head bitmap blank.
      brushPaint.setMaskFilter(new BlurMaskFilter(0.1f * radius, BlurMaskFilter.Blur.NORMAL));
      float sinRad = 0.12f * radius;
      float cosRad = 0.5f * radius;
      Path roundRect = new Path();
      roundRect.moveTo(center - radius, center - sinRad + cosRad);
      roundRect.lineTo(center - radius, center + sinRad + cosRad);
      roundRect.lineTo(center + radius, center + sinRad - cosRad);
      roundRect.lineTo(center + radius, center - sinRad - cosRad);
      roundRect.close();
      headBmpCanvas.drawPath(roundRect, brushPaint);

      break;
    }
    
    return headBmp;
  }
  
  
  public void draw(Bitmap bitmap, Canvas canvas, float x, float y,
      DrawingBrush brush, Bitmap brushHeadBitmap) {
    if (brushHeadBitmap == null) {
      return;
    }
    // The half-size comes from the head bitmap, so a head built for a different radius sets the
    // stamp size.
    float r = 0.5f * brushHeadBitmap.getWidth();
    if (brush.getType() == 2) {
      // Type 2 clears a circle to transparent through the CLEAR transfer mode.
      canvas.drawCircle(x, y, r, eraseClearPaint);
      return;
    }
    
    if (brush.getType() == 3) {
      float blurRadius = brush.getBlurSize() * r;
      int eraserAlpha = Color.alpha(brush.getColor());
   
      // Type 3 fills the circle with the given bitmap's pixels, sampled in canvas coordinates with
      // clamped edges. It is drawn at the brush colour's alpha and blurred when the blur radius is
      // positive.
      BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
      eraseCopyPaint.setShader(shader);
      if (blurRadius > 0) {
        eraseCopyPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
      } else {
        eraseCopyPaint.setMaskFilter(null);
      }
      eraseCopyPaint.setAlpha(eraserAlpha);
      canvas.drawCircle(x, y, r, eraseCopyPaint);
      return;
    }
    

    // Other types stamp the head bitmap centred on the point.
    canvas.drawBitmap(brushHeadBitmap, x-r, y-r, null);

  }
}
