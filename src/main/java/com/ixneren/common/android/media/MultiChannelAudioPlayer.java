/*
 * Plays several audio tracks and one-shot sound effects in step with a timeline of audio changes
 * built from a movie script. The public operations each submit a task to one single-thread queue,
 * so they run one at a time and in call order. A seek prepares the players needed at its timecode
 * and waits for them, then records that timecode in lastSeekTimecode. Start plays the tracks
 * active at that timecode and schedules every later change on a timer pool, with delays measured
 * from the moment start runs. Timer tasks run on the pool's threads and share the player map and
 * the recorded seek timecode with the queue thread.
 */
package com.ixneren.common.android.media;

import android.content.Context;
import android.support.annotation.WorkerThread;

import com.ixneren.common.Benchmark;
import com.ixneren.common.Callbacks;
import com.ixneren.common.MultiBenchmark;
import com.ixneren.common.Nullable;
import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.HandledExceptionLogger;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.video.GlAnimatedMovieScript;
import com.ixneren.common.android.video.GlScriptAudioTrackObject;
import com.ixneren.common.android.video.audio.AudioChange;
import com.ixneren.common.android.video.audio.AudioData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MultiChannelAudioPlayer {
  /**
   * Called on the UI thread once a seek has finished, including when it gave up after the wait
   * timeout.
   */
  public interface OnSeekCompleteListener {
    void onSeekComplete();
  }

  public interface OnErrorListener {
    void onError(int what, int extra);
  }

  private static String TAG = "MultiChannelAudioPlayer";

  /**
   * Lead time in ms: a track's player is prepared this long before the timeline position where it
   * starts playing.
   */
  private static final int PREPARE_TIME_MS = 500;
  /**
   * A prepare task that fires more than this many ms after its expected wall-clock time is
   * dropped.
   */
  private static final int MAX_ALLOWED_LATE_TIME_MS = 300;
  /**
   * Number of threads in the timer pool, so tasks for different timecodes can run at the same
   * time.
   */
  private static final int MAX_CONCURRENT_TIMERS = 4;

  /**
   * Track id and volume of one track that is active at a timecode; volume is mutable so a later
   * volume change can overwrite it.
   */
  private static class PlayingTrackInfo {
    int trackId;
    float volume;

    PlayingTrackInfo(int trackId, float volume) {
      this.trackId = trackId;
      this.volume = volume;
    }

    @Override
    public String toString() {
      return "PlayingTrackInfo{" +
          "trackId=" + trackId +
          ", volume=" + volume +
          '}';
    }
  }

  private final Context context;
  /**
   * Prepared players keyed by track id; null before the first script and after a reset. It is a
   * concurrent map because both the queue thread and the timer threads add and remove players.
   */
  private Map<Integer, FadeOutMediaPlayer> trackPlayers;

  private SoundEffectsPlayer soundEffectsPlayer;
  private AudioData audioData;

  /**
   * Written only by queued tasks; pause uses it to decide whether there is anything to pause.
   */
  private boolean isPlaying = false;

  /**
   * Holds the scheduled change tasks; stopping the timers clears its queue.
   */
  private ScheduledThreadPoolExecutor timers = new ScheduledThreadPoolExecutor(MAX_CONCURRENT_TIMERS);
  /**
   * Timeline position of the last finished seek, used as time zero both for the players started by
   * start and for every timer delay. It is volatile because timer threads read it too.
   */
  private volatile int lastSeekTimecode;
  private OnSeekCompleteListener externalOnSeekCompleteListener;
  /**
   * Default error listener attached to each player; a seek swaps in its own listener and puts this
   * one back afterwards.
   */
  private Callbacks.Callback<String> internalOnErrorListener = new Callbacks.Callback<String>() {
    @Override
    public void callback(String error) {
      Log.e(TAG, "Got error: " + error);
    }
  };

  /**
   * Single worker thread through which every public operation runs, so the operations never
   * overlap each other.
   */
  private ExecutorService pendingOperationsQueue;

  public MultiChannelAudioPlayer(Context context) {
    pendingOperationsQueue = Executors.newSingleThreadExecutor();
    // Keeps the application context rather than the one passed in; it is used to create player
    // implementations.
    this.context = context.getApplicationContext();
  }

  /**
   * Load all audios from the script and create mappings from timecodes to changes
   * @param movieScript null allowed to mean unset
   */
  public void setScript(final GlAnimatedMovieScript movieScript) {
    // Runs on the operation queue, so it takes effect only after any earlier start, seek or stop
    // has finished.
    pendingOperationsQueue.submit(new Runnable() {
      @Override
      public void run() {
        Log.logMethodStart(movieScript == null ? "with NULL" : "with script");
        Log.debugAssert(!isPlaying());

        // Old players and effects are freed before the new timeline replaces the data they were
        // built from.
        if (trackPlayers != null) {
          unloadAllMediaPlayers();
        }
        if (soundEffectsPlayer != null) {
          soundEffectsPlayer.destroy();
        }
        // A fresh empty map; players are created later by seeks and prepare timers, not here.
        trackPlayers = new ConcurrentHashMap<>();
        if (movieScript != null) {
          audioData = AudioData.createFromMovieScript(movieScript);
          soundEffectsPlayer = new SoundEffectsPlayer(audioData.getEffects(), 1);
        } else {
          // release only queues a reset behind this task, so the reset runs later and then nulls
          // both trackPlayers and audioData again.
          release();
          audioData = new AudioData();
        }
      }
    });
  }

  /**
   * Prepares, during a seek, the tracks whose prepare timer would fall at or before the seek
   * position, because startAudioChangeTimers only schedules prepare timers later than
   * lastSeekTimecode.
   */
  @WorkerThread
  private void loadUpcomingMediaPlayers(final int timecode) {
      // Load players that don't have time to be prepared in advance

      Map<Integer, List<AudioChange>> timeline = audioData.getTimeline();
      for (Map.Entry<Integer, List<AudioChange>> entry : timeline.entrySet()) {
        int ct = entry.getKey();
        List<AudioChange> changes = entry.getValue();

        for (AudioChange change : changes) {
          // Example: seeking to 1000 with a track starting at 1300 gives 1300 - 500 = 800, which
          // is not after 1000, so the player is prepared now. A start at 1600 gives 1100, which is
          // later, and that one is left to its prepare timer.
          if (ct > timecode && change.getChangeType() == AudioChange.Type.START_PLAYING && ct - PREPARE_TIME_MS <= timecode) {
            Log.d(TAG, "Preparing track now as we will not have time to schedule a taks for it: " + ct  + " : " + change);
            // Same lock as AudioTrackPrepareTask, so loading here does not run alongside a timer
            // thread's load.
            synchronized (MultiChannelAudioPlayer.this) {
              loadMediaPlayersForTimecode(ct);
            }
          }
        }
      }
  }

  /**
   * Creates a player for each track active at the timecode that has none yet, opens the track's
   * file and moves it to the file position matching that timecode. Tracks that already have a
   * player are left as they are.
   */
  private void loadMediaPlayersForTimecode(int timecode) {
    Log.d(TAG, "preparing media player for timecode: " + timecode);

    for (PlayingTrackInfo playingTrackInfo : getTracksForTimecode(timecode)) {
      FadeOutMediaPlayer player = trackPlayers.get(playingTrackInfo.trackId);
      GlScriptAudioTrackObject audioTrack = audioData.getTrackById(playingTrackInfo.trackId);
      // Nothing is done for an existing player here; SeekHandler moves it to the new position.
      if (player != null) {
        Log.d(TAG, "track: " + playingTrackInfo.trackId + " already prepared, just seeking.");
      } else if (audioTrack != null) {

        MediaPlayerImplementation mediaPlayerImplementation = null;
        try {
          Benchmark bmarkPrepare = Benchmark.start("prepare");
          Log.d(TAG, "preparing: track: " + audioTrack.getId() + " path: " + audioTrack.getFilePath());
          mediaPlayerImplementation = MediaPlayerImplementationFactory.newInstance(context);
          mediaPlayerImplementation.prepare(audioTrack.getFilePath());
          // Converts the timeline position to a position within the track's file.
          mediaPlayerImplementation.seekTo(audioTrack.getOffsetForTimecode(timecode));
          Log.d(TAG, "took: " + bmarkPrepare.end().toString());

          FadeOutMediaPlayer fadeOutMediaPlayer = new FadeOutMediaPlayer(mediaPlayerImplementation);
          fadeOutMediaPlayer.setOnErrorListener(internalOnErrorListener);
          trackPlayers.put(audioTrack.getId(), fadeOutMediaPlayer);
          Log.d(TAG, "concurrent media players: " + trackPlayers.size());
        } catch (IOException e) {
          mediaPlayerImplementation.release();
          HandledExceptionLogger handledExceptionLogger = HandledExceptionLoggerFactory.getInstance();
          handledExceptionLogger.log("error preparing track: " + audioTrack.getId() + " path: " + audioTrack.getFilePath());
          handledExceptionLogger.logException(e);
        }
      } else {
        Log.debugAssert("playing track does not exist in audioData?!");
      }
    }
  }

  private void unloadAllMediaPlayers() {

    Log.d(TAG, "unloading all media players");

    Iterator<FadeOutMediaPlayer> iterator = trackPlayers.values().iterator();
    while (iterator.hasNext()) {
      releaseMediaPlayer(iterator.next());
      // Removing through the iterator empties the map while walking it, with each player released
      // before its entry goes.
      iterator.remove();
    }
  }

  private void unloadMediaPlayer(int trackId) {
    Log.d(TAG, "Unloading media player for : " + trackId);

    // A missing entry gives null; releaseMediaPlayer then does nothing for it.
    FadeOutMediaPlayer player = trackPlayers.remove(trackId);
    Log.debugAssert(player != null, "unload called for a non-existing player for trackId: " + trackId);
    releaseMediaPlayer(player);

    Log.d(TAG, "concurrent media players: " + trackPlayers.size());
  }

  private void releaseMediaPlayer(FadeOutMediaPlayer player) {
    if (player != null) {
      player.release();
    }
  }

  /**
   * Does nothing unless a script has been set and the player map exists; normally a seek runs
   * first, so the players are prepared and lastSeekTimecode is current.
   */
  public void start() {
    pendingOperationsQueue.submit(new Runnable() {
      @Override
      public void run() {
        if (audioData == null || trackPlayers == null) {
          Log.d(TAG, "start called without a script or players");
          return;
        }
        Log.d(TAG, "starting playing from last seek timecode: " + lastSeekTimecode);

        isPlaying = true;

        // Schedules only changes after lastSeekTimecode; changes exactly at that timecode are
        // handled just below.
        startAudioChangeTimers();

        // Tracks active at the seek position, including those whose START_PLAYING is exactly at
        // it, are started immediately with their computed volume.
        List<PlayingTrackInfo> tracksForTimecode = getTracksForTimecode(lastSeekTimecode);

        for (PlayingTrackInfo playingTrackInfo : tracksForTimecode) {
          FadeOutMediaPlayer player = trackPlayers.get(playingTrackInfo.trackId);
          if (player != null) {
            player.setVolume(playingTrackInfo.volume, playingTrackInfo.volume);

            player.start();
            Log.d(TAG, "playing track: " + playingTrackInfo.trackId + " with volume: " + playingTrackInfo.volume);
          } else {
            Log.d(TAG, "Error playing track: " + playingTrackInfo.trackId + " as it has been removed following an error, or not been prepared.");
          }
        }

        // Effects exactly at the seek position have no timer, so they are played here; effects
        // before it are never replayed.
        List<AudioChange> changes = audioData.getTimeline().get(lastSeekTimecode);
        if (changes != null) {
          for (AudioChange change : changes) {
            if (change.getChangeType() == AudioChange.Type.PLAY_EFFECT) {
              soundEffectsPlayer.play(change.getTrackId(), change.getParam());
            }
          }
        }
      }
    });
  }

  /**
   * Does nothing when not playing. Clearing the timers first stops further scheduled changes from
   * restarting players while they are being paused.
   */
  public void pause() {
    pendingOperationsQueue.submit(new Runnable() {
      @Override
      public void run() {
        if (!isPlaying) {
          return;
        }

        Log.d(TAG, "pausing at: ");

        // Only queued timer tasks are removed; a task already running on a timer thread still
        // finishes.
        stopAudioChangeTimers();
        isPlaying = false;

        Iterator<FadeOutMediaPlayer> playingIterator = trackPlayers.values().iterator();
        while (playingIterator.hasNext()) {
          FadeOutMediaPlayer player = playingIterator.next();
          if (player != null && player.isPlaying()) {
            player.pause();
          }
        }
      }
    });

  }

  /**
   * Unlike pause, this also frees every player; the map stays, empty, so the next start plays
   * nothing until a seek loads players again.
   */
  public void stop() {
    pendingOperationsQueue.submit(new Runnable() {
      @Override
      public void run() {
        Log.d(TAG, "stopping");
        isPlaying = false;
        stopAudioChangeTimers();

        for (FadeOutMediaPlayer player : trackPlayers.values()) {
          if (player.isPlaying()) {
            player.stop();
          }
        }
        unloadAllMediaPlayers();
      }
    });
  }

  /**
   * Queued like the other operations; the queue thread stays blocked until this seek finishes or
   * times out.
   */
  public void seekTo(final int timecode) {
    pendingOperationsQueue.submit(new Runnable() {
      @Override
      public void run() {

        Log.d(TAG, "seeking to: " + timecode);
        if (audioData == null || trackPlayers == null) {
          Log.d(TAG, "seek called without script or players. aborting.");
          return;
        }


        // A new handler per seek, so its latch, track list and benchmark belong to that seek
        // alone.
        new SeekHandler().seekTo(timecode);

      }
    });
  }

  /**
   * Prepares and positions all players for one timecode, then waits for each of them to report
   * done or failed before recording the timecode.
   */
  private class SeekHandler {

    /**
     * Upper bound on the wait for all track seeks; after it the seek finishes anyway.
     */
    private static final long MAX_SEEK_WAIT_TIME_MS = 2000;
    /**
     * One count per active track. It is counted down when a seek completes or fails, or at once
     * when the track has no player.
     */
    CountDownLatch doneSeeks;
    List<PlayingTrackInfo> listOfTracks;
    private MultiBenchmark bmark;

    public void seekTo(final int timecode) {
      bmark = new MultiBenchmark("seek");
      startSeeking(timecode);
    }

    @WorkerThread
    private void startSeeking(final int timecode) {
      bmark.mark("loadMediaPlayers");
      // Upcoming tracks are loaded first, then those active at the timecode itself; sound effects
      // are loaded after both.
      loadUpcomingMediaPlayers(timecode);
      loadMediaPlayersForTimecode(timecode);
      bmark.mark("loadSoundEffects");
      soundEffectsPlayer.load();

      listOfTracks = getTracksForTimecode(timecode);
      // With no active tracks the count is zero and the wait below returns at once.
      doneSeeks = new CountDownLatch(listOfTracks.size());

      if (listOfTracks.size() > 0) {
        for (PlayingTrackInfo playingTrackInfo : listOfTracks) {
          final GlScriptAudioTrackObject track = audioData.getTrackById(playingTrackInfo.trackId);

          final int anchorTimecode = timecode;
          int offsetForTimecode = track.getOffsetForTimecode(anchorTimecode);

          final FadeOutMediaPlayer trackPlayer = trackPlayers.get(playingTrackInfo.trackId);
          // An unprepared track must still count down, or the wait would always run to the
          // timeout.
          if (trackPlayer == null) {
            Log.w(TAG, "can't seek track : " + track.getId() + " to: " + offsetForTimecode + " media player not prepared.");
            doneSeeks.countDown();
          } else {
            // Both listeners are set before seekTo, so a quick completion or error is not missed.
            // Each restores the default error listener when it fires.
            trackPlayer.setOnSeekCompleteListener(new Runnable() {
              @Override
              public void run() {
                trackPlayer.setOnErrorListener(internalOnErrorListener);
                Log.d(TAG, "player seek complete for track: " + track.getId() + " post seek position:" + trackPlayer.getCurrentPosition());
                doneSeeks.countDown();
              }
            });
            // A seek error drops the track's player, so later starts and timers skip that track.
            trackPlayer.setOnErrorListener(new Callbacks.Callback<String>() {
              @Override
              public void callback(String error) {
                unloadMediaPlayer(track.getId());

                trackPlayer.setOnErrorListener(internalOnErrorListener);
                String errorDetails = "player seek error for track: " + track.getId() + " error: " + error + " removing from prepared players list.";
                Log.e(TAG, errorDetails);
                HandledExceptionLoggerFactory.getInstance().log(errorDetails + " trackInfo: " + track.toString());

                doneSeeks.countDown();
              }
            });
            Log.d(TAG, "seeking track: " + track.getId() + " to: " + offsetForTimecode);

            bmark.mark("seekTrack" + track.getId());
            trackPlayer.seekTo(offsetForTimecode);
          }
        }
      }

      try {
        // A timeout is logged but does not stop the seek; players that have not finished keep
        // their old position.
        if (!doneSeeks.await(MAX_SEEK_WAIT_TIME_MS, TimeUnit.MILLISECONDS)) {
          HandledExceptionLoggerFactory.getInstance().logException(new IllegalStateException("seek wait timeout."));
        }
      } catch (InterruptedException e) {
        Log.e(TAG, "Unexpected interrupt", e);
      }
      bmark.mark("finishSeek");
      // lastSeekTimecode changes only here, after the wait, so start and the timer delays use the
      // new position only once the seek is over.
      finishSeek(timecode);
    }

    private void finishSeek(final int timecode) {
      lastSeekTimecode = timecode;

      bmark.mark("notifyListener");
      // The if covers only the runOnUiThread call, so no task is posted while no listener is set.
      if (externalOnSeekCompleteListener != null)
      AndroidUtil.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          externalOnSeekCompleteListener.onSeekComplete();
        }
      });

      Log.d(TAG, "took: " + bmark.end().toString());
    }
  }

  public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
    this.externalOnSeekCompleteListener = listener;
  }

  /**
   * Read directly without queuing, so it may not yet reflect operations that are still waiting in
   * the queue.
   */
  public boolean isPlaying() {
    return isPlaying;
  }

  /**
   * As this operation resets the player to initial state,
   * it should be called after this instance is no longer in use.
   *
   * It can be restarted playing some other script.
   */
  public void release() {
    // These checks run on the calling thread before the queued reset, so they see state as of the
    // call, not as of the reset.
    Log.debugAssert(!isPlaying, "Should not release while playing");
    Log.debugAssert(timers.getQueue().isEmpty(), "Should not release with queued items");

    // wait already submitted work to complete and then run the release on this thread
    pendingOperationsQueue.submit(new Runnable() {
      @Override
      public void run() {
        reset();
      }
    });

  }

  /**
   * Runs on the queue thread. It frees players, timers, timeline and effects, and nulls
   * trackPlayers and audioData so start and seekTo return early until a new script is set.
   */
  private void reset() {
    Log.d(TAG, "release called");
    Log.debugAssert(!isPlaying, "Should not reset while playing");
    Log.debugAssert(timers.getQueue().isEmpty(), "Should not reset with queued items");
    // A second reset with both fields already null is a no-op.
    if (trackPlayers == null && audioData == null) {
      Log.d(TAG, "already released, skipping.");
      return;
    }

    stopAudioChangeTimers();

    unloadAllMediaPlayers();
    Log.debugAssert(trackPlayers.isEmpty(), "trackPlayers should be empty");
    trackPlayers = null;

    audioData = null;

    if (soundEffectsPlayer != null) {
      soundEffectsPlayer.destroy();
    }
  }

  /**
   * Returns a list of tracks active on the given timecode.
   * If there are several playing changes on the same track, it uses the last one.
   *
   */
  private List<PlayingTrackInfo> getTracksForTimecode(int timecode) {
    // Replays the timeline in order up to and including the timecode, keeping a map keyed by track
    // id, so a later start on the same track replaces the earlier entry.
    Map<Integer, PlayingTrackInfo> timecodeTracks = new HashMap<>();

    Map<Integer, List<AudioChange>> timeline = audioData.getTimeline();
    for (Map.Entry<Integer, List<AudioChange>> entry : timeline.entrySet()) {
      int timecodeWithChanges = entry.getKey();
      List<AudioChange> changes = entry.getValue();

      // The early stop assumes the timeline yields its entries in ascending timecode order.
      if (timecodeWithChanges > timecode) {
        break;
      }

      for (AudioChange change : changes) {
        AudioChange.Type changeType = change.getChangeType();

        // Example: track 1 starts at 0 with volume 1.0, its volume changes to 0.5 at 2000, and
        // track 2 starts at 1000 and stops at 3000. At 2500 the result is track 1 at 0.5 and track
        // 2 at its start volume; at 3000 only track 1 remains.
        if (changeType == AudioChange.Type.START_PLAYING) {
          timecodeTracks.put(change.getTrackId(), new PlayingTrackInfo(change.getTrackId(), change.getParam()));
        } else if (changeType == AudioChange.Type.STOP_PLAYING) {
          timecodeTracks.remove(change.getTrackId());
        } else if (changeType == AudioChange.Type.CHANGE_VOLUME) {
          PlayingTrackInfo trackInfo = timecodeTracks.get(change.getTrackId());
          trackInfo.volume = change.getParam();
        }
      }
    }
    Log.d(TAG, timecode + " -> " + Arrays.toString(timecodeTracks.values().toArray()));

    return new ArrayList<>(timecodeTracks.values());
  }

  /**
   * Builds one timer per timeline timecode after lastSeekTimecode, holding that timecode's changes
   * in their listed order, plus a separate prepare timer for each START_PLAYING.
   */
  private void startAudioChangeTimers() {

    Map<Integer, List<AudioChange>> timeline = audioData.getTimeline();
    for (Map.Entry<Integer, List<AudioChange>> entry : timeline.entrySet()) {
      final int timecode = entry.getKey();
      List<AudioChange> changes = entry.getValue();
      List<Runnable> timerTasks = new ArrayList<>(changes.size());

      for (final AudioChange change : changes) {
        // Changes at or before the seek position are skipped; start has already applied their
        // combined state.
        if (lastSeekTimecode >= timecode) {
          Log.d(TAG, "skipping past change: " + timecode + " : " + change);
          // no need to schedule timers for changes that happened before the last seek position.
          continue;
        }

        Log.d(TAG, "setting up timer for change: " + timecode + " : " + change);

        // Change types without a case here get no timer.
        switch (change.getChangeType()) {
          case START_PLAYING:
            timerTasks.add(new Runnable() {
              @Override
              public void run() {
                float volume = change.getParam();
                Log.d(TAG, timecode + " timer: starting: " + change.getTrackId() + " volume: " + volume);
                FadeOutMediaPlayer player = getMediaPlayer(change);
                if (player == null) {
                  Log.w(TAG, "Player not prepared for track: " + change.getTrackId() + ", not playing.");
                } else {
                  player.setVolume(volume, volume);
                  player.start();
                }
              }
            });
            // Prepares every track active at the start timecode, not only this track; tracks that
            // already have a player are left alone.
            AudioTrackPrepareTask prepareTask = new AudioTrackPrepareTask(timecode, change.getTrackId());

            int prepareTimecode = timecode - PREPARE_TIME_MS;
            // Example: lastSeekTimecode 1000 and a start at 3000 give a prepare timer at 2500,
            // which fires 1500 ms after start. A start at 1300 gives 800, which is skipped because
            // the seek already prepared that track.
            if (prepareTimecode > lastSeekTimecode) {
              addTimer(prepareTimecode, prepareTask);
            } else {
              Log.w(TAG, "not scheduling a prepare-timer for " + timecode + " : " + change + " as it has negative timecode of: " + prepareTimecode);
            }
            break;
          case STOP_PLAYING:
            timerTasks.add(new Runnable() {
              @Override
              public void run() {
                Log.d(TAG, timecode + " timer: stopping: " + change.getTrackId() + " and unloading player");

                FadeOutMediaPlayer player = getMediaPlayer(change);
                if (player == null) {
                  Log.w(TAG, "Player not prepared for track: " + change.getTrackId() + ", not stopping.");
                } else {
                  // Stopping also frees the player, so a later start of this track needs a new
                  // prepare.
                  player.stop();
                  unloadMediaPlayer(change.getTrackId());
                }
              }
            });
            break;
          case CHANGE_VOLUME:
            timerTasks.add(new Runnable() {
              @Override
              public void run() {
                float volume = change.getParam();
                Log.d(TAG, timecode + " timer: change volume: " + change.getTrackId() + " volume: " + volume);
                FadeOutMediaPlayer player = getMediaPlayer(change);
                if (player == null) {
                  Log.w(TAG, "Player not prepared for track: " + change.getTrackId() + ", not changing volume.");
                } else {
                  player.setVolume(volume, volume);
                }
              }
            });
            break;
          case FADE_OUT:
          timerTasks.add(new Runnable() {
              @Override
              public void run() {
                Log.d(TAG, "Setting up fade out for : " + change.getTrackId() + " at: " + timecode + " duration: " + change.getParam());
                FadeOutMediaPlayer player = getMediaPlayer(change);
                if (player == null) {
                  Log.w(TAG, "Player not prepared for track: " + change.getTrackId() + ", not fading out.");
                } else {
                  GlScriptAudioTrackObject trackById = audioData.getTrackById(change.getTrackId());

                  // The fade point is a position in the file, as the player compares it with its
                  // own position. For example, show time 1000, file offset 500 and a fade change
                  // at 5000 give 4500.
                  player.setFadeOutData(trackById.getOffsetForTimecode(timecode), (int) change.getParam());
                }
              }
            });
            break;
          case PLAY_EFFECT:
          timerTasks.add(new Runnable() {
              @Override
              public void run() {
                int trackId = change.getTrackId();
                float volume = change.getParam();
                Log.d(TAG, timecode + " timer: play effect: " + trackId + " volume: " + volume);
                soundEffectsPlayer.play(trackId, volume);
              }
            });
            break;
        }
      }
      // addTimers ignores an empty list, which is what timecodes with only skipped changes
      // produce.
      addTimers(timecode, timerTasks);
    }
  }

  /**
   * Returns null when the track was never prepared, failed to load, or was already stopped and
   * unloaded.
   */
  @Nullable
  private FadeOutMediaPlayer getMediaPlayer(AudioChange change) {
    int trackId = change.getTrackId();
    return trackPlayers.get(trackId);
  }

  /**
   * Wraps a single task so it gets the same scheduling and lateness handling as a group.
   */
  private void addTimer(final int timecode, Runnable timerTask) {
    List<Runnable> tasks = new ArrayList<>(1);
    tasks.add(timerTask);
    addTimers(timecode, tasks);
  }

  /**
   * Schedules the tasks as one pool task whose delay is the timecode minus the seek position, so
   * the timeline is tied to the wall clock from the moment start runs.
   */
  private void addTimers(final int timecode, final List<Runnable> timerTasks) {
    if (timerTasks.isEmpty()) {
      return;
    }

    // Example: lastSeekTimecode 1000 and a timecode of 2500 give a delay of 1500 ms; the task
    // counts as late after 1500 + 300 = 1800 ms from now.
    final int delay = timecode - lastSeekTimecode;

    final long wallClockSubmitTime = System.currentTimeMillis();
    final long expectedWallTime = wallClockSubmitTime + delay;
    Runnable timerTask = new Runnable() {
      @Override
      public void run() {
        // Lateness is checked only for a lone prepare task; groups of change tasks always run,
        // however late, so no timeline change is dropped.
        long wallTime = System.currentTimeMillis();
        // a single prepare task that runs too late is skipped
        if (wallTime > expectedWallTime + MAX_ALLOWED_LATE_TIME_MS && timerTasks.size() == 1 && timerTasks.get(0) instanceof AudioTrackPrepareTask) {
          Log.d(TAG, timecode + " timers: skipping " + timerTasks.size() + " timers. should have been run by: " + (expectedWallTime + MAX_ALLOWED_LATE_TIME_MS) + " but it is already: " + wallTime);
        } else {
          Log.d(TAG, timecode + " timers: running " + timerTasks.size() + " timers.");
          for (Runnable timerTask : timerTasks) {
            timerTask.run();
          }
        }
      }
    };

    // A delay of zero or less is never scheduled; the tasks are logged and dropped.
    if (delay > 0) {
      timers.schedule(timerTask, delay, TimeUnit.MILLISECONDS);
    } else {
      String errorDetails = "current timecode: " + lastSeekTimecode + " change timecode: " + timecode + " delay: " + delay + " number of tasks: " + timerTasks.size();
      Log.debugAssert("Try to schedule a timer in the past: " + errorDetails);
      HandledExceptionLoggerFactory.getInstance().log("timer delay negative " + errorDetails);
      Log.e(TAG, "NOT PLAYING negative " + errorDetails + " not playing.");
    }
  }

  private void stopAudioChangeTimers() {
    Log.d(TAG, "stopping all timers");
    // Removes queued tasks from the pool; tasks already running finish normally.
    timers.getQueue().clear();
  }

  /**
   * Timer task that prepares players ahead of a start; the track id is kept only for the log
   * message.
   */
  private class AudioTrackPrepareTask implements Runnable {
    private final int timecode;
    private int trackId;

    AudioTrackPrepareTask(int timecode, int trackId) {
      this.timecode = timecode;
      this.trackId = trackId;
    }

    @Override
    public void run() {
      // Holds the outer instance's lock so it does not load alongside loadUpcomingMediaPlayers,
      // and does nothing once a reset has nulled the player map.
      synchronized (MultiChannelAudioPlayer.this) {
        if (trackPlayers != null) {
          loadMediaPlayersForTimecode(timecode);
        } else {
          Log.d(TAG, "Not loading [" + trackId + "] because we already finished playing");
        }
      }
    }
  }
}
