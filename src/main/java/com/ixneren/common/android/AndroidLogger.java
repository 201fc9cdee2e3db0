/*
 * Adapts the shared Logger API to Android's Log. Each level method forwards to the matching Log
 * call with the formatted message, debug asserts go to Log, and remote logging goes to
 * RemoteLogger.
 */
package com.ixneren.common.android;

import com.ixneren.common.Logger;
import com.ixneren.common.Nullable;

/**
 * Logs through Log under a single tag, "ixneren" by default. Every message is prefixed with the
 * thread name.
 */
public class AndroidLogger extends Logger {
    private String tag;

    public AndroidLogger(final String tag) {
        this.tag = tag;
    }

    public AndroidLogger() {
        this.tag = "ixneren";
    }

    public void d(final String msg, @Nullable final Throwable t) {
        Log.d(tag, formatMessage(msg), t);
    }

    public void i(final String msg, @Nullable final Throwable t) {
        Log.i(tag, formatMessage(msg), t);
    }

    public void w(final String msg, @Nullable final Throwable t) {
        Log.w(tag, formatMessage(msg), t);
    }

    public void e(final String msg, @Nullable final Throwable t) {
        Log.e(tag, formatMessage(msg), t);
    }

    public void debugAssert(final boolean condition) {
        Log.debugAssert(condition);
    }

    public void debugAssert(final boolean condition, final String msg) {
        Log.debugAssert(condition, msg);
    }

    /**
     * formatThreadName is inherited from Logger, and a single space separates it from the message
     * text.
     */
    private String formatMessage(final String msg) {
        return formatThreadName() + " " + msg;
    }

    public void remoteLog(final String msg) {
        RemoteLogger.log(msg);
    }

    /**
     * These overrides report debug and info as off and warn and error as on, for any tag; they do
     * not stop d or i from writing to Log.
     */
    @Override
    public boolean d() {
        return false;
    }

    @Override
    public boolean e() {
        return true;
    }

    @Override
    public boolean i() {
        return false;
    }

    @Override
    public boolean w() {
        return true;
    }
}
