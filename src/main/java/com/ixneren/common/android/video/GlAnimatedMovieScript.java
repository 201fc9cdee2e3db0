/*
 * Holds an ordered list of timed script objects (bitmaps, tiled animated bitmaps, videos, music
 * tracks, audio effects and clip rectangles) plus movie-wide settings: aspect ratio, audio fade
 * behaviour and an optional duration limit. Each addX overload builds its provider or object and
 * ends in add or add(index, object), which inserts into the list and resets the cached duration so
 * the next getDuration call recomputes it. Bitmap providers first pass through
 * getUnifiedBitmapProvider, so any later provider whose cache id matches an earlier one is
 * replaced by that earlier instance. Overloads without an index append at the end of the list.
 */
package com.ixneren.common.android.video;

import android.graphics.Bitmap;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;

import com.ixneren.common.Nullable;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.textrendering.TextBitmapRenderer;
import com.ixneren.common.android.textrendering.TextSpec;
import com.ixneren.common.android.video.FileBitmapProvider.RawFile;
import com.ixneren.common.android.video.FileBitmapProvider.Scale;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Script for GlAnimatedMoviePlayer.
 *
 * The script has a set of {@link GlScriptObject}s. The movie is made up of all the objects
 * that appear during a certain time period.
 */
public class GlAnimatedMovieScript {

    /**
     * Defines how background music is fade out when video and music are mixed.
     */
    public enum AudioFadeBehaviour {
        /** background music is faded out before the video */
        FADE_OUT_BACKGROUND_MUSIC,
        /** background music is not faded out. Only video fading out */
        NO_FADE_OUT,
    }

    /**
     * A cache for all bitmap providers. This is in order to create a single texture out of two bitmap providers with the same cacheId.
     */
    private Map<String, BitmapProvider> bitmapProvidersByCacheKey;

    /**
     * Ordered in insertion order, and index overloads insert at that position. getObjects hands
     * out this same list, so changes made through it do not reset durationMs.
     */
    private List<GlScriptObject> objects = new ArrayList<>();

    /**
     * Cached movie length, where 0 means not yet computed. Every method that changes the list or
     * the limit sets it back to 0.
     */
    private int durationMs = 0;
    /**
     * A value of 0 or less means no limit.
     */
    private int durationLimitMs = 0;

    private AudioFadeBehaviour audioFadeBehaviour = AudioFadeBehaviour.NO_FADE_OUT;

    /**
     * Once false, addAudioEffect drops new effects. Both disable methods set it, and no method
     * shown sets it back to true.
     */
    private boolean enableAudioEffects = true;

    /**
     * Width divided by height: move and GlAnimatedMovieScriptUtil scale y by 1/aspectRatio, so 1.5
     * gives y from -2/3 to 2/3.
     */
    private float aspectRatio;

    /**
     * Gives each music track a sequential id starting at 0. clear does not reset it, so ids keep
     * counting across clears.
     */
    int musicTracksCount = 0;

    public GlAnimatedMovieScript(float aspectRatio) {
        this.bitmapProvidersByCacheKey = new HashMap<>();

        this.aspectRatio = aspectRatio;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    /**
     * Keeps the provider cache, duration limit, track counter, fade behaviour and audio flag.
     */
    public void clear() {
        objects.clear();
        durationMs = 0;
    }

    public GlScriptBitmapObject addBitmap(int resId, int showTimeMs, int duration) {
        return addBitmap(objects.size(), resId, showTimeMs, duration);
    }

    public GlScriptBitmapObject addBitmap(int index, int resId, int showTimeMs, int duration) {
        BitmapProvider provider = new ResourceBitmapProvider(resId);
        return addBitmap(index, provider, showTimeMs, duration);
    }

    public GlScriptBitmapObject addBitmap(String filePath, int showTimeMs, int duration) {
        return addBitmap(objects.size(), filePath, showTimeMs, duration);
    }

    public GlScriptBitmapObject addBitmap(String filePath, int showTimeMs, int duration, RawFile rawFormat, Scale scalingPolicy) {
        return addBitmap(objects.size(), filePath, showTimeMs, duration, rawFormat, scalingPolicy);
    }

    public GlScriptBitmapObject addBitmap(int index, String filePath, int showTimeMs, int duration) {
        // Defaults to RawFile.NOT_SUPPORTED and Scale.MAY_SCALE_DOWW.
        return addBitmap(index, filePath, showTimeMs, duration, RawFile.NOT_SUPPORTED, Scale.MAY_SCALE_DOWW);
    }

    public GlScriptBitmapObject addBitmap(int index, String filePath, int showTimeMs, int duration, RawFile rawFormat, Scale scalingPolicy) {
        BitmapProvider provider = new FileBitmapProvider(filePath, rawFormat, scalingPolicy);
        return addBitmap(index, provider, showTimeMs, duration);
    }

    public GlScriptBitmapObject addBitmap(@NonNull Bitmap bitmap, int showTimeMs, int duration) {
        return addBitmap(objects.size(), bitmap, showTimeMs, duration);
    }

    public GlScriptBitmapObject addBitmap(int index, @NonNull Bitmap bitmap, int showTimeMs, int duration) {
        BitmapProvider provider = new MemoryBitmapProvider(bitmap);
        return addBitmap(index, provider, showTimeMs, duration);
    }

    public GlScriptBitmapObject addBitmap(@NonNull BitmapProvider bitmapProvider, int showTimeMs, int duration) {
        return addBitmap(objects.size(), bitmapProvider, showTimeMs, duration);
    }
    public GlScriptBitmapObject addBitmap(int index, @NonNull BitmapProvider bitmapProvider, int showTimeMs, int duration) {
        // All bitmap overloads end here. The object wraps the unified provider, which may be an
        // earlier provider with the same cache id rather than the one passed in.
        GlScriptBitmapObject o = GlScriptBitmapObject.create(getUnifiedBitmapProvider(bitmapProvider), showTimeMs, duration);
        add(index, o);
        return o;
    }

    public GlScriptAnimatedBitmapObject addAnimatedBitmap(TilesBitmapProvider bitmapProvider, int showTimeMs, int duration) {
        return addAnimatedBitmap(objects.size(), bitmapProvider, showTimeMs, duration);
    }
    public GlScriptAnimatedBitmapObject addAnimatedBitmap(int index, TilesBitmapProvider bitmapProvider, int showTimeMs, int duration) {
        // Precondition: any provider already cached under this cache id must also be a
        // TilesBitmapProvider, otherwise this cast throws ClassCastException.
        GlScriptAnimatedBitmapObject o = GlScriptAnimatedBitmapObject.create((TilesBitmapProvider) getUnifiedBitmapProvider(bitmapProvider), showTimeMs, duration);
        add(index, o);
        return o;
    }

    public GlScriptVideoObject addVideo(GlVideoProvider videoProvider, int showTimeMs, int duration) {
        return addVideo(objects.size(), videoProvider, showTimeMs, duration);
    }

    public GlScriptVideoObject addVideo(int index, GlVideoProvider videoProvider, int showTimeMs, int duration) {
        // Video providers are not unified, so each call keeps its own provider.
        GlScriptVideoObject o = GlScriptVideoObject.create(videoProvider, showTimeMs, duration);
        add(index, o);

        return o;
    }

    public void addMusicTrack(@Nullable String musicUrl, int showTimeMs, int duration, int audioOffset, @FloatRange(from = 0, to = 1) float volume, GlScriptAudioTrackObject.TrackType trackType) {
        // Post-increment gives the first track id 0, the next one 1, and so on. Tracks are always
        // appended, and are still added after disableAudio.
        GlScriptAudioTrackObject o = new GlScriptAudioTrackObject(musicTracksCount++, musicUrl, false, showTimeMs, audioOffset, duration, volume, trackType);
        add(objects.size(), o);
    }

    public void addAudioEffect(String id, int showTimeMs, int duration, String path, float gain) {
        // After disableAudio or disableAudioAffects this call does nothing.
        if(enableAudioEffects) {
            GlScriptAudioEffectObject glScriptObject = new GlScriptAudioEffectObject(id, showTimeMs, duration, path, gain);

            add(objects.size(), glScriptObject);
        }
    }

    public void addDynamicMask(GlScriptObject object, DynamicMask dynamicMask, int maskTextureWidth) {
        Log.debugAssert(object instanceof GlScriptVideoObject || object instanceof GlScriptBitmapObject,
                "Can not set mask to object of type: " + object.getClass().getSimpleName());
        object.addDynamicMask(dynamicMask, maskTextureWidth);
    }

    public GlScriptClipRectObject addClipRect(int showTimeMs, int duration) {
        GlScriptClipRectObject o = GlScriptClipRectObject.create(showTimeMs, duration);
        add(o);

        return o;
    }

    public GlScriptClipRectObject addClipRect(int index, int showTimeMs, int duration) {
        GlScriptClipRectObject o = GlScriptClipRectObject.create(showTimeMs, duration);
        add(index, o);

        return o;
    }

    public GlScriptClipRectObject addClearClipRect(int showTimeMs, int duration) {
        GlScriptClipRectObject o = GlScriptClipRectObject.createNoClip(showTimeMs, duration);
        add(o);

        return o;
    }

    public GlScriptClipRectObject addClearClipRect(int index, int showTimeMs, int duration) {
        GlScriptClipRectObject o = GlScriptClipRectObject.createNoClip(showTimeMs, duration);
        add(index, o);

        return o;
    }

    public void add(GlScriptObject object) {
        objects.add(object);
        durationMs = 0;
    }

    /**
     * ArrayList throws IndexOutOfBoundsException when index is below 0 or above size.
     */
    public void add(int index, GlScriptObject object) {
        objects.add(index, object);
        durationMs = 0;
    }

    public List<GlScriptObject> getObjects() {
        return objects;
    }

    public int indexOf(GlScriptObject glScriptObject) {
        return objects.indexOf(glScriptObject);
    }

    public int getDuration() {
        // A computed length of 0, for example from an empty list, is indistinguishable from "not
        // cached", so it is recomputed on every call.
        if (durationMs > 0) {
            return durationMs;
        }
        durationMs = 0;
        for (GlScriptObject o : objects) {
            // End time is show time plus duration. For example, objects at 0+3000 and 2000+4000
            // give 6000, and a limit of 5000 then caps it at 5000.
            durationMs = Math.max(durationMs, o.getShowTime() + o.getDuration());
        }
        if (durationLimitMs > 0) {
            durationMs = Math.min(durationMs, durationLimitMs);
        }
        return durationMs;
    }

    /**
     * Sets the duration limit of the movie. The movie will not be longer, even if it has objects that have a
     * longer duration.
     *
     * It is ok to use the same GlAnimatedMovieScript again after calling {@link #setDurationLimit(int)}.
     */
    public void setDurationLimit(int durationLimitMs) {
        // Passing 0 removes the limit.
        this.durationLimitMs = durationLimitMs;
        durationMs = 0;
    }

    public AudioFadeBehaviour getAudioFadeBehaviour() {
        return audioFadeBehaviour;
    }

    public void setAudioFadeBehaviour(AudioFadeBehaviour audioFadeBehaviour) {
        this.audioFadeBehaviour = audioFadeBehaviour;
    }

    public void disableAudio() {
        enableAudioEffects = false;
        durationMs = 0;
        // Iterates backwards so that removing index i does not shift elements that have not been
        // visited yet.
        for(int i = objects.size() - 1; i >= 0; --i) {
            GlScriptObject object = objects.get(i);
            if (object instanceof GlScriptAudioEffectObject) {
                objects.remove(i);
            } else if (object instanceof GlScriptAudioTrackObject) {
                objects.remove(i);
            } else if (object instanceof GlScriptVideoObject) {
                ((GlScriptVideoObject)object).getVideoProvider().setVolume(0);
            }
        }
    }

    public void disableAudioAffects() {
        enableAudioEffects = false;
        durationMs = 0;
        // Only effects are removed, while music tracks and video volume are kept.
        for(int i = objects.size() - 1; i >= 0; --i) {
            GlScriptObject object = objects.get(i);
            if (object instanceof GlScriptAudioEffectObject) {
                objects.remove(i);
            }
        }
    }


    /**
     * Scales the whole script by the scaleFactor.
     */
    public void rescale(float scaleFactor) {
        // Neither rescale nor move touches durationMs, because timing is unchanged.
        for (GlScriptObject o : objects) {
            o.rescale(scaleFactor, false);
        }
    }

    /**
     * Moves all objects of the script by (xAxisDelta, yAxisDelta).
     *
     * The x axis will range from -1 to 1. The y axis is given by the preview aspect-ratio. For example,
     * if the movie is a square, y-axis will range from -1 to 1. If the movie has an aspect-ratio of
     * 3:2 then y-axis will range from -2/3 to 2/3.
     */
    public void move(float xAxisDelta, float yAxisDelta) {
        for (GlScriptObject o : objects) {
            o.move(xAxisDelta, yAxisDelta, false);
        }
    }


    public List<GlScriptBitmapObject> addTextTyping(TextSpec textSpec, TextBitmapRenderer rendering, float x, float y, float scaleX, float scaleY, float rotateZ, int showTimeMs, int fadeInTimeMs) {
        // Creates n+1 objects, one for each typed prefix length from 0 to n, played back to back
        // from showTimeMs. An empty text yields one object lasting the whole fadeInTimeMs.
        List<GlScriptBitmapObject> l = new ArrayList<>();
        int n = textSpec.getText().length();
        for (int i = 0; i <= n; i++) {
            // Splits the remaining time over the remaining steps, so integer remainders move to
            // later steps and the total equals fadeInTimeMs. For example, with n=2 and 10 ms the
            // steps get 10/3=3, 7/2=3 and 4/1=4.
            int duration = fadeInTimeMs / (n - i + 1);
            TextBitmapProvider bp = new TextBitmapProvider(rendering);
            bp.setTypedLength(i);
            // Goes through addBitmap, so each TextBitmapProvider is unified by its cache id like
            // any other bitmap provider.
            GlScriptBitmapObject bo = addBitmap(bp, showTimeMs, duration);

            bo.setScale(scaleX);
            bo.setScaleY(scaleY, scaleY);
            bo.setPosition(x, y);
            bo.setRotateZ(rotateZ);
            l.add(bo);

            // The last object, which shows the full text, ends exactly at the original showTimeMs
            // + fadeInTimeMs.
            fadeInTimeMs -= duration;
            showTimeMs += duration;
        }

        return l;
    }

    private BitmapProvider getUnifiedBitmapProvider(@NonNull BitmapProvider other) {
        // The first provider registered under a cache id wins, and later ones with the same id are
        // discarded in its favour. The map is never cleared, not even by clear.
        BitmapProvider existingBitmapProvider = bitmapProvidersByCacheKey.get(other.getCacheId());
        if (existingBitmapProvider != null) {
            return existingBitmapProvider;
        } else {
            bitmapProvidersByCacheKey.put(other.getCacheId(), other);
            return other;
        }
    }

}
