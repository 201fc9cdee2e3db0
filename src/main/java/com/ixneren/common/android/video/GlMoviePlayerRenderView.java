/*
 * Hosts a GlMoviePlayer as the renderer of a GL surface and passes the callers' playback commands
 * and queries on to it. init builds an OpenGL ES 2 context through its own factory, gives that
 * context to the player, and draws a frame only when the player asks for one. The player's draw,
 * end and GL error callbacks are posted to the UI thread before they reach this view's listeners,
 * so the listeners do not run on the thread the player calls from.
 */
package com.ixneren.common.android.video;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.ixneren.common.Clocks;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Renders a video defined by a {@link GlAnimatedMovieScript}
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
class GlMoviePlayerRenderView extends GLSurfaceView {

    /**
     * Assigned in init before any surface exists, so it is already set when the context factory's
     * createContext runs.
     */
    private GlMoviePlayer player;
    private static final float PLAY_SPEED_FACTOR = 1f;

    public GlMoviePlayerRenderView(Context context) {
        super(context);
        init();
    }

    public interface OnDrawFrameListener {
        void onDrawFrame();
    }

    private OnDrawFrameListener onDrawFrameListener;

    public void setOnDrawFrameListener(OnDrawFrameListener l) {
        this.onDrawFrameListener = l;
    }

    public interface OnPlayEndListener {
        void onPlayEnd();
    }

    private OnPlayEndListener onPlayEndListener;

    public void setOnPlayEndListener(OnPlayEndListener l) {
        this.onPlayEndListener = l;
    }

    public interface OnPlayErrorListener {
        void onPlayError();
    }

    private OnPlayErrorListener onPlayErrorListener;

    public void setOnPlayErrorListener(OnPlayErrorListener l) {
        this.onPlayErrorListener = l;
    }

    /**
     * Each callback is kept as a field, so every post reuses one Runnable. The listener is read
     * when the Runnable runs on the UI thread, not when it is posted.
     */
    private Runnable onDrawFrameListenerCall = new Runnable() {
        @Override
        public void run() {
            onDrawFrameListener.onDrawFrame();
        }
    };

    private Runnable onPlayEndListenerCall = new Runnable() {
        @Override
        public void run() {
            onPlayEndListener.onPlayEnd();
        }
    };

    private Runnable onPlayErrorListenerCall = new Runnable() {
        @Override
        public void run() {
            onPlayErrorListener.onPlayError();
        }
    };

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);

    }

    private void init() {

        // Must come before setRenderer, because GLSurfaceView accepts the client version and the
        // context factory only while no renderer is set.
        setEGLContextClientVersion(2);

        // Asks GLSurfaceView to keep the context across onPause where the device allows it, so
        // createContext need not run again on every resume.
        setPreserveEGLContextOnPause(true);
        setEGLContextFactory(new EGLContextFactory() {
            @Override
            public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
                // The version is given here because a custom factory does not use the value passed
                // to setEGLContextClientVersion.
                int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                        EGL14.EGL_NONE};
                EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT,
                        contextAttribs);

                // The player receives the context, display, config and EGL handle whenever a
                // context is created, including after the context is lost and recreated.
                player.setGlContextFields(new GlContextFields(context, display, config, egl));

                return context;
            }

            @Override
            public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
                egl.eglDestroyContext(display, context);
            }
        });

        Clocks.SystemClock clock = Clocks.getSystemClock();
        player = new GlMoviePlayer(getContext(), clock, true);
        // The render mode is set to when-dirty below, so a frame is drawn only when the player
        // calls this to request one.
        player.setFrameInvalidator(new GlMoviePlayer.FrameInvalidator() {
                                       @Override
                                       public void invalidate() {
                                           requestRender();

                                       }
                                   }

        );
        // Starts the rendering thread. The factory and client version above must be set before
        // this call, and setRenderMode must follow it.
        setRenderer(player);

        player.setOnDrawFrameListener(new GlMoviePlayer.OnDrawFrameListener() {
            @Override
            public void onDrawFrame() {
                // Frame notifications are dropped while the player is paused, so listeners hear
                // about frames only during playback.
                if (!isPaused() && onDrawFrameListener != null) {
                    post(onDrawFrameListenerCall);
                }
            }
        });
        player.setOnPlayEndListener(new GlMoviePlayer.OnPlayEndListener() {
            @Override
            public void onPlayEnd() {
                if (onPlayEndListener != null) {
                    post(onPlayEndListenerCall);
                }
            }
        });
        // A GL error is reported to the listener as a play error, and the exception itself is not
        // passed on.
        player.setOnGlErrorListener(new GlMoviePlayer.OnGlErrorListener() {
            @Override
            public void onGlError(Exception e) {
                if (onPlayErrorListener != null) {
                    post(onPlayErrorListenerCall);
                }
            }
        });

        // Must follow setRenderer, since it is applied to the rendering thread that setRenderer
        // starts.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }


    @Override
    public void onPause() {
        // Pauses playback before GLSurfaceView stops its rendering thread.
        pausePlaying();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onDestroy() {
        // The view never calls this itself. The owner must call it to destroy the player.
        player.destroy();
    }

    public void startPlaying() {
        player.startPlaying();
    }

    public void pausePlaying() {
        player.pausePlaying();
    }


    /**
     * Returns true if video is currently paused.
     */
    public boolean isPaused() {
        return player.isPaused();
    }

    public void setVisibleHeightForActionControls(int bottomPadding) {
        player.setVisibleHeightForActionControls(bottomPadding);
    }


    /**
     * Returns true if the player can currently play
     */
    public boolean isReadyToPlay() {
        return player.isReadyToPlay();
    }

    /**
     * Returns true if there is a defined script
     */
    public boolean hasScript() {
        return player.hasScript();
    }

    /**
     * Specifies the script the video is playing.
     */
    public void setScript(GlAnimatedMovieScript script) {
        player.setScript(script);
    }

    /**
     * Returns current play position as factor of total scene length [0,1]
     */
    public float getCurrentTimeFactor() {
        return player.getCurrentTimeFactor();
    }

    /**
     * Returns the current time
     */
    public int getCurrentTime() {
        return player.getCurrentTime();
    }

    /**
     * Sets the current time factor of the current scene
     */
    public void seekToFactor(float timeFactor) {
        player.seekToFactor(timeFactor);
    }


    /**
     * Sets the current time
     */
    public void seekToTime(int timeMs) {
        player.seekToTime(timeMs);
    }

}
