/*
 * Stand-in for Google Mobile Vision's Face (com.google.android.gms.vision.face), which no registry
 * serves: a found face's box and classification probabilities.
 */
package com.google.android.gms.vision.face;

import android.graphics.PointF;

/**
 * Has no id, Euler angles or landmarks, which Mobile Vision's Face also reports.
 */
public class Face {
    private final PointF position;
    private final float width;
    private final float height;
    private final float leftEyeOpen;
    private final float rightEyeOpen;
    private final float smiling;

    public Face(PointF position, float width, float height, float leftEyeOpen, float rightEyeOpen, float smiling) {
        this.position = position;
        this.width = width;
        this.height = height;
        this.leftEyeOpen = leftEyeOpen;
        this.rightEyeOpen = rightEyeOpen;
        this.smiling = smiling;
    }

    public PointF getPosition() {
        return position;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getIsLeftEyeOpenProbability() {
        return leftEyeOpen;
    }

    public float getIsRightEyeOpenProbability() {
        return rightEyeOpen;
    }

    public float getIsSmilingProbability() {
        return smiling;
    }
}
