/*
 * Player contract that FadeOutMediaPlayer drives. prepare loads a path; start, pause and stop
 * control playback; setVolume sets each channel; listeners report errors and seek completion.
 * Positions and seeks are in milliseconds, and the marked calls are those whose callers catch
 * IllegalStateException.
 */
package com.ixneren.common.android.media;

import com.ixneren.common.Callbacks;

import java.io.IOException;

public interface MediaPlayerImplementation {

    void setOnErrorListener(Callbacks.Callback<String> onErrorCallback);

    void setVolume(float left, float right);

    void start(); // throws IllegalStateException

    void stop();

    void pause(); // throws IllegalStateException;

    void release();

    void seekTo(int msec);

    void setOnSeekCompleteListener(Runnable onSeekCompleteCallback);

    boolean isPlaying(); // throws IllegalStateException

    long getDuration();

    int getCurrentPosition();

    void prepare(String audioPath) throws IOException;
}
