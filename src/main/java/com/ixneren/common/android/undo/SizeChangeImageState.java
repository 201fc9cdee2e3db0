/*
 * Records a resize as an undo state. It keeps the previous state's frame and bitmap ids, stamps
 * the time of creation, and stores the new width and height as floats.
 */
package com.ixneren.common.android.undo;

import com.ixneren.common.Proguard;

/**
 * ImageState that changes the image size
 */
public class SizeChangeImageState extends ImageState implements UndoState, Proguard.Keep {
    private float width;
    private float height;

    public SizeChangeImageState() {
        // for serialization
    }

    public SizeChangeImageState(final ImageState previousState, final float width, final float height) {
        // Only the ids are carried over; the previous state's timestamp is replaced by the current
        // time.
        frameId = previousState.getFrameId();
        bitmapId = previousState.getBitmapId();
        timestamp = System.currentTimeMillis();
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
