/*
 * Base undo state carrying the frame id, bitmap id and creation time that the image-editing states
 * share; subclasses set these protected fields directly.
 */
package com.ixneren.common.android.undo;

import com.ixneren.common.Proguard;

/**
 * Base class for UndoState
 */
public class ImageState implements UndoState, Proguard.Keep {
    protected String frameId;
    protected String bitmapId;
    protected long timestamp;

    public ImageState() {
        // For serialization
    }

    public ImageState(final String bitmapId, final String frameId) {
        super();
        this.bitmapId = bitmapId;
        this.frameId = frameId;
        // The timestamp is taken only here; the no-argument constructor leaves it at 0.
        timestamp = System.currentTimeMillis();
    }

    public String getBitmapId() {
        return bitmapId;
    }

    public String getFrameId() {
        return frameId;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
