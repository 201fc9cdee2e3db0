package com.ixneren.common.android.photoshoot;

import java.util.concurrent.TimeUnit;

/**
 * Configurable parameters for photoshoot detection
 */
public class PhotoshootDetectionConfiguration {
    // After an hour - a group of pictures isn't considered a photoshoot anymore.
    public long MAX_TIME_BETWEEN_IMAGES = TimeUnit.HOURS.toMillis(1);
    /**
     * The fields are public and non-final, so each instance can be tuned separately.
     */
    public int MIN_IMAGES_IN_PHOTOSHOOT = 4;
    public boolean SHOULD_ONLY_USE_CAMERA_FOLDERS = true;
    public int MAX_IMAGES_TO_PROCESS = 5000;
}
