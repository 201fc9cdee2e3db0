/*
 * Prepares an OpenGL ES 2 context on a worker thread so subclasses can create GL objects off the
 * main rendering thread. The run method renames the thread, then setupAndLoad builds a context
 * shared with the main context plus a 1x1 pbuffer surface and makes them current. Only then is the
 * subclass hook doInGlThread called, and afterwards the temporary surface and context are always
 * released. The EGL14 API is used when contextFields has no EGL10 instance; otherwise the EGL10
 * API is used with its own display, config and share context. Any failure calls handleError and is
 * logged, and the thread ends quietly.
 */
package com.ixneren.common.android.video;

import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLSurface;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.ixneren.android.opengl.OpenGLUtil;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.Log;

abstract class GlPrefetcher implements Runnable {

    private static final String TAG = "GlPrefetcher";
    private GlContextFields contextFields;

    GlPrefetcher(GlContextFields contextFields) {
        this.contextFields = contextFields;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void run() {
        // The thread takes the subclass's toString as its name, so each prefetch thread can be
        // told apart in logs; GlVideoPrefetcher, for example, names it after the video file and
        // start offset.
        Thread.currentThread().setName(toString());
        Log.d(TAG, "Started");
        try {
            setupAndLoad();
        } catch (Throwable e) {
            // handleError runs before logging, so subclasses can clean up first. Throwable is
            // caught, so Errors also stop here and never propagate out of the thread.
            handleError();
            HandledExceptionLoggerFactory.getInstance().logException(e);
        }
        Log.d(TAG, "Ended prefetch thread [" + Thread.currentThread().getName() + "]");

    }


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void setupAndLoad() {
        // The EGL API is chosen only by whether egl10 is null; the matching display, config and
        // share-context fields for that API must be filled in.
        if (contextFields.egl10 == null) {


            // Create a pbuffer surface.
            EGLSurface surface = null;
            EGLContext eglContext = null;
            try {
                // The client version 2 attribute requests an OpenGL ES 2 context, matching the
                // GLES20 calls made elsewhere.
                int[] contextAttr = {
                        EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                        EGL14.EGL_NONE
                };

                // create a new context sharing the list of bitmaps with the main context
                eglContext = EGL14.eglCreateContext(contextFields.egl14Display, contextFields.egl14Config, contextFields.egl14ShareContext, contextAttr, 0);

                int[] attribList = {
                        EGL14.EGL_WIDTH, 1,
                        EGL14.EGL_HEIGHT, 1,
                        EGL14.EGL_TEXTURE_FORMAT, EGL14.EGL_TEXTURE_RGBA,
                        EGL14.EGL_TEXTURE_TARGET, EGL14.EGL_TEXTURE_2D,
                        EGL14.EGL_NONE
                };
                // The pbuffer is tiny because it exists only so the context can be made current;
                // the work done in doInGlThread is not meant to be seen on it.
                surface = EGL14.eglCreatePbufferSurface(contextFields.egl14Display, contextFields.egl14Config, attribList, 0);
                OpenGLUtil.checkGlError("eglCreatePbufferSurface");

                // Making the context current is required before doInGlThread, since GL calls act
                // on the current context of the calling thread.
                if (!EGL14.eglMakeCurrent(contextFields.egl14Display, surface, surface, eglContext)) {
                    throw new RuntimeException("EGL14.eglMakeCurrent failed");
                }

                doInGlThread();
            } finally {
                // The context is unbound before the surface and context are destroyed. This also
                // runs when creation failed part way, which is why the null checks follow.
                EGL14.eglMakeCurrent(contextFields.egl14Display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                if (surface != null) {
                    EGL14.eglDestroySurface(contextFields.egl14Display, surface);
                }

                if (eglContext != null) {
                    EGL14.eglDestroyContext(contextFields.egl14Display, eglContext);
                }
            }


        } else {

            // Create a pbuffer surface.
            javax.microedition.khronos.egl.EGLSurface surface = null;
            javax.microedition.khronos.egl.EGLContext eglContext = null;
            try {


                int[] contextAttr = {
                        EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                        EGL14.EGL_NONE
                };

                // create a new context sharing the list of bitmaps with the main context
                eglContext = contextFields.egl10.eglCreateContext(contextFields.egl10Display, contextFields.egl10Config, contextFields.egl10ShareContext, contextAttr);

                int[] attribList = {
                        EGL14.EGL_WIDTH, 1,
                        EGL14.EGL_HEIGHT, 1,
                        EGL14.EGL_TEXTURE_TARGET, EGL14.EGL_NO_TEXTURE,
                        EGL14.EGL_TEXTURE_FORMAT, EGL14.EGL_NO_TEXTURE,
                        EGL14.EGL_NONE
                };
                surface = contextFields.egl10.eglCreatePbufferSurface(contextFields.egl10Display, contextFields.egl10Config, attribList);
                OpenGLUtil.checkGlError("eglCreatePbufferSurface");

                if (!contextFields.egl10.eglMakeCurrent(contextFields.egl10Display, surface, surface, eglContext)) {
                    throw new RuntimeException("egl10.eglMakeCurrent failed");
                }

                doInGlThread();
            } finally {
                contextFields.egl10.eglMakeCurrent(contextFields.egl10Display, javax.microedition.khronos.egl.EGL10.EGL_NO_SURFACE, javax.microedition.khronos.egl.EGL10.EGL_NO_SURFACE, javax.microedition.khronos.egl.EGL10.EGL_NO_CONTEXT);
                if (surface != null) {
                    contextFields.egl10.eglDestroySurface(contextFields.egl10Display, surface);
                }

                if (eglContext != null) {
                    contextFields.egl10.eglDestroyContext(contextFields.egl10Display, eglContext);
                }
            }
        }
    }

    /**
     * This is called with the temporary shared context current. GL objects it creates belong to
     * the share group, so they stay usable from the main context after the temporary one is
     * destroyed.
     */
    abstract void doInGlThread();

    /**
     * An optional method for subclasses to override and perform operations in case of error.
     */
    protected void handleError() {
    }
}
