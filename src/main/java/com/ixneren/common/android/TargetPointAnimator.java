/*
 * Moves a point from a fixed start toward a target that is passed in on every call, so the target
 * can change while the animation runs. Progress is the elapsed fraction of the duration, capped at
 * 1 and optionally reshaped by an interpolator. isDone compares against the precomputed end time.
 */
package com.ixneren.common.android;

import android.graphics.PointF;
import android.view.animation.Interpolator;

/**
 * goes towards a target over time.
 */
public class TargetPointAnimator {
	int duration;
	/**
	 * The same PointF is returned and overwritten on every getPosition call, so callers must copy
	 * it to keep a value.
	 */
	PointF result = new PointF();
	Interpolator interpolator = null;
	private long startTime;
	private long endTime;
	private float startX;
	private float startY;
	
	
	public TargetPointAnimator(int startX, int startY, long startTime, int duration, Interpolator interpolator) {
		this.startX = startX;
		this.startY = startY;
		this.startTime = startTime;
		this.duration = duration;
		this.endTime = startTime + duration;
		this.interpolator = interpolator;
	}
	
	public TargetPointAnimator(int startX, int startY, long startTime, int duration) {
		this(startX, startY, startTime, duration, null);
	}
	
	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}
	
	public boolean isDone(long now) {
		return now >= endTime;
		
	}
	
	public PointF getPosition(long nowTime, float targetX, float targetY) {
		// Only the upper end is capped. With startTime 1000, duration 200 and now 1050, t is 0.25,
		// so moving from (0,0) toward (100,40) gives (25,10).
		float t = (float)(nowTime - startTime)/(float)duration;
		if (t > 1f) {
			t = 1f;
		}
		
		if (interpolator != null) {
			t = interpolator.getInterpolation(t);
		}
		
		result.x = startX + (targetX - startX) * t;
		result.y = startY + (targetY - startY) * t;
		return result;
	}
}
