/*
 * Carries the EGL display, config and share context needed to share a GL context, in either EGL14
 * form (public constructor) or EGL10 form (package constructor, which also stores the EGL10
 * instance). Only one set is filled and the other stays null, so a non-null egl10 marks the EGL10
 * set.
 */
package com.ixneren.common.android.video;

import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;

import javax.microedition.khronos.egl.EGL10;

public class GlContextFields {
    EGL10 egl10 = null;
    EGLConfig egl14Config;
    EGLContext egl14ShareContext;
    EGLDisplay egl14Display;
    javax.microedition.khronos.egl.EGLConfig egl10Config;
    javax.microedition.khronos.egl.EGLContext egl10ShareContext;
    javax.microedition.khronos.egl.EGLDisplay egl10Display;

    public GlContextFields(EGLContext shareContext, EGLDisplay display, EGLConfig config) {
        egl14Display = display;
        egl14Config = config;
        egl14ShareContext = shareContext;
    }

    GlContextFields(javax.microedition.khronos.egl.EGLContext shareContext, javax.microedition.khronos.egl.EGLDisplay display, javax.microedition.khronos.egl.EGLConfig config, EGL10 egl10) {
        egl10Display = display;
        egl10Config = config;
        egl10ShareContext = shareContext;
        this.egl10 = egl10;
    }
}
