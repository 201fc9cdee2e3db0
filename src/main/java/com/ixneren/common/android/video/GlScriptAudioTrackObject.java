/*
 * A timed audio track on the script timeline. It reads from a file starting at
 * startOffsetWithinFile and lasts durationMs from startTime. getOffsetForTimecode converts a
 * timeline time into a position in the file, and the track's identity is its id alone.
 */
package com.ixneren.common.android.video;

import android.content.Context;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;

public class GlScriptAudioTrackObject extends GlScriptObject {

    private int id;

    private String filePath;
    private boolean isTrimmed;

    private float volume;

    private int startOffsetWithinFile;

    private TrackType trackType;

    /**
     * The end time is startTime + durationMs. Volume is annotated to the range 0 to 1.
     */
    public GlScriptAudioTrackObject(int id, @NonNull String filePath, boolean isTrimmed, int startTime,
                                    int startOffsetWithinFile, int durationMs,
                                    @FloatRange(from = 0.0, to = 1.0) float volume, TrackType trackType) {
        super(startTime, startTime + durationMs);
        this.id = id;
        this.filePath = filePath;
        this.isTrimmed = isTrimmed;
        this.volume = volume;
        this.startOffsetWithinFile = startOffsetWithinFile;
        this.volume = volume;
        this.trackType = trackType;
    }

    public int getId() {
        return id;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * If getShowTime() returns 1000 and startOffsetWithinFile is 500, then timecode 1800 maps to
     * 800 + 500 = 1300 in the file. No clamping is done, so a timecode before the show time can
     * give a negative offset.
     */
    public int getOffsetForTimecode(int timecode) {
        return timecode - getShowTime() + startOffsetWithinFile;
    }

    @Override
    public float getAspectRatio(Context context) {
        throw new UnsupportedOperationException();
    }

    public int getStartOffsetWithinFile() {
        return startOffsetWithinFile;
    }

    /**
     * Changing the offset shifts every later result of getOffsetForTimecode by the same amount.
     */
    public void setStartOffsetWithinFile(int startOffsetWithinFile) {
        this.startOffsetWithinFile = startOffsetWithinFile;
    }

    public float getVolume() {
        return volume;
    }

    public TrackType getTrackType() {
        return trackType;
    }

    public boolean isTrimmed() {
        return isTrimmed;
    }

    /**
     * Only the id is compared. Tracks with different files, volumes or offsets but the same id are
     * treated as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GlScriptAudioTrackObject that = (GlScriptAudioTrackObject) o;

        //noinspection SimplifiableIfStatement
        if (id != that.id) return false;
        return true;

    }

    @Override
    public int hashCode() {
        // Returning the id keeps hashCode consistent with the id-only equals.
        return id;
    }

    /**
     * trackType.name() is called here, so toString needs a non-null trackType.
     */
    @Override
    public String toString() {
        return "GlScriptAudioTrackObject{" +
                "id=" + id +
                ", filePath='" + filePath + '\'' +
                ", volume=" + volume +
                ", startOffsetWithinFile=" + startOffsetWithinFile +
                ", isTrimmed=" + isTrimmed +
                ", trackType=" + trackType.name() +
                '}';
    }

    public enum TrackType {
        FOREGROUND_MUSIC, BACKGROUND_MUSIC, VOICE_OVER
    }

}
