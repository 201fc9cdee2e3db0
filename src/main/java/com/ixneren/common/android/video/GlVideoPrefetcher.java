/*
 * Builds a video renderer on a GlPrefetcher worker thread. Inside the temporary shared GL context
 * it constructs a GlMoviePlayerVideoRenderer for one video provider and hands it to the shared
 * renderingInfo, so the renderer's GL objects are usable from the main context.
 */
package com.ixneren.common.android.video;

import android.os.Build;
import android.support.annotation.RequiresApi;

import com.ixneren.common.Clocks;
import com.ixneren.common.android.Log;

import java.io.IOException;
import java.util.Map;

class GlVideoPrefetcher extends GlPrefetcher {

    private static final String TAG = "GlVideoPrefetcher";
    private GlVideoProvider videoProvider;
    private int width;
    private int height;
    private Clocks.Clock clock;
    private Map<Integer, Integer> videoProviderProgramIds;
    private GlMoviePlayer.VideoProviderRenderingInfo renderingInfo;

    GlVideoPrefetcher(GlContextFields contextFields, GlVideoProvider videoProvider, int width, int height, Clocks.Clock clock, Map<Integer, Integer> videoProviderProgramIds, GlMoviePlayer.VideoProviderRenderingInfo renderingInfo) {
        super(contextFields);
        this.videoProvider = videoProvider;
        this.width = width;
        this.height = height;
        this.clock = clock;
        this.videoProviderProgramIds = videoProviderProgramIds;
        this.renderingInfo = renderingInfo;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected void doInGlThread() {
        // An IOException from the renderer constructor is rethrown unchecked. It then reaches the
        // catch in GlPrefetcher.run, which calls handleError and logs it, and renderingInfo is
        // left without a new renderer.
        try {
            GlMoviePlayerVideoRenderer renderer = new GlMoviePlayerVideoRenderer(clock, videoProvider,  videoProviderProgramIds, width, height);
            renderingInfo.setVideoRenderer(renderer);
            Log.d(TAG, "Allocated texture and initialized renderer for: " + toString());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        // This text is also the worker thread's name, set in GlPrefetcher.run, so it is built from
        // the file path and play start offset to tell prefetch threads apart.
        return "GLThreadVideoPrefetcher for " + videoProvider.getFilePath() + ":" + videoProvider.getPlayStartOffsetMs();
    }
}
