/*
 * Adapts the platform MediaPlayer to the MediaPlayerImplementation interface, one wrapper per
 * player, forwarding each call directly. Because the constructor is private, the static builder is
 * how a factory obtains instances.
 */
package com.ixneren.common.android.media;

import android.content.Context;
import android.media.MediaPlayer;

import com.ixneren.common.Callbacks;

import java.io.IOException;

/**
 * Wraps {@link android.media.MediaPlayer}.
 */
public class AndroidMediaPlayer implements MediaPlayerImplementation {
    /**
     * Each newInstance call creates a fresh MediaPlayer; the context is not used.
     */
    public static MediaPlayerImplementationFactory.Builder builder = new MediaPlayerImplementationFactory.Builder() {
        
        @Override
        public MediaPlayerImplementation newInstance(Context context) {
            return new AndroidMediaPlayer(new MediaPlayer());
        }
    };
    
    private final MediaPlayer mediaPlayer;
    
    private AndroidMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    /**
     * Sets the data source and then prepares synchronously, so this blocks until the player is
     * ready. MediaPlayer needs setDataSource before prepare, and prepare before start.
     */
    @Override
    public void prepare(String uri) throws IOException {
        mediaPlayer.setDataSource(uri);
        mediaPlayer.prepare();
    }

    @Override
    public void stop() {
        mediaPlayer.stop();
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public void start() {
        mediaPlayer.start();
    }

    @Override
    public void release() {
        mediaPlayer.release();
    }

    @Override
    public void seekTo(int msec) {
        mediaPlayer.seekTo(msec);
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    /**
     * Each call replaces the MediaPlayer's previous seek-complete listener.
     */
    @Override
    public void setOnSeekCompleteListener(final Runnable onSeekCompleteListener) {
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {            
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                onSeekCompleteListener.run();
            }
        });
    }

    /**
     * Errors arrive as the string what:extra, so what 1 and extra -110 give 1:-110. Returning true
     * marks the error as handled, so MediaPlayer does not go on to call its completion listener.
     */
    @Override
    public void setOnErrorListener(final Callbacks.Callback<String> onErrorListener) {
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {            
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                onErrorListener.callback(what + ":" + extra);
                return true;
            }
        });
    }

    /**
     * Widens MediaPlayer's int millisecond duration to long.
     */
    @Override
    public long getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        mediaPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

}
