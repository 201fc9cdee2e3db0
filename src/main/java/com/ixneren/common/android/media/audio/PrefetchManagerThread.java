/*
 * Starts audio creators shortly before their scheduled start and stops them shortly after their
 * output should have finished, timed by a clock from when the thread starts. Creators are sorted
 * by start time, and a cursor walks them in order. Those due within the next second are started,
 * first in the constructor and then on each pass of a loop that sleeps 200 ms between passes. The
 * loop ends on requestStop or once every creator has started and been stopped, and creators still
 * running are stopped on the way out.
 */
package com.ixneren.common.android.media.audio;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.ixneren.common.Clocks;
import com.ixneren.common.TimeUtil;
import com.ixneren.common.android.DebugSettings;
import com.ixneren.common.android.media.audio.AudioDataSource.RequiredAudioCreator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Prefetches audio data of all the creators in a single thread.
 * Starts each creator shortly before it is needed rather than all of them at once.
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class PrefetchManagerThread extends Thread {

  private static final boolean VERBOSE = DebugSettings.VideoRenderingLib.isVerboseAudio();
  private static final String TAG = "PrefetchManagerThread";
  /**
   * Creators start up to 1 s ahead: one due at 2,000,000 us starts once 1,000,000 us have elapsed.
   */
  private static final long START_PREFETCH_AHEAD_DURATION_US = 1000000;
  /**
   * Grace period after a creator's output duration before it is stopped.
   */
  private static final long STOP_AFTER_DURATION_US = 500000;
  private List<RequiredAudioCreator> requiredCreators;
  private List<RequiredAudioCreator> activeCreators = new ArrayList<RequiredAudioCreator>();
  private long startTimeMs;
  /**
   * requestStop may be called from a thread other than the loop, so the flag is volatile.
   */
  private volatile boolean isStopping = false;
  /**
   * Index of the first creator in requiredCreators that has not been started; it only moves
   * forward.
   */
  private int nextRequiredCreatorPosition;
  private Clocks.Clock clock;

  public PrefetchManagerThread(AudioDataSource audioDataSource, Clocks.Clock clock) {
    this.clock = clock;
    this.requiredCreators = new ArrayList<RequiredAudioCreator>(audioDataSource.getRequiredAudioCreators());
    // Sorting by start time lets startUpcomingCreators stop at the first creator that is not yet
    // due. Comparing the longs directly avoids overflow from subtracting them.
    Collections.sort(requiredCreators, new Comparator<RequiredAudioCreator>() {
      @Override
      public int compare(RequiredAudioCreator o1, RequiredAudioCreator o2) {
        long t1 = o1.getStartTimeUs();
        long t2 = o2.getStartTimeUs();
        return t1 < t2 ? -1 : (t1 == t2 ? 0 : 1);
      }
    });
    nextRequiredCreatorPosition = 0;
    // Creators due within the first second are started here, on the constructing thread, before
    // run begins.
    startUpcomingCreators(0);

  }

  @Override
  public synchronized void start() {
    // Set before the thread runs, so its first pass does not measure time from 0.
    startTimeMs = clock.getCurrentTimeMillis();
    super.start();
  }

  public void requestStop() {
    isStopping = true;
  }

  @Override
  public void run() {
    if (VERBOSE) {
      Log.d(TAG, "Thread started");
    }
    setPriority(Thread.MAX_PRIORITY);
    while (!isStopping) {
      long timeUs = TimeUtil.msToUs(clock.getCurrentTimeMillis() - startTimeMs);

      // Walks backwards so that removing by index does not skip the next entry. A creator starting
      // at 2 s with 3 s of output is stopped once 5.5 s have elapsed.
      for (int i = activeCreators.size() - 1; i >= 0; i--) {
        RequiredAudioCreator activeCreator = activeCreators.get(i);
        if (timeUs >= activeCreator.getStartTimeUs() +
            activeCreator.getAudioCreator().getOutputDataSource().getDurationUs() +
            STOP_AFTER_DURATION_US) {
          if (VERBOSE) {
            Log.d(TAG, "Stop creator " + activeCreator + " at " + timeUs);
          }
          activeCreator.getAudioCreator().stop();
          activeCreators.remove(i);
        }
      }

      startUpcomingCreators(timeUs);

      if (activeCreators.isEmpty() && nextRequiredCreatorPosition>=requiredCreators.size()) {
        if (VERBOSE) {
          Log.d(TAG, "All creators depleted, stopping prefetcher");
        }
        // Setting the flag and continuing ends the loop without a final sleep.
        isStopping = true;
        continue;
      }

      clock.sleep(200);
    }

    // Creators still running, whether after requestStop or not, are stopped before the thread
    // ends.
    for (RequiredAudioCreator activeCreator : activeCreators) {
      if (VERBOSE) {
        Log.d(TAG, "Stop creator (final) " + activeCreator);
      }
      activeCreator.getAudioCreator().stop();
    }
    activeCreators.clear();
    if (VERBOSE) {
      Log.d(TAG, "Thread ended");
    }
  }

  private void startUpcomingCreators(long timeUs) {
    long untilTimeUs = timeUs + START_PREFETCH_AHEAD_DURATION_US;

    while (nextRequiredCreatorPosition < requiredCreators.size()) {
      RequiredAudioCreator requiredCreator = requiredCreators.get(nextRequiredCreatorPosition);
      if (requiredCreator.getStartTimeUs() <= untilTimeUs) {
        if (VERBOSE) {
          Log.d(TAG, "Start prefetch for [" + nextRequiredCreatorPosition + "] " + requiredCreator
              + " needed at " + requiredCreator.getStartTimeUs() + " time:" + timeUs);
        }
        requiredCreator.getAudioCreator().start();
        activeCreators.add(requiredCreator);
        nextRequiredCreatorPosition ++;
      } else {
        break;
      }
    }
  }
}
