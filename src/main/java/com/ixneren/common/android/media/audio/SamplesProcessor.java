package com.ixneren.common.android.media.audio;

/**
 * Receives decoded audio samples.
 *
 */
interface SamplesProcessor {
  /**
   * Called after decoded audio samples have been written to <code>samples</code>.
   * @param timeUs the timestamp of the audio, in microseconds.
   * @param samples an array containing the decoded samples, the array size corresponds to the number of samples, not bytes.
   * @param numSamples the number of samples written in the beginning of <code>samples</code>.
   */
  public void addSamples(long timeUs, short[] samples, int numSamples);
}
