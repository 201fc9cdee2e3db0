/*
 * Loads one bitmap provider's GL texture on the GL thread before the texture is needed. Each
 * prefetcher registers itself, keyed by cache id, in a map shared with its creator, and removes
 * that entry after loading or in handleError. The texture size is the given width and height times
 * a capped scale factor, with each side clamped to 2048.
 */
package com.ixneren.common.android.video;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.ixneren.common.android.Log;

import java.util.Map;

class GlBitmapPrefetcher extends GlPrefetcher {
    private static final String TAG = "GlBitmapPrefetcher";

    private Context context;
    private BitmapProvider bitmapProvider;
    private float maxScaleFactor;
    private int width;
    private int height;
    private GlMoviePlayer.BitmapProviderRenderingInfo renderingInfo;
    private Map<String, GlBitmapPrefetcher> pendingPrefetchersByCacheId;
    private Long startedPrefetchTime = null;

    GlBitmapPrefetcher(GlContextFields glContextFields, Context context, BitmapProvider bitmapProvider, float maxScaleFactor, int width, int height, GlMoviePlayer.BitmapProviderRenderingInfo renderingInfo, Map<String, GlBitmapPrefetcher> pendingPrefetchersByCacheId) {
        super(glContextFields);
        this.context = context;
        this.bitmapProvider = bitmapProvider;
        this.maxScaleFactor = maxScaleFactor;
        this.width = width;
        this.height = height;
        this.renderingInfo = renderingInfo;
        this.pendingPrefetchersByCacheId = pendingPrefetchersByCacheId;

        // Registration happens at construction, before any loading. A second prefetcher with the
        // same cache id replaces this map entry.
        pendingPrefetchersByCacheId.put(bitmapProvider.getCacheId(), this);
    }

    public Long getStartedPrefetchTime() {
        return startedPrefetchTime;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected void doInGlThread() {
        // Stays null until the GL thread starts this prefetch.
        this.startedPrefetchTime = System.currentTimeMillis();
        // Limit the scale factor and the texture size to 2048
        this.maxScaleFactor = Math.min(this.maxScaleFactor, 2.0f);
        // For example, 1200x800 with a factor of 3: the factor is capped to 2, giving 2400x1600,
        // and then 2048x1600. Clamping one side alone changes the aspect ratio.
        int w = (int) (width * maxScaleFactor);
        int h = (int) (height * maxScaleFactor);
        w = Math.min(2048, w);
        h = Math.min(2048, h);

        GlMoviePlayerBitmapRenderer.loadGlTexture(context, renderingInfo, bitmapProvider, w, h);

        Log.d(TAG, "Prefetched texture for: " + bitmapProvider.getCacheId() + " bitmap Width: " + w);
        // Removed only after loadGlTexture returns. The handleError override removes the same
        // entry on the error path.
        pendingPrefetchersByCacheId.remove(bitmapProvider.getCacheId());
    }

    @Override
    protected void handleError() {
        pendingPrefetchersByCacheId.remove(bitmapProvider.getCacheId());
    }

    @Override
    public String toString() {
        return "GLThreadBitmapPrefetcher for " + bitmapProvider.getCacheId();
    }
}
