/*
 * Records one collage step as an undo state: the size handled by SizeChangeImageState plus center,
 * rotation and scale, all set at construction and read back through getters.
 */
package com.ixneren.common.android.undo;

import com.ixneren.common.Proguard;

/**
 * SizeChangeImageState for collage
 */
public class MixImageState extends SizeChangeImageState implements UndoState, Proguard.Keep {
    private float centerX;
    private float centerY;
    private float rotate;
    private float scale;

    public MixImageState() {
        // for serialization
    }

    public MixImageState(final ImageState previousState,
                         final float width,
                         final float height,
                         final float centerX,
                         final float centerY,
                         final float rotate,
                         final float scale) {
        // Previous state, width and height go to SizeChangeImageState; the four placement values
        // are stored here and have no setters, so they cannot change after construction.
        super(previousState, width, height);
        this.centerX = centerX;
        this.centerY = centerY;
        this.rotate = rotate;
        this.scale = scale;
    }

    public float getRotate() {
        return rotate;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getScale() {
        return scale;
    }
}
