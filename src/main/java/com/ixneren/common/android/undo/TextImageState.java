/*
 * Snapshot of one text edit for undo: the TextSpec plus width, rotation, uniform scale, vertical
 * scale and center, with frame and bitmap ids taken from the preceding state.
 */
package com.ixneren.common.android.undo;

import com.ixneren.common.Proguard;
import com.ixneren.common.android.textrendering.TextSpec;

/**
 * ImageState when editing text
 */
public class TextImageState extends ImageState implements UndoState, Proguard.Keep {
    private TextSpec textSpec;
    private float width;
    private float rotate;
    private float scale;
    private float centerX;
    private float centerY;
    /**
     * Starts at 1.0f, unlike the other floats, so a no-argument instance has a vertical scale of
     * 1.
     */
    private float scaleY = 1.0f;

    public TextImageState() {
        // for serialization
    }

    public TextImageState(final ImageState previousState,
                          final TextSpec textSpec,
                          final float width,
                          final float rotate,
                          final float scale,
                          final float centerX,
                          final float centerY,
                          final float scaleY) {
        // Ids come from previousState and the timestamp is taken now, so previousState must not be
        // null.
        frameId = previousState.getFrameId();
        bitmapId = previousState.getBitmapId();
        timestamp = System.currentTimeMillis();
        // Only the reference is stored, so later changes to that TextSpec object show through
        // getTextSpec.
        this.textSpec = textSpec;
        this.width = width;
        this.rotate = rotate;
        this.scale = scale;
        this.centerX = centerX;
        this.centerY = centerY;
        this.scaleY = scaleY;
    }

    public TextSpec getTextSpec() {
        return textSpec;
    }

    public float getWidth() {
        return width;
    }

    public float getRotate() {
        return rotate;
    }

    public float getScale() {
        return scale;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getScaleY() {
        return scaleY;
    }
}
