/*
 * Writes a mono 16-bit PCM WAV file from an AudioSource. save derives a sample count from the
 * source duration and the fixed SAMPLE_RATE, and writes a 44-byte header sized from that count. It
 * then pulls chunks through getSamples until the count is reached or the source ends. Any
 * shortfall is padded with zeros, so the data length always matches the header. The helpers write
 * every multi-byte field little-endian.
 */
package com.ixneren.common.android.media;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves AudioSource to Wav file.
 */
public class WavSaver {

  // WAV file constants
  private static final byte[] WAV_RIFF = {82, 73, 70, 70}; // "RIFF" header
  private static final byte[] WAV_WAVE = {87, 65, 86, 69}; // "WAVE" header
  private static final byte[] WAV_FMT = {102, 109, 116, 32}; // "fmt " header
  private static final byte[] WAV_DATA = {100, 97, 116, 97}; // "data" header

  private AudioSource source;
  private File outputFile;

  public WavSaver(AudioSource source, File outputFile) {
    super();
    this.source = source;
    this.outputFile = outputFile;
  }

  /**
   * Saves this source to a wave file
   */
  public void save() throws IOException {
    int sampleRate = AudioSource.SAMPLE_RATE;
    // Duration is in milliseconds; the long cast keeps duration times rate from overflowing int,
    // e.g. 1500 ms at 44100 Hz gives 66150 samples.
    int samplesCount = (int) (((long) source.getDuration()) * sampleRate / 1000);

    OutputStream stream = new BufferedOutputStream(new FileOutputStream(outputFile));
    try {

    // RIFF header.
    stream.write(WAV_RIFF, 0, 4);
    // One channel times two bytes per sample.
    int dataSize = samplesCount * 1 * 2;
    // The RIFF size excludes the 8 bytes of the RIFF id and this size field.
    writeWavInt(stream, dataSize + 44 - 8);
    stream.write(WAV_WAVE, 0, 4);

    stream.write(WAV_FMT, 0, 4);
    writeWavInt(stream, 16);
    writeWavShort(stream, (short) 1); // PCM
    writeWavShort(stream, (short) 1); // one channel
    writeWavInt(stream, sampleRate);
    // Byte rate is the rate times the channel count times the bytes per sample.
    writeWavInt(stream, sampleRate * 1 * 2);
    // Block align is the bytes in one frame.
    writeWavShort(stream, (short) (1 * 2));
    writeWavShort(stream, (short) 16);

    stream.write(WAV_DATA, 0, 4);
    writeWavInt(stream, dataSize);

    int samplesWritten = 0;
    // Stops early if the source has ended, even before the declared count is reached.
    while (samplesWritten < samplesCount) {
      AudioSource.AudioSamples samples = source.getSamples();
      // An empty chunk from a source that has not ended does not break the loop, so getSamples is
      // called again.
      if (samples.getLength() == 0 && source.isEnded()) {
        break;
      }

      for (int i = 0; i < samples.getLength(); i++) {
        writeWavShort(stream, samples.samples[i]);
        samplesWritten++;
        // Samples beyond the declared count are discarded for the rest of this chunk.
        if (samplesWritten >= samplesCount) {
          break;
        }
      }
    }
    // Zero padding keeps the data length equal to dataSize written in the header.
    while (samplesWritten < samplesCount) {
      writeWavShort(stream, (short) 0);
      samplesWritten++;
    }

    } finally {
      stream.close();
    }
  }
  
  /**
   * Little-endian, low byte first, e.g. 0x00010203 is written as 03 02 01 00.
   */
  private static void writeWavInt(OutputStream channel, int val) throws IOException {
    channel.write(val & 0xFF);
    channel.write((val >> 8) & 0xFF);
    channel.write((val >> 16) & 0xFF);
    channel.write((val >> 24) & 0xFF);

  }

  /**
   * The shift sign-extends negative values, but the mask keeps only the high byte.
   */
  private static void writeWavShort(OutputStream channel, short val) throws IOException {
    channel.write((val) & 0xFF);
    channel.write((val >> 8) & 0xFF);
  }
}
