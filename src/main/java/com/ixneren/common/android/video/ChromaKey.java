/*
 * Holds a key color with threshold and smoothing values and converts the color into normalized RGB
 * components.
 */
package com.ixneren.common.android.video;

import android.graphics.Color;

/**
 * A chroma key for filtering
 *
 */
public class ChromaKey {

  private float threshold;
  
  private float smoothing;
  
  private int color = 0;
  
  private float factorRed, factorGreen, factorBlue;

  public ChromaKey(int color, float keyThreshold, float keySmoothing) {
    this.color = color;
    this.threshold = keyThreshold;
    this.smoothing = keySmoothing;
    // Each channel, 0..255, is divided by 255f to give a value from 0 to 1.
    this.factorRed = Color.red(color) / 255f;
    this.factorGreen = Color.green(color) / 255f;
    this.factorBlue = Color.blue(color) / 255f;
  }
  
  public int getColor() {
    return color;
  }

  public float getThreshold() {
    return threshold;
  }

  public float getSmoothing() {
    return smoothing;
  }

  // writes the key color as normalized rgba into the first four entries
  public void toColorVector(float[] chromaColor) {
    chromaColor[0] = Color.red(color) / 255f;
    chromaColor[1] = Color.green(color) / 255f;
    chromaColor[2] = Color.blue(color) / 255f;
    // Alpha is always written as 1 whatever the color's own alpha, and the array needs at least
    // four entries. Example: color 0xFF00FF00 gives 0, 1, 0, 1.
    chromaColor[3] = 1;
  }
}
