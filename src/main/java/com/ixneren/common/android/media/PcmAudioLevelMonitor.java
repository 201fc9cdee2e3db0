package com.ixneren.common.android.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.ixneren.common.android.Log;

/**
 * Monitors the microphone level, similar to MediaRecorder.getMaxAmplitude.
 * For best results call getMaxAmplitude twice to clear the buffer.
 */
public class PcmAudioLevelMonitor {
  public static final String TAG = "ixneren.PcmAudioLevelMonitor";
  public enum State {
    created,
    prepared,
    listening,
    paused,
    stopped,
    error
  }
  private State state;

  private ListenerThread listenerThread;

  public PcmAudioLevelMonitor() {
    state = State.created;
  }

  public void prepare() {
    if (state != State.created && state != State.stopped) {
      Log.e(TAG, "prepare called when state is " + state);
      return;
    }

    // The thread opens the microphone right away, so it stays in use from prepare until stop, even
    // before start.
    listenerThread = new ListenerThread();
    listenerThread.start();
    state = State.prepared;
  }

  /**
   * Checks that we can access the microphone input
   * 
   * @return true if this device can access the microphone input
   */
  public boolean canAccessMicrophoneInput() {
    return PcmAudioFile.canRecord();
  }

  /**
   * Starts monitoring audio level.
   * 
   * @param clearSamples currently has no effect
   */
  public void start(boolean clearSamples) {
    if (state != State.prepared && state != State.paused) {
      Log.e(TAG, "start called when state is " + state);
      return;
    }

    if (clearSamples) {
      listenerThread.startListening();
      state = State.listening;
    } else {
      listenerThread.startListening();
      state = State.listening;
    }
  }

  public void pause() {
    if (state == State.paused) {
      return;
    }
    if (state != State.listening) {
      Log.e(TAG, "pause called when state is " + state);
      return;
    }

    // Only the state changes. The thread keeps reading and tracking the peak, and getMaxAmplitude
    // returns 0 until resume.
    state = State.paused;
  }

  /**
   * Clears buffer and starts listening once pause was called
   */
  public void resume() {
    if (state == State.listening) {
      return;
    }
    if (state != State.paused) {
      Log.e(TAG, "resume called when state is " + state);
      return;
    }

    state = State.listening;
    // Drops the peak collected while paused.
    listenerThread.getMaxAmplitude(); // clear buffer
  }

  /**
   * Can also be called after prepare and pause
   */
  public void stop() {
    if (state == State.stopped) {
      return;
    }
    if (state != State.listening && state != State.prepared && state != State.paused) {
      Log.e(TAG, "stop called when state is " + state);
      return;
    }

    // The thread exits after its current read returns and releases the recorder in its finally
    // block. A later prepare starts a new thread.
    listenerThread.stopListening();
    state = State.stopped;
  }

  public boolean isListening() {
    return state == State.listening;
  }

  /**
   * Resettable max value. Call getMaxAmplitude twice to clear buffer
   * 
   * @return max value for scaling native max amplitude
   */
  public int getMaxAmplitude() {
    if (state != State.listening) {
      return 0;
    }
    return listenerThread.getMaxAmplitude();
  }

  private class ListenerThread extends Thread {
    private AudioRecord recorder;
    private volatile boolean isStopped = false;
    private volatile boolean isListening = false;

    private volatile int maxLevel = 0;

    @Override
    public void run() {
      // Reads rotate through 256 buffers of 160 samples. Each one is processed before the next
      // read.
      short[][] buffers = new short[256][160];

      try {
        int minimumBufferSize = AudioRecord.getMinBufferSize(PcmAudioFile.getSampleRate(), AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT);

        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, PcmAudioFile.getSampleRate(), AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT, minimumBufferSize * 6);

        if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
          recorder.startRecording();
        } else {
          // With an uninitialized recorder the loop is skipped. The stop call below then throws
          // IllegalStateException, which is caught.
          isStopped = true;
        }

        // cycle through the buffers
        int bi = 0;
        while (!isStopped) {
          short[] buffer = buffers[bi % buffers.length];
          bi++;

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
      }
    }

    public void stopListening() {
      isListening = false;
      isStopped = true;
      maxLevel = 0;
    }

    public void startListening() {
      isListening = true;
      maxLevel = 0;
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
      if (!isListening) {
        return;
      }

      for (int i = 0; i < read; i++) {
        int val = Math.abs(buffer[i]);
        // Positive and negative sample values both raise the peak.
        if (val > maxLevel) {
          maxLevel = val;
          
        }
      }
    }
  }
}
