/*
 * Draws its image normally, then after delayBeforeStart milliseconds spends glowTime milliseconds
 * sweeping a bright diagonal band across the non-transparent pixels, then draws normally again.
 * onSizeChanged prepares an offscreen bitmap of the view's size and restarts the timer; onDraw
 * renders into that bitmap, brightens it with applyGlow and copies it to the screen, calling
 * invalidate for the next frame until the sweep ends.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixneren.common.math.Range2F;

public class GlowingImageView extends ImageView {
    private static final int GLOW_HALF_WIDTH_DP = 5;

    private long showTime;
    private int delayBeforeStart = 500;
    private int glowTime = 600;
    private int glowHalfWidth;

    private Bitmap glowedBitmap;
    private Canvas glowedBitmapCanvas;

    public GlowingImageView(Context context) {
	super(context);
    }

    public GlowingImageView(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    public GlowingImageView(Context context, AttributeSet attrs,
	    int defStyleAttr) {
	super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	super.onSizeChanged(w, h, oldw, oldh);

	// A new size restarts the animation and reallocates the offscreen bitmap to match; zero sizes
	// are skipped because createBitmap cannot make an empty bitmap.
	if (w != 0 && h != 0) {
	    showTime = 0;
	    glowedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	    glowedBitmapCanvas = new Canvas(glowedBitmap);
	    glowHalfWidth = (int) (UnitsHelper.convertDpToPixels(getContext(),
		    (float) GLOW_HALF_WIDTH_DP) + 0.5f);
	}
    }

    @Override
    protected void onDraw(Canvas canvas) {
	if (getWidth() == 0 || getHeight() == 0) {
	    // we do nothing before layout happens.
	    return;
	}

	long now = System.currentTimeMillis();
	if (showTime == 0) {
	    showTime = now;
	}

	long timeFromShowTime = now - showTime;
	if (timeFromShowTime <= delayBeforeStart + glowTime) {
	    if (timeFromShowTime < delayBeforeStart) {
		super.onDraw(canvas);
	    } else {
		// Clears the previous frame so brightening does not pile up from frame to frame.
		glowedBitmap.eraseColor(0);
		super.onDraw(glowedBitmapCanvas);

		// The bounds -height and width place the band just off the left edge at the start and off
		// the right edge at the end, given how applyGlow slants it.
		float glowX = Range2F.remap(0, glowTime, timeFromShowTime
			- delayBeforeStart, -getHeight(), getWidth());
		applyGlow((int) (glowX + 0.5f));

		canvas.drawBitmap(glowedBitmap, 0, 0, null);
	    }

	    invalidate();
	} else {
	    super.onDraw(canvas);
	}
    }

    private void applyGlow(int glowX) {
	for (int row = 0; row < glowedBitmap.getHeight(); row++) {
	    // The band's center moves one pixel left per row going down, a 45-degree slant, and covers
	    // 2 * glowHalfWidth pixels in each row.
	    int midPixel = glowX + glowedBitmap.getHeight() - row;
	    for (int pixel = midPixel - glowHalfWidth; pixel < midPixel
		    + glowHalfWidth; pixel++) {
		if (pixel >= 0 && pixel < glowedBitmap.getWidth()) {
		    int color = glowedBitmap.getPixel(pixel, row);
		    if (color != 0) {
			int alpha = Color.alpha(color);
			int red = Color.red(color);
			int green = Color.green(color);
			int blue = Color.blue(color);

			// Adds 40 to alpha and 50 to each color channel, capped at 255, so (200,100,230,250)
			// becomes (240,150,255,255); fully transparent pixels were skipped above, so only
			// drawn content glows.
			int newAlpha = alpha + 40;
			int newRed = red + 50;
			int newGreen = green + 50;
			int newBlue = blue + 50;

			color = Color.argb(
				newAlpha > 255 ? 255 : newAlpha, newRed > 255 ? 255
					: newRed, newGreen > 255 ? 255
					: newGreen, newBlue > 255 ? 255
					: newBlue);

			glowedBitmap.setPixel(pixel, row, color);
		    }
		}
	    }
	}
    }
}
