/*
 * Holds one immutable audio event: at a timecode, a change of the given type applied to one track,
 * with a float parameter, and prints all four values in toString.
 */
package com.ixneren.common.android.video.audio;

public class AudioChange {

    public enum Type {
        START_PLAYING,
        STOP_PLAYING,
        CHANGE_VOLUME,
        FADE_OUT,
        PLAY_EFFECT
    }

    private int timecode;
    private Type changeType;
    private int trackId;
    /**
     * The same field carries the value for every change type; nothing here checks its range.
     */
    private float param;

    public AudioChange(int timecode, Type changeType, int trackId, float param) {
        this.timecode = timecode;
        this.changeType = changeType;
        this.trackId = trackId;
        this.param = param;
    }

    public int getTimecode() {
        return timecode;
    }

    public Type getChangeType() {
        return changeType;
    }

    public int getTrackId() {
        return trackId;
    }

    public float getParam() {
        return param;
    }

    @Override
    public String toString() {
        return "AudioChange{" +
                "timecode=" + timecode +
                ", changeType=" + changeType +
                ", trackId=" + trackId +
                ", param=" + param +
                '}';
    }
}
