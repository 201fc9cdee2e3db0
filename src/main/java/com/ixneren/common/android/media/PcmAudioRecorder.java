/*
 * Records 16-bit mono microphone audio into a raw file on a background thread. prepare opens the
 * file and starts the thread, which starts reading the microphone at once but throws samples away
 * until start sets its saving flag. stop ends the read loop; the thread then stops and releases
 * the recorder and closes the file. Samples are written big-endian through
 * DataOutputStream.writeShort.
 */
package com.ixneren.common.android.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.ixneren.common.android.Log;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves pcm audio data to a raw file
 */
public class PcmAudioRecorder {
  public static final String TAG = "ixneren.PcmAudioRecorder";
  public enum State {
    created,
    prepared,
    recording,
    stopped
  }
  private State state;

  private RecorderThread recorderThread;
  /**
   * Opened by prepare and handed to the next RecorderThread, which writes to it and is the one
   * that closes it.
   */
  private DataOutputStream outputStream = null;
  private int maxDurationSeconds;
  private int maxFileSamples;

  public PcmAudioRecorder() {
    state = State.created;
  }

  /**
   * Wrong-state calls and files that cannot be opened only log and return with the state
   * unchanged; in the second case no thread is started, so a following start is refused.
   */
  public void prepare(File outputRawDataFile, int maxDurationSeconds) {
    if (state != State.created && state != State.stopped) {
      Log.e(TAG, "prepare called when state is " + state);
      return;
    }

    this.maxDurationSeconds = maxDurationSeconds;
    // This is set only after the state check passes. For
    // example, 11025 Hz and 60 s give 661500 samples.
    maxFileSamples = PcmAudioFile.getSampleRate() * maxDurationSeconds;

    try {
      outputStream = new DataOutputStream(
          new BufferedOutputStream(new FileOutputStream(outputRawDataFile)));
    } catch (FileNotFoundException e) {
      Log.e(TAG, "Exception on opening file " + outputRawDataFile.getAbsolutePath(), e);
      return;
    }

    // The thread must be built after outputStream is assigned, because its out field copies
    // outputStream when the thread is constructed.
    recorderThread = new RecorderThread();
    recorderThread.start();
    state = State.prepared;
  }

  public void start() {
    if (state != State.prepared) {
      Log.e(TAG, "start called when state is " + state);
      return;
    }

    recorderThread.startSaving();
    state = State.recording;
  }

  /**
   * Can also be called after prepare
   */
  public void stop() {
    if (state == State.stopped) {
      return;
    }
    if (state != State.recording && state != State.prepared) {
      Log.e(TAG, "stop called when state is " + state);
      return;
    }

    // Returns at once; the thread finishes its current read before it sees the flag, then releases
    // the microphone and closes the file.
    recorderThread.stopRecording();
    state = State.stopped;
  }

  public boolean isRecording() {
    return state == State.recording;
  }

  /**
   * Resettable max value. Call twice to clear buffer
   * 
   * @return max value for scaling native max amplitude
   */
  public int getMaxAmplitude() {
    if (state != State.recording) {
      return 0;
    }
    return recorderThread.getMaxAmplitude();
  }

  private class RecorderThread extends Thread {
    private AudioRecord recorder;
    /**
     * Copied at construction, so a later prepare with a new file leaves this thread's stream
     * alone.
     */
    private final DataOutputStream out = outputStream;
    private volatile boolean isStopped = false;
    private volatile boolean isSaving = false;

    /**
     * Peak absolute sample since the last getMaxAmplitude call; only samples that are written
     * raise it.
     */
    private volatile int maxLevel = 0;
    private int samplesWritten = 0;

    @Override
    public void run() {
      short[] buffer = new short[512];

      try {
        int samplingSize = PcmAudioFile.getSampleRate();
        int minimumBufferSize = AudioRecord.getMinBufferSize(samplingSize, AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT);

        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, samplingSize,
            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minimumBufferSize * 6);

        if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
          recorder.startRecording();
        } else {
          // With no initialized recorder the loop is skipped, and the finally block still closes
          // the output file.
          isStopped = true;
        }

        while (!isStopped) {
          int read = recorder.read(buffer, 0, buffer.length);
          process(buffer, read);
        }
      } finally {
        if (recorder != null) {
          try {
            recorder.stop();
          } catch (IllegalStateException e) {
            // recorder may not have been initialized
          }
          try {
            recorder.release();
          } catch (IllegalStateException e) {
            // recorder may not have been initialized
          }
        }

        if (out != null) {
          try {
            out.close();
          } catch (IOException e) {
            Log.e(TAG, "Error closing output stream", e);
          }
        }
      }
    }

    public void stopRecording() {
      isSaving = false;
      isStopped = true;
    }

    public void startSaving() {
      isSaving = true;
    }

    /**
     * Resettable max value. Call twice to clear buffer
     */
    public int getMaxAmplitude() {
      int result = maxLevel;
      maxLevel = 0;
      return result;
    }

    public void process(short[] buffer, int read) {
      if (!isSaving) {
        return;
      }

      for (int i = 0;i < read;i++) {
        try {
          short val = buffer[i];
          out.writeShort(val);
          if (Math.abs(val) > maxLevel) {
            maxLevel = Math.abs(val);
          }

        } catch (IOException e) {
          // After a write error nothing more is saved during this recording, though the thread
          // keeps reading the microphone until stopped.
          Log.e(TAG, "IO Exception while writing " + e);
          isSaving = false;
          break; // exit loop
        }
      }

      // The limit is checked only after a whole batch is written, so the file can pass
      // maxFileSamples by less than one 512-sample buffer: with 1 sample left and 512 read, it
      // ends 511 over.
      samplesWritten += read;
      if (samplesWritten >= maxFileSamples) {
        Log.w(TAG, "Recording size too large. Stopped saving data");
        isSaving = false;
      }
    }
  }
}
