/*
 * Plays an AudioSource as mono 16-bit PCM through an AudioTrack, on a background thread created by
 * start. The thread pulls chunks and writes each one fully until it is stopped, the source gives
 * an empty chunk and reports ended, or writes stall. pause stops and discards the thread, and
 * release also closes the source. Listener callbacks run on the player thread, not the caller's.
 */
package com.ixneren.common.android.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.ixneren.common.android.media.AudioSource.AudioSamples;

public class AudioPlayer {
    final private static String TAG = "ixneren.AudioPlayer";

    private AudioSource source;
    private PlayerThread playerThread = null;
    private int streamType = AudioManager.STREAM_MUSIC;
    private OnChangeListener onChangeListener = null;


    public interface OnChangeListener {
        public void onStart();
        public void onEnd();
    }

    private class PlayerThread extends Thread {
        /**
         * Volatile because stopPlaying sets it from the caller's thread while run polls it.
         */
        private volatile boolean isStopped = false;
        private AudioTrack audioTrack = null;

        /**
         * Runs on the caller's thread. The state check skips a track that is not yet created or
         * not initialized, and any IllegalStateException from the track is ignored.
         */
        void stopPlaying() {
            isStopped = true;
            if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                try {
                    audioTrack.pause();
                    audioTrack.stop();
                } catch (IllegalStateException ise) {
                }
            }
        }

        @Override
        public void run() {
            int bufferSize = PcmAudioFile.getBufferSize();
            audioTrack = new AudioTrack(streamType, PcmAudioFile.getSampleRate(), AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);

            int numberOfNoDataWrites = 0;

            // onStart fires even when the track fails to initialize, and in that case the thread
            // goes straight to release and onEnd.
            if (onChangeListener != null) {
                onChangeListener.onStart();
            }

            if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                audioTrack.play();

                while (!isStopped) {
                    AudioSamples samples;
                    int len = 0;
                    short[] d = null;
                    // Copied into a local so the null check and getSamples use the same reference,
                    // even if release clears the field in between.
                    AudioSource src = source;
                    if (src != null && (samples = src.getSamples()) != null) {
                        d = samples.getSamples();
                        len = samples.getLength();
                    }

                    if (len > 0) {
                        int pos = 0;
                        while (len > 0 && !isStopped) {
                            // AudioTrack may accept fewer samples than offered, so pos and len
                            // advance by the count written until the chunk is used up.
                            int w = audioTrack.write(d, pos, len);
                            if (w > 0) {
                                // had progress
                                numberOfNoDataWrites = 0;
                            } else {
                                // no progress
                                numberOfNoDataWrites++;
                                // After more than 100 consecutive writes without progress, each
                                // retry sleeps 10 ms; after more than 250, playback stops.
                                if (numberOfNoDataWrites > 250) {
                                    Log.d(TAG, "PT too many zero writes. state: " + audioTrack.getState());
                                    isStopped = true;
                                } else if (numberOfNoDataWrites > 100) {
                                    try {
                                        Thread.sleep(10);
                                    } catch (InterruptedException e) {}
                                }
                            }
                            pos += w;
                            len -= w;
                        }
                    } else {
                        // An empty chunk from a source that has not ended is not treated as the
                        // end, and the loop asks again immediately.
                        if (src == null || src.isEnded()) {
                            // stop when audio has ended
                            isStopped = true;
                        }
                    }
                }

                audioTrack.stop();
            }
            audioTrack.release();

            if (onChangeListener != null) {
                onChangeListener.onEnd();
            }
        }
    }

    public AudioPlayer(AudioSource source) {
        this.source = source;
    }

    public int getDuration() {
        return source.getDuration();
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    /**
     * Each call creates a new thread and track. With no source, as after release, it only reports
     * onEnd.
     */
    public void start() {
        if (source != null) {
            playerThread = new PlayerThread();
            playerThread.start();
        } else if (onChangeListener != null) {
            onChangeListener.onEnd();
        }
    }

    /**
     * Does not wait for the thread, so onEnd arrives later from the player thread.
     */
    public void pause() {
        if (playerThread != null) {
            playerThread.stopPlaying();
            playerThread = null;
        }
    }

    public void release() {
        pause();

        if (source != null) {
            source.close();
            source = null;
        }
    }

}
