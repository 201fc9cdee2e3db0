package com.ixneren.common.android;

import java.util.ArrayList;

/**
 * Animates multiple values as a function of time.<br/> 
 * Use {@link #addKeyFrame(long, float[])} to set values at several points in time and {@link #getValues(long, float[])}  
 * to get interpolated values for a given time.
 */
public class CoordinatesAnimator {

	private static class KeyFrame {
		long time;
		float[] values;
		
		private KeyFrame(long time, float[] values) {
			this.time = time;
			this.values = values;
		}
	}
	
	/**
	 * numValues is fixed by the first frame. previousTime is the time of the last added frame.
	 */
	private int numValues = 0;
	private long previousTime = 0;
	
	private ArrayList<KeyFrame> keyFrames = new ArrayList<CoordinatesAnimator.KeyFrame>();
	
	/**
	 * Adds a key frame. Key frames time must increase monotonically.
	 *  
	 * @param time
	 * @param values
	 */
	public void addKeyFrame(long time, float[] values) {
		// The first frame after construction or clear() accepts any time and any length.
		if (keyFrames.size() == 0) {
			numValues = values.length;
		} else {
			if (values.length != numValues) {
				throw new IllegalArgumentException("Expecting " + numValues + " values. Received " + values.length);
			}
			// Times must strictly increase. Rejecting equal times also keeps the interpolation
			// range in getValues above zero.
			if (time <= previousTime) {
				throw new IllegalArgumentException("Time " + time + " should be greater than previous " + previousTime);
			}
		}
		previousTime = time;
		
		// The values are copied, so the caller may reuse or change its array afterwards.
		float[] valuesCopy = new float[values.length];
		System.arraycopy(values, 0, valuesCopy, 0, values.length);
		keyFrames.add(new KeyFrame(time, valuesCopy));
	}
	
	public void clear() {
		numValues = 0;
		previousTime = 0;
		keyFrames.clear();
	}
	
	public boolean isEmpty() {
		return keyFrames.size() == 0;
	}
	
	/**
	 * Get values for given time. Stores values in the {@code values} array.
	 * Returns true if the time is at or after the last key frame time.
	 * 
	 * Key frames must be defined using {@link #addKeyFrame} prior to calling this method.
	 * 
	 * Values for a given time are interpolated between previous and later key frames.
	 * 
	 * @param time
	 * @param values
	 */
	public boolean getValues(long time, float[] values) {
		if (keyFrames.size() == 0) {
			throw new IllegalArgumentException("No key frames defined");
		}		
		if (values.length != numValues) {
			throw new IllegalArgumentException("Expecting " + numValues + " values. Received " + values.length);
		}
		KeyFrame prev = null;
		KeyFrame next = null;
		
		// After the loop, prev is the last frame at or before time, or null. next is the first
		// later frame, or the last frame if none is later.
		for (int i=0; i<keyFrames.size(); i++) {
			next = keyFrames.get(i);
			if (next.time > time) {
				break;
			}
			prev = next;
		}
		
		// Before the first frame, values clamp to the first frame and the method returns false.
		if (prev == null) {
			System.arraycopy(next.values, 0, values, 0, numValues);
		} else if (prev == next) {
			System.arraycopy(next.values, 0, values, 0, numValues);
			return true;
		} else {
			float range = next.time - prev.time;
			float passed = time - prev.time;
			// For example, frames at 100 and 300 with values 0 and 10 at time 150 give ratio 0.25
			// and value 2.5.
			float ratio = passed/range;
			for (int i=0; i<numValues; i++) {
				values[i] = prev.values[i] + (next.values[i] - prev.values[i])*ratio;
			}
		}
		
		return false;
	}
}
