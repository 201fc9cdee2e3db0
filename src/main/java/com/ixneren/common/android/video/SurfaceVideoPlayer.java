/*
 * Decodes the first video track of a local file with MediaCodec and renders its frames straight to
 * a Surface, without audio, paced by an injected clock and scaled by a speed factor. The caller
 * sets the data source, surface, listeners and speed factor, then calls prepare, which reads the
 * track format, works out size, rotation and scaled duration, and starts a ReaderThread. Control
 * calls from other threads mostly post an action into a shared ReaderThreadAction. The reader
 * thread owns the extractor and decoder, picks actions up while paused or after a rendered frame,
 * and reports back through OnPreparedListener and OnSeekCompleteListener. When the thread ends it
 * releases the decoder, the extractor and the surface.
 */
package com.ixneren.common.android.video;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.ixneren.common.Clocks;
import com.ixneren.common.android.DebugSettings;
import com.ixneren.common.android.HandledExceptionLoggerFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A video player that decodes a video and renders to a {@link Surface}.
 * No audio included.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class SurfaceVideoPlayer {
  /**
   * Read once at class load; it gates every debug log and the per-instance tag suffix.
   */
  public static final boolean VERBOSE = DebugSettings.VideoRenderingLib.isVerboseVideo();

  public static final String TAG_PREFIX = "SurfaceVideoPlayer";
  /**
   * Static and shared by every instance: each verbose construction overwrites it, so all players
   * log under the tag of the most recently built one.
   */
  public static String TAG = "SurfaceVideoPlayer";

  private OnPreparedListener onPreparedListener = null;
  private OnSeekCompleteListener onSeekCompleteListener = null;
  /**
   * When set, each output frame waits on it in 200 ms slices while the state is PLAYING.
   */
  private FrameSyncChecker frameSyncChecker = null;

  private String filePath;
  private int frameWidth;
  private int frameHeight;
  private int trackIndex;
  private boolean isPrepared = false;
  private int rotation = 0;
  /**
   * Divides presentation times and the duration, and multiplies seek targets back into file time.
   * At 2, a frame with a pts of 4000 ms is due at 2000 ms of playback.
   */
  private float speedFactor = 1f;
  private long movieDurationUs;
  private Surface surface;
  /**
   * Written by the reader thread and read by caller threads, hence volatile.
   */
  private volatile long lastFramePresentationTimeUs;
  private ReaderThread readerThread;
  /**
   * Set to true by the reader thread once run finishes, whether it ended normally or after an
   * error.
   */
  private boolean isReaderThreadStopped = false;
  private MediaExtractor extractor = null;
  /**
   * Single mailbox shared by caller threads and the reader thread; it holds only the latest
   * unconsumed action.
   */
  private ReaderThreadAction readerThreadAction = new ReaderThreadAction();
  /**
   * True when the track format had no rotation key but the cached attributes report a quarter
   * turn.
   */
  private boolean isOrientationHeadersMismatch = false;
  /**
   * Every pacing read and sleep on the reader thread goes through this clock.
   */
  private Clocks.Clock clock;

  public SurfaceVideoPlayer(Clocks.Clock clock) {
    super();
    this.clock = clock;
    if (VERBOSE) {
      TAG = TAG_PREFIX + "-"+ Integer.toHexString(toString().hashCode());
    }
  }

    /**
     * Both callbacks run on the reader thread. onPrepared fires after the first frame is rendered,
     * and onErrorPreparing fires whenever the decode loop fails, not only during preparation.
     */
    interface OnPreparedListener {
    void onPrepared(SurfaceVideoPlayer mediaPlayer);
    void onErrorPreparing(Exception e);
  }

  /**
   * Called on the reader thread when a seek lands on or past its target, or once input has ended.
   */
  interface OnSeekCompleteListener {
    void onSeekComplete(SurfaceVideoPlayer mediaPlayer);
  }

  interface FrameSyncChecker {
    /**
     * @return true if the frame is ready, false if the timeout occurred
     */
    boolean awaitReadyForFrame(int timeoutMs);
  }

  /**
   * Setup the data source. This method only keeps the data source, but doesn't read info from the file.
   *
   * @param filePath The file to open
   */
  public void setDataSource(String filePath) throws IOException {
    // Checks run in this order: null, then existence, then readability. The file is not opened
    // here.
    if (filePath == null) {
      throw new IllegalArgumentException("Path is null");
    }
    File file = new File(filePath);
    if (!file.exists()) {
      throw new FileNotFoundException(filePath);
    }
    if (!file.canRead()) {
      throw new FileNotFoundException("Unable to read " + filePath);
    }

    this.filePath = filePath;
  }

  public boolean isOrientationHeadersMismatch() {
    return isOrientationHeadersMismatch;
  }

  /**
   * Must come before prepare, because prepare divides the duration by this factor and later timing
   * reads it on the reader thread.
   */
  void setSpeedFactor(float speedFactor) {
    if (isPrepared) {
      throw new IllegalStateException("Already prepared. Call Change speed factor only before calling prepare");
    }
    this.speedFactor = speedFactor;
  }

  /**
   * Must be set before prepare. The decoder renders into it, and the reader thread releases it
   * when it ends.
   */
  public void setSurface(Surface surface) {
    this.surface = surface;
  }

  void setOnPreparedListener(OnPreparedListener onPreparedListener) {
    this.onPreparedListener = onPreparedListener;
  }

  void setOnSeekCompleteListener(OnSeekCompleteListener onSeekCompleteListener) {
    this.onSeekCompleteListener = onSeekCompleteListener;
  }

  void setFrameSyncChecker(FrameSyncChecker frameSyncChecker) {
    this.frameSyncChecker = frameSyncChecker;
  }

  /**
   * Does the actual preparation - opens the file, reads the video track format and starts the reader thread.
   */
  public void prepare() throws IOException {
    // prepare works once per cycle; only stop clears isPrepared again.
    if (isPrepared) {
      throw new IllegalStateException("Already prepared");
    }
    if (filePath == null) {
      throw new IllegalStateException("Did not call setDataSource");
    }

    isPrepared = true;

    extractor = new MediaExtractor();
    try {
      extractor.setDataSource(filePath);
      trackIndex = selectTrack(extractor);
      if (trackIndex < 0) {
        throw new RuntimeException("No video track found in " + filePath);
      }
    } catch (IOException | RuntimeException e) {
      // On failure the extractor is released and the flag reset, so prepare can be called again
      // with a different source.
      extractor.release();
      extractor = null;
      isPrepared = false;
      throw e;
    }
    // Selecting only this track makes readSampleData return samples from this track alone.
    extractor.selectTrack(trackIndex);

    MediaFormat format = extractor.getTrackFormat(trackIndex);
    this.frameWidth = format.getInteger(MediaFormat.KEY_WIDTH);
    this.frameHeight = format.getInteger(MediaFormat.KEY_HEIGHT);

    movieDurationUs = format.getLong(MediaFormat.KEY_DURATION);
    // Reported in playback time: 10,000,000 us at speed 2 becomes 5,000,000 us.
    movieDurationUs = (long)(movieDurationUs / speedFactor);

    if (format.containsKey("rotation-degrees")) {
      rotation = format.getInteger("rotation-degrees");
    } else {
      // No rotation in the media format, fall back to the cached video attributes
      rotation = VideoAttributesCache.getInstance().getRotation(filePath);

      // A quarter turn with no header in the format is logged as a handled exception and flagged,
      // but playback goes on using the cached rotation.
      if ((rotation == 90) || (rotation == 270) || (rotation == -90) || (rotation == -270)) {
        isOrientationHeadersMismatch = true;
        HandledExceptionLoggerFactory.getInstance().logException(new IllegalStateException("Naturally rotated video without orientation header"));
      }
    }

    // Example: a 1920x1080 track with rotation 90 reports 1080x1920.
    if ((rotation == 90) || (rotation == 270) || (rotation == -90) || (rotation == -270)) {
      // a rotated video is displayed with width and height swapped
      int temp = frameWidth;
      frameWidth = frameHeight;
      frameHeight = temp;
    }

    if (VERBOSE) Log.d(TAG, "File=" + filePath + " speed=" + speedFactor);
    if (VERBOSE) Log.d(TAG, "Movie duration=" + movieDurationUs + " size=" + frameWidth + "x" + frameHeight + " rotate:" + rotation);

    // The thread starts decoding at once in the PREPARING state, and its first rendered frame
    // triggers onPrepared.
    readerThread = new ReaderThread();
    readerThread.start();
  }

  private void ensurePrepared() {
    if (!isPrepared) {
      throw new IllegalArgumentException("Not prepared");
    }
  }

  /**
   * Start playing asynchronously from the time last seeked to
   */
  public synchronized void start() {
    if (VERBOSE) Log.d(TAG, "Request start");
    ensurePrepared();
    // Only posts the action. The reader thread consumes it while blocked waiting in the paused
    // state.
    readerThreadAction.setAction(ReaderThreadAction.ACTION_START);
  }

  /**
   * Pause playing.
   *
   * Can be resumed again by calling seek or start.
   */
  public synchronized void pause() {
    if (VERBOSE) Log.d(TAG, "Request pause");
    ensurePrepared();
    // The playing loop reads this action with getAction only after it renders a frame.
    readerThreadAction.setAction(ReaderThreadAction.ACTION_PAUSE);
  }

  /**
   * Stop playing and release all resources.
   *
   * Can't be be resumed by calling seek or start.  Need to call prepare again
   */
  public synchronized void stop() {
    if (VERBOSE) Log.d(TAG, "Request stop");

    // The stop flag is set first and then STOP is posted, so a thread blocked in waitForAction
    // wakes up and every loop exits on the flag. Resources are freed later by the thread itself;
    // isStopped reports when that is done.
    if (readerThread != null) {
      readerThread.requestStop();
      readerThreadAction.setAction(ReaderThreadAction.ACTION_STOP);
      readerThread = null;
    }
    isPrepared = false;
  }

  public boolean isStopped()
  {
    return isReaderThreadStopped;
  }

  /**
   * @return The width of the video
   */
  public int getVideoWidth() {
    ensurePrepared();
    return frameWidth;
  }

  /**
   * @return The height of the video
   */
  public int getVideoHeight() {
    ensurePrepared();
    return frameHeight;
  }

  /**
   * @return The rotation, in degrees, of the video
   */
  public int getVideoRotation() {
    ensurePrepared();
    return rotation;
  }

  /**
   * @return The duration (in microseconds)
   */
  public long getDurationUs() {
    // Returns 0 before prepare, since it skips ensurePrepared.
    return movieDurationUs;
  }

  /**
   * @return The duration (in milliseconds)
   */
  public int getDurationMs() {
    // Truncates: 5,000,999 us gives 5000 ms.
    return (int) (movieDurationUs / 1000);
  }

  public String getVideoFilePath() {
    return filePath;
  }

  /**
   * @return The pts time (presentation timestamp, in microseconds) of the last frame displayed
   */
  public long getLastFramePresentationTimeUs() {
    // Scaled by the speed factor, so it is in playback time, not file time.
    return lastFramePresentationTimeUs;
  }

  /**
   * @return The index of the first video track, or -1 if there is none
   */
  private int selectTrack(MediaExtractor extractor) {
    // Select the first video track we find, ignore the rest.
    int numTracks = extractor.getTrackCount();
    // Takes the first track whose MIME type starts with video/, skipping audio and other tracks.
    for (int i = 0; i < numTracks; i++) {
      MediaFormat format = extractor.getTrackFormat(i);
      String mime = format.getString(MediaFormat.KEY_MIME);
      if (mime.startsWith("video/")) {
        if (VERBOSE) Log.d(TAG, "Extractor selected track " + i + " (" + mime + "): " + format);
        return i;
      }
    }
    return -1;
  }

  /**
   * Seek to the given frame time.
   *
   * This method asynchronously seeks to the frame _before_ the given time.  The frame at the given time can be shown
   * by reading next frames until the given time is reached.
   *
   * @param seekTimeUs The time to seek to to in microseconds
   */
  private void seekToUs(long seekTimeUs) {
    if (VERBOSE) Log.d(TAG, "Request seek to " + seekTimeUs + " us");

    ensurePrepared();

   // After stop, ensurePrepared throws before the now-null thread reference is used.
   readerThread.seekToUs(seekTimeUs);
  }

  /**
   * Seek to the given frame time.
   *
   * This method asynchronously seeks to the frame _before_ the given time.  The frame at the given time can be shown
   * by reading next frames until the given time is reached.
   *
   * @param seekTimeMs The time to seek to to in milliseconds
   */
  public void seekToMs(int seekTimeMs) {
    // Multiplying by 1000L keeps the product in long; 3,000,000 ms would overflow an int.
    seekToUs(seekTimeMs * 1000L);
  }

  /**
   * Releases the decoder resource.
   */
  private void releaseDecoder(MediaCodec decoder) {
    // A null decoder is tolerated, so the finally block can call this after a pass already
    // released and nulled it.
    if (decoder == null) return;

    if (VERBOSE) Log.d(TAG, "Releasing decoder");
    try {
      decoder.stop();

    } catch(Exception e) {
      // don't crash!
      com.ixneren.common.android.Log.d(TAG, "Exception while stopping. File path: " + filePath, e);
    }
    // Each step has its own try, so a failing stop or reset still lets release run. reset is only
    // available from API 21.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      try {
        decoder.reset();
      } catch (Exception e) {
        com.ixneren.common.android.Log.d(TAG, "Exception while releasing. File path: " + filePath, e);
      }
    }
    try {
      decoder.release();
      if (VERBOSE) Log.d(TAG, "Released decoder for file path: " + filePath);
    } catch(Exception e) {
      // don't crash!
      com.ixneren.common.android.Log.d(TAG, "Exception while releasing. File path: " + filePath, e);
    }
  }

  /**
   * Owns decoding. State moves from PREPARING to PAUSED on the first frame, then between PLAYING,
   * PAUSED and SEEKING as actions arrive.
   */
  private class ReaderThread extends Thread {
    private int state = STATE_PREPARING;
    private boolean isReaderThreadStopping = false;
    private static final int STATE_PREPARING = 0;
    private static final int STATE_PAUSED = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_SEEKING = 3;
    /**
     * Target in playback time, clamped to the duration. It is multiplied by speedFactor before
     * being passed to the extractor.
     */
    private long seekToTimeUs = 0;

    @Override
    public void run() {
      // Raises the thread priority slightly above the default of 0; lower values are favoured.
      android.os.Process.setThreadPriority(-3);

      setState(STATE_PREPARING);

      try {
        // Any failure arrives here wrapped as an IOException and is passed on to onErrorPreparing.
        readVideoFrames();
      } catch (IOException e) {
        com.ixneren.common.android.Log.e(TAG, "Failed to read video frames. Probably decoder problems.", e);
        if (onPreparedListener != null) {
          onPreparedListener.onErrorPreparing(e);
        }
      }

      // Set whatever the outcome, after the resources have been released.
      isReaderThreadStopped = true;
      if (VERBOSE) Log.d(TAG, "Thread stopped");
    }

    private void requestStop() {
      isReaderThreadStopping = true;
    }

    private void seekToUs(long seekTimeUs) {
      // The state check only logs a warning. The target is stored and SEEK is posted in every
      // state.
      if (state != STATE_PREPARING && state != STATE_PAUSED && state != STATE_SEEKING) {
        com.ixneren.common.android.Log.w(TAG, "Seek ignored. state=" + state);
      }
      // Example: a request of 12,000,000 us on a 10,000,000 us duration stores 10,000,000.
      this.seekToTimeUs = Math.min(seekTimeUs, getDurationUs());
      // While PREPARING, the state is kept so that first-frame handling performs this seek and
      // clears the posted action.
      if (state != STATE_PREPARING) {
        setState(STATE_PAUSED);
      }
      readerThreadAction.setAction(ReaderThreadAction.ACTION_SEEK);
    }

    private void setState(int newState) {
      if (VERBOSE) Log.d(TAG, "Change state " + this.state + " -> " + newState);
      this.state = newState;
    }

    private void readVideoFrames() throws IOException {
      MediaCodec decoder = null;

      try {
        // Each pass creates a decoder, decodes until end of stream or stop, releases the decoder,
        // and then waits for an action before the next pass.
        while (!isReaderThreadStopping) {
          MediaFormat format = extractor.getTrackFormat(trackIndex);

          // the decoder is configured with an explicit max input size
          format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);

          if(VERBOSE) Log.d(TAG, "Allocating outputs surface");

          String mime = format.getString(MediaFormat.KEY_MIME);
          if(VERBOSE) Log.d(TAG, "Allocating decoder for mime " + mime+ ". File path: " + filePath);

          decoder = MediaCodec.createDecoderByType(mime);

          readUntilEndOfInput(format, decoder);
          releaseDecoder(decoder);
          decoder = null;

          waitForEndOfVideoAction();
        }

      } catch (Exception e) {
        HandledExceptionLoggerFactory.getInstance().logException(e);
        throw new IOException(e);

      } finally {
        // Releases a decoder left live by an exception mid-pass, then the extractor and the
        // surface. After this the player can't decode again until prepared anew.
        releaseDecoder(decoder);

        extractor.release();
        extractor = null;

        surface.release();
      }
    }

    /**
     * Blocks in PAUSED until START, STOP or SEEK arrives. PAUSE is consumed and ignored, and the
     * wait continues.
     */
    private void waitForEndOfVideoAction() {
      if (!isReaderThreadStopping) {
        if (VERBOSE) Log.d(TAG, "Waiting for EOS action");
        setState(STATE_PAUSED);
        boolean actionReceived = false;
        while (!actionReceived) {
          int action = readerThreadAction.waitForAction();

          switch (action) {
            case ReaderThreadAction.ACTION_START:
              actionReceived = true;
              break;

            case ReaderThreadAction.ACTION_STOP:
              if (VERBOSE) Log.d(TAG, "EOS Action command:stop");
              actionReceived = true;
              isReaderThreadStopping = true;
              break;

            case ReaderThreadAction.ACTION_SEEK:
              if (VERBOSE) Log.d(TAG, "EOS Action command:seek " + seekToTimeUs + " us");
              actionReceived = true;
              setState(STATE_SEEKING);
              // Maps playback time to file time: a 2,000,000 us target at speed 2 seeks the
              // extractor to 4,000,000 us. Mode 0 is the previous sync frame.
              extractor.seekTo((long) (seekToTimeUs * speedFactor), 0);
              break;
          }
        }
      }
    }

    private void readUntilEndOfInput(MediaFormat format, MediaCodec decoder) throws IOException {
      // Configuring with the surface lets output buffers render directly when released with render
      // set to true.
      decoder.configure(format, surface, null, 0);
      decoder.start();

      ByteBuffer[] decoderInputBuffers = decoder.getInputBuffers();
      MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
      boolean outputDone = false, inputDone = false;
      // playbackStartMs is the clock time that matches playback time 0, playbackBaseTimeMs is the
      // position carried across frames and pauses, and lastInputTimeMs is when input end of stream
      // was sent.
      long playbackStartMs = 0;
      int playbackBaseTimeMs = 0;
      long lastInputTimeMs = 0;

      while (!outputDone && !isReaderThreadStopping) {
        if (VERBOSE) Log.d(TAG, "Reader thread loop inputDone=" + inputDone + " outputDone=" + outputDone );

        if (!inputDone) {
          // A 10,000 us (10 ms) timeout keeps the loop alternating between feeding input and
          // draining output.
          int inputBufIndex = decoder.dequeueInputBuffer(10000);
          if (inputBufIndex >= 0) {
            ByteBuffer inputBuf = decoderInputBuffers[inputBufIndex];

            int chunkSize = extractor.readSampleData(inputBuf, 0);
            if (VERBOSE) Log.d(TAG, "Read Chunk size " + chunkSize);
            // A negative size means no samples are left, so an empty buffer flagged as end of
            // stream is queued.
            if (chunkSize < 0) {
              decoder.queueInputBuffer(inputBufIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
              inputDone = true;
              if (VERBOSE) Log.d(TAG, "sent input EOS");

              lastInputTimeMs = clock.getCurrentTimeMillis();
            } else {
              if (extractor.getSampleTrackIndex() != trackIndex) {
                com.ixneren.common.android.Log.w(TAG, "WEIRD: got sample from track " + extractor.getSampleTrackIndex() + ", expected " + trackIndex);
              }

              long presentationTimeUs = extractor.getSampleTime();
              decoder.queueInputBuffer(inputBufIndex, 0, chunkSize, presentationTimeUs, 0 /*flags*/);
              if (VERBOSE) Log.d(TAG, "Queued buffer, size=" + chunkSize +" presentationTimeUs=" + presentationTimeUs  + " delta: " + (presentationTimeUs / 1000 - seekToTimeUs / 1000));

              // Advances only after queueing, so the size, time and track index read above all
              // refer to the same sample.
              extractor.advance();
            }
          } else {
            if (VERBOSE) Log.d(TAG, "Input buffer not available");
          }
        }
        // Gives up 1 second after input end of stream if the decoder never emits output end of
        // stream.
        if (inputDone && !outputDone) {
          long timeSinceInputDoneMs = clock.getCurrentTimeMillis() - lastInputTimeMs;
          if (timeSinceInputDoneMs >= 1000) {
            HandledExceptionLoggerFactory.getInstance().logException(new IllegalStateException("Giving up on waiting for outputDone"));
            outputDone = true;
          }
        }

        if (!outputDone) {
          int decoderStatus = decoder.dequeueOutputBuffer(info, 10000);
          if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
            // no output available yet
            if (VERBOSE) Log.d(TAG, "No output from decoder available");
          } else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            if (VERBOSE) Log.d(TAG, "Decoder output buffers changed");

          } else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            MediaFormat newFormat = decoder.getOutputFormat();
            if (VERBOSE) Log.d(TAG, "Decoder output format changed: " + newFormat);

          } else if (decoderStatus < 0) {
            throw new IllegalStateException("Unexpected result from decoder.dequeueOutputBuffer: " + decoderStatus);
          } else {
            if (VERBOSE) Log.d(TAG, "surface decoder given buffer " + decoderStatus + " size " + info.size);

            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
              if (VERBOSE) Log.d(TAG, "Output EOS");
              outputDone = true;
            }

            // Zero-size buffers, such as a bare end-of-stream marker, are neither paced nor
            // rendered.
            boolean doRender = (info.size != 0);

            long currentTimeMs = clock.getCurrentTimeMillis();
            int currentPlaybackTimeMs = (int) (currentTimeMs - playbackStartMs);

            if (doRender) {
              // Example: a pts of 3,000,000 us at speed 1.5 gives 3000 / 1.5 = 2000 ms.
              int frameShouldStartAfterMs = (int) ((info.presentationTimeUs / 1000) / speedFactor);

              if (state == STATE_PLAYING) {
                // Sleeps until the frame is due: due at 2000 ms and now at 1950 ms means a 50 ms
                // sleep.
                if (currentPlaybackTimeMs < frameShouldStartAfterMs) {
                  int sleepTimeMs = frameShouldStartAfterMs - currentPlaybackTimeMs;
                  if (VERBOSE) Log.d(TAG, "Waiting " + sleepTimeMs + " at " + currentPlaybackTimeMs);
                  clock.sleep(sleepTimeMs);
                  if (VERBOSE) Log.d(TAG, "Wait ended");
                }
              } else if (state == STATE_SEEKING) {
                int seekTimeMs = (int) (seekToTimeUs / 1000);
                // The seek completes at the first decoded frame whose playback time reaches the
                // target, decoding forward from the previous sync frame, or at any frame once
                // input has ended.
                boolean isOverdue = (frameShouldStartAfterMs >= seekTimeMs);
                if (inputDone || isOverdue) {
                  setState(STATE_PAUSED);
                  if (VERBOSE) Log.d(TAG, "Seek complete @ " + seekTimeMs);
                  if (onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete(SurfaceVideoPlayer.this);
                  }

                  // Playback resumes from the seek target rather than from the frame's own time.
                  playbackBaseTimeMs = seekTimeMs;
                }
              }
            }

            if(frameSyncChecker != null) {
              if(VERBOSE) Log.d(TAG, "Start waiting for frameSyncChecker");
              boolean isReady = false;

              // We wait in a loop using shorter waits, so that a new action or a state change ends the wait
              int timeout = 30;
              // The wait ends when the checker reports ready, the state leaves PLAYING, or an
              // action is pending.
              while(!isReady && state == STATE_PLAYING && ! readerThreadAction.hasAction()) {
                isReady = frameSyncChecker.awaitReadyForFrame(200);
                timeout--;
              }
              if(VERBOSE) Log.d(TAG, "Ended waiting for frameSyncChecker");
            }

            if (doRender) {
              // Recorded in playback time just before the frame is handed to the surface.
              lastFramePresentationTimeUs = (long) (info.presentationTimeUs / speedFactor);
            }
            decoder.releaseOutputBuffer(decoderStatus, doRender /* render to surface */);

            if (doRender) {
              // The first rendered frame after decoder start moves the state to PAUSED, notifies
              // onPrepared, and then applies any seek requested during preparation.
              if(state == STATE_PREPARING) {
                setState(STATE_PAUSED);

                if(onPreparedListener != null) {
                  onPreparedListener.onPrepared(SurfaceVideoPlayer.this);
                }

                if (seekToTimeUs > 0) {
                  if (VERBOSE) Log.d(TAG, "Starting initial seek to " + seekToTimeUs + " us");
                  extractor.seekTo((long) (seekToTimeUs * speedFactor), 0);
                  setState(STATE_SEEKING);
                  // Drops the SEEK posted during preparation, because its target was just applied
                  // here.
                  readerThreadAction.clearAction();
                }
                currentPlaybackTimeMs = 0;
              } else if(state == STATE_PLAYING) {
                if (VERBOSE) Log.d(TAG, "Checking reader action");
                // getAction consumes whatever is pending; only PAUSE changes anything here, and
                // any other action read here is cleared with no effect.
                int action = readerThreadAction.getAction();
                if (action == ReaderThreadAction.ACTION_PAUSE) {
                  if (VERBOSE) Log.d(TAG, "Changing stat e to paused");
                  setState(STATE_PAUSED);
                } else {
                  currentPlaybackTimeMs = playbackBaseTimeMs;
                }
              } else {
                currentPlaybackTimeMs = playbackBaseTimeMs;
              }

              // Blocks for the next action. On START, playbackStartMs is rebased so the position
              // continues: paused at 2000 ms and resumed at clock 50,000 gives a start of 48,000.
              if (state == STATE_PAUSED) {
                if (VERBOSE) Log.d(TAG, "Paused, waiting for action");
                int command = readerThreadAction.waitForAction();
                switch (command) {
                  case ReaderThreadAction.ACTION_START:
                    if (VERBOSE) Log.d(TAG, "Action command:start");
                    setState(STATE_PLAYING);
                    // we're playing from the seek time.
                    playbackStartMs = clock.getCurrentTimeMillis() - currentPlaybackTimeMs;
                    break;

                  case ReaderThreadAction.ACTION_SEEK:
                    if (VERBOSE) Log.d(TAG, "Action command:seek " + seekToTimeUs + " us");
                    extractor.seekTo((long)(seekToTimeUs * speedFactor), 0);
                    setState(STATE_SEEKING);
                    // Discards input and output queued before the seek, so frames from the old
                    // position are not rendered. After the flush, input resumes from the
                    // repositioned extractor even if it had already reached end of stream.
                    decoder.flush();
                    inputDone = false;
                    break;

                  case ReaderThreadAction.ACTION_STOP:
                    if (VERBOSE) Log.d(TAG, "Action command:stop");
                    isReaderThreadStopping = true;
                    break;

                  // A PAUSE arriving here leaves the state PAUSED, so the next rendered frame
                  // blocks again.
                  default:
                    if (VERBOSE) Log.d(TAG, "Unknown pause action received: " + command);
                    break;
                }
              }

              // Carries the position forward for the next frame's pause or resume.
              playbackBaseTimeMs = currentPlaybackTimeMs;
            }

          }
        }
      }
    }
  }

  /**
   * Handling of actions done on the reader thread.
   */
  private static class ReaderThreadAction
  {
    /**
     * ACTION_WAIT means no action is pending. The other values are commands for the reader thread.
     */
    private static final int ACTION_WAIT = 0;
    private static final int ACTION_START = 1;
    private static final int ACTION_STOP = 2;
    private static final int ACTION_SEEK = 3;
    private static final int ACTION_PAUSE = 4;

    private int action = ACTION_WAIT;

    public synchronized void clearAction() {
      setAction(ACTION_WAIT);
    }

    public synchronized void setAction(int action) {
      // Posting the same action again changes nothing and wakes no one. A new action overwrites
      // one not yet consumed.
      if (this.action != action) {
        this.action = action;
        if (action != ACTION_WAIT) {
          // we have a new action, wake up
          notifyAll();
        }
      }
    }

    /**
     * Blocks until an action is pending, ignoring interrupts, then returns it and resets the slot
     * to WAIT.
     */
    int waitForAction() {
      synchronized (this) {
        while (action == ACTION_WAIT) {
          try {
            wait();
          } catch (InterruptedException e) {
          }
        }

        int retval = action;
        action = ACTION_WAIT;
        return retval;
      }
    }

    /**
     * Non-blocking read-and-clear; returns ACTION_WAIT when nothing is pending.
     */
    public synchronized int getAction() {
      int retval = action;
      action = ACTION_WAIT;
      return retval;
    }

    /**
     * Peeks without consuming, so the action stays for a later getAction or waitForAction.
     */
    boolean hasAction() {
      return action != ACTION_WAIT;
    }
  }
}
