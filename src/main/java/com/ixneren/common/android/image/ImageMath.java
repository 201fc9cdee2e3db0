package com.ixneren.common.android.image;

/**
 * This class implements effective ways to handle pixel computation.
 */
public class ImageMath {

	/**
	 * @param const1
	 * @param const2
	 * @return const1 % const2 in a mathematical sense, i.e. result is >= 0
	 */
	public static int mod(final int const1, final int const2) {
		// Java division truncates toward zero, so the first step can give a negative value.
		// Example: mod(-7, 3) gives -7 - (-2*3) = -1, then -1 + 3 = 2. A const2 of 0 throws
		// ArithmeticException.
		int result = const1 - (const1/const2) * const2;
		if (result < 0) {
			result += const2; 
		}
		return result;
	}

	/**
	 * Mix two colors according to a ratio on a scale of 0 - 1
	 *
	 * @param v1 blend value 0.0 - 1.0
	 * @param c1 first color
	 * @param c2 second color
	 * @return the mixed color
	 */
	public static int mixColors(final float v1, final int c1, final int c2) {
		// Each ARGB channel is blended on its own. v1 = 0 gives c1 and v1 = 1 gives c2. Example:
		// red channels 0 and 200 at v1 = 0.25 give 50.
		final int c1a = (c1 >> 24) & 0xff;
		final int c1r = (c1 >> 16) & 0xff;
		final int c1g = (c1 >> 8) & 0xff;
		final int c1b = c1 & 0xff;
		final int c2a = (c2 >> 24) & 0xff;
		final int c2r = (c2 >> 16) & 0xff;
		final int c2g = (c2 >> 8) & 0xff;
		final int c2b = c2 & 0xff;
		final int a = lerp(v1, c1a, c2a);
		final int r = lerp(v1, c1r, c2r);
		final int g = lerp(v1, c1g, c2g);
		final int b = lerp(v1, c1b, c2b);

		return (a << 24) | (r << 16) | (g << 8) | b;
	}

	/**
	 * Resamples one line of pixels.
	 * 
	 * @param source
	 * 		Source pixels.
	 * @param dest
	 * 		Array where sampled pixels are put.
	 * @param length
	 * 		Length of the processed line.
	 * @param offset
	 * 		Begin point of the line, both in source and in dest.
	 * @param stride
	 * 		Interval between consecutive pixels of the line.
	 * @param edges
	 * 		Resample widths array.
	 */
	public static void resample(final int[] source, final int[] dest,
			final int length, int offset, final int stride, final float[] edges) {
		int n = source.length;
		/* Create and initialize cumulative array */
		float[] p = new float[length + 2];
		int sample = 0;
		for (int j = 0; j < length; ++j) {
			// edges must not decrease, and its later entries must reach past every j below length,
			// or sample runs off the end of the array.
			while (edges[sample + 1] < j)
				sample++;
			p[j] = sample + (j - edges[sample]) / (edges[sample + 1] - edges[sample]);
		}
		// The two extra entries are sentinels. They keep p[i + 1] - p[i] inside the array when i
		// reaches length.
		p[length] = p[length + 1] = length;

		int i = 1;
		float width = p[1];

		// Current source pixel
		int rgb = source[offset];
		int a0 = (rgb >> 24) & 0xff;
		int r0 = (rgb >> 16) & 0xff;
		int g0 = (rgb >> 8) & 0xff;
		int b0 = rgb & 0xff;

		// Next source pixel
		int sindex = offset + stride;
		// The line must hold at least two pixels, because offset + stride is read without a bounds
		// check.
		int nextRgb = source[sindex];
		int a1 = (nextRgb >> 24) & 0xff;
		int r1 = (nextRgb >> 16) & 0xff;
		int g1 = (nextRgb >> 8) & 0xff;
		int b1 = nextRgb & 0xff;
		sindex += stride;

		float sumA = 0.0f;
		float sumR = 0.0f;
		float sumG = 0.0f;
		float sumB = 0.0f;
		float remaining = width;
		float weight = 1.0f;
		while (i <= length) {
			float otherWeight = 1.0f - weight;
			float a = a0 * weight + a1 * otherWeight;
			float r = r0 * weight + r1 * otherWeight;
			float g = g0 * weight + g1 * otherWeight;
			float b = b0 * weight + otherWeight * b1;
			if (weight < remaining) {
				// The rest of the current source pixel fits in the output pixel
				sumA += a * weight;
				sumR += r * weight;
				sumG += g * weight;
				sumB += b * weight;
				remaining -= weight;
				// Past the end of source, the last fetched pixel is reused, so the tail of the
				// line repeats it.
				if (sindex < n) {
					nextRgb = source[sindex];
				}
				sindex += stride;
				a0 = a1;
				a1 = (nextRgb >> 24) & 0xff;
				r0 = r1;
				r1 = (nextRgb >> 16) & 0xff;
				g0 = g1;
				g1 = (nextRgb >> 8) & 0xff;
				b0 = b1;
				b1 = nextRgb & 0xff;
				weight = 1.0f;
				continue;
			}
			// Each channel is the weighted average over the output pixel's span, capped at 255 so
			// a float overshoot cannot spill into the next channel.
			dest[offset] = (int) Math.min((sumA + a * remaining) / width, 255.0f) << 24
					| (int) Math.min((sumR + r * remaining) / width, 255.0f) << 16
					| (int) Math.min((sumG + g * remaining) / width, 255.0f) << 8
					| (int) Math.min((sumB + b * remaining) / width, 255.0f);
			offset += stride;
			weight -= remaining;
			remaining = p[i + 1] - p[i];
			i++;
			width = remaining;
			sumA = 0.0f;
			sumR = 0.0f;
			sumG = 0.0f;
			sumB = 0.0f;
		}
	}

	/**
	 * Creates a bilinear parameterized interpolation between four colors using
	 * the given x and y parameters.
	 */
	public static int bilinearInterpolate(final float x, final float y,
					final int color00, final int color10,
					final int color01, final int color11) {
		// x and y run from 0 to 1. At (0,0) the result is color00, at (1,0) color10, at (0,1)
		// color01 and at (1,1) color11.
		final float mx = 1.0f - x;
		final float my = 1.0f - y;
		int r, g, b, a;
		a = (int) ((((color00 >> 24) & 0xff) * mx + ((color10 >> 24) & 0xff) * x) * my
				+ (((color01 >> 24) & 0xff) * mx + ((color11 >> 24) & 0xff) * x) * y);
		r = (int) ((((color00 >> 16) & 0xff) * mx + ((color10 >> 16) & 0xff) * x) * my
				+ (((color01 >> 16) & 0xff) * mx + ((color11 >> 16) & 0xff) * x) * y);
		g = (int) ((((color00 >> 8) & 0xff) * mx + ((color10 >> 8) & 0xff) * x) * my
				+ (((color01 >> 8) & 0xff) * mx + ((color11 >> 8) & 0xff) * x) * y);
		b = (int) (my * ((color00 & 0xff) * mx + (color10 & 0xff) * x)
				+ y * (mx * (color01 & 0xff) + (color11 & 0xff) * x));
		return b | (a << 24) | (r << 16) | (g << 8);
	}

	/**
	 * clamps the given float value between a lower and upper bound.
	 */
	public static float clamp(final float v, final float low, final float high) {
		return v < low ? low : v > high ? high : v;
	}

	/**
	 * clamps the given int value between a lower and upper bound.
	 */
	public static int clamp(final int v, final int low, final int high) {
		return v < low ? low : v > high ? high : v;
	}

	/**
	 * A linear interpolation function. Returns a value between a and b when t ranges 0 - 1.
	 */
	public static float lerp(final float t, final float a, final float b) {
		return a + t * (b - a);
	}
	
	/**
	 * A linear interpolation function. Returns a value between a and b when t ranges 0 - 1.
	 */
	public static int lerp(final float t, final int a, final int b) {
		// The cast truncates. Example: lerp(0.5f, 0, 3) gives 1.5, which becomes 1.
		return (int)(a + t * (b - a));
	}
	
	/**
	 * Mod function that returns a positive value.
	 */
	public static float mod(final float a, final float b) {
		// Example: mod(-1.5f, 1f) gives n = -1 and result = -0.5, so it returns 0.5.
		int n = (int)(a/b);
		
		float result = a - n * b;
		if (result < 0) 
			return result + b;
		return result;
	}
}
