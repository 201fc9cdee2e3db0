package com.ixneren.common.android.video;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.ixneren.common.math.Range2F;

import java.util.ArrayList;
import java.util.List;

/**
 * Element of a movie whose position, alpha, rotation and scale move from a "from" to a "to" value
 * while it is visible. Setters return this for chaining, and each setter repeats its call on every
 * synchronized object.
 */
public abstract class MovieObject implements Cloneable {
  private static Interpolator DEFAULT_INTERPOLATOR = new LinearInterpolator();
  /**
   * These drawing scratch objects are shared by every instance and reset or overwritten on each
   * draw, so draws must run on one thread at a time.
   */
  private static Matrix matrix = new Matrix();
  private static Camera camera = new Camera();
  private static Matrix cameraMatrix = new Matrix();

  private int showTime;
  private int removeTime;

  private float fromX = 0.5f;
  private float toX = 0.5f;
  private float fromY = 0.5f;
  private float toY = 0.5f;
  private Interpolator positionInterpolator = DEFAULT_INTERPOLATOR;

  private float fromAlpha = 1;
  private float toAlpha = 1;
  private Interpolator alphaInterpolator = DEFAULT_INTERPOLATOR;

  private float fromRotateX = 0;
  private float toRotateX = 0;
  private float rotateXpivotX = 0;
  private float rotateXpivotY = 0;

  private float fromRotateY = 0;
  private float toRotateY = 0;

  private Interpolator rotateInterpolator = DEFAULT_INTERPOLATOR;

  private float fromWidthFactor = 0.5f;
  private float toWidthFactor = 0.5f;

  private float fromScaleFactorY = 1;
  private float toScaleFactorY = 1;

  private Interpolator scaleInterpolator = DEFAULT_INTERPOLATOR;

  private boolean isMirrored = false;

  private List<MovieObject> synchronizedObjects = null;


  /**
   * Negative times are clamped to 0.
   */
  MovieObject(int showTime, int removeTime) {
    this.showTime = Math.max(0, showTime);
    this.removeTime = Math.max(0, removeTime);
  }

  /**
   * Setters recurse into synchronized objects, so an object that is synchronized, directly or
   * indirectly, back to this one would recurse without end.
   */
  public MovieObject setPosition(float x, float y) {
    fromX = toX = x;
    fromY = toY = y;

    if (synchronizedObjects != null) {
      for (MovieObject o : synchronizedObjects) {
        o.setPosition(x, y);
      }
    }

    return this;
  }

  public MovieObject setPosition(float fromX, float fromY, float toX, float toY) {
    this.fromX = fromX;
    this.fromY = fromY;
    this.toX = toX;
    this.toY = toY;    

    if (synchronizedObjects != null) {
      for (MovieObject o : synchronizedObjects) {
        o.setPosition(fromX, fromY, toX, toY);
      }
    }

    return this;
  }  

  public MovieObject setPosition(float fromX, float fromY, float toX, float toY,
      Interpolator positionInterpolator) {
    this.fromX = fromX;
    this.fromY = fromY;
    this.toX = toX;
    this.toY = toY;
    this.positionInterpolator = positionInterpolator;
    
    if (synchronizedObjects != null) {
      for (MovieObject o : synchronizedObjects) {
        o.setPosition(fromX, fromY, toX, toY, positionInterpolator);
      }
    }

    return this;
  }

  /**
   * Sets the Scale from the beginning to the end of the animation.
   * @param scale The scale factor.
   */
  public MovieObject setScale(float scale) {
    // Resets the vertical factor to 1, so call setScaleY after setScale, not before.
    fromWidthFactor = toWidthFactor  = scale;
    toScaleFactorY = fromScaleFactorY = 1;
    
    if (synchronizedObjects != null) {
      for (MovieObject o : synchronizedObjects) {
        o.setScale(scale);
      }
    }

    return this;
  }

  /**
   * Sets the Scale from the beginning to the end of the animation.
   * @param fromScale The initial scale factor.
   * @param toScale The final scale factor.
   */
  public MovieObject setScale(float fromScale, float toScale) {
    fromWidthFactor = fromScale;
    toWidthFactor = toScale;
    toScaleFactorY = fromScaleFactorY = 1;

    if (synchronizedObjects != null) {
      for (MovieObject o : synchronizedObjects) {
        o.setScale(fromScale, toScale);
      }
    }

    return this;
  }

  /**
   * Sets the Scale from the beginning to the end of the animation.
   * @param fromScale The initial scale factor.
   * @param toScale The final scale factor.
   * @param scaleInterpolator The interpolator used from the fromScale to toScale.
   */
  public MovieObject setScale(float fromScale, float toScale, Interpolator scaleInterpolator) {
    fromWidthFactor = fromScale;
    toWidthFactor = toScale;
    toScaleFactorY = fromScaleFactorY = 1;
    this.scaleInterpolator = scaleInterpolator;

    if (synchronizedObjects != null) {
      for (MovieObject o : synchronizedObjects) {
        o.setScale(fromScale, toScale, scaleInterpolator);
      }
    }

    return this;
  }

  /**
   * @param fromYScale the initial vertical scale, as a factor of the initial horizontal scale
   * @param toYScale the final vertical scale, as a factor of the final horizontal scale
   * @return this object
   */
  public MovieObject setScaleY(float fromYScale, float toYScale) {
    fromScaleFactorY = fromYScale;
    toScaleFactorY = toYScale;

    if (synchronizedObjects != null) {
      for (MovieObject o : synchronizedObjects) {
        o.setScaleY(fromYScale, toYScale);
      }
    }

    return this;
  }

  /**
   * Sets the y-axis scale, for stretching or contracting the image vertically relative to its
   * x-axis scale.
   *
   * @param yScale the vertical scale relative to the horizontal scale.
   * @return this
   */
  public MovieObject setScaleY(float yScale) {
    return setScaleY(yScale, yScale);
  }

  /**
   * Mirrors the element (to scale(-1, 1) the image)
   * @param mirrored whether the image should be mirrored or not
   */
  public void setMirrored(boolean mirrored) {
    // Unlike the other setters, this one does not return this, so it cannot be chained.
    this.isMirrored = mirrored;

    if (synchronizedObjects != null) {
      for (MovieObject o : synchronizedObjects) {
        o.setMirrored(mirrored);
      }
    }
  }

  public MovieObject setAlpha(float alpha) {
    fromAlpha = toAlpha = alpha;

    if (synchronizedObjects != null) {
      for (MovieObject o : synchronizedObjects) {
        o.setAlpha(alpha);
      }
    }

    return this;
  }

  public MovieObject setAlpha(float fromAlpha, float toAlpha) {
    this.fromAlpha = fromAlpha;
    this.toAlpha = toAlpha;

    if (synchronizedObjects != null) {
      for (MovieObject o : synchronizedObjects) {
        o.setAlpha(fromAlpha, toAlpha);
      }
    }

    return this;
  }

  /**
   * @param alpha0to1 the alpha
   * @param toAlpha0to1 the alpha to animate to
   * @param alphaInterpolator the alpha interpolator
   * @return this, for cascading
   */  
  public MovieObject setAlpha(float alpha0to1, float toAlpha0to1, Interpolator alphaInterpolator) {
    this.fromAlpha = alpha0to1;
    this.toAlpha = toAlpha0to1;
    this.alphaInterpolator = alphaInterpolator;

    if (synchronizedObjects != null) {
      for (MovieObject o : synchronizedObjects) {
        o.setAlpha(alpha0to1, toAlpha0to1, alphaInterpolator);
      }
    }

    return this;
  }

  /**
   * Rotate the image in degrees around its center.
   * @param fromDegrees
   * @param toDegrees
   * @return this, for cascading
   */
  public MovieObject setRotateX(float fromDegrees, float toDegrees) {
    fromRotateX = fromDegrees;
    toRotateX = toDegrees;

    if (synchronizedObjects != null) {
      for (MovieObject o : synchronizedObjects) {
        o.setRotateX(fromDegrees, toDegrees);
      }
    }

    return this;
  }

  public MovieObject setRotateX(float to) {
    fromRotateX = toRotateX = to;

    if (synchronizedObjects != null) {
      for (MovieObject o : synchronizedObjects) {
        o.setRotateX(to);
      }
    }

    return this;
  }

  /**
   * Rotate the image in degrees around its center.
   * @param fromDegrees
   * @param toDegrees
   * @param interpolator
   * @return this, for cascading
   */
  public MovieObject setRotateX(float fromDegrees, float toDegrees, Interpolator interpolator) {
    fromRotateX = fromDegrees;
    toRotateX = toDegrees;
    rotateInterpolator = interpolator;

    if (synchronizedObjects != null) {
      for (MovieObject o : synchronizedObjects) {
        o.setRotateX(fromDegrees, toDegrees, interpolator);
      }
    }

    return this;
  }

  /**
   * Rotate the image in degrees around the given pivot.
   * @param fromDegrees
   * @param toDegrees
   * @param pivotX between 0 and 1, representing the position of the pivot
   * along the x axis.  0 and 1 represent the left and right edges respectively.
   * @param pivotY between 0 and 1, representing the position of the pivot
   * along the y axis.  0 and 1 represent the top and bottom edges respectively.
   * @param interpolator
   * @return this, for cascading
   */
  public MovieObject setRotateX(float fromDegrees, float toDegrees, float pivotX,
      float pivotY, Interpolator interpolator) {
    fromRotateX = fromDegrees;
    toRotateX = toDegrees;
    rotateXpivotX = pivotX;
    rotateXpivotY = pivotY;
    rotateInterpolator = interpolator;

    if (synchronizedObjects != null) {
      for (MovieObject o : synchronizedObjects) {
        o.setRotateX(fromDegrees, toDegrees, pivotX, pivotY, interpolator);
      }
    }

    return this;
  }

  /**
   * Rotate the image in degrees around the y axis.
   * @param fromDegrees
   * @param toDegrees
   * @return this, for cascading
   */
  public MovieObject setRotateY(float fromDegrees, float toDegrees) {
    fromRotateY = fromDegrees;
    toRotateY = toDegrees;

    if (synchronizedObjects != null) {
      for (MovieObject o : synchronizedObjects) {
        o.setRotateY(fromDegrees, toDegrees);
      }
    }

    return this;
  }

  public MovieObject setRotateY(float to) {
    fromRotateY = toRotateY = to;

    if (synchronizedObjects != null) {
      for (MovieObject o : synchronizedObjects) {
        o.setRotateY(to);
      }
    }

    return this;
  }

  /**
   * Rotate the image in degrees around the y axis.
   * @param fromDegrees
   * @param toDegrees
   * @param interpolator
   * @return this, for cascading
   */
  public MovieObject setRotateY(float fromDegrees, float toDegrees, Interpolator interpolator) {
    fromRotateY = fromDegrees;
    toRotateY = toDegrees;
    rotateInterpolator = interpolator;

    if (synchronizedObjects != null) {
      for (MovieObject o : synchronizedObjects) {
        o.setRotateY(fromDegrees, toDegrees, interpolator);
      }
    }

    return this;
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
   * @param animationPosition the position in milliseconds from the beginning of the animation
   * @return whether the object should be drawn at the specified position
   */
  public boolean isVisible(long animationPosition) {
    // Visible on the half-open range [showTime, removeTime). When the two are equal the object is
    // never visible, so draw never divides by a zero duration.
    return animationPosition >= showTime && animationPosition < removeTime;
  }

  /**
   * @return true iff the object doesn't have any animations (either #fromSomething values are equal
   * to the respective #toSomething values).
   */
  public boolean isStatic() {
    // Only from/to pairs are compared. Interpolators, pivots and mirroring do not count.
    return fromX == toX && fromY == toY && fromAlpha == toAlpha && fromRotateX == toRotateX
            && fromRotateY == toRotateY
            && fromWidthFactor == toWidthFactor && fromScaleFactorY == toScaleFactorY;
  }

  /**
   * Clones this and syncs the clone to the end of this.
   * If this is not static, the clone starts from the end values of this.
   */
  public MovieObject cloneAtEnd(int cloneShowTime, int duration) {
    MovieObject clone = null;

    try {
      // Object.clone copies fields shallowly, so the clone shares this object's interpolators.
      // The clone starts with no synchronized objects of its own.
      clone = (MovieObject) clone();
    } catch (CloneNotSupportedException e) {
      // this can't happen, but throwing an exception in case it does
      throw new IllegalStateException(e);
    }

    clone.synchronizedObjects = null;

    clone.showTime = cloneShowTime;
    // Duration is not clamped here. For example, cloneShowTime 2000 with duration 500 gives
    // visibility over 2000..2499.
    clone.removeTime = (clone.showTime + duration);

    if (!isStatic()) {
      // Collapses every animated property to its end value, so the clone holds still where this
      // object finished.
      clone.fromX = clone.toX;
      clone.fromY = clone.toY;
      clone.fromAlpha = clone.toAlpha;
      clone.fromRotateX = clone.toRotateX;
      clone.fromRotateY = clone.toRotateY;
      clone.fromWidthFactor = clone.toWidthFactor;
      clone.fromScaleFactorY = clone.toScaleFactorY;
    }

    return clone;
  }

  public void addSynchronizedObject(MovieObject o) {
    if (synchronizedObjects == null) {
      synchronizedObjects = new ArrayList<MovieObject>();
    }

    synchronizedObjects.add(o);

    // Copies the current timing and animation state onto o. Later setter calls on this object are
    // forwarded to o as well.
    o.showTime = showTime;
    o.removeTime = removeTime;

    o.fromX = fromX;
    o.toX = toX;
    o.fromY = fromY;
    o.toY = toY;
    o.positionInterpolator = positionInterpolator;

    o.fromAlpha = fromAlpha;
    o.toAlpha = toAlpha;
    o.alphaInterpolator = alphaInterpolator;

    o.fromRotateX = fromRotateX;
    o.toRotateX = toRotateX;
    o.rotateXpivotX = rotateXpivotX;
    o.rotateXpivotY = rotateXpivotY;
    o.rotateInterpolator = rotateInterpolator;

    o.fromWidthFactor = fromWidthFactor;
    o.toWidthFactor = toWidthFactor;
    o.fromScaleFactorY = fromScaleFactorY;
    o.toScaleFactorY = toScaleFactorY;

    o.scaleInterpolator = scaleInterpolator;

    o.isMirrored = isMirrored;
  }

  /**
   * Rescales (size and position) this object, scaling around the point {0.5f, 0.5f}
   * @param scale The factor to rescale
   */
  public void rescale(float scale) {
    rescale(scale, 0.5f, 0.5f);
  }

  public void move(float distanceX, float distanceY) {
    // Shifts both ends by the same amount, so the motion path keeps its shape.
    fromX += distanceX;
    fromY += distanceY;
    toX += distanceX;
    toY += distanceY;
  }

  /**
   * Rescales (size and position) this object, scaling around the specified relative position
   * @param scale The factor to rescale
   * @param scaleAroundX: 0 is leftmost, 1 is rightmost
   * @param scaleAroundY: 0 is top, 1 is bottom
   */
  public void rescale(float scale, float scaleAroundX, float scaleAroundY) {
    // A scale of 1 would leave everything unchanged.
    if (scale == 1) {
      return;
    }

    // Each end point keeps its direction from the anchor, and its distance is multiplied by the
    // scale. For example, with scale 2 around 0.5, x 0.6 becomes 0.5 - (-0.1 * 2) = 0.7.
    float cx = scaleAroundX - fromX;
    float cy = scaleAroundY - fromY;

    fromX = scaleAroundX - (cx * scale);
    fromY = scaleAroundY - (cy * scale);

    cx = scaleAroundX - toX;
    cy = scaleAroundY - toY;    

    toX = scaleAroundX - (cx * scale);
    toY = scaleAroundY - (cy * scale);

    fromWidthFactor *= scale;
    toWidthFactor *= scale;
  }

  public void draw(Canvas canvas, long animationDrawTime, boolean drawBorder) {
    if (!isVisible(animationDrawTime)) {
      return;
    }

    // Order: initial centering, scale (with mirroring), natural scale, Z rotation, camera Y
    // rotation, then translation. Scaling and rotating before translating makes them act around
    // the origin set by applyInitialCenter, not around the canvas corner.
    matrix.reset();

    // Fraction of the visible span that has elapsed, in [0, 1). For example, showTime 1000,
    // removeTime 3000 and time 1500 give 0.25.
    float timeFactor = (float) (animationDrawTime - showTime)
        / (float) (removeTime - showTime);

    applyInitialCenter(matrix);

    float widthFactor = fromWidthFactor;
    float heightFactor = widthFactor;

    // The scale interpolator is consulted only when the width or the vertical factor actually
    // varies.
    if (toWidthFactor != fromWidthFactor ||
        (fromScaleFactorY != 1 || toScaleFactorY != 1)) {
      float scaleFactor = scaleInterpolator.getInterpolation(timeFactor);

      if (toWidthFactor != fromWidthFactor) {
        widthFactor = Range2F.remap(0, 1, scaleFactor, fromWidthFactor, toWidthFactor);
      }

      heightFactor = widthFactor;
      if (fromScaleFactorY != 1 || toScaleFactorY != 1) {
        // The vertical factor follows elapsed time linearly, not the scale interpolator.
        float scaleFactorY = Range2F.remap(0, 1, timeFactor, fromScaleFactorY, toScaleFactorY);
        heightFactor = widthFactor * scaleFactorY;
      }
    }

    if (isMirrored) {
        // Mirroring negates the width after interpolation, flipping the object about its own
        // origin before it is positioned.
        widthFactor = -widthFactor;
    }
    matrix.postScale(widthFactor, heightFactor);

    applyNaturalScale(canvas, matrix);

    float effectiveRotateX = fromRotateX;
    if (toRotateX != fromRotateX) {
      float fpos = rotateInterpolator.getInterpolation(timeFactor);
      effectiveRotateX = Range2F.remap(0, 1, fpos, fromRotateX, toRotateX);
    }

    if (effectiveRotateX != 0) {
      // With both pivot coordinates at 0 the rotation is about the origin. Otherwise the pivot is
      // in canvas pixels, as a fraction of canvas width and height, in the frame before
      // translation.
      if (rotateXpivotX == 0 && rotateXpivotY == 0) {
        matrix.postRotate(effectiveRotateX);
      } else {
        matrix.postRotate(
            effectiveRotateX,
            rotateXpivotX * canvas.getWidth(),
            rotateXpivotY * canvas.getHeight());
      }
    }

    if (fromRotateY != 0 || toRotateY != 0) {
      // Y rotation shares rotateInterpolator with X rotation. Setting an interpolator through
      // either setRotateX or setRotateY replaces it for both.
      float fpos = rotateInterpolator.getInterpolation(timeFactor);

      float effectiveRotateY = Range2F.remap(0, 1, fpos, fromRotateY, toRotateY);
      // Save and restore keep the shared camera from accumulating state across draws.
      camera.save();
      // Pushes the object away as it turns edge-on. For example, 90° gives half the canvas width
      // and 30° gives a quarter.
      float distance = Math.abs((float) Math.sin(Math.toRadians(effectiveRotateY))) * (canvas.getWidth() * 0.5f);
      camera.translate(0, 0, distance);
      camera.rotateY(effectiveRotateY);
      camera.getMatrix(cameraMatrix);
      camera.restore();
      matrix.postConcat(cameraMatrix);
    }

    float effectiveX = fromX;
    if (toX != fromX) {
      float fpos = positionInterpolator.getInterpolation(timeFactor);
      effectiveX = Range2F.remap(0, 1, fpos, fromX, toX);
    }

    float effectiveY = fromY;
    if (toY != fromY) {
      float fpos = positionInterpolator.getInterpolation(timeFactor);
      effectiveY = Range2F.remap(0, 1, fpos, fromY, toY);
    }

    // Positions are fractions of the canvas size, so 0.5, 0.5 puts the origin at the canvas
    // center.
    matrix.postTranslate(effectiveX * canvas.getWidth(), effectiveY * canvas.getHeight());

    float effectiveAlpha = fromAlpha;
    if (toAlpha != fromAlpha) {
      float factor = alphaInterpolator.getInterpolation(timeFactor);
      effectiveAlpha = Range2F.remap(0, 1, factor, fromAlpha, toAlpha);
      // Clamped only when alpha animates, since an interpolator may overshoot. A static alpha is
      // passed through as set.
      effectiveAlpha = Range2F.limit(effectiveAlpha, 0, 1);
    }

    draw(canvas, timeFactor, matrix, effectiveAlpha, drawBorder);
  }

  public float getFromX() {
    return fromX;
  }

  public float getFromY() {
    return fromY;
  }

  public float getToX() {
    return toX;
  }

  public float getToY() {
    return toY;
  }

  public Interpolator getPositionInterpolator() {
    return positionInterpolator;
  }

  public float getFromAlpha() {
    return fromAlpha;
  }

  public float getToAlpha() {
    return toAlpha;
  }

  public Interpolator getAlphaInterpolator() {
    return alphaInterpolator;
  }

  public Interpolator getRotateInterpolator() {
    return rotateInterpolator;
  }

  public float getFromRotateX() {
    return fromRotateX;
  }

  public float getToRotateX() {
    return toRotateX;
  }

  public float getFromRotateY() {
    return fromRotateY;
  }

  public float getToRotateY() {
    return toRotateY;
  }

  public float getRotateXPivotX() {
    return rotateXpivotX;
  }

  public float getRotateXPivotY() {
    return rotateXpivotY;
  }

  public float getFromWidthFactor() {
    return fromWidthFactor;
  }

  public float getToWidthFactor() {
    return toWidthFactor;
  }

  public Interpolator getScaleInterpolator() {
    return scaleInterpolator;
  }

  public float getFromScaleFactorY() {
    return fromScaleFactorY;
  }

  public float getToScaleFactorY() {
    return toScaleFactorY;
  }

  public boolean isMirrored() {
    return isMirrored;
  }

  abstract void applyInitialCenter(Matrix matrix);

  abstract void applyNaturalScale(Canvas canvas, Matrix matrix);

  /**
   * Rendering hook. The default draws nothing, and subclasses render with the composed matrix and
   * the effective alpha.
   */
  protected void draw(Canvas canvas, float timeFactor, Matrix m, float alpha, boolean drawBorder) {

  }
}
