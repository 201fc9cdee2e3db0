/*
 * Holds the duration, path and title of a sound file and rebuilds them from an Intent whose extras
 * use the three short keys declared here. Whatever fills that Intent must use the same keys.
 */
package com.ixneren.common.android.media;

import android.content.Intent;

public class SoundFileInfo {
    public static final String RETURN_VALUE_FULL_PATH = "aa";
    public static final String RETURN_VALUE_DURATION_MS = "bb";
    public static final String RETURN_VALUE_TITLE = "cc";

    private int duration;
    private String fullPath;
    private String title;
    
    public SoundFileInfo(int duration, String fullPath, String title) {
        this.duration = duration;
        this.fullPath = fullPath;
        this.title = title;
    }

    public int getDurationMs() {
        return duration;
    }

    public String getFullPath() {
        return fullPath;
    }

    public String getTitle() {
        return title;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public static SoundFileInfo get(Intent intent) {
        if (intent == null) {
            return null;
        }

        // A missing duration extra yields 0, and a missing path or title extra yields null. A null
        // Intent yields null rather than an object.
        int durationMs = intent.getIntExtra(RETURN_VALUE_DURATION_MS, 0);
        String fullPath = intent.getStringExtra(RETURN_VALUE_FULL_PATH);
        String title = intent.getStringExtra(RETURN_VALUE_TITLE);

        return new SoundFileInfo(durationMs, fullPath, title);
    }

    @Override
    public String toString() {
        return String.format("SoundFileInfo [duration=%s, fullPath=%s, title=%s]", duration, fullPath, title);
    }

}
