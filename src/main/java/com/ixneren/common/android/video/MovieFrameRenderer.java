package com.ixneren.common.android.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Region;

import com.ixneren.common.android.DebugSettings;
import com.ixneren.common.android.FpsCalculator;
import com.ixneren.common.android.Log;
import com.ixneren.common.math.MathF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Renders an {@link AnimatedMovieScript} into frames.
 * 
 * It is able to read an {@link AnimatedMovieScript} and render a single frame ({@link Bitmap}) of it on demand.
 * In order to render a frame, call {@link #getFrame(long)}.
 * The same {@link Bitmap} is re-used for consecutive calls (to save memory and GC).
 * 
 * This class is optimized for sequential rendering of frames (i.e. frame 1, frame 2, frame 3 ...).
 *
 */
public class MovieFrameRenderer {

    private static final String TAG = MovieFrameRenderer.class.getSimpleName();

    public enum Quality {
        LOW_AND_FAST,
        HIGH_AND_SLOW;
    }

    /**
     * List of {@link Bitmap}s assigned to moving objects to save on re-obtaining them from their
     * {@link BitmapProvider}s again every frame. The {@link ActiveBitmaps} class ensures that only the
     * necessary {@link Bitmap}s are kept there and cleaned up when not used anymore.
     */
    private ActiveBitmaps activeBitmaps;

    /**
     * A list for each second of the video that holds a list of {@link MovieObject}s which are visible
     * in this second. This helps us trigger the pre-fetching of {@link Bitmap}s for these objects.
     */
    private List<MovieObject>[] participatingObjectsPerSecond;

    private Context context;
    private int backgroundColor = Color.BLACK;
    private Bitmap frameBitmap;
    private Canvas frameCanvas;
    private long duration = 0L;
    private int width;
    private int height;
    private int lastRenderedSecond = 0;
    private List<MovieObject> lastFrameObjects = new ArrayList<MovieObject>();
    private List<MovieObject> currentFrameObjects = new ArrayList<MovieObject>();
    private Quality quality;

    // Set of cache IDs for which we scheduled to pre-fetch the pictures
    // so we don't do it multiple times
    private Set<String> prefetchedCacheIds = Collections.synchronizedSet(new HashSet<String>());

    private static final int PREFETCH_SECONDS = 2;
    private FpsCalculator fpsCalculator = null;

    /**
     * Creates a frame renderer that will create frames of a given width and height based on a given {@link AnimatedMovieScript}.
     */
    public MovieFrameRenderer(final Context context, int width, int height, AnimatedMovieScript animatedMovieScript, Quality quality) {
        this.context = context;
        this.quality = quality;

        // If the full-size bitmap does not fit in memory, retry at 75% and then at 50% of each
        // side. An OutOfMemoryError on the last try is not caught and leaves the constructor.
        try {
             frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            try {
                frameBitmap = Bitmap.createBitmap((int) (width * .75f), (int) (height * .75f), Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e2) {
                frameBitmap = Bitmap.createBitmap((int) (width * .5f), (int) (height * .5f), Bitmap.Config.ARGB_8888);
            }
        }
        // Take the size from the bitmap that was actually created, because it may be smaller than
        // requested. Later loads use this size.
        this.width = frameBitmap.getWidth();
        this.height = frameBitmap.getHeight();
        frameCanvas  = new Canvas(frameBitmap);


        List<MovieObject> objects = animatedMovieScript.getObjects();

        for (MovieObject o: objects) {
            duration = Math.max(duration, o.getRemoveTime());
        }

        // Round up to whole seconds, so a duration of 2500 ms gives 3 seconds and 3000 ms gives 3.
        int durationSeconds = (int) ((duration + 999) / 1000);

        activeBitmaps = new ActiveBitmaps(durationSeconds, objects);

        participatingObjectsPerSecond = new List[durationSeconds];
        for (int i = 0; i < durationSeconds; i++) {
            participatingObjectsPerSecond[i] = new ArrayList<MovieObject>();
        }

        for (MovieObject o: objects) {
            int firstSecond = (int)(o.getShowTime()/1000);
            // Use removeTime - 1 because removeTime itself is not shown. An object from 1500 to
            // 3000 is listed in seconds 1 and 2 only, which keeps index 3 in range when the
            // duration is 3000.
            int lastSecond = (int)((o.getRemoveTime() - 1)/1000);
            for (int i = firstSecond; i <= lastSecond;i++) {
                participatingObjectsPerSecond[i].add(o);
            }
        }

        // Only second 0 is fetched up front. Later seconds are requested from getFrame.
        startImagesPrefetch(0, 0);
    }


    public void reset() {
        // Also clearing lastFrameObjects makes the next getFrame repaint instead of reusing the
        // old frame.
        activeBitmaps.releaseAll(context);
        lastFrameObjects.clear();
        currentFrameObjects.clear();
        lastRenderedSecond = 0;

        prefetchedCacheIds.clear();
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public long getDurationMillis() {
        return duration;
    }

    /**
     * Creates a new frame for a given time in milliseconds.
     * This method returns a {@link Bitmap}, but it's always the same instance.
     * Usually, you should use the {@link Bitmap} right after creating it and not hold references
     * to the {@link Bitmap} itself.
     */
    public Bitmap getFrame(long timeMillis) {
        // Times outside [0, duration) get a frame filled only with the background color.
        if (timeMillis >= 0 && timeMillis < duration) {
            long startTimeMillis = System.currentTimeMillis();

            // This is always a valid index, because timeMillis < duration <= durationSeconds *
            // 1000.
            int second = (int)(timeMillis/1000);

            // Release all the bitmaps that we wont need anymore
            activeBitmaps.evictInactive(context, second);

            // Start prefetch for upcoming seconds
            if (lastRenderedSecond >= second) {
                // Request the next two seconds. startImagesPrefetch stops at the last second of
                // the movie.
                startImagesPrefetch(second + 1, second + 1 + 1);
            }

            lastRenderedSecond = second;

            currentFrameObjects.clear();
            boolean identicalList = true;
            int objectIndex = 0;
            // for each movie object, check if it needs to be painted
            for (MovieObject object: participatingObjectsPerSecond[second]) {
                if (object.isVisible(timeMillis)) {
                    //Optimization: if static and same instance as previous frame, then don't re-render:
                    identicalList &= object.isStatic() && lastFrameObjects.size() > objectIndex && lastFrameObjects.get(objectIndex) == object;
                    currentFrameObjects.add(object);
                    objectIndex++;
                }
            }

            // The sizes must also match, because the last frame may have had more objects. When
            // the frame is reused, the bitmap still holds the previous pixels.
            if (identicalList & (currentFrameObjects.size() == lastFrameObjects.size())) {
                return frameBitmap;
            }

            lastFrameObjects.clear();
            lastFrameObjects.addAll(currentFrameObjects);

            frameBitmap.eraseColor(backgroundColor);
            final boolean antiAliased  = quality == Quality.HIGH_AND_SLOW;
            // Reset the clip to the whole frame
            frameCanvas.clipRect(0, 0, frameBitmap.getWidth(), frameBitmap.getHeight(), Region.Op.REPLACE);
            for(MovieObject object:currentFrameObjects) {
                if (object instanceof MovieBitmapObject) {
                    MovieBitmapObject bitmapObject = (MovieBitmapObject) object;
                    // Load the bitmap before drawing, then mark it active so evictInactive keeps
                    // it.
                    bitmapObject.getBitmapProvider().loadBitmap(context, width, height);
                    activeBitmaps.markBitmapAsActive(context, bitmapObject, width, height);
                }
                object.draw(frameCanvas, timeMillis, antiAliased);
            }

            if (DebugSettings.VideoRenderingLib.isVerboseVideo()) {
                int delta = (int) (System.currentTimeMillis() - startTimeMillis);
                // 40 ms is the render time above which a frame is logged as slow.
                if (delta > 40) {
                    Log.d(TAG, "Slow render time " + delta + " @" + timeMillis);
                }

                if (fpsCalculator != null) {
                    float fps = fpsCalculator.getFps();
                    // Warn below 24 fps. The first 20 ms are ignored.
                    if (fps < 24f && timeMillis > 20){
                        Log.d(TAG, "Slow FPS " + MathF.round(fps) + " @" + timeMillis);
                    }
                }
            }

            return frameBitmap;
        } else {
            frameBitmap.eraseColor(backgroundColor);
            return frameBitmap;
        }
    }

    /**
     * Both bounds are inclusive. Providers already in memory are skipped, and a cache ID already
     * in the set does not start a second thread.
     */
    private void startImagesPrefetch(int firstSecond, int lastSecond) {
        for (int i = firstSecond; i <= lastSecond && i < participatingObjectsPerSecond.length; i++) {
            for (MovieObject object: participatingObjectsPerSecond[i]) {
                if (object instanceof MovieBitmapObject) {
                    BitmapProvider bitmapProvider = ((MovieBitmapObject) object).getBitmapProvider();
                    if (!bitmapProvider.isInMemory()) {
                        String cacheId = bitmapProvider.getCacheId();
                        if (!prefetchedCacheIds.contains(cacheId)) {
                            prefetchedCacheIds.add(cacheId);
                            new BitmapPrefetchThread(bitmapProvider).start();
                        }
                    }
                }
            }
        }
    }

    class BitmapPrefetchThread extends Thread {
        private BitmapProvider bitmapProvider;

        BitmapPrefetchThread(BitmapProvider bitmapProvider) {
            this.bitmapProvider = bitmapProvider;
        }

        @Override
        public void run() {
            bitmapProvider.loadBitmap(context, width, height);
            // Drop the ID once loading ends, so the same bitmap can be prefetched again later.
            prefetchedCacheIds.remove(bitmapProvider.getCacheId());
        }
    }
}
