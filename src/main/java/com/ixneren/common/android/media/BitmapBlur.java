/*
 * Blurs an Android bitmap in place with a two-pass stack blur. Each row is blurred into separate
 * red, green and blue arrays, then each column of those arrays is blurred and written back with
 * the original alpha. The result is copied into the same bitmap. The scratch arrays are sized from
 * the bitmap in the constructor and reused by every blur call on the instance.
 */
package com.ixneren.common.android.media;

import android.graphics.Bitmap;

public class BitmapBlur {
	private Bitmap bitmap = null;
	private int bitmapWidth;
	private int bitmapHeight;
	private int[] bitmapPixels;
	private int[] blur_r;
	private int[] blur_g;
	private int[] blur_b;
	/**
	 * Holds the clamped position of the pixel entering the window: one entry per column in the
	 * horizontal pass, one per row in the vertical pass. It is filled on the first row or column
	 * of each pass and reused for the rest.
	 */
	private int[] blur_vmin;
	/**
	 * Division lookup table that maps a weighted channel sum to its average; it is reallocated
	 * only when the radius changes its size.
	 */
	private int[] blur_dv;

	public BitmapBlur(Bitmap bitmap) {
		setBitmap(bitmap);
	}

	private void setBitmap(Bitmap bitmap) {
		// Scratch buffers are reallocated only when the dimensions differ from the stored ones;
		// with no previous bitmap they are always created.
		boolean recreateTemps = false;
		if (this.bitmap == null || this.bitmapWidth != bitmap.getWidth()
				|| this.bitmapHeight != bitmap.getHeight()) {
			recreateTemps = true;
		}

		this.bitmap = bitmap;

		if (recreateTemps) {
			bitmapWidth = bitmap.getWidth();
			bitmapHeight = bitmap.getHeight();
			int numPixels = bitmapWidth * bitmapHeight;
			bitmapPixels = new int[numPixels];
			blur_r = new int[numPixels];
			blur_g = new int[numPixels];
			blur_b = new int[numPixels];
			// The array is sized to the longer of width and height because both passes share it.
			blur_vmin = new int[Math.max(bitmapWidth, bitmapHeight)];
		}
	}

	public void blur(int radius) {

		int w = bitmapWidth;
		int h = bitmapHeight;
		int wm = w - 1;
		int hm = h - 1;
		// For radius 1, div is 3, d2 is 2 and d2d2 is 4, matching the triangular weights 1, 2, 1
		// that sum to 4. In general d2 equals radius + 1, so d2d2 is the total weight.
		int div = radius + radius + 1;
		int d2 = ((div + 1) >> 1);
		int d2d2 = d2 * d2;

		int[] bitmapPix = bitmapPixels;
		bitmap.getPixels(bitmapPix, 0, w, 0, 0, w, h);

		int[] r;
		int[] g;
		int[] b;
		r = blur_r;
		g = blur_g;
		b = blur_b;

		if (blur_dv == null || blur_dv.length != d2d2 * 256) {
			blur_dv = new int[d2d2 * 256];
		}
		// The table covers every possible sum up to 255 times the total weight. For radius 1 it
		// has 1024 entries, and the largest sum, 1020, maps to 255.
		for (int i = 0; i < d2d2 * 256; i++) {
			blur_dv[i] = i / d2d2;
		}

		int rsum;
		int gsum;
		int bsum;
		int x;
		int y;
		int i;
		int p;
		int yp;
		int yi;
		int yw;
		int stackpointer;
		int rbs;
		int r1 = radius + 1;

		int sir[][] = new int[div][3];
		int routsum;
		int goutsum;
		int boutsum;
		int rinsum;
		int ginsum;
		int binsum;

		yi = 0;
		yw = 0;

		int[] blur_dv = this.blur_dv;
		// horizontal pass: blur each row into the r, g, b channel arrays
		for (y = 0; y < h; y++) {
			rinsum = ginsum = binsum = routsum = goutsum = boutsum = rsum = gsum = bsum = 0;
			// Seeds the window for the row's first pixel. Positions left of column 0 repeat pixel
			// 0, and each is weighted by radius + 1 minus its distance. The centre and left half
			// go into the out sums and the right half into the in sums.
			for (i = -radius; i <= radius; i++) {
				p = bitmapPix[yi + Math.min(wm, Math.max(i, 0))];
				int[] sir2 = sir[i + radius];
				sir2[0] = (p & 0xff0000) >> 16;
				sir2[1] = (p & 0x00ff00) >> 8;
				sir2[2] = (p & 0x0000ff);
				rbs = r1 - Math.abs(i);
				rsum += sir2[0] * rbs;
				gsum += sir2[1] * rbs;
				bsum += sir2[2] * rbs;
				if (i > 0) {
					rinsum += sir2[0];
					ginsum += sir2[1];
					binsum += sir2[2];
				} else {
					routsum += sir2[0];
					goutsum += sir2[1];
					boutsum += sir2[2];
				}
			}
			stackpointer = radius;

			for (x = 0; x < w; x++) {

				r[yi] = blur_dv[rsum];
				g[yi] = blur_dv[gsum];
				b[yi] = blur_dv[bsum];

				// Each step subtracts the out sum, which lowers every left weight by one, and the
				// oldest stack entry leaves it. The incoming pixel joins the in sum, which is
				// added to raise the right side, and the new centre moves from the in sum to the
				// out sum. This keeps the triangular weights without rescanning the window.
				rsum -= routsum;
				gsum -= goutsum;
				bsum -= boutsum;

				int[] sir2 = sir[(stackpointer - radius + div) % div];
				routsum -= sir2[0];
				goutsum -= sir2[1];
				boutsum -= sir2[2];

				if (y == 0) {
					// Incoming column index, clamped to the last column so the right edge repeats;
					// it is the same for every row, so it is computed on row 0 only.
					blur_vmin[x] = Math.min(x + radius + 1, wm);
				}
				p = bitmapPix[yw + blur_vmin[x]];

				sir2[0] = (p & 0xff0000) >> 16;
				sir2[1] = (p & 0x00ff00) >> 8;
				sir2[2] = (p & 0x0000ff);

				rinsum += sir2[0];
				ginsum += sir2[1];
				binsum += sir2[2];

				rsum += rinsum;
				gsum += ginsum;
				bsum += binsum;

				stackpointer = (stackpointer + 1) % div;
				sir2 = sir[stackpointer % div];

				routsum += sir2[0];
				goutsum += sir2[1];
				boutsum += sir2[2];

				rinsum -= sir2[0];
				ginsum -= sir2[1];
				binsum -= sir2[2];

				yi++;
			}
			yw += w;
		}

		// vertical pass: blur each column back into the pixels, keeping alpha
		for (x = 0; x < w; x++) {
			rinsum = ginsum = binsum = routsum = goutsum = boutsum = rsum = gsum = bsum = 0;
			// yp starts radius rows above the top. Clamping it to 0 repeats the top row, and not
			// advancing once i reaches hm repeats the bottom row.
			yp = -radius * w;
			for (i = -radius; i <= radius; i++) {
				yi = Math.max(0, yp) + x;

				int[] sir2 = sir[i + radius];

				sir2[0] = r[yi];
				sir2[1] = g[yi];
				sir2[2] = b[yi];

				rbs = r1 - Math.abs(i);

				rsum += r[yi] * rbs;
				gsum += g[yi] * rbs;
				bsum += b[yi] * rbs;

				if (i > 0) {
					rinsum += sir2[0];
					ginsum += sir2[1];
					binsum += sir2[2];
				} else {
					routsum += sir2[0];
					goutsum += sir2[1];
					boutsum += sir2[2];
				}

				if (i < hm) {
					yp += w;
				}

			}
			yi = x;
			stackpointer = radius;
			for (y = 0; y < h; y++) {

				bitmapPix[yi] = (bitmapPix[yi] & 0xff000000)
						| (blur_dv[rsum] << 16) | (blur_dv[gsum] << 8)
						| blur_dv[bsum];

				rsum -= routsum;
				gsum -= goutsum;
				bsum -= boutsum;

				int[] sir2 = sir[(stackpointer - radius + div) % div];

				routsum -= sir2[0];
				goutsum -= sir2[1];
				boutsum -= sir2[2];

				if (x == 0) {
					// Stored as a row offset (row times width), overwriting the column indices the
					// horizontal pass no longer needs.
					blur_vmin[y] = Math.min(y + r1, hm) * w;
				}
				p = x + blur_vmin[y];

				sir2[0] = r[p];
				sir2[1] = g[p];
				sir2[2] = b[p];

				rinsum += sir2[0];
				ginsum += sir2[1];
				binsum += sir2[2];

				rsum += rinsum;
				gsum += ginsum;
				bsum += binsum;

				stackpointer = (stackpointer + 1) % div;
				sir2 = sir[stackpointer];

				routsum += sir2[0];
				goutsum += sir2[1];
				boutsum += sir2[2];

				rinsum -= sir2[0];
				ginsum -= sir2[1];
				binsum -= sir2[2];

				yi += w;
			}
		}

		bitmap.setPixels(bitmapPix, 0, w, 0, 0, w, h);
	}
}
