/*
 * Returns a run of silent samples, given as a delay in milliseconds, before handing out the
 * wrapped source's own samples. The reported duration is extended by the delay; closing and the
 * end state are passed straight to the wrapped source.
 */
package com.ixneren.common.android.media;

public class DelayAudioSource implements AudioSource {
  private AudioSource source;
  private int delayTimeMs;
  private int remainingSilenceSamples;
  private AudioSamples silenceSamples;

  private static short[] SILENCE_DATA = new short[4096];

  public DelayAudioSource(AudioSource source, int delayTimeMs) {
    this.silenceSamples = new AudioSamples(SILENCE_DATA);
    this.source = source;
    this.delayTimeMs = delayTimeMs;
    // Converts the delay to a sample count with the shared sample rate; integer division drops any
    // fraction.
    this.remainingSilenceSamples = delayTimeMs * AudioSource.SAMPLE_RATE / 1000;
  }
  
  @Override
  public AudioSamples getSamples() {
    if (remainingSilenceSamples > 0) {
      // Silence goes out in chunks of at most 4096 samples, so 10000 pending samples come out as
      // 4096, 4096 and 1808. The same samples object is returned each time with its length reset.
      int silenceSamplesInChunk = Math.min(SILENCE_DATA.length, remainingSilenceSamples);
      silenceSamples.setLength(silenceSamplesInChunk);
      remainingSilenceSamples -= silenceSamplesInChunk;
      return silenceSamples;
    } else {
      return source.getSamples();
    }
  }

  @Override
  public int getDuration() {
    return source.getDuration() + delayTimeMs;
  }

  @Override
  public void close() {
    source.close();
  }

  @Override
  public boolean isEnded() {
    return source.isEnded();
  }

}
