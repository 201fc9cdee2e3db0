/*
 * Replays drawing strokes as an animation. create spreads the strokes' points evenly over the
 * frames of the duration. prepareBitmap then renders the frames up to the requested one onto the
 * mutable bitmap. In forward playback, only the frames after the last drawn one are added on top.
 * Going back in time, or reversed mode, clears the bitmap and redraws from frame zero. Strokes
 * with a layer alpha below 255 are painted into a scratch layer and composited at that alpha.
 * Brush type 3 hands the source provider's bitmap and the main canvas to the brush services.
 */
package com.ixneren.common.android.video;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.ixneren.common.android.media.DrawingBrushServices;
import com.ixneren.common.android.media.model.DrawingBrush;
import com.ixneren.common.android.media.model.DrawingStroke;

import java.util.ArrayList;
import java.util.List;

/**
 * A movie object that draws a collection of drawing strokes on a blank bitmap.
 *
 * This is a mutable bitmap.
 */
public class MovieDrawingStrokeBitmapObject extends MovieMutableBitmapObject{
  private BitmapProvider sourceBitmapProvider;

  private DrawingBrushServices brushServices = null;
  private Paint alphaPaint = new Paint();
  private Frame[] frames;
  private boolean isReversed = false;

  private MovieDrawingStrokeBitmapObject(EmptyBitmapProvider bitmapProvider, BitmapProvider sourceBitmapProvider, int fps, int startTimeMs, int endTimeMs) {
    super(bitmapProvider, fps, startTimeMs, endTimeMs);
    this.sourceBitmapProvider = sourceBitmapProvider;
  }

  /**
   * Holds the stroke pieces whose points fall into one animation frame.
   */
  static class Frame {
    List<DrawingStroke> strokes = new ArrayList<DrawingStroke>();
    public void addStroke(DrawingStroke stroke) {
      strokes.add(stroke);
    }
  }
  public static MovieDrawingStrokeBitmapObject create(BitmapProvider sourceBitmapProvider, int startTimeMs, int durationMs, int fps, final List<DrawingStroke> strokes) {
    // The drawing target is an EmptyBitmapProvider built from the source provider.
    EmptyBitmapProvider bitmapProvider = new EmptyBitmapProvider(sourceBitmapProvider);
    MovieDrawingStrokeBitmapObject movie = new MovieDrawingStrokeBitmapObject(bitmapProvider, sourceBitmapProvider, fps, startTimeMs, startTimeMs+durationMs);

    // create an array of frames. each one has a list of strokes
    int frameCount = (int)Math.ceil(((float)durationMs)*fps/1000f);
    // frameCount rounds up: 2500 ms at 30 fps gives 75 frames, and 1010 ms gives 31. A duration or
    // fps of 0 gives an empty array, and reading frames[0] below then throws.
    movie.frames = new Frame[frameCount];

    // how many points of the path are drawn in each frame
    int totalPointsCount = 0;
    // Points are stored as a flat x,y list, so half the list size is the point count.
    for (DrawingStroke stroke : strokes) {
      totalPointsCount += stroke.getPoints().size()/2;
    }
    // Example: 100 points over 75 frames gives ceil(1.33) = 2 per frame, so the first 50 frames
    // get points and the last 25 stay empty.
    int pointsPerFrame = (int)Math.ceil(((float)totalPointsCount)/frameCount);


    for (int frameIndex=0; frameIndex<frameCount; frameIndex++) {
      movie.frames[frameIndex] = new Frame();
    }

    int frameIndex = 0;
    Frame currentFrame = movie.frames[0];
    int pointCountDown = pointsPerFrame;

    // Each stroke is cut into pieces at frame boundaries. Each piece gets a cloned brush and the
    // same layer alpha, and is added to the frame that holds its first point.
    for (DrawingStroke sourceStroke: strokes) {
      List<Float> points = sourceStroke.getPoints();
      DrawingStroke targetStroke = null;
      for (int pointIndex=0; pointIndex<sourceStroke.getPoints().size(); pointIndex+=2) {
        float x = points.get(pointIndex);
        float y = points.get(pointIndex+1);

        if (targetStroke == null) {
          targetStroke = new DrawingStroke(sourceStroke.getBrush().clone());
          targetStroke.setLayerAlpha(sourceStroke.getLayerAlpha());
          currentFrame.addStroke(targetStroke);
        }
        targetStroke.add(x, y);

        // The countdown reaches zero after pointsPerFrame points. Each frame holds that many and
        // the last frame keeps the rest, so the frame index stays within the array.
        if ((--pointCountDown) <= 0 && frameIndex < frameCount - 1) {
          // next frame
          frameIndex++;
          currentFrame = movie.frames[frameIndex];
          pointCountDown = pointsPerFrame;
          targetStroke = null; // next stroke
        }
      }
    }

    return movie;
  }

  public void setReversed(boolean reversed) {
    isReversed = reversed;
  }

  @Override
  protected void prepareBitmap(Bitmap bitmap, Canvas canvas, int newFrameIndex, int oldFrameIndex, float factorBetweenFrames) {
    if (brushServices == null) {
      // Created on the first call from that bitmap's width and then kept.
      brushServices = new DrawingBrushServices(bitmap.getWidth());
    }

    int fromIndex=0;
    // A negative old index means nothing has been drawn yet. Otherwise drawing resumes after it:
    // old 4 and new 7 draw frames 5, 6 and 7 over the existing content.
    if (oldFrameIndex >= 0) {
      fromIndex = oldFrameIndex+1;
    }

    if (isReversed) {
      fromIndex = 0;
      bitmap.eraseColor(0);

      // The index is mirrored: with 75 frames, index 0 maps to 74. Frames from 0 up to that index
      // are redrawn on a cleared bitmap, so the drawing shrinks as time advances.
      newFrameIndex = frames.length - newFrameIndex - 1;
    } else {
      if (newFrameIndex < oldFrameIndex) {
        // went back in time: start clean and work forward
        bitmap.eraseColor(0);
        fromIndex = 0;
      }
    }

    int width = bitmap.getWidth();
    int height = bitmap.getHeight();

    // reusable layer bitmap so we don't create a new bitmap for every layer.
    Bitmap sharedLayerBitmap = null;
    // The scratch layer is made only for strokes whose alpha is below 255 and is cleared before
    // each reuse. It is local, so each prepareBitmap call makes its own.
    Canvas sharedLayerCanvas = null;

    for (int frameIndex=fromIndex; frameIndex<=newFrameIndex; frameIndex++) {
      Frame frame = frames[frameIndex];
      for (DrawingStroke stroke: frame.strokes) {
        DrawingBrush brush = stroke.getBrush();
        Bitmap brushBitmap = brushServices.createBrushHeadBitmap(brush);

        Bitmap layerBitmap;
        Canvas layerCanvas;
        // Fully opaque strokes paint straight onto the target bitmap.
        if (stroke.getLayerAlpha() == 255) {
          layerBitmap = bitmap;
          layerCanvas = canvas;
        } else {
          if (sharedLayerBitmap == null) {
            layerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            sharedLayerBitmap = layerBitmap;
            layerCanvas = new Canvas(layerBitmap);
            sharedLayerCanvas = layerCanvas;
          } else {
            layerBitmap = sharedLayerBitmap;
            layerBitmap.eraseColor(0);
            layerCanvas = sharedLayerCanvas;
          }
        }

        List<Float> points = stroke.getPoints();
        for (int pointIndex=0; pointIndex<points.size(); pointIndex+=2) {
          // Points are scaled by the bitmap size: x = 0.5 on an 800 px wide bitmap lands at 400.
          float x = points.get(pointIndex)*width;
          float y = points.get(pointIndex+1)*height;

          // brush type 3 draws from the source bitmap
          if (brush.getType() == 3) {
            brushServices.draw(sourceBitmapProvider.getBitmap(), canvas, x, y, brush, brushBitmap);
          } else {
            brushServices.draw(layerBitmap, layerCanvas, x, y, brush, brushBitmap);
          }
        }
        if (stroke.getLayerAlpha() != 255) {
          // Composites the layer at the stroke's alpha, so 128 paints it at about half opacity.
          alphaPaint.setAlpha(stroke.getLayerAlpha());
          canvas.drawBitmap(layerBitmap, 0, 0, alphaPaint);
        }

      }
    }

  }
}
