/*
 * Holds a private copy of a sample array plus a read position that skip advances, so a consumer
 * can use part of a buffer and resume later. The shared END_OF_STREAM_MARKER has a null array, so
 * callers check getSamples for null before asking for the remaining count.
 */
package com.ixneren.common.android.media.audio;

import com.ixneren.common.android.Log;

/**
 * Represents a short[] part (from startPosition to the end).
 *
 */
public class SamplesBuffer {
  private short[] samples;
  private int startPosition = 0;

  public static final SamplesBuffer END_OF_STREAM_MARKER = new SamplesBuffer(null, 0);

  public SamplesBuffer(short[] sourceSamples, int numSamples) {
    if (sourceSamples != null) {
      Log.debugAssert(numSamples > 0);
      this.samples = new short[numSamples];
      System.arraycopy(sourceSamples, 0, this.samples, 0, numSamples);
    }
  }

  public short[] getSamples() {
    return samples;
  }

  public int getStartPosition() {
    return startPosition;
  }

  public int getNumberOfRemainingSamples() {
    return samples.length - startPosition;
  }

  public void skip(int numSamples) {
    startPosition += numSamples;
  }
}
