/*
 * Abstract base for producers that decode audio on a background thread. Callers must call prepare
 * before start; prepare gets the output AudioDataSource from the subclass and registers this
 * creator with it. start launches ReaderThread, which calls createAudioReader, then calls
 * readAudio until it returns false or a stop is requested, then calls releaseAudioReader.
 * Subclasses report decoded bytes, and isReady combines that count with the running state.
 */
package com.ixneren.common.android.media.audio;

import android.os.Process;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.ixneren.common.Clocks;
import com.ixneren.common.android.DebugSettings;

import java.io.IOException;

@RequiresApi(api = 18)
/**
 * Read and creates the audio of a single audio
 */
public abstract class AudioCreator {
  /**
   * When on, TAG gets a per-instance hash suffix and the reader thread logs when it ends.
   */
  static final boolean VERBOSE = DebugSettings.VideoRenderingLib.isVerboseAudio();


  private ReaderThread readerThread;
  private boolean isPrepared;
  private AudioDataSource outputAudioDataSource;
  private boolean isReaderThreadStopped = true;
  private String TAG;
  private long countDecodedBytes;
  private Clocks.Clock clock;

  public AudioCreator(Clocks.Clock clock) {
    this.clock = clock;
    TAG = getClass().getSimpleName();
    if (VERBOSE) {
      // The suffix tells apart several instances of the same subclass in the log.
      TAG+= "-" + Integer.toHexString(toString().hashCode());
    }
  }

  Clocks.Clock getClock() {
    return clock;
  }

  void log(String s) {
    Log.d(TAG, s);
  }

  public synchronized void start() {
    ensurePrepared();

    // A new thread is allowed if none exists or the previous one has been asked to stop, even if
    // that one is still finishing.
    if (readerThread == null || readerThread.isReaderThreadStopping) {
      readerThread = new ReaderThread();
      isReaderThreadStopped = false;
      readerThread.setPriority(Thread.MAX_PRIORITY);
      readerThread.start();
      return;

    }
    // Starting while a reader runs and has not been asked to stop is an error.
    throw new IllegalStateException("Already started");
  }

  public synchronized void stop() {
    // Only sets a flag and returns at once; isStopped turns true later, when the thread leaves its
    // loop.
    if (readerThread != null && !isReaderThreadStopped) {
      readerThread.requestStop();
    }
 }

  public boolean isStopped() {
    return isReaderThreadStopped;
  }

  private void ensurePrepared() {
    if (!isPrepared) {
      // start before prepare fails here.
      throw new IllegalArgumentException("Not prepared");
    }
  }

  public AudioDataSource getOutputDataSource() {
    return outputAudioDataSource;
  }

  public void prepare() throws IOException {
    if (isPrepared) {
      throw new IllegalStateException("Already prepared");
    }

    outputAudioDataSource  = createOutputDataSource();
    // Registration lets players look up this creator through the data source, at start time 0.
    outputAudioDataSource.addRequiredAudioCreator(this);
    isPrepared = true;
  }

  private class ReaderThread extends Thread {
    private volatile boolean isReaderThreadStopping = false;

    private void requestStop() {
      isReaderThreadStopping = true;
    }

    @Override
    public void run() {
      Process.setThreadPriority(-3);

      try {
        createAudioReader();

        try {
          while (!isReaderThreadStopping) {
            boolean stop = !readAudio();
            if (stop) {
              break;
            }
          }
        } finally {
          // The reader is released even if reading throws.
          releaseAudioReader();
        }
      } catch (IOException e) {
        // An IOException from creating, reading or releasing ends the thread after logging.
        com.ixneren.common.android.Log.e(TAG, "Failed to read audio. Probably decoder problems.", e);
      }

      synchronized (AudioCreator.this) {
        // Only the current thread marks the creator stopped, so an older thread ending after a
        // restart does not flag the new one.
        if (readerThread == this) {
          isReaderThreadStopped = true;
        }
      }
      if (VERBOSE) {
        Log.d(TAG, "Thread stopped");
      }
    }
  }

  /**
   * Creates the audio reader used to read the audio
   */
  abstract void createAudioReader() throws IOException;

  /**
   * @return created audio data source
   */
  abstract AudioDataSource createOutputDataSource() throws IOException;

  /**
   * Release audio reader when done reading
   */
  abstract void releaseAudioReader() throws IOException;

  /**
   * @return true if should continue reading (false if EOS was reached)
   * @throws IOException
   */
  abstract boolean readAudio() throws IOException;

  void incrementCountDecodedBytes(int numBytes) {
    // Called by subclasses as they decode; isReady needs this to be above zero.
    countDecodedBytes += numBytes;
  }

  long getCountDecodedBytes() {
    return countDecodedBytes;
  }

  public boolean isReady() {
    // Ready means the reader is running and has decoded at least one byte.
    return !isStopped() && countDecodedBytes > 0;
  }
}
