/*
 * Upmixes mono to stereo by copying each sample into both channels, or forwards stereo input
 * unchanged; other channel counts are rejected when the filter is built.
 */
package com.ixneren.common.android.media.audio;

/**
 * Converts a mono AudioDataSource to stereo.
 *
 */
public class StereoFilter extends Filter {

  public StereoFilter(AudioDataSource sourceAudioDataSource) {
    super(sourceAudioDataSource, sourceAudioDataSource.getSampleRate(), 2,
        sourceAudioDataSource.getDurationUs());
    int sourceChannelCount = sourceAudioDataSource.getChannelCount();
    if (sourceChannelCount < 1 || sourceChannelCount > 2) {
      throw new IllegalStateException("Unsupported source channels " + sourceChannelCount);
    }
    if (sourceAudioDataSource.getChannelCount() == 2) {
      // stereo to stereo, pass through
      passThrough = true;
    }
  }
  
  /**
   * Field initializers run before the constructor body, so the passThrough value set in the
   * constructor is not reset by this line.
   */
  private boolean passThrough = false;

  @Override
  public void applyFilter(
                          long timeUs, short[] samples, int numSamples, SamplesProcessor targetProcessor) {
    if (samples == null || numSamples == 0 || passThrough) {
      // end of stream or pass through
      targetProcessor.addSamples(timeUs, samples, numSamples);
      return;
    }

    // Each mono sample becomes a left/right pair, so {5, 7} becomes {5, 5, 7, 7} and the output is
    // twice as long.
    int resampledBufferSize = 2* numSamples;

    short[] monoSamples = new short[resampledBufferSize];
    for (int i = 0, j = 0; i < numSamples; i++) {
      short val = samples[i];
      monoSamples[j++] = val;
      monoSamples[j++] = val;
    }
    targetProcessor.addSamples(timeUs, monoSamples, monoSamples.length);
  }
}
