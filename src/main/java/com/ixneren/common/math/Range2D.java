/*
 * Linear interpolation between a stored start and end, and its inverse. Static helpers map a value
 * from one range to another, clamp a value, and map a [0,1] factor onto a geometric scale around 1
 * and back.
 */
package com.ixneren.common.math;

public class Range2D {
	private double start;
	private double end;

	public Range2D(double start, double end) {
		super();
		this.start = start;
		this.end = end;
	}

	public double getValueAtFactor(double t) {
		return getValueAtFactor(start, end, t);
	}

	public double getFactorOfValue(double value) {
		return getFactorOfValue(start, end, value);
	}

	public static double remap(double start1, double end1, double value,
			double start2, double end2) {
		return getValueAtFactor(start2, end2,
				getFactorOfValue(start1, end1, value));
	}

	/**
	 * The factor is clamped to [0,1]. With pivot 2 and extreme 3, factor 0 gives 1/8, 0.5 gives 1
	 * and 1 gives 8, since the exponent grows with the distance from 0.5 and is inverted below it.
	 */
	public static double remapGeometric(double factor, double pivot,
			double extreme) {
		factor = limit(factor, 0, 1);
		double multiplier = Math.pow(pivot,
				Math.abs(factor - 0.5f) * 2 * extreme);
		if (factor < 0.5f) {
			return (1f / multiplier);
		} else {
			return multiplier;
		}
	}

	public static double remapGeometricInverse(double factor, double pivot,
			double extreme) {
		// Inverts remapGeometric: with pivot 2 and extreme 3, a value of 8 has log 3, which maps
		// from [-3,3] to 1.
		double f = remap(-extreme, extreme, Math.log(factor) / Math.log(pivot),
				0, 1);
		return limit(f, 0, 1);
	}

	public static double getFactorOfValue(double start, double end, double value) {
		return (value - start) / (end - start);
	}

	public static double getValueAtFactor(double start, double end, double t) {
		return start + (t) * (end - start);
	}

	public static double limit(double value, double start, double end) {
		if (value < start) {
			return start;
		}
		if (value > end) {
			return end;
		}
		return value;
	}
}
