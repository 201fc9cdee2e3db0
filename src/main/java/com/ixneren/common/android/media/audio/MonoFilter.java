/*
 * Downmixes stereo to mono by averaging each left/right pair, or forwards mono input unchanged;
 * other channel counts are rejected when the filter is built.
 */
package com.ixneren.common.android.media.audio;

/**
 * Converts a stereo AudioDataSource to mono.
 */
public class MonoFilter extends Filter {

  private boolean passThrough = false;
  public MonoFilter(AudioDataSource sourceAudioDataSource) {
    super(sourceAudioDataSource, sourceAudioDataSource.getSampleRate(), 1,
        sourceAudioDataSource.getDurationUs());
    int sourceChannelCount = sourceAudioDataSource.getChannelCount();
    if (sourceChannelCount < 1 || sourceChannelCount > 2) {
      throw new IllegalStateException("Unsupported source channels " + sourceChannelCount);
    }
    if (sourceAudioDataSource.getChannelCount() == 1) {
      // mono to mono, pass through
      passThrough = true;
    }
  }
  
  @Override
  public void applyFilter(
                          long timeUs, short[] samples, int numSamples, SamplesProcessor targetProcessor) {
    if (samples == null || numSamples == 0 || passThrough) {
      // end of stream or pass through
      targetProcessor.addSamples(timeUs, samples, numSamples);
      return;
    }


    // Each frame of two shorts becomes their integer average, so {100, 300} gives 200. A trailing
    // odd sample is dropped by the half-length array and the loop bound.
    short[] monoSamples = new short[numSamples / 2];
    for (int i = 0, j = 0; i < numSamples -1; i+= 2, j++) {
      monoSamples[j] = (short) ((samples[i] + samples[i + 1])/2);
    }
    targetProcessor.addSamples(timeUs, monoSamples, monoSamples.length);

  }

}
