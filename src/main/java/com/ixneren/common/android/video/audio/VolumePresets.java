package com.ixneren.common.android.video.audio;

/**
 * Volume levels on a 0 to 1 scale, where 1 is full.
 */
public class VolumePresets {

    /**
     * How loud should the audio media be by default.
     */
    public static final float DEFAULT_VOLUME = 0.8f;
    /**
     * When there's no need to play at less then 100%
     */
    public static final float FULL_VOLUME = 1f;
}
