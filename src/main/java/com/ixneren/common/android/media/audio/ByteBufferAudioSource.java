/*
 * AudioDataSource that takes decoded PCM bytes in a ByteBuffer, converts them to shorts in a
 * reused array and forwards them through the inherited addSamples.
 */
package com.ixneren.common.android.media.audio;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteBufferAudioSource extends AudioDataSource {
  private short[] audioBytes = null;

  public ByteBufferAudioSource(int sampleRate, int channelCount, long durationUs) {
    super(sampleRate, channelCount, durationUs);
  }

  public void addSamples(long timeoutUs, ByteBuffer buffer, int size) {
    // size is in bytes, e.g. 4096 bytes give 2048 samples.
    final int numSamples = size / AudioDataSource.BYTES_PER_SAMPLE;
    // The array only grows, and it is reused across calls.
    if (audioBytes == null || audioBytes.length < numSamples) {
      audioBytes = new short[numSamples];
    }
    // Reads from position 0 as little-endian 16-bit values.
    buffer.rewind();
    buffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(audioBytes, 0, numSamples);
    addSamples(timeoutUs, audioBytes, numSamples);
  }
}
