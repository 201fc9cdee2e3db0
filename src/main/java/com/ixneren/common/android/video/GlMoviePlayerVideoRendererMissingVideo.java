package com.ixneren.common.android.video;

import com.ixneren.common.android.media.MediaLoadFailureReason;

/**
 * Missing video GL video player renderer implementation
 */
class GlMoviePlayerVideoRendererMissingVideo extends GlMoviePlayerVideoRenderer {
    /**
     * Stands in for a video that could not be loaded. It keeps the failure reason, draws nothing,
     * reports no new frame and ignores playback commands.
     */
    GlMoviePlayerVideoRendererMissingVideo(MediaLoadFailureReason reason) {
        setLoadFailureReason(reason);
    }

    @Override
    public void release(boolean forever, boolean forReuse) {
        // nothing to do here
    }

    @Override
    public boolean updateFrame() {
        // nothing to do here
        return false;
    }

    @Override
    public void draw(GlScriptVideoObject object, GlMoviePlayer.ObjectRenderingInfo renderingInfo, int programId) {
        // nothing to do here
    }

    @Override
    public void seekTo(int timeMs) {
        // nothing to do here
    }

    @Override
    public void pausePlaying() {
        // nothing to do here
    }

    @Override
    public boolean isReady() {
        // always ready, so playback is never held back
        return true;
    }
}
