package com.ixneren.common.android;

import android.support.annotation.FloatRange;

public class SmoothFpsCalculator {
	private long prevTime = 0;
	private final float smoothingFactor;
	private float smoothedFps;

	public static class Result {
		public float currentFps;
		public float smoothFps;
	}
	
	/**
	 * 
	 * @param smoothingFactor number between 0 and .999 how much smoothing should we do.
	 * closer to 1 should give smoother value because previous value has larger weight.
	 */
	public SmoothFpsCalculator(@FloatRange(from = 0,to = 0.999) float smoothingFactor) {
		this.smoothingFactor = smoothingFactor;
	}
	
	public Result onFrame(Result result) {
		long now = System.currentTimeMillis();
		// On the first call prevTime is 0, so this fps is near zero. Two calls in the same
		// millisecond count as one millisecond apart, so the rate stays finite.
		float fps = 1000f / Math.max(1, now - prevTime);
		prevTime = now;
		// Exponential moving average: factor 0.9, previous 60, frame 30 gives 57.
		smoothedFps = smoothingFactor * smoothedFps + (1 - smoothingFactor) * fps;
		result.currentFps = fps;
		result.smoothFps = smoothedFps;
		
		return result;
	}
}
