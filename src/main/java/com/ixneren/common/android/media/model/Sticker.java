/*
 * Holds the description of one placeable sticker: an id, an asset URI, a width ratio relative to
 * the scene, a layer, a hidden flag and a colorize mode. Every constructor except the no-arg one
 * ends in the full constructor, which resolves the mode from a string through ColorizeMode's
 * stable-id lookup. Equality and hashing depend on the id alone.
 */
package com.ixneren.common.android.media.model;

import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.math.MathF;

import java.util.HashMap;
import java.util.Map;

/**
 * A sticker that can be placed on a scene.
 */
public class Sticker {
  
  /**
   * Each constant carries a stable id string kept apart from the constant name, so string-to-mode
   * lookups go through getByStableId rather than valueOf; for the four constants shown, id and
   * name text are identical.
   */
  public enum ColorizeMode {
    WIDE_COLOR_RANGE("WIDE_COLOR_RANGE"),
    KEEP_COLOR_VARY_BRIGHTNESS("KEEP_COLOR_VARY_BRIGHTNESS"),
    PAINT_REPAINT("PAINT_REPAINT"),
    PAINT_TINT("PAINT_TINT");
    
    private String stableId;
    
    ColorizeMode(String stableId) {
      this.stableId = stableId;
    }
    
    public String getStableId() {
      return stableId;
    }
    
    /**
     * Filled once when the enum class initializes; getByStableId returns null for any string not
     * among the four ids.
     */
    private static Map<String, ColorizeMode> valuesByStableId;
    
    static{
      ColorizeMode[] values = ColorizeMode.values();
      valuesByStableId = new HashMap<String, ColorizeMode>(values.length);
      for (ColorizeMode colorizeMode : values) {
        valuesByStableId.put(colorizeMode.stableId, colorizeMode);
      }
    }
    
    public static ColorizeMode getByStableId(String stableId) {
      return valuesByStableId.get(stableId);
    }
    
  }
  
  /** Default width ratio. */
  public static final float DEFAULT_WIDTH_RATIO = 0.3F; 
  
  private AssetUri uri;
  
  private String id;
  
  /** normal width / scene width*/
  private float naturalWidth = DEFAULT_WIDTH_RATIO;
  
  /**
   * Same default layer that the shorter constructors pass explicitly.
   */
  private int layer = 5;
  
  private boolean hidden = false;
  
  /** the class version */
  private int classVersion = 2;

  /**
   * Null only after the no-arg constructor, because the full constructor sets a non-null mode on
   * every path.
   */
  private ColorizeMode colorizeMode;
  
  /**
   * Leaves id, uri and colorizeMode null while the other fields keep their initializer defaults.
   */
  public Sticker() {
  }
  
  public Sticker(String id, AssetUri uri) {
    this(id, uri, DEFAULT_WIDTH_RATIO, 5);
  }

  public Sticker(String id, AssetUri uri, float naturalWidth) {
    this(id, uri, naturalWidth, 5);
  }

  public Sticker(String id, AssetUri uri, float naturalWidth, int layer) {
    // WIDE_COLOR_RANGE.name() is used as a stable id here, which resolves back to the same
    // constant because name and id match.
    this(id, uri, naturalWidth, layer, false, ColorizeMode.WIDE_COLOR_RANGE.name());
  }

  /**
   * monochromeStyle is read as a stable id: "PAINT_TINT" gives PAINT_TINT, null gives
   * WIDE_COLOR_RANGE silently, and an unknown string such as "SEPIA" logs an
   * IllegalArgumentException and also falls back to WIDE_COLOR_RANGE.
   */
  public Sticker(String id, AssetUri uri, float naturalWidth, int layer, boolean hidden, String monochromeStyle) {
    this.id = id;
    this.uri = uri;
    this.naturalWidth = naturalWidth;
    this.layer = layer;
    this.hidden = hidden;

    if (monochromeStyle != null) {
      colorizeMode = ColorizeMode.getByStableId(monochromeStyle);
      if (colorizeMode == null) {
        HandledExceptionLoggerFactory.getInstance().logException(new IllegalArgumentException("No such colorize mode [" + monochromeStyle + "]"));
        colorizeMode = ColorizeMode.WIDE_COLOR_RANGE; 
      }
    } else {
      colorizeMode = ColorizeMode.WIDE_COLOR_RANGE;
    }
  }
  
  public AssetUri getUri() {
    return uri;
  }
  
  public String getId() {
    return id;
  }
  
  /**
   * Returns the stored ratio passed through MathF.atLeast with 0.1f, not the raw field value.
   */
  public float getWidthRatio() {
    return MathF.atLeast(naturalWidth, 0.1f);
  }
  
  public int getLayer() {
    return layer;
  }
  
  public int getClassVersion() {
    return classVersion;
  }
  
  public boolean isHidden() {
    return hidden;
  }

  public ColorizeMode getColorizeMode() {
    return colorizeMode;
  }

  protected void setColorizeMode(ColorizeMode colorizeMode) {
    this.colorizeMode = colorizeMode;
  }

  protected void setNaturalWidth(float naturalWidth) {
    this.naturalWidth = naturalWidth;
  }
  
  @Override
  public String toString() {
    return String.format("Sticker [classVersion=%s, id=%s, uri=%s, naturalWidth=%s, layer=%s, hidden=%b, monochrome=%s]",
                         classVersion, id, uri, naturalWidth, layer, hidden, colorizeMode == null ? null : colorizeMode.name());
  }

  /**
   * Identity is the id only: two stickers with the same id but different URIs or layers compare
   * equal.
   */
  @Override
  public boolean equals(Object other) {
    if (other == null) {
      return false;
    }
    
    return ((Sticker)other).id.equals(id);
  }
  
  /**
   * Kept consistent with equals by hashing the same id.
   */
  @Override
  public int hashCode() {
    return id.hashCode();
  }
}
