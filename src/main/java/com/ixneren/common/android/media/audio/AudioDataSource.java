/*
 * Describes a PCM stream by sample rate, channel count and duration, and forwards the samples
 * passed to addSamples to a single target processor. Samples are dropped while no target is set.
 * It also keeps a list of the AudioCreators the stream depends on, each with a start offset.
 * Composed sources copy these lists from other sources, optionally shifted by a start time, so a
 * player can check which creators must be ready at time zero.
 */
package com.ixneren.common.android.media.audio;

import java.util.ArrayList;
import java.util.List;

public class AudioDataSource implements SamplesProcessor {
  /**
   * Samples are 16-bit.
   */
  static final int BYTES_PER_SAMPLE = 2;
  private int sampleRate;
  private int channelCount;
  private float singleSampleTimeUs;
  private SamplesProcessor targetSamplesProcessor = null;
  private long durationUs;
  private List<RequiredAudioCreator> requiredAudioCreators = new ArrayList<>();

  public AudioDataSource(int sampleRate, int channelCount, long durationUs) {
    this.sampleRate  = sampleRate;
    this.channelCount = channelCount;
    this.durationUs = durationUs;
    // Float division avoids truncation, e.g. 44100 Hz gives about 22.68 µs per sample.
    singleSampleTimeUs = 1000000F / sampleRate;
  }

  public int getChannelCount() {
    return channelCount;
  }

  public int getSampleRate() {
    return sampleRate;
  }

  public long getDurationUs() {
    return durationUs;
  }

  public float getSingleSampleTimeUs() {
    return singleSampleTimeUs;
  }

  public void setTargetSamplesProcessor(SamplesProcessor targetSamplesProcessor) {
    // Only one target may be set; a second call throws.
    if (this.targetSamplesProcessor != null) {
      throw new IllegalStateException("Target already set to " + this.targetSamplesProcessor);
    }
    this.targetSamplesProcessor = targetSamplesProcessor;
  }

  SamplesProcessor getTargetSamplesProcessor() {
    return targetSamplesProcessor;
  }

  @Override
  public void addSamples(long relativeTimeUs, short[] audioBytes, int maxSampleIndex) {
    SamplesProcessor target = getTargetSamplesProcessor();
    // Before a target is set, samples are dropped.
    if (target != null) {
      target.addSamples(relativeTimeUs, audioBytes, maxSampleIndex);
    }
  }

  void addRequiredAudioCreator(AudioCreator audioCreator) {
    requiredAudioCreators.add(new RequiredAudioCreator(audioCreator));
  }

  void addRequiredAudioCreators(AudioDataSource audioDataSource) {
    // Copies the same entries, so their start offsets are unchanged.
    requiredAudioCreators.addAll(audioDataSource.requiredAudioCreators);
  }

  void addRequiredAudioCreators(AudioDataSource audioDataSource, long startTimeUs) {
    for (RequiredAudioCreator a : audioDataSource.requiredAudioCreators) {
      // Offsets add up, e.g. an entry at 2000000 µs copied with startTimeUs 500000 starts at
      // 2500000.
      requiredAudioCreators.add(new RequiredAudioCreator(a, startTimeUs));
    }
  }

  public List<RequiredAudioCreator> getRequiredAudioCreators() {
    return requiredAudioCreators;
  }

  public static class RequiredAudioCreator {
    private AudioCreator audioCreator;
    private long timeUs;

    /**
     * A creator registered directly starts at offset 0.
     */
    private RequiredAudioCreator( AudioCreator audioCreator) {
      this.audioCreator = audioCreator;
    }

    private RequiredAudioCreator(RequiredAudioCreator original, long startTimeUs) {
      this.audioCreator = original.audioCreator;
      this.timeUs = original.timeUs + startTimeUs;
    }

    public AudioCreator getAudioCreator() {
      return audioCreator;
    }

    public long getStartTimeUs() {
      return timeUs;
    }
  }


}
