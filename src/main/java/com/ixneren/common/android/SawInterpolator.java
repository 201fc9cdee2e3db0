/*
 * Turns animation progress into a triangle wave that rises from 0 to 1 and falls back to 0 once
 * per cycle, with the given number of cycles spread over input 0 to 1.
 */
package com.ixneren.common.android;

import android.view.animation.Interpolator;

public class SawInterpolator implements Interpolator {
    private float cycleLength = 1;
    private float cycleHalfLength = 0.5f;

    public SawInterpolator() {
    }

    public SawInterpolator(int numberOfCycles) {
        cycleLength = 1f / numberOfCycles;
        cycleHalfLength = cycleLength / 2;
    }

    @Override
    public float getInterpolation(float input) {

        // With 2 cycles and input 0.6, the cycle length is 0.5, one cycle is skipped, alpha is
        // 0.1, and the result is 0.1 / 0.25 = 0.4.
        float jumpedCycles = (int) (input / cycleLength);
        float alpha = input - jumpedCycles * cycleLength;

        if (alpha <= cycleHalfLength) {
            // rise
            return alpha / cycleHalfLength;
        } else {
            // fall
            return (cycleLength - alpha) / cycleHalfLength;
        }
    }

}
