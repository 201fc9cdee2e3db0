/*
 * Holds the settings for one video source: file path, width-to-height ratio, rotation, crop,
 * playback start offset, speed and volume, plus an optional chroma key that can be replaced during
 * set time ranges. One constructor takes the ratio and rotation directly. The other reads both
 * from VideoAttributesCache by file path. getChromaKey chooses the key for a given video time by
 * checking the overrides in the order they were added and falls back to the main key.
 */
package com.ixneren.common.android.video;

import android.support.annotation.FloatRange;

import com.ixneren.common.android.media.model.Crop;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GlVideoProvider {
  public static final float ASPECT_RATIO_16_9 = 16f/9f;
  public static final float ASPECT_RATIO_4_3 = 4f/3f;
  public static final float ASPECT_RATIO_3_4 = 3f/4f;
  public static final float ASPECT_RATIO_1_1 = 1f;
  public static final float ASPECT_RATIO_9_16 = 9f/16f;

  private String filePath;
  private float aspectRatio;
  private int rotationAngle;
  private ChromaKey chromaKey;
  private List<ChromaKeyOverride> chromaKeyOverrides;
  private Crop crop;
  private int playStartOffsetMs;
  private boolean isMainBackground=false;
  private float speedFactor=1f;
  private float volume=1f;

  public GlVideoProvider(String filePath, float aspectRatio, int rotationAngle, int playStartOffsetMs, Crop crop, float speedFactor, @FloatRange(from = 0, to = 1) float volume) {
    this.filePath = filePath;
    this.aspectRatio = aspectRatio;
    this.rotationAngle = rotationAngle;
    this.playStartOffsetMs = playStartOffsetMs;
    this.crop = crop;
    this.speedFactor = speedFactor;
    this.volume = volume;
  }

  /**
   * Ratio and rotation come from the shared VideoAttributesCache instance for this path, so the
   * declared IOException can only come from those two lookups.
   */
  public GlVideoProvider(String filePath, int playStartOffsetMs, Crop crop, float speedFactor, @FloatRange(from = 0, to = 1) float volume) throws IOException {
    this.filePath = filePath;
    this.playStartOffsetMs = playStartOffsetMs;
    this.crop = crop;
    this.speedFactor = speedFactor;
    this.volume = volume;
    this.aspectRatio = VideoAttributesCache.getInstance().getWidthToHeightRatio(filePath);
    this.rotationAngle = VideoAttributesCache.getInstance().getRotation(filePath);
  }

  public void setChromaKey(ChromaKey chromakey) {
    this.chromaKey = chromakey;
  }

  /**
   * A null ck throws. Otherwise the list is created on the first call and each override is
   * appended, so where ranges overlap the earliest added one wins in getChromaKey.
   */
  public void addChromaKeyOverride(ChromaKey ck, int startMs, int endMs) {
    if (ck == null) {
      throw new IllegalStateException("Must set main chroma key before overriding");
    }

    if (chromaKeyOverrides == null) {
      chromaKeyOverrides = new ArrayList<>();
    }

    chromaKeyOverrides.add(new ChromaKeyOverride(ck, startMs, endMs));
  }

  public String getFilePath() {
    return filePath;
  }

  float getAspectRatio() {
    return aspectRatio;
  }

  public int getRotationAngle() {
    return rotationAngle;
  }

  /**
   * Reports only the main key, so overrides added without a main key still give false.
   */
  boolean hasChromakey() {
    return this.chromaKey != null;
  }

  /**
   * The start is inclusive and the end exclusive: an override for 1000 to 2000 applies at 1000 and
   * at 1999 but not at 2000. The first match in insertion order wins. With no overrides or no
   * match, the main key is returned, and it may be null.
   */
  ChromaKey getChromaKey(long videoTimeMs) {
    ChromaKey ck = this.chromaKey;
    if (chromaKeyOverrides != null) {
      for (ChromaKeyOverride override : chromaKeyOverrides) {
        if (override.startTimeMs <= videoTimeMs && override.endTimeMs > videoTimeMs) {
          ck = override.chromaKey;
          break;
        }
      }
    }
    return ck;
  }

  public Crop getCrop() {
    return crop;
  }

  public int getPlayStartOffsetMs() {
    return playStartOffsetMs;
  }

  public float getSpeedFactor() {
    return speedFactor;
  }

  public float getVolume() {
    return volume;
  }

  public void setVolume(float volume) {
    this.volume = volume;
  }

  public void setAsMainBackground(){
    isMainBackground = true;
  }

  public boolean isMainBackground() {
    return isMainBackground;
  }

  /**
   * Pairs a chroma key with the half-open time range, in video milliseconds, during which it
   * replaces the main key.
   */
  private static class ChromaKeyOverride {
    private ChromaKey chromaKey;
    private long startTimeMs;
    private long endTimeMs;

    public ChromaKeyOverride(ChromaKey chromaKey, long startTimeMs, long endTimeMs) {
      this.chromaKey = chromaKey;
      this.startTimeMs = startTimeMs;
      this.endTimeMs = endTimeMs;
    }
  }
}
