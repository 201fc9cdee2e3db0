package com.ixneren.common.android.video;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.widget.Toast;

import com.ixneren.android.common.lib.R;
import com.ixneren.common.android.media.MultiChannelAudioPlayer;
import com.ixneren.common.android.media.audio.AudioDataSourcePlayer;

/**
 * Controller for {@link GlMoviePlayerView} handling audio and some basic logic.
 *
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class GlMoviePlayerController implements
        MultiChannelAudioPlayer.OnSeekCompleteListener,
        GlMoviePlayerView.OnMovieStateChangeListener,
        GlMoviePlayerView.OnPlayerActionListener,
        GlMoviePlayerView.OnPlayEndListener,
        GlMoviePlayerView.OnPlayErrorListener,
        GlMoviePlayerView.OnSeekListener {
    private static final String TAG = GlMoviePlayerController.class.getSimpleName();

    private static final boolean USE_NEW_PLAYER = false;

    private GlMoviePlayerView playerView;
    private MultiChannelAudioPlayer legacyAudioPlayer;
    private AudioDataSourcePlayer audioPlayer = null;
    private int movieDurationMs;
    private boolean isMuted = false;


    /**
     * listener interface for getting callbacks when the movie state changes (e.g. started,
     * paused).
     */
    public interface OnMovieStateChangeListener {
        /**
         * Called when movie play starts
         */
        void onPlayStart(GlMoviePlayerController controller);

        /**
         * Called when movie is paused
         */
        void onPlayPause(GlMoviePlayerController controller);
    }

    private OnMovieStateChangeListener onMovieStateChangeListener;


    /**
     * listener interface for getting callbacks when specific player events occur (e.g. buttons
     * pressed).
     */
    public interface OnPlayerActionListener {
        /**
         * Called when the play button is clicked
         */
        void onPlayClick(GlMoviePlayerController controller);

        /**
         * Called when the user wants to share
         */
        void onShareClick(GlMoviePlayerController controller);

        /**
         * App should pause playing and show some editing UI
         */
        void onFrameTouch(GlMoviePlayerController controller);
    }

    private OnPlayerActionListener onPlayerActionListener;


    /**
     * Listener fired whenever playing ends (either because the end was reached or because of
     * some error).
     */
    public interface OnPlayEndListener {
        void onPlayEnd(GlMoviePlayerController controller);
    }

    private OnPlayEndListener onPlayEndListener;

    /**
     * Listener fired when the user touches the seekbar
     */
    public interface OnSeekListener {
        void onSeek(GlMoviePlayerController controller);
    }

    private OnSeekListener onSeekListener;

    /**
     * Listener fired when the there is some playing error
     */
    public interface OnPlayErrorListener {
        void onPlayError(GlMoviePlayerController controller);
    }

    private OnPlayErrorListener onPlayErrorListener;


    /**
     * Constructor
     *
     * @param playerView        the underlying video player view
     * @param legacyAudioPlayer an audio player to be used
     */
    public GlMoviePlayerController(GlMoviePlayerView playerView,
            MultiChannelAudioPlayer legacyAudioPlayer) {
        this.playerView = playerView;
        this.legacyAudioPlayer = legacyAudioPlayer;

        playerView.setOnMovieStateChangeListener(this);
        playerView.setOnPlayerActionListener(this);
        playerView.setOnPlayEndListener(this);
        playerView.setOnPlayErrorListener(this);
        playerView.setOnSeekListener(this);
    }

    /**
     * Sets whether audio is muted
     */
    public void setMuted(boolean muted) {
        this.isMuted = muted;
    }

    /**
     * Sets a script for the player to use
     */
    public void setScript(GlAnimatedMovieScript script) {
        setScript(script, false);
    }

    /**
     * Sets a script for the player to use
     */
    public void setScript(GlAnimatedMovieScript script, boolean usePreAllocatedResourcesFrom) {
        // Pause audio and cancel any pending start poll first, so a start scheduled for the
        // previous script cannot fire once the new script is in place.
        pauseAudio();
        playerView.removeCallbacks(startPlayingWhenReadyRunnable);
        // The view's flag hides the action buttons, which has nothing to do with reusing resources.
        playerView.setScript(script, false);

        // Audio always receives the script, so unmuting later plays the audio for this script.
        if (script != null) {
            legacyAudioPlayer.setScript(script);
        }
        // A null script leaves the duration at 0, so any audio seek derived from it lands at 0 ms.
        movieDurationMs = 0;
        if (script != null) {
            movieDurationMs = script.getDuration();
        }
    }


    public void setOnMovieStateChangeListener(OnMovieStateChangeListener l) {
        this.onMovieStateChangeListener = l;
    }

    public void setOnPlayerActionListener(OnPlayerActionListener l) {
        this.onPlayerActionListener = l;
    }

    public void setOnPlayEndListener(OnPlayEndListener l) {
        this.onPlayEndListener = l;
    }

    public void setOnSeekListener(OnSeekListener l) {
        this.onSeekListener = l;
    }

    public void setOnPlayErrorListener(OnPlayErrorListener l) {
        this.onPlayErrorListener = l;
    }


    /**
     * When audio is on, video start is deferred until the audio seek completes (see
     * onSeekComplete), keeping the two aligned. The seek target is the video's position scaled to
     * the duration, e.g. factor 0.25 of a 40000 ms movie seeks audio to 10000 ms. When muted,
     * video starts at once.
     */
    private void setupAudioPlayerAsync() {
        if (!isMuted) {
            float currentPlayFactor = playerView.getCurrentTimeFactor();
            legacyAudioPlayer.setOnSeekCompleteListener(this);
            int timeMs = (int) (currentPlayFactor * movieDurationMs);
            legacyAudioPlayer.seekTo(timeMs);
        } else {
            playerView.startPlaying();
        }
    }

    /**
     * Starts playing once the script is ready to play
     */
    public void startPlaying() {
        // Drop any poll already queued so only one readiness poll chain runs at a time. Without a
        // script, nothing starts.
        playerView.removeCallbacks(startPlayingWhenReadyRunnable);
        if (playerView.hasScript()) {
            startPlayingWhenReady();
        }
    }

    /**
     * Polls every 30 ms until the view is ready, then re-enters startPlaying so the end-of-movie
     * rewind check runs again before starting.
     */
    private Runnable startPlayingWhenReadyRunnable = new Runnable() {
        @Override
        public void run() {
            if (playerView.isReadyToPlay()) {
                startPlaying();
            } else {
                playerView.postDelayed(startPlayingWhenReadyRunnable, 30);
            }
        }
    };

    /**
     * Waits for visual resources to get loaded and then starts playing
     */
    private void startPlayingWhenReady() {
        // A position at or past 0.995 counts as the end (the seek bar snaps to 1 at the same
        // threshold). Playback rewinds to 0 and polls again, so the readiness check runs after the
        // seek instead of starting right away.
        float timeFactor = playerView.getCurrentTimeFactor();
        if (timeFactor >= 0.995) {
            playerView.seekToFactor(0);
            playerView.postDelayed(startPlayingWhenReadyRunnable, 30);
        } else if (!playerView.isReadyToPlay()) {
            playerView.postDelayed(startPlayingWhenReadyRunnable, 30);
        } else {
            setupAudioPlayerAsync();
        }
    }

    /**
     * Pauses any audio that's playing
     */
    private void pauseAudio() {
        legacyAudioPlayer.pause();
    }

    /**
     * Returns true if now playing
     */
    public boolean isPlaying() {
        return playerView.isPlaying();
    }

    /**
     * Stops audio and video playing.
     */
    public void stopPlaying() {
        legacyAudioPlayer.stop();
        playerView.stopPlaying();
    }

    /**
     * Pauses both video and audio at their current state.
     */
    public void pausePlaying() {
        pauseAudio();
        playerView.pausePlaying();
    }

    /**
     * Seeks to a point in the video given the fraction of it already played.
     *
     * @param progress progress represented as a float in the range [0,1].
     */
    public void seekToFactor(float progress) {
        playerView.seekToFactor(progress);
    }

    /**
     * seeks to a point in the video
     *
     * @param timeMs time from start in milliseconds
     */
    public void seekToTime(int timeMs) {
        playerView.seekToTime(timeMs);
    }


    /**
     * Audio is started before video so both begin from the position the audio was just seeked to.
     */
    @Override
    public void onSeekComplete() {
        legacyAudioPlayer.start();

        playerView.startPlaying();
    }


    @Override
    public void onPlayStart(GlMoviePlayerView playerView) {
        if (onMovieStateChangeListener != null) {
            onMovieStateChangeListener.onPlayStart(this);
        }
    }

    @Override
    public void onPlayPause(GlMoviePlayerView playerView) {
        if (onMovieStateChangeListener != null) {
            onMovieStateChangeListener.onPlayPause(this);
        }
    }

    @Override
    public void onPlayClick(GlMoviePlayerView playerView) {
        if (onPlayerActionListener != null) {
            onPlayerActionListener.onPlayClick(this);
        }
    }

    @Override
    public void onShareClick(GlMoviePlayerView playerView) {
        if (onPlayerActionListener != null) {
            onPlayerActionListener.onShareClick(this);
        }
    }

    /**
     * Audio is paused before the app is told, since the app is expected to pause and show editing
     * UI.
     */
    @Override
    public void onFrameTouch(GlMoviePlayerView playerView) {
        pauseAudio();
        if (onPlayerActionListener != null) {
            onPlayerActionListener.onFrameTouch(this);
        }
    }

    @Override
    public void onPlayEnd() {
        pauseAudio();
        if (onPlayEndListener != null) {
            onPlayEndListener.onPlayEnd(this);
        }
    }

    /**
     * Without an error listener, the error is shown as a toast and reported as a play end, so end
     * listeners still learn that playback stopped.
     */
    @Override
    public void onPlayError() {
        pauseAudio();
        if (onPlayErrorListener != null) {
            onPlayErrorListener.onPlayError(this);
        } else {
            Toast.makeText(playerView.getContext(), R.string.error, Toast.LENGTH_SHORT).show();
            if (onPlayEndListener != null) {
                onPlayEndListener.onPlayEnd(this);
            }
        }
    }

    @Override
    public void onSeek() {
        if (onSeekListener != null) {
            onSeekListener.onSeek(this);
        }
    }
    /**
     * To be called from the activity's onPause().
     */
    public void onActivityPause() {
        // Pause through the controller so audio stops too, not just the view.
        pausePlaying();
        if (playerView != null) {
            playerView.onActivityPause();
        }
    }

    /**
     * To be called from the activity's onResume().
     */
    public void onActivityResume() {
        if (playerView != null) {
            playerView.onActivityResume();
        }
    }

    /**
     * To be called from the activity's onDestroy().
     */
    public void onActivityDestroy() {
        if (playerView != null) {
            playerView.onActivityDestroy();
        }
    }

    /**
     * Releases the controller. Currently does nothing.
     */
    public void release() {
    }

}
