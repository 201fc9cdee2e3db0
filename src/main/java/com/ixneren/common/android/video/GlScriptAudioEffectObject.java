/*
 * A timed sound effect on the script timeline, running from startTime for durationMs, with a file
 * path and a volume. Its identity (equals, hashCode and getId) depends only on its name.
 */
package com.ixneren.common.android.video;

import android.content.Context;

public class GlScriptAudioEffectObject extends GlScriptObject {

    private String name;
    private String filePath;
    private float volume;

    public GlScriptAudioEffectObject(String name, int startTime, int durationMs, String filePath, float volume) {
        super(startTime, startTime + durationMs);
        this.name = name;
        this.filePath = filePath;
        this.volume = volume;
    }

    /**
     * The id is the name's hash, so two effects with the same name share an id and compare equal.
     */
    public int getId() {
        return name.hashCode();
    }

    public String getFilePath() {
        return filePath;
    }

    public float getVolume() {
        return volume;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GlScriptAudioEffectObject that = (GlScriptAudioEffectObject) o;

        return name.equals(that.name);

    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public float getAspectRatio(Context context) {
        // An audio effect has no picture, so asking for its aspect ratio always throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public String toString() {
        return "GlScriptAudioEffectObject{" +
                "name=" + name +
                ", filePath='" + filePath + '\'' +
                ", volume=" + volume +
                '}';
    }

    public String getName() {
        return name;
    }

    /**
     * Renaming changes equals and hashCode, so do it before the object is stored in a hash-based
     * collection.
     */
    public void setName(String name) {
        this.name = name;
    }
}
