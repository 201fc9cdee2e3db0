package com.ixneren.common.math;

/**
 * Helper class for generic math
 */
public class MathF {
    /**
     * PI (180 degrees) value in radians
     */
    public static final float PI = (float) Math.PI;

    /**
     * 360 degrees (2*PI)
     */
    public static final float TWO_PI = 2f * PI;

    /**
     * A 90 degrees angle in radians
     */
    public static final float DEG_90_IN_RADIANS = PI / 2f;

    /**
     * 180 degrees (PI)
     */
    public static final float DEG_180_IN_RADIANS = PI;

    /**
     * 360 degrees
     */
    public static final float DEG_360_IN_RADIANS = TWO_PI;

    private final static float EPSILON = 0.01f;

    /**
     * Converts an angle from radians to degrees
     * @param rad - angle in radians
     * @return degrees (0-360)
     */
    public static float toDegrees(float rad) {
        // The angle is normalized first, so the result falls in 0 to 360: -PI/2 gives 270.
        return 180f * normalizeAngle(rad) / PI;
    }

    /**
     * Converts an angle from degrees to radians
     * @param deg angle in degrees
     * @return radians (0 to 2*PI)
     */
    public static float toRadians(float deg) {
        // Example: -90 gives 3*PI/2, not -PI/2.
        return normalizeAngle((PI * deg) / 180f);
    }

    /**
     * Calculates square root
     * @param x -
     * @return square root of x
     */
    public static float sqrt(float x) {
        return (float) Math.sqrt(x);
    }

    /**
     * Returns the difference between two angles.
     * A negative number means that <code>to</code> is more left then
     * <code>from</code> in respect to <code>from</code>. A positive value means
     * its to the right.
     * @param from -
     * @param to -
     * @return direction for turning the angle into another angle.
     */
    public static float angleDiff(float from, float to) {
        // Both angles are normalized to [0, 2*PI), so their difference lies in (-2*PI, 2*PI) and
        // is then folded into [-PI, PI]. Example: from 0.1 to 6.2 gives 6.1, which folds to about
        // -0.18.
        from = normalizeAngle(from);
        to = normalizeAngle(to) - from;
        if (to > PI) {
            // check rotating to the left
            to = -(TWO_PI - to);
        } else if (to < -PI) {
            // check rotating to the right
            to += TWO_PI;
        }
        return to;
    }

    /**
     * cosine of alpha
     */
    public static float cos(float alpha) {
        return (float) Math.cos(alpha);
    }

    /**
     * sine of alpha
     */
    public static float sin(float alpha) {
        return (float) Math.sin(alpha);
    }

    /**
     * Generates a random number (from 0 to 1)
     */
    public static float random() {
        return (float) Math.random();
    }

    /**
     * Calculates absolute value of a float
     */
    public static float abs(float a) {
        // -0f passes the test and is returned as is; NaN fails it and comes back as NaN.
        if (a >= 0f) {
            return a;
        }
        return -a;
    }

    /**
     * Rounds a value away from zero to an integer.
     * works only for values that can be represented as integers.
     * @return the argument rounded away from zero
     */
    public static int ceil(float a) {
        // The cast truncates toward zero, so only non-integral values step one further from zero:
        // 1.2 gives 2 and -1.2 gives -2. Values outside the int range saturate in the cast.
        int i = (int) a;
        if ((float) i != a) {
            i += a > 0f ? 1 : -1;
        }
        return i;
    }

    /**
     * Truncates a value toward zero to an integer.
     * works only for values that can be represented as integers.
     * @return the argument truncated toward zero
     */
    public static int floor(float a) {
        // This truncates, unlike Math.floor: -1.5 gives -1.
        return (int) a;
    }

    /**
     * Returns the larger of two <code>float</code> values.
     * That is, the result the argument closer to positive infinity.
     * @param a an argument.
     * @param b another argument.
     * @return the larger of the values of <code>a</code> and <code>b</code>.
     */
    public static float max(float a, float b) {
        return a > b ? a : b;
    }

    /**
     * Returns the larger of a <code>float</code> and an <code>int</code> value.
     * That is, the result the argument closer to positive infinity.
     * @param a an argument.
     * @param b another argument.
     * @return the larger of the values of <code>a</code> and <code>b</code>.
     */
    public static float max(float a, int b) {
        // The int is widened to float, which is exact only up to 2^24 in magnitude.
        return a > b ? a : b;
    }

    /**
     * Returns the larger of an <code>int</code> and a <code>float</code> value.
     * That is, the result the argument closer to positive infinity.
     * @param a an argument.
     * @param b another argument.
     * @return the larger of the values of <code>a</code> and <code>b</code>.
     */
    public static float max(int a, float b) {
        return a > b ? a : b;
    }

    /**
     * Returns the smaller of two <code>float</code> values.
     * That is, the result the argument closer to negative infinity.
     * @param a an argument.
     * @param b another argument.
     * @return the smaller of the values of <code>a</code> and <code>b</code>.
     */
    public static float min(float a, float b) {
        return a < b ? a : b;
    }

    /**
     * Returns the smaller of a <code>float</code> and an <code>int</code> value.
     * That is, the result the argument closer to negative infinity.
     * @param a an argument.
     * @param b another argument.
     * @return the smaller of the values of <code>a</code> and <code>b</code>.
     */
    public static float min(float a, int b) {
        return a < b ? a : b;
    }

    /**
     * Returns the smaller of an <code>int</code> and a <code>float</code> value.
     * That is, the result the argument closer to negative infinity.
     * @param a an argument.
     * @param b another argument.
     * @return the smaller of the values of <code>a</code> and <code>b</code>.
     */
    public static float min(int a, float b) {
        return a < b ? a : b;
    }

    /**
     * Normalizes an angle to a [0, 2*PI] range
     * @param rad -
     * @return a [0, 2*PI] normalized angle
     */
    public static float normalizeAngle(float rad) {
        // % keeps the sign of rad, so a negative result needs one 2*PI added: -PI/2 gives 3*PI/2.
        float normalizedAngle = rad % (PI * 2f);
        if (normalizedAngle < 0) {
            normalizedAngle += (PI * 2f);
        }
        return normalizedAngle;
    }

    /**
     * Checks if two floating numbers are probably equal (using a constant
     * epsilon)
     * @param a -
     * @param b -
     * @return true iff they are equal
     */
    public static boolean quasiEqual(float a, float b) {
        // Uses an absolute tolerance of 0.01 on each side, the same value as EPSILON.
        return (a >= b - 0.01f && a <= b + 0.01f);
    }

    /**
     * Gets the x coordinate of a point of a circle
     * @param x0 x coordinate of the center
     * @param r radius of the circle
     * @param a angle of the point in the circle
     * @return x coordinate of a point in the circle
     */
    public static float getCircleX(float x0, float r, float a) {
        return x0 + (r * cos(a));
    }

    /**
     * Gets the y coordinate of a point of a circle
     * @param y0 y coordinate of the center
     * @param r radius of the circle
     * @param a angle of the point in the circle
     * @return y coordinate of a point in the circle
     */
    public static float getCircleY(float y0, float r, float a) {
        return y0 + (r * sin(a));
    }

    /**
     * Ensures that a value is larger or equal to a specific value.<br>
     * This does not mean that the value cannot get larger. It still may be
     * larger.<br>
     * It will just be at least minValue.
     * @param value -
     * @param minValue -
     * @return the greater value between value and minValue
     */
    public static int atLeast(int value, int minValue) {
        return Math.max(value, minValue);
    }

    /**
     * Ensures that a value is larger or equal to a specific value.<br>
     * This does not mean that the value cannot get larger. It still may be
     * larger.<br>
     * It will just be at least minValue.
     * @param value -
     * @param minValue -
     * @return the greater value between value and minValue
     */
    public static float atLeast(float value, float minValue) {
        return Math.max(value, minValue);
    }

    /**
     * Ensures that a value is smaller or equal to a specific value.<br>
     * This does not mean that the value cannot get smaller. It still may be
     * smaller.<br>
     * It will just be at most maxValue.
     * @param k -
     * @param maxValue -
     * @return the smaller value between k and maxValue
     */
    public static int atMost(int k, int maxValue) {
        return Math.min(k, maxValue);
    }

    /**
     * Ensures that a value is smaller or equal to a specific value.<br>
     * This does not mean that the value cannot get smaller. It still may be
     * smaller.<br>
     * It will just be at most maxValue.
     * @param k -
     * @param maxValue -
     * @return the smaller value between k and maxValue
     */
    public static float atMost(float k, float maxValue) {
        return Math.min(k, maxValue);
    }

    /**
     * Rounds a float and returns an integer (like Math.round() from double)
     * @param k -
     * @return rounded value of k
     */
    public static int round(float k) {
        // Adds 0.5 away from zero and then truncates, so halves round away from zero: 2.5 gives 3
        // and -2.5 gives -3, where Math.round gives -2.
        final int rounded = (int) (k + (k > 0f ? 0.5f : -0.5f));
        return rounded;
    }

}
