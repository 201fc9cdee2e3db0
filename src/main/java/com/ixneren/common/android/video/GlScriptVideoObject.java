package com.ixneren.common.android.video;

import android.content.Context;
import android.graphics.RectF;
import android.support.v4.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class GlScriptVideoObject extends GlScriptObject{
    private GlVideoProvider videoProvider;
    private List<Pair<Integer, Integer>> freezeTimes;

    public GlScriptVideoObject(GlVideoProvider videoProvider, int startTime, int endTime) {
        super(startTime, endTime);
        this.videoProvider = videoProvider;
        // Starts at scale 1.
        setScale(1);
    }

    public static GlScriptVideoObject create(GlVideoProvider videoProvider, int startTime, int duration) {
        return new GlScriptVideoObject(videoProvider, startTime, duration + startTime);
    }

    public GlVideoProvider getVideoProvider() {
        return videoProvider;
    }

    public float getAspectRatio(Context context) {
        // With a crop, the ratio comes from the crop path's bounding box rather than the whole
        // frame.
        if (getVideoProvider().getCrop() == null) {
            return getVideoProvider().getAspectRatio();
        } else {
            RectF boundBox = getVideoProvider().getCrop().getGeneralPath().getBoundingRect();
            return boundBox.width() / boundBox.height();
        }
    }

    public boolean isFrozen(int timecode) {
        if (freezeTimes == null) {
            return false;
        }

        for (Pair<Integer, Integer> freezeTime : freezeTimes) {
            // A freeze covers the half-open range [start, start + duration).
            if (freezeTime.first <= timecode && freezeTime.first + freezeTime.second > timecode) {
                return true;
            }
        }

        return false;
    }

    /**
     * Entries are kept in insertion order and are never merged or checked for overlap.
     */
    public void addFreezeTime(int timeCode, int duration) {
        if (freezeTimes == null) {
            freezeTimes = new ArrayList<>();
        }

        freezeTimes.add(new Pair<>(timeCode, duration));
    }

    /**
     * Calculates the amount of time that is actually played between start and endTime.
     * Output time is end - start if no freeze frames are present. Otherwise, excluding any freeze
     * frames that cross this time.
     * @param startTime Time to check after (inclusive).
     * @param endTime Time to check before (exclusive).
     * @return Amount of time played between start and end.
     */
    public int calculateTimePlayed(int startTime, int endTime) {
        // Without freezes the whole span counts as played.
        if (freezeTimes == null) {
            return endTime - startTime;
        }

        int timePlayed = endTime - startTime;
        // Each entry is subtracted on its own, so overlapping entries each remove their share.
        // Example: 0..1000 with a freeze at 200 for 300 gives 700. A freeze at 900 for 500 removes
        // only 100.
        for (Pair<Integer, Integer> freezeTime : freezeTimes) {
            int leftThresh = Math.max(startTime, freezeTime.first);
            int rightThresh = Math.min(endTime, freezeTime.first + freezeTime.second);

            // Remove whatever part of the freeze is within given time
            if (leftThresh < rightThresh) {
                timePlayed -= rightThresh - leftThresh;
            }
        }

        return timePlayed;
    }

    public boolean hasFreezeTimes() {
        return freezeTimes != null && !freezeTimes.isEmpty();
    }

}
