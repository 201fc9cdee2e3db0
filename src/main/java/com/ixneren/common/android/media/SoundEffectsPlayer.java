/*
 * Loads a list of sound effect files into an Android SoundPool and plays them by effect id. load
 * must run first: it maps each effect id to the id SoundPool returns, and play looks ids up in
 * that map. destroy releases the pool, after which play does nothing.
 */
package com.ixneren.common.android.media;

import android.media.AudioManager;
import android.media.SoundPool;
import android.support.annotation.WorkerThread;

import com.ixneren.common.Benchmark;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.video.GlScriptAudioEffectObject;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class SoundEffectsPlayer {
    
    private static final String TAG = "SoundEffectsPlayer";
    private static final long MAX_LOAD_TIME_MS = 1000;
    
    private SoundPool soundPool;
    private Map<Integer, Integer> soundEffectIdToSoundPoolId = new HashMap<>();
    private boolean isLoaded;
    private Collection<GlScriptAudioEffectObject> soundEffects;
    
    SoundEffectsPlayer(List<GlScriptAudioEffectObject> soundEffects, int maxStreams) {
        this.soundEffects = soundEffects;
        this.soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
    }

    /**
     * Blocks until loaded, or at most MAX_LOAD_TIME_MS.
     * 
     */
    @WorkerThread
    public void load() {

        // isLoaded is set in the finally block even after an error or a timeout, so a second call
        // never retries. The early returns below leave it false.
        if (isLoaded) {
            Log.d(TAG, "already loaded");
            return;
        }
        
        if (soundPool == null) {
            Log.e(TAG, "null sound pool while trying to load");
            return;
        }

        if (soundEffects.size() == 0) {
            return;
        }
        
        try {
            Benchmark benchmark = Benchmark.start("loading effects");
            final CountDownLatch loadDone = new CountDownLatch(soundEffects.size());
            
            // The listener is set before any load call so that no completion is missed. It counts
            // down on every completion whatever the status, so a failed file still releases its
            // share of the latch.
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int soundId, int status) {
                    Log.d(TAG, "done loading sound: " + soundId + " status: " + status + "ok? " + (status == 0));
                    loadDone.countDown();
                }
            });
    
            for (GlScriptAudioEffectObject effect : soundEffects) {
                int soundIdForPlaying = soundPool.load(effect.getFilePath(), 1);
                // A duplicate effect id overwrites the earlier mapping, so only the last file
                // loaded for that id plays.
                soundEffectIdToSoundPoolId.put(effect.getId(), soundIdForPlaying);
            }
            
            // The wait ends after MAX_LOAD_TIME_MS even if some sounds are still loading; the
            // result of await is ignored.
            loadDone.await(MAX_LOAD_TIME_MS, TimeUnit.MILLISECONDS);
            Log.d(TAG, "took: "+ benchmark.end().toString());
        } catch (Throwable t) {
            HandledExceptionLoggerFactory.getInstance().logException(t);
            Log.e(TAG, "error ", t);
        } finally {
            isLoaded = true;
        }
    }
    
    public void play(int soundEffectId, float maxVolume) {
        if (soundPool == null) {
            return;
        }
        
        Log.d(TAG, "play: " + soundEffectId);
        Integer soundPoolId = soundEffectIdToSoundPoolId.get(soundEffectId);
        if (soundPoolId == null) {
            HandledExceptionLoggerFactory.getInstance().log("soundEffect not found: " + soundEffectId);
            return;
        }
        
        // Both channels play at half of maxVolume, e.g. 1.0 plays at 0.5, with priority 1, no
        // looping and normal playback rate.
        float volume = maxVolume / 2;
        soundPool.play(soundPoolId, volume, volume, 1, 0, 1.0f);
    }

    public void destroy() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }    
}
