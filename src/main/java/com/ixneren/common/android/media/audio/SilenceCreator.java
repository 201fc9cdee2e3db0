/*
 * Produces zero samples for a configured duration, 1024 shorts per readAudio call, and then sends
 * the end signal. setDataSource must be called before createOutputDataSource, which checks that a
 * sample rate was set.
 */
package com.ixneren.common.android.media.audio;

import android.os.Build;
import android.support.annotation.RequiresApi;

import com.ixneren.common.Clocks;

import java.io.IOException;

/**
 * Adds silence as an AudioCreator.
 *
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class SilenceCreator extends AudioCreator {

  private final String TAG = SilenceCreator.class.getSimpleName();
  
  private AudioDataSource decodedAudioDataSource;

  private long durationUs;
  private int sampleRate;
  private int channelCount;

  private static final int samplesBufferSize = 1024;
  /**
   * This array is never written, so it stays all zeros and is reused on every call.
   */
  private static final short[] samplesBuffer = new short[samplesBufferSize];

  public SilenceCreator(Clocks.Clock clock) {
    super(clock);
  }

  public void setDataSource(int durationMs, int sampleRate, int channelCount) throws IOException {
    // Multiplying by a long avoids int overflow for long durations.
    this.durationUs = 1000L * durationMs;
    this.sampleRate = sampleRate;
    this.channelCount = channelCount;
    if (VERBOSE) {
      log("Config:" + sampleRate + "/" + channelCount + "/" + durationMs + " ms");
    }
  }

  @Override
  AudioDataSource createOutputDataSource() throws IOException {
    if (sampleRate == 0) {
      throw new IllegalStateException("Did not call setDataSource");
    }

    decodedAudioDataSource = new AudioDataSource(sampleRate, channelCount, durationUs);
    return decodedAudioDataSource;
  }


  @Override
  void createAudioReader() throws IOException {
    // do nothing
  }

  @Override
  boolean readAudio() {
    // The decoded count is in interleaved shorts, so dividing by channels and rate gives
    // microseconds; each stereo 44100 Hz call adds 512 frames, about 11610 us.
    long timeUs = getCountDecodedBytes() * 1000000L / channelCount / sampleRate;

    // Once the time passes the duration, a null buffer signals the end and false stops reading.
    // The check comes before writing, so the output can run past the duration by up to one buffer.
    if (timeUs > durationUs) {
      decodedAudioDataSource.addSamples(timeUs, (short[]) null, 0);
      return false;
    }

    decodedAudioDataSource.addSamples(timeUs, samplesBuffer, samplesBuffer.length);
    incrementCountDecodedBytes(samplesBuffer.length);
    return true;

  }


  @Override
  void releaseAudioReader() throws IOException {
    // do nothing
  }
}
