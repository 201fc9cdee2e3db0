/*
 * Plays an AudioDataSource through an Android AudioTrack in streaming mode. The constructor makes
 * itself the source's target and starts a writer thread and a prefetch thread. addSamples creates
 * the track when the first samples arrive and queues every buffer in a bounded
 * BlockingSamplesQueue. The writer thread feeds the queue into the track only once a track exists
 * and play has been called. A null samples array ends playback after the queued buffers are
 * written, while stop() drops them; the writer thread stops and releases the track when it exits.
 */
package com.ixneren.common.android.media.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.ixneren.common.Clocks;
import com.ixneren.common.android.DebugSettings;

@RequiresApi(api = 18)
public class AudioDataSourcePlayer implements SamplesProcessor {
  static final boolean VERBOSE = DebugSettings.VideoRenderingLib.isVerboseAudio();
  private static final String TAG = AudioDataSourcePlayer.class.getSimpleName();
  /**
   * Volatile because the writer thread reads it.
   */
  private volatile boolean isStartedPlaying;
  private AudioDataSource audioDataSource;
  private volatile AudioTrack audioTrack;
  private AudioTrackWriterThread audioTrackWriter;
  /**
   * Records that play was requested; the track may not exist yet.
   */
  private boolean canStartPlaying;
  private PrefetchManagerThread prefetchManager;

  public AudioDataSourcePlayer(AudioDataSource audioDataSource) {
    audioTrackWriter = new AudioTrackWriterThread();
    canStartPlaying = false;
    isStartedPlaying = false;

    this.audioDataSource = audioDataSource;
    // Throws if the source already has a target.
    this.audioDataSource.setTargetSamplesProcessor(this);

    audioTrackWriter.start();
    prefetchManager = new PrefetchManagerThread(audioDataSource, Clocks.getSystemClock());
    prefetchManager.start();
  }


  /**
   * @return whether the audio data source is ready to be played from the first moment.
   */
  public boolean isReady() {
    // Once a track exists, samples are already flowing.
    if (audioTrack != null) {
      return true;
    }

    for (AudioDataSource.RequiredAudioCreator requiredAudioCreator : audioDataSource.getRequiredAudioCreators()) {
      // Only creators starting at offset 0 have to be ready; later ones can catch up during
      // playback.
      if (requiredAudioCreator.getStartTimeUs() == 0 && !requiredAudioCreator.getAudioCreator().isReady()) {
        return false;
      }
    }
    return true;
  }


  private void createAudioTrack(){
    int audioChannels = audioDataSource.getChannelCount();
    int sampleRate = audioDataSource.getSampleRate();
    int channelConfig;
    // Any channel count other than 1 is played as stereo.
    if (audioChannels == 1) {
      channelConfig = AudioFormat.CHANNEL_OUT_MONO;
    } else {
      channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
    }

    // The smallest buffer the platform accepts for this format.
    int minBufferSize = AudioTrack.getMinBufferSize(
        sampleRate,
        channelConfig,
        AudioFormat.ENCODING_PCM_16BIT
    );

    audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
        channelConfig,
        AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STREAM);

    if (VERBOSE) {
      Log.d(TAG, "Created audio track " + sampleRate);
    }
  }

  @Override
  public void addSamples(long relativeTimeUs, short[] audioBytes, int maxSampleIndex) {
    // A null array marks the end of the stream; it is not queued.
    if (audioBytes ==  null) {
      stop(StopMode.ONCE_ALL_BUFFERS_WRITTEN);
      return;
    }

    // Samples that arrive after a stop are dropped, as no writer is left to take them off the
    // queue.
    if (audioTrackWriter.stopping) {
      return;
    }

    if (VERBOSE) {
      Log.d(TAG, "Received samples " + maxSampleIndex);
    }

    // The track is created when the first samples arrive, using the source's rate and channels.
    if (audioTrack == null) {
      createAudioTrack();
      // If play came before any samples, playback starts now.
      if (canStartPlaying) {
        startPlaying();
      }
    }

    audioTrackWriter.write(audioBytes, maxSampleIndex);
  }

  public void play() {
    if (canStartPlaying) {
      return;
    }

    // When no track exists yet, play is only recorded and addSamples starts playback later.
    canStartPlaying = true;

    if (audioTrack != null) {
      startPlaying();
    }
  }

  private void startPlaying() {
    if (VERBOSE) {
      Log.d(TAG, "Start playing");
    }
    // The track plays and the flag is set before the writer is woken, so the writer sees it can
    // write.
    audioTrack.play();
    isStartedPlaying = true;
    audioTrackWriter.startPlaying();
  }

  private void stop(StopMode bufferedSamplesStopMode) {
    if (VERBOSE) {
      Log.d(TAG, "Stop playing. mode=" +bufferedSamplesStopMode);
    }

    // Stopping also stops the prefetch thread; canStartPlaying is cleared so a later play call is
    // not ignored.
    prefetchManager.requestStop();
    audioTrackWriter.requestStop(bufferedSamplesStopMode);
    canStartPlaying = false;
  }

  public void stop() {
    stop(StopMode.IMMEDIATELY);
  }

  /**
   * A thread used to write actual samples to the audio track.
   */
  class AudioTrackWriterThread extends Thread {
    private BlockingSamplesQueue buffersQueue;
    private volatile boolean stopping;
    private volatile boolean writePendingBuffers;

    AudioTrackWriterThread() {
      stopping = false;
      writePendingBuffers = true;
      buffersQueue = new BlockingSamplesQueue();
      setPriority(Thread.MAX_PRIORITY);
    }

    void write(short[] audioBytes, int maxSampleIndex) {
      // addLast blocks while the queue is full, which holds back the producer until the writer
      // catches up.
      buffersQueue.addLast(new SamplesBuffer(audioBytes, maxSampleIndex));
      synchronized (this) {
        notify();
      }
    }

    void startPlaying() {
      synchronized (this) {
        notify();
      }
    }

    void requestStop(StopMode bufferedSamplesStopMode) {
      if (VERBOSE) {
        Log.d(TAG, "Audio track writer stop request. mode=" + bufferedSamplesStopMode);
      }
      stopping = true;
      // IMMEDIATELY clears writePendingBuffers, so the writing loops skip the remaining buffers.
      writePendingBuffers = bufferedSamplesStopMode == StopMode.ONCE_ALL_BUFFERS_WRITTEN;

      synchronized (this) {
        notify();
      }
    }

    @Override
    public void run() {
      // When stopping immediately, pending buffers are dropped instead of waited for.
      while (!stopping || (writePendingBuffers && !buffersQueue.isEmpty())) {
        if (isStartedPlaying && audioTrack != null) {
          // Drains every queued buffer while playing; each write blocks until the track accepts
          // the data.
          while (writePendingBuffers && !buffersQueue.isEmpty()) {
            short[] samples = buffersQueue.getFirst().getSamples();
            audioTrack.write(samples, 0, samples.length); // blocking
            if (VERBOSE) {
              Log.d(TAG, "Audio track writer writing " + samples.length);
            }
          }
        }

        synchronized (this) {
          boolean hasPending = writePendingBuffers && !buffersQueue.isEmpty();
          boolean canWrite = isStartedPlaying && audioTrack != null;
          // Sleeps when no progress is possible: nothing is pending while running, or buffers are
          // pending but the track is not playing. Every notifier takes this lock, so a notify
          // cannot slip in between this check and wait.
          if ((!stopping || hasPending) && !(canWrite && hasPending)) {
            try {
              wait();
            } catch (InterruptedException e) {
            }
          }
        }
      }

      // Dropped buffers are removed so that a producer blocked on a full queue can return.
      while (!buffersQueue.isEmpty()) {
        buffersQueue.getFirst();
      }

      // The track is stopped and released here on the writer thread, so it is never released while
      // a write is in progress.
      if (audioTrack != null) {
        audioTrack.stop();
        audioTrack.release();
        audioTrack = null;
      }

      if (VERBOSE) {
        Log.d(TAG, "Audio track writer stopped");
      }
    }
  }

  /**
   * IMMEDIATELY drops queued buffers; ONCE_ALL_BUFFERS_WRITTEN plays them out first.
   */
  private enum StopMode {
    IMMEDIATELY,
    ONCE_ALL_BUFFERS_WRITTEN
  }
}
