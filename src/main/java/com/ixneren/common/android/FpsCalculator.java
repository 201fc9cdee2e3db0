/*
 * Measures frame rate from the time between successive getFps calls and draws it, rounded, near
 * the top-left with a one-pixel black shadow.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.ixneren.common.math.MathF;

public class FpsCalculator {
  private long prevTime = 0;
  private Paint paint = new Paint();
  private float textX, textY;
  
  public FpsCalculator(Context context) {
    paint.setTextSize(UnitsHelper.convertDpToPixels(context, 18));
    int textPad = 20;
    textX = textPad;
    textY = TextHelper.getTextY(textPad, 20, TextHelper.VAlign.TOP, paint);
    
  }
  
  public float getFps() {
    long time = System.currentTimeMillis();
    // Call once per frame; the first call measures from time zero, and two calls within the same
    // millisecond give Infinity.
    float fps = 1000f / (time - prevTime);
    prevTime = time;
    return fps;
  }
  
  public void drawFps(Canvas canvas, float fps) {
    String fpsText = "FPS: "+MathF.round(fps);
    
    paint.setColor(Color.BLACK);
    canvas.drawText(fpsText, textX + 1, textY + 1, paint);
    paint.setColor(Color.YELLOW);
    canvas.drawText(fpsText, textX, textY, paint);
  }
}
