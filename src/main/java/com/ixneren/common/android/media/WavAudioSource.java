/*
 * Reads 16-bit little-endian PCM samples from a WAV file in fixed-size chunks. The constructor
 * opens the file, takes the sample rate from header bytes 24 to 27 and estimates the duration in
 * milliseconds from the file size. getSamples decodes up to 4096 samples per call into one shared
 * AudioSamples object. After close, getSamples returns empty results.
 */
package com.ixneren.common.android.media;

import com.ixneren.common.android.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * AudioSource based on input of PCM mono audio in Wav container.
 */
public class WavAudioSource implements AudioSource {
  /**
   * Samples per read; each read pulls twice this many bytes, 8192.
   */
  private static final int SAMPLES_IN_BUFFER = 4096;
  private static final String TAG = "ixneren.PcmAudioSource";
  private static final int WAV_PREFIX_LENGTH = 44;
  private InputStream sourceStream;

  private boolean isEnded = false;
  private int sampleRate = 11250;
  private int duration;
  /**
   * Two bytes per 16-bit sample, so the byte buffer is twice the sample count.
   */
  private byte[] byteBuffer = new byte[SAMPLES_IN_BUFFER * 2];
  private short[] shortBuffer = new short[SAMPLES_IN_BUFFER];
  /**
   * Wraps shortBuffer, so every getSamples call overwrites what the previous call returned.
   */
  private AudioSamples audioSamples = new AudioSamples(shortBuffer);

  /**
   * Creates a new PCM audio source.
   * 
   * @param parentFolder parent folder of the file
   * 
   * @param filename filename relative to the parent folder.
   */
  public WavAudioSource(File parentFolder, String filename) {
    try {
      // The first read consumes the whole 44-byte header, so later reads start at the sample data.
      byte[] header = new byte[44];

      File wavFile = new File(parentFolder.getAbsolutePath() + "/" + filename);

      sourceStream = new BufferedInputStream(new FileInputStream(wavFile));
      sourceStream.read(header);
      // Assembles a little-endian 32-bit value; the masks stop sign extension of negative bytes,
      // e.g. bytes 0x44,0xAC,0x00,0x00 give 44100.
      sampleRate =
          ((header[27] << 24) & 0xFF000000) | ((header[26] << 16) & 0xFF0000)
              | ((header[25] << 8) & 0xFF00) | (header[24] & 0xFF);
      if (sampleRate <= 0) {
        sampleRate = 11250;
      }

      long fileSize = wavFile.length();

      // Milliseconds from data bytes at two bytes per mono sample, e.g. an 88244-byte file at
      // 44100 Hz gives 88200*1000/2/44100 = 1000.
      duration = (int) ((fileSize - WAV_PREFIX_LENGTH) * 1000 / 2 / sampleRate);
      if (duration < 0) {
        duration = 0;
      }
    } catch (IOException e) {
      // If opening the file fails, sourceStream stays null and getSamples returns empty samples.
      Log.e(TAG, "I/O exception ", e);
    }
  }

  @Override
  public AudioSamples getSamples() {
    // Reset first so every early return reports zero samples.
    audioSamples.setLength(0);

    if (sourceStream == null) {
      return audioSamples;
    }

    if (sourceStream == null) {
      return audioSamples;
    }

    try {
      // parse
      int bytesRead = sourceStream.read(byteBuffer);
      // A zero-byte read returns empty without ending; only -1 from the stream sets isEnded.
      if (bytesRead <= 0) {
        if (bytesRead < 0) {
          isEnded = true;
        }
        return audioSamples;
      }

      int shortIndex = 0;
      // Each pair of bytes forms one sample, low byte first.
      for (int i = 0; i < bytesRead; i += 2) {
        short s = (short) ((byteBuffer[i] & 0xFF) | ((byteBuffer[i + 1] & 0xFF) << 8));
        shortBuffer[shortIndex++] = s;
      }

      audioSamples.setLength(shortIndex);
    } catch (IOException e) {
      Log.e(TAG, "Read error", e);
    }

    return audioSamples;
  }

  @Override
  public int getDuration() {
    return duration;
  }

  @Override
  public boolean isEnded() {
    return isEnded;
  }

  @Override
  public void close() {
    // Closing stream, if needed.
    if (sourceStream != null) {
      try {
        sourceStream.close();
      } catch (IOException e) {
        Log.e(TAG, "Close error", e);
      }
      // Nulling the stream makes later getSamples calls return empty and a repeated close do
      // nothing.
      sourceStream = null;
    }
  }

  public int getSampleRate() {
    return sampleRate;
  }
}
