package com.ixneren.common.android.video;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.RectF;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.ixneren.common.math.Range2F;

import java.util.ArrayList;
import java.util.List;

/**
 * Element of a GL movie whose position, alpha, rotation, scale and colour move from a "from" to a
 * "to" value while it is visible; the GL sibling of {@link MovieObject}.
 *
 * Coordinates have their origin at the centre of the view: x runs from -1 (left) to 1 (right) and y
 * from -height/width (bottom) to height/width (top). A scale of 1 makes the object as wide as the
 * view.
 */
public abstract class GlScriptObject {
  private static Interpolator DEFAULT_INTERPOLATOR = new LinearInterpolator();

  private int showTime;
  private int removeTime;

  private float fromX = 0;
  private float toX = 0;
  private float fromY = 0;
  private float toY = 0;

  private float fromAlpha = 1;
  private float toAlpha = 1;
  /**
   * Pairs of {time from show time in ms, alpha} between the from and the to alpha, in time order.
   */
  private List<float[]> intermediateAlphas = null;

  private float fromRotateZ = 0;
  private float toRotateZ = 0;

  private float fromWidthFactor = 0.5f;
  private float toWidthFactor = 0.5f;

  private float fromScaleFactorY = 1;
  private float toScaleFactorY = 1;

  private ColorMatrix fromColorMatrix = null;
  private ColorMatrix toColorMatrix = null;
  private Interpolator colorMatrixInterpolator = DEFAULT_INTERPOLATOR;

  private List<DynamicMaskInfo> dynamicMaskInfos = new ArrayList<>();

  /**
   * A dynamic mask and the script time it starts at.
   */
  public static class DynamicMaskInfo {
    private DynamicMask dynamicMask;
    private int startTime;

    DynamicMaskInfo(DynamicMask dynamicMask, int startTime) {
      this.dynamicMask = dynamicMask;
      this.startTime = startTime;
    }

    public DynamicMask getDynamicMask() {
      return dynamicMask;
    }

    public int getStartTime() {
      return startTime;
    }
  }

  /**
   * @param showTime the script time the object appears at
   * @param removeTime the script time the object disappears at (absolute, not a duration)
   */
  GlScriptObject(int showTime, int removeTime) {
    this.showTime = showTime;
    this.removeTime = removeTime;
  }

  public GlScriptObject setPosition(float x, float y) {
    fromX = toX = x;
    fromY = toY = y;
    return this;
  }

  /**
   * Sets the Scale from the beginning to the end of the animation.
   * Resets the vertical factor to 1, so call setScaleY after setScale, not before.
   * @param scale The scale factor, 1 being the width of the view.
   */
  public GlScriptObject setScale(float scale) {
    fromWidthFactor = toWidthFactor = scale;
    toScaleFactorY = fromScaleFactorY = 1;
    return this;
  }

  /**
   * @param fromYScale the initial vertical scale, as a factor of the initial horizontal scale
   * @param toYScale the final vertical scale, as a factor of the final horizontal scale
   * @return this object
   */
  public GlScriptObject setScaleY(float fromYScale, float toYScale) {
    fromScaleFactorY = fromYScale;
    toScaleFactorY = toYScale;
    return this;
  }

  public GlScriptObject setAlpha(float fromAlpha, float toAlpha) {
    this.fromAlpha = fromAlpha;
    this.toAlpha = toAlpha;
    return this;
  }

  /**
   * Adds an alpha key frame between the from and the to alpha.
   * @param timeMs time of the key frame from the show time of the object
   * @param alpha the alpha at that time
   */
  public GlScriptObject addIntermediateAlpha(int timeMs, float alpha) {
    if (intermediateAlphas == null) {
      intermediateAlphas = new ArrayList<>();
    }
    int i = 0;
    while (i < intermediateAlphas.size() && intermediateAlphas.get(i)[0] <= timeMs) {
      i++;
    }
    intermediateAlphas.add(i, new float[] {timeMs, alpha});
    return this;
  }

  /**
   * Rotate the object in degrees around its center, in the plane of the view.
   */
  public GlScriptObject setRotateZ(float degrees) {
    fromRotateZ = toRotateZ = degrees;
    return this;
  }

  public GlScriptObject setRotateZ(float fromDegrees, float toDegrees) {
    fromRotateZ = fromDegrees;
    toRotateZ = toDegrees;
    return this;
  }

  public GlScriptObject setColorMatrix(ColorMatrix colorMatrix) {
    return setColorMatrix(colorMatrix, colorMatrix, DEFAULT_INTERPOLATOR);
  }

  /**
   * The colour matrix moves from fromColorMatrix to toColorMatrix over the life of the object.
   * Offsets (the fifth column) are in 0..255, as in {@link ColorMatrix}.
   */
  public GlScriptObject setColorMatrix(ColorMatrix fromColorMatrix, ColorMatrix toColorMatrix, Interpolator interpolator) {
    this.fromColorMatrix = fromColorMatrix;
    this.toColorMatrix = toColorMatrix;
    this.colorMatrixInterpolator = interpolator;
    return this;
  }

  /**
   * Adds a dynamic mask starting timecodeOffset ms after the show time of the object.
   */
  public void addDynamicMask(DynamicMask dynamicMask, int timecodeOffset) {
    dynamicMaskInfos.add(new DynamicMaskInfo(dynamicMask, showTime + timecodeOffset));
  }

  public List<DynamicMaskInfo> getDynamicMaskInfos() {
    return dynamicMaskInfos;
  }

  /**
   * @return the dynamic mask running at the given script time, or null if there is none
   */
  public DynamicMaskInfo getActiveDynamicMaskInfo(int timecode) {
    for (DynamicMaskInfo info : dynamicMaskInfos) {
      if (info.startTime <= timecode && timecode < info.startTime + info.dynamicMask.getDurationMs()) {
        return info;
      }
    }
    return null;
  }

  /**
   * @return the part of the bitmap to show, as fractions of its size, or null to show all of it
   */
  public RectF getCutRect() {
    return null;
  }

  /**
   * @return the largest horizontal scale the object takes during its animation
   */
  public float getMaxWidthFactor() {
    return Math.max(Math.abs(fromWidthFactor), Math.abs(toWidthFactor));
  }

  public int getShowTime() {
    return showTime;
  }

  public int getRemoveTime() {
    return removeTime;
  }

  public int getDuration() {
    return removeTime - showTime;
  }

  /**
   * Visible on the half-open range [showTime, removeTime).
   */
  public boolean isVisible(int timecode) {
    return timecode >= showTime && timecode < removeTime;
  }

  /**
   * @return the fraction of the visible span elapsed at the timecode. For example, showTime 1000,
   * removeTime 3000 and timecode 1500 give 0.25.
   */
  public float timeToTimeFactor(int timecode) {
    return (float) (timecode - showTime) / (float) (removeTime - showTime);
  }

  public float getScaleXAt(float timeFactor) {
    return valueAt(timeFactor, fromWidthFactor, toWidthFactor);
  }

  /**
   * @return the vertical scale as a factor of the horizontal scale
   */
  public float getScaleYAt(float timeFactor) {
    return Range2F.remap(0, 1, timeFactor, fromScaleFactorY, toScaleFactorY);
  }

  public void getPositionAt(float timeFactor, float[] position) {
    position[0] = valueAt(timeFactor, fromX, toX);
    position[1] = valueAt(timeFactor, fromY, toY);
  }

  public float getRotateZAt(float timeFactor) {
    return valueAt(timeFactor, fromRotateZ, toRotateZ);
  }

  /**
   * The alpha runs through the from alpha, the intermediate key frames and the to alpha. Clamped
   * only when it animates, as MovieObject does.
   */
  public float getAlphaAt(float timeFactor) {
    if (toAlpha == fromAlpha && intermediateAlphas == null) {
      return fromAlpha;
    }
    float t = timeFactor * getDuration();
    float startTime = 0;
    float startAlpha = fromAlpha;
    if (intermediateAlphas != null) {
      for (float[] keyFrame : intermediateAlphas) {
        if (t < keyFrame[0]) {
          return Range2F.limit(Range2F.remap(startTime, keyFrame[0], t, startAlpha, keyFrame[1]), 0, 1);
        }
        startTime = keyFrame[0];
        startAlpha = keyFrame[1];
      }
    }
    return Range2F.limit(Range2F.remap(startTime, getDuration(), t, startAlpha, toAlpha), 0, 1);
  }

  /**
   * Writes the 4x5 colour matrix at the time factor into colorMatrix (20 floats, row-major).
   * @return false if the object has no colour matrix
   */
  public boolean getColorMatrixAt(float timeFactor, float[] colorMatrix) {
    if (fromColorMatrix == null) {
      return false;
    }
    float[] from = fromColorMatrix.getArray();
    float[] to = toColorMatrix.getArray();
    float f = colorMatrixInterpolator.getInterpolation(timeFactor);
    for (int i = 0; i < 20; i++) {
      colorMatrix[i] = valueAt(f, from[i], to[i]);
    }
    return true;
  }

  /**
   * Rescales (size and position) this object around the centre of the view.
   * @param scale The factor to rescale
   * @param onlyToValues if true only the end of the animation is rescaled, so the object animates
   * from its current size and position to the rescaled ones
   */
  public void rescale(float scale, boolean onlyToValues) {
    if (!onlyToValues) {
      fromX *= scale;
      fromY *= scale;
      fromWidthFactor *= scale;
    }
    toX *= scale;
    toY *= scale;
    toWidthFactor *= scale;
  }

  /**
   * @param onlyToValues if true only the end of the animation is moved, so the object animates from
   * its current position to the moved one
   */
  public void move(float distanceX, float distanceY, boolean onlyToValues) {
    if (!onlyToValues) {
      fromX += distanceX;
      fromY += distanceY;
    }
    toX += distanceX;
    toY += distanceY;
  }

  public abstract float getAspectRatio(Context context);

  /** The value between from and to at the time factor; a value that doesn't animate stays as it is. */
  private static float valueAt(float timeFactor, float from, float to) {
    return from == to ? from : Range2F.remap(0, 1, timeFactor, from, to);
  }
}
