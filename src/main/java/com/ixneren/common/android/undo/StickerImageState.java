/*
 * Snapshot of one sticker placement for undo: image URI, width, rotation, center, opacity,
 * vertical scale and mirroring, plus frame and bitmap ids copied from the preceding state.
 */
package com.ixneren.common.android.undo;

import com.ixneren.common.Proguard;

/**
 * ImageState when adding a sticker
 */
public class StickerImageState extends ImageState implements UndoState, Proguard.Keep {
    private String imageUri;
    private float width;
    private float rotate;
    private float centerX;
    private float centerY;
    private float opacity;
    /**
     * Starts at 1.0f rather than 0, so an instance made by the no-argument constructor has a
     * vertical scale of 1 until set.
     */
    private float scaleY = 1.0f;
    private boolean mirror = false;


    public StickerImageState() {
        // for serialization
    }

    public StickerImageState(final ImageState previousState,
                             final String imageUri,
                             final float width,
                             final float rotate,
                             final float centerX,
                             final float centerY,
                             final float opacity,
                             final float scaleY,
                             final boolean mirror) {
        // Copies the ids from previousState instead of calling the two-argument ImageState
        // constructor, then stamps its own time; a null previousState throws NullPointerException
        // here.
        frameId = previousState.getFrameId();
        bitmapId = previousState.getBitmapId();
        timestamp = System.currentTimeMillis();
        this.imageUri = imageUri;
        this.width = width;
        this.rotate = rotate;
        this.centerX = centerX;
        this.centerY = centerY;
        this.opacity = opacity;
        this.scaleY = scaleY;
        this.mirror = mirror;
    }

    public String getImageUri() {
        return imageUri;
    }

    public float getWidth() {
        return width;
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

    public float getOpacity() {
        return opacity;
    }

    public float getScaleY() {
        return scaleY;
    }

    public boolean isMirror() {
        return mirror;
    }
}
