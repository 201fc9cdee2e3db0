/*
 * Float form of the same linear interpolation and geometric mapping, plus a random value in a
 * range and an int clamp. An instance fixes start and end, and every other helper is static.
 */
package com.ixneren.common.math;

public class Range2F {
	private float start;
	private float end;

	public Range2F(float start, float end) {
		super();
		this.start = start;
		this.end = end;
	}

	public float getValueAtFactor(float t) {
		return getValueAtFactor(start, end, t);
	}

	public float getFactorOfValue(float value) {
		return getFactorOfValue(start, end, value);
	}

	public static float remap(float start1, float end1, float value,
			float start2, float end2) {
		// An empty target range returns its start directly, so an infinite or NaN factor from a
		// zero-width source range never reaches the result.
		if (start2 == end2) {
			return start2;
		}
		return getValueAtFactor(start2, end2,
				getFactorOfValue(start1, end1, value));
	}

	public static float remapGeometric(float factor, float pivot,
			float extreme) {
		factor = limit(factor, 0, 1);
		float multiplier = (float) Math.pow(pivot, Math.abs(factor - 0.5f) * 2
				* extreme);
		if (factor < 0.5f) {
			return (1f / multiplier);
		} else {
			return multiplier;
		}
	}

	public static float remapGeometricInverse(float factor, float pivot,
			float extreme) {
		float f = remap(-extreme, extreme,
				(float) (Math.log(factor) / Math.log(pivot)), 0, 1);
		return limit(f, 0, 1);
	}

	public static float random(float min, float max) {
		// Spreads Math.random's [0,1) across min..max through the linear remap.
		return remap(0, 1, (float) Math.random(), min, max);
	}

	public static float getFactorOfValue(float start, float end, float value) {
		// When start equals end, the float division gives infinity or NaN rather than throwing.
		return (value - start) / (end - start);
	}

	public static float getValueAtFactor(float start, float end, float t) {
		return start + (t) * (end - start);
	}

	public static float limit(float value, float min, float max) {
		if (value < min) {
			return min;
		}
		if (value > max) {
			return max;
		}

		return value;
	}

	public static int limit(int value, int min, int max) {
		if (value < min) {
			return min;
		}
		if (value > max) {
			return max;
		}

		return value;
	}
}
