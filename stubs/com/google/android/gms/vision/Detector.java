/*
 * Stand-in for Google Mobile Vision's Detector (com.google.android.gms.vision), which no registry
 * serves. Only the members the project calls.
 */
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {
    public abstract SparseArray<T> detect(Frame frame);

    public boolean isOperational() {
        return false;
    }

    public void release() {
    }
}
