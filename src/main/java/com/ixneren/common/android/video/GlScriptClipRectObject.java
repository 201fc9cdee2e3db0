package com.ixneren.common.android.video;

import android.content.Context;
import android.opengl.GLES20;

import com.ixneren.common.math.Range2F;

public class GlScriptClipRectObject extends GlScriptObject {

  private float[] position = new float[2];
  private boolean isClear = false;

  private GlScriptClipRectObject(int startTime, int endTime) {
    super(startTime, endTime);
  }

  public static GlScriptClipRectObject create(int startTime, int duration) {
    return new GlScriptClipRectObject(startTime, duration + startTime);
  }

  public static GlScriptClipRectObject createNoClip(int startTime, int duration) {
    GlScriptClipRectObject clipRectObject = new GlScriptClipRectObject(startTime, duration + startTime);
    clipRectObject.isClear = true;
    return clipRectObject;
  }

  @Override
  public void addDynamicMask(DynamicMask dynamicMask, int timecodeOffset) {
    throw new UnsupportedOperationException("Can not set mask to object of type: " + getClass().getSimpleName());
  }

  /**
   * Sets the glScissor according to the current timecode.
   *
   * @param viewWidth  Width of the viewport.
   * @param viewHeight Height of the viewport.
   * @param timecode   Current timecode.
   */
  void apply(int viewWidth, int viewHeight, int timecode) {

    // A no-clip object resets the scissor to the full viewport at any timecode, visible or not.
    if (isClear) {
      GLES20.glScissor(0, 0, viewWidth, viewHeight);
    } else {

      // When not visible the scissor is left as previously set.
      if (!isVisible(timecode)) {
        // This clip spot is not visible
        return;
      }

      float t = timeToTimeFactor(timecode);

      float renderSizeInPixels = viewWidth;

      float scale = getScaleXAt(t);

      float scaleY = getScaleYAt(t) * scale;

      getPositionAt(t, position);
      // x spans -1..1 across the width and y spans -vp..vp, keeping units square. Example:
      // 1280x720 gives vp 0.5625.
      float ap = renderSizeInPixels / (float) viewHeight;
      float vp = viewHeight / renderSizeInPixels;

      int scissorWidth = Math.round(renderSizeInPixels * scale);
      // renderSizeInPixels / ap equals viewHeight. Example: 1280x720, scale 0.5 and Y factor 1
      // give a 640x360 box.
      int scissorHeight = Math.round(renderSizeInPixels / ap * scaleY);

      int x = (int) Range2F.remap(-1, 1, position[0], 0, viewWidth);
      int y = (int) Range2F.remap(-vp, vp, position[1], 0, viewHeight);

      // Normalize x and y to the lower left pixel of the scissor box
      x -= scissorWidth / 2;
      y -= scissorHeight / 2;

      // Clip to show only the on-screen part
      if (x < 0) {
        scissorWidth += x;
        x = 0;
      }
      x = Math.max(0, x);

      if (y < 0) {
        scissorHeight += y;
        y = 0;
      }

      GLES20.glScissor(x, y, scissorWidth, scissorHeight);
    }
  }


  @Override
  public float getAspectRatio(Context context) {
    throw new UnsupportedOperationException();
  }
}
