package com.ixneren.common.android.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Process;
import android.support.annotation.RawRes;

import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays short raw sound resources through one SoundPool. Sounds load on a background thread, so
 * play() does nothing for an id until its load call has been issued.
 */
public class SoundEffectsPlayer {
    private static final String TAG = SoundEffectsPlayer.class.getSimpleName();

    private final int[] effectResIds;

    private SoundPool soundPool;
    private Map<Integer, Integer> soundResourceIdToSoundPoolId = new HashMap<Integer, Integer>();

    /**
     * @param effectResIds - IDs of resources in /raw/ Note: some ids may be 0 if not defined for this phone (and then it is skipped)
     * @param maxStreams - the maximum streams to play concurrently
     */
    public SoundEffectsPlayer(final Context context, @RawRes final int[] effectResIds, int maxStreams) {
        this.effectResIds = effectResIds;

        soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);

        loadAsync(context);
    }



    private void loadAsync(final Context context) {
        new Thread("load-sounds") {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_MORE_FAVORABLE);

                try {
                    // destroy() may run before this thread starts. The pool is then null and
                    // nothing is loaded.
                    if (null == soundPool) {
                        Log.e(TAG, "null sound pool while trying to load");
                        return;
                    }

                    for (int i = 0; i < effectResIds.length; i++) {
                        final int resId = effectResIds[i];
                        // Ids of 0 are skipped, so they never get a pool id and play() ignores
                        // them.
                        if (resId != 0) {
                            synchronized (SoundEffectsPlayer.this) {
                                if (null == soundPool) {
                                    return;
                                }
                                final int soundPoolId = soundPool.load(context, resId, 1 /* priority */);
                                soundResourceIdToSoundPoolId.put(resId, soundPoolId);
                            }
                        }
                    }
                } catch (Throwable t) {
                    HandledExceptionLoggerFactory.getInstance().logException(t);
                    Log.e(TAG, "error ", t);
                }
            }
        }.start();
    }

    public synchronized void play(@RawRes int effectResId) {
        if (null == soundPool) {
            // may be called after destroy (when activity is done), so don't complain
            return;
        }

        Integer soundPoolId = soundResourceIdToSoundPoolId.get(effectResId);

        // Ids of 0, unknown ids and ids not yet loaded all play nothing.
        if (null == soundPoolId) {
            return;
        }
        // Both channels at half volume, priority 1, no loop (0), normal rate (1f).
        soundPool.play(soundPoolId, 0.5f, 0.5f, 1, 0, 1f);
    }

    public synchronized void destroy() {
        if (soundPool != null) {
            soundPool.release();
            // A null pool makes later play() calls and any remaining loads return early.
            soundPool = null;
        }
    }
}
