/*
 * Supplies samples from a raw 16-bit big-endian mono file in batches of up to 4096. Callers such
 * as PcmAudioFile.save keep calling getSamples until an empty batch comes back while isEnded is
 * true.
 */
package com.ixneren.common.android.media;

import com.ixneren.common.android.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * An audio source for raw pcm files: 16bit big endian, mono.
 */
public class PcmAudioSource implements AudioSource {
  private static final String TAG = "ixneren.PcmAudioSource";
  
  private static final int SAMPLES_IN_BUFFER = 4096;
  
  private byte[] byteBuffer = new byte[SAMPLES_IN_BUFFER * 2];
  private short[] shortBuffer = new short[SAMPLES_IN_BUFFER];
  /**
   * Every getSamples call reuses this one object over shortBuffer, so each batch is overwritten by
   * the next.
   */
  private AudioSamples audioSamples = new AudioSamples(shortBuffer);
  boolean isEnded = false;
  
  InputStream sourceStream;
  int duration;
  
  public PcmAudioSource(File sourceFile) {
    try {
      sourceStream = new FileInputStream(sourceFile);
      // Milliseconds from bytes: half the byte count is the sample count, divided by SAMPLE_RATE.
      duration = (int)(sourceFile.length() * 1000 / 2 / SAMPLE_RATE); 
    } catch (FileNotFoundException e) {
      Log.e(TAG, "File not found " + e);
      isEnded = true;
    }
  }

  @Override
  public AudioSamples getSamples() {
    audioSamples.setLength(0);
    
    if (sourceStream == null) {
      isEnded = true;
    } else {
      try {
        int read = sourceStream.read(byteBuffer);
        // End of file closes the stream; a read error, by contrast, returns an empty batch but
        // leaves isEnded false.
        if (read < 0) {
          sourceStream.close();
          sourceStream = null;
          isEnded = true;
        } else {
          int j = 0;
          for (int i = 0;i < read;i+=2) {
            // The high byte comes first, so bytes 0x01 0x02 give 0x0102, which is 258.
            shortBuffer[j++] = (short)(((short)(byteBuffer[i] & 0xFF) << 8) | (byteBuffer[i+1] & 0xFF));
          }
          
          audioSamples.setLength(j); //because the length is not SAMPLES_IN_BUFFER at the end
        }
        
      } catch (IOException e) {
        Log.e(TAG, "Read error", e);
      }
    }
    
    return audioSamples;
  }
  
  @Override
  public int getDuration() {
    return duration;
  }
  
  @Override
  public void close() {
    if (sourceStream != null) {
      try {
        sourceStream.close();
      } catch (IOException e) {
        Log.e(TAG, "Close error", e);
      }
    }
  }
  
  @Override
  public boolean isEnded() {
    return isEnded;
  }

}
