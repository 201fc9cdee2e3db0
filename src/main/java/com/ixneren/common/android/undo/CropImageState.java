/*
 * Records one crop step as an undo state: the size handled by SizeChangeImageState plus a crop
 * center and rotation, all set at construction and read back through getters.
 */
package com.ixneren.common.android.undo;

import com.ixneren.common.Proguard;

/**
 * SizeChangeImageState when cropping
 */
public class CropImageState extends SizeChangeImageState implements UndoState, Proguard.Keep {
    private float centerX;
    private float centerY;
    private float rotate;

    public CropImageState() {
        // for serialization
    }

    public CropImageState(final ImageState previousState,
                          final float width,
                          final float height,
                          final float centerX,
                          final float centerY,
                          final float rotate) {
        // Previous state, width and height are handed to the SizeChangeImageState constructor;
        // only center and rotation are stored by this class, and none of them has a setter.
        super(previousState, width, height);
        this.centerX = centerX;
        this.centerY = centerY;
        this.rotate = rotate;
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
}
