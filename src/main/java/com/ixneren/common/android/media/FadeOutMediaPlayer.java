/*
 * Wraps a MediaPlayerImplementation and fades its volume to silence from a set playback position
 * over a set length, then pauses it. setFadeOutData stores the start and length, and start() calls
 * setFadeOut; setFadeOutData also calls it if the player is already playing. setFadeOut works out
 * the delay from the current position and schedules a daemon Timer task. On each tick the task
 * lowers a linear level (0..100) through updateVolume, which maps the level onto a logarithmic
 * factor applied to the base left/right volumes from setVolume. stop, pause and release cancel the
 * timer, and release also drops the player so that most later calls do nothing.
 */
package com.ixneren.common.android.media;

import com.ixneren.common.Callbacks;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.Log;

import java.util.Timer;
import java.util.TimerTask;

public class FadeOutMediaPlayer {

    private static final String TAG = FadeOutMediaPlayer.class.getSimpleName();

    /**
     * Floor for the timer period in milliseconds; a fade too short for 100 ticks at this spacing
     * takes larger volume steps instead.
     */
    private static final int MIN_FADE_DELTA_TIME = 100; // ms
    /**
     * Top of the linear fade scale, and also the number of 1-unit steps a normal fade takes.
     */
    private static final float LINEAR_VOLUME_MAX = 100f;

    private MediaPlayerImplementation player;
    private int fadeOutStartTime = 0;
    private int fadeOutDuration = 0;

    private Timer fadeOutTimer = null;
    /**
     * Linear fade level from 0 to 100, changed both on the caller's thread and on the timer
     * thread.
     */
    private float volume;
    /**
     * Base channel volumes from setVolume; every fade factor multiplies these, so the fade never
     * plays louder than them.
     */
    private float internalLeftVolume = 1f;
    private float internalRightVolume = 1f;

    FadeOutMediaPlayer(MediaPlayerImplementation player) {
        this.player = player;
    }

    public void stop() {
        if (player != null) {
            player.stop();
        }
        clearFadeOutTimer();
    }

    public void start() {
        if (player != null) {
            try {
                player.start();
                // With fade data set, the fade is rescheduled relative to the new position;
                // otherwise level 100 is applied, which gives factor 1 (full base volume).
                if (fadeOutDuration > 0) {
                    setFadeOut();
                } else {
                    clearFadeOutTimer();
                    volume = LINEAR_VOLUME_MAX;
                    updateVolume(0f);
                }
            } catch (IllegalStateException tr) {
                Log.e(TAG, "error: ", tr);
            }
        }
    }

    public void pause() {
        try {
            if (player != null && player.isPlaying()) {
                player.pause();
            }
        } catch (IllegalStateException tr) {
            Log.w(TAG, "Caught IllegalStateException: " + tr.getLocalizedMessage());
        }
        clearFadeOutTimer();
    }

    public void release() {
        if (player != null) {
            try {
                player.release();
            } catch (IllegalStateException tr) {
                Log.e(TAG, "Error: ",  tr);
            }
            player = null;
        }
        clearFadeOutTimer();
    }

    public void seekTo(int msec) {
        if (player != null) {
            player.seekTo(msec);
        }
    }

    void setOnSeekCompleteListener(Runnable listener) {
        if (player != null) {
            player.setOnSeekCompleteListener(listener);
        }
    }

    public boolean isPlaying() {
        boolean isPlaying = false;
        if (player != null) {
            try {
                isPlaying = player.isPlaying();
            } catch (IllegalStateException tr) {
                // Do not quit in any case; Return false
            }
        }
        return isPlaying;
    }

    public int getDuration() {
        int duration = 0;
        if (player != null) {
            // The player reports a long, which is cut to int here.
            duration = (int) player.getDuration();
        }
        return duration;
    }

    int getCurrentPosition() {
        // -1 means there is no player.
        int ret = -1;
        if (player != null) {
            ret = player.getCurrentPosition();
        }
        return ret;
    }

    void setFadeOutData(int startTimeMSec, int duration) {
        fadeOutStartTime = startTimeMSec;
        fadeOutDuration = duration;

        // While stopped, only the values are stored and the next start() schedules the fade.
        if (isPlaying()) {
            setFadeOut();
        }
    }

    void setOnErrorListener(final Callbacks.Callback<String> listener) {
        if (player != null) {
            player.setOnErrorListener(listener);
        }
    }

    void setVolume(float leftVolume, float rightVolume) {
        this.internalLeftVolume = leftVolume;
        this.internalRightVolume = rightVolume;
        // Requires that release() has not been called, because player is used here without a null
        // check.
        this.player.setVolume(leftVolume, rightVolume);
    }

    private void setFadeOut() {
        int _fadeOutDuration;
        int _delay;
        clearFadeOutTimer();

        // No fade is set when the length is zero or the start lies beyond the end of the media.
        if (0 == fadeOutDuration || fadeOutStartTime > player.getDuration()) {
            return;
        } else {
            _fadeOutDuration = fadeOutDuration;
            _delay = fadeOutStartTime - player.getCurrentPosition();
            volume = LINEAR_VOLUME_MAX;

            // Playback is already inside the fade window, so the remaining time and the starting
            // level shrink in proportion. Example: length 2000, start 10000, position 10500 gives
            // delay -500, remaining 1500 and level 75. Past the window's end both become ≤0,
            // updateVolume clamps the level to 0, and no timer is made.
            if (_delay < 0) {
                _fadeOutDuration += _delay;
                _delay = 0;
                float sizePart = (float)_fadeOutDuration / (float)fadeOutDuration;
                volume *= sizePart;
            }
        }

        Log.d(TAG, "Setting Fadeout thread. Initial vol: " + volume + ", delay: " + _delay + ", duration: " + _fadeOutDuration);
        // Applies the starting level at once rather than waiting for the first tick.
        updateVolume(0f);

        if (_fadeOutDuration > 0) {
            // Normally 100 ticks of -1 each. Example: 20000 ms gives a period of 200 ms.
            int period = _fadeOutDuration / (int) LINEAR_VOLUME_MAX;
            if (period == 0) {
                period = 1;
            }

            float fadeOutDiff = -1;

            // Keep the timer period at least MIN_FADE_DELTA_TIME and take bigger volume steps instead
            if (period < MIN_FADE_DELTA_TIME) {
                // Example: 5000 ms gives period 50, so the step becomes -2 every 100 ms, which is
                // 50 ticks covering 5000 ms.
                fadeOutDiff = -LINEAR_VOLUME_MAX / (float)period;
                period = (int) LINEAR_VOLUME_MAX;
            }

            final float finalFadeOutDiff = fadeOutDiff;
            final TimerTask timerTask = new TimerTask() {

                @Override
                public void run() {
                    updateVolume(finalFadeOutDiff);
                    // An exact comparison works here because updateVolume clamps negative levels
                    // to 0.
                    if (volume == 0f) {
                        try {
                            if (player != null && player.isPlaying()) {
                                player.pause();
                            }
                        } catch (IllegalStateException tr) {
                            Log.e(TAG, "Error: ", tr);
                        }
                        // The task cancels its own timer once the volume reaches silence.
                        clearFadeOutTimer();
                    }
                }
            };

            // Holds the same lock as clearFadeOutTimer, so the timer field is never swapped during
            // a cancel.
            synchronized(this) {
                // A daemon timer thread does not keep the JVM alive.
                fadeOutTimer = new Timer(true);
                fadeOutTimer.schedule(timerTask, _delay, period);
            }
        }
    }

    private synchronized void clearFadeOutTimer() {
        if (null != fadeOutTimer) {
            fadeOutTimer.cancel();
            fadeOutTimer.purge();
            fadeOutTimer = null;
        }
    }

    private void updateVolume(float fadeOutDiff) {
        volume += fadeOutDiff;
        // calculate exponential
        if (volume < 0f) {
            volume = 0;
        } else if (volume > LINEAR_VOLUME_MAX) {
            volume = LINEAR_VOLUME_MAX;
        }

        // Logarithmic curve: level 100 gives ln(0), so the factor clamps to 1; level 90 gives 1 -
        // ln10/ln100 = 0.5; level 0 gives 0. Most of the audible drop therefore comes early in the
        // fade.
        float scaledVolume = 1f - (float) Math.log(LINEAR_VOLUME_MAX - volume) / (float) Math.log(LINEAR_VOLUME_MAX);
        if (scaledVolume < 0f) {
            scaledVolume = 0;
        } else if (scaledVolume > 1f) {
            scaledVolume = 1;
        }
        if (player != null) {
            try {
                player.setVolume(internalLeftVolume * scaledVolume, internalRightVolume * scaledVolume);
                Log.d(TAG, "Set volume factor to: " + scaledVolume);
                Log.d(TAG, "Final L/R volume are: L=" + (internalLeftVolume * scaledVolume) + ", R="+ (internalRightVolume * scaledVolume));
            } catch (IllegalStateException e) {
                Log.d(TAG, "Can not set volume");
                HandledExceptionLoggerFactory.getInstance().log("Crashing on Volume=" + scaledVolume);
                HandledExceptionLoggerFactory.getInstance().logException(e);
            }
        }
    }
}
