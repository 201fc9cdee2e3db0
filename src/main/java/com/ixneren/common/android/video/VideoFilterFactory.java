/*
 * Maps filter names to Android ColorMatrix values, either set on a GlScriptVideoObject or returned
 * for drawing bitmaps. A name must match a VideoFilter constant exactly, since valueOf throws
 * IllegalArgumentException otherwise, while null means no filter. On video, COLORIZE and FLASH
 * animate from a start matrix to the identity; for bitmaps they return one fixed matrix.
 */
package com.ixneren.common.android.video;

import android.graphics.ColorMatrix;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public class VideoFilterFactory {
	
	/**
	 * NONE has no case in either switch: the video object is left unchanged and bitmaps get null.
	 */
	public enum VideoFilter {
		NONE,
		B_W,
		COLORIZE,
		COOL,
		LOFI,
		
		FLASH,
		GOLD,
		BLUISH,
		GREENISH,
		REDDISH,
		NEGATIVE
	}
	
	private static final Interpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();
	private static final Interpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();
	
	/**
	 * A factor of 3 makes the ease-out sharper than the default decelerate curve.
	 */
	private static final Interpolator FAST_DECELERATE_INTERPOLATOR = new DecelerateInterpolator(3);

	public static void applyFilter(GlScriptVideoObject vObj, String filterName) {
		if (filterName == null) {
			return;
		}
		VideoFilter filter = VideoFilter.valueOf(filterName);
		switch (filter) {
		case B_W:
			vObj.setColorMatrix(getBWColorMatrix());
			break;
		case COLORIZE:
			// The video starts gray and eases back to full color.
			vObj.setColorMatrix(getBWColorMatrix(), getIdentityMatrix(), DECELERATE_INTERPOLATOR);
			break;
		case COOL:
			vObj.setColorMatrix(getCoolColorMatrix());
			break;
		case LOFI:
			vObj.setColorMatrix(getLofiColorMatrix());
			break;
			
		case BLUISH:
			vObj.setColorMatrix(getBluishMatrix());
			break;
		case GREENISH:
			vObj.setColorMatrix(getGreenishMatrix());
			break;
		case REDDISH:
			vObj.setColorMatrix(getReddishMatrix());
			break;
			
		case FLASH:
			// The video starts with the burn matrix and eases quickly back to normal.
			vObj.setColorMatrix(getBurnMatrix(), getIdentityMatrix(), FAST_DECELERATE_INTERPOLATOR);
			break;
		case GOLD:
			vObj.setColorMatrix(getGoldMatrix());
			break;
		case NEGATIVE:
			vObj.setColorMatrix(getNegativeMatrix());
			break;
		}
	}
	
	//TODO: maybe add interpolation as well for bitmaps
	public static ColorMatrix getColorMatrixForBitmaps(String filterName) {
		if (filterName == null) {
			return null;
		}
		VideoFilter filter = VideoFilter.valueOf(filterName);
		switch (filter) {
		case B_W:
			return  getBWColorMatrix();
		case COLORIZE:
			// Bitmaps have no animation, so COLORIZE gives only its gray starting matrix.
			return  getBWColorMatrix();
		case COOL:
			return  getCoolColorMatrix();
		case LOFI:
			return  getLofiColorMatrix();
			
		case BLUISH:
			return  getBluishMatrix();
		case GREENISH:
			return  getGreenishMatrix();
		case REDDISH:
			return  getReddishMatrix();
			
		case FLASH:
			// FLASH uses the milder half burn matrix rather than the video's starting matrix.
			return  getHalfBurnMatrix();
		case GOLD:
			return  getGoldMatrix();
		case NEGATIVE:
			return  getNegativeMatrix();
		}
		
		return null;
	}
	
	private static ColorMatrix getBWColorMatrix() {
		// All three color rows are the same weights summing to 1, so every channel gets the same
		// gray: (200, 100, 0) gives 66 + 34 + 0 = 100.
		float[] bwColorMatrix = 
		{
			0.33f, 0.34f, 0.33f, 0, 0,  
			0.33f, 0.34f, 0.33f, 0, 0,  
			0.33f, 0.34f, 0.33f, 0, 0,  
			0, 0, 0, 1, 0
		};
		
		return new ColorMatrix(bwColorMatrix);
	}
	
	private static ColorMatrix getCoolColorMatrix() {
		// The last column adds offsets in 0 to 255 units: +10 red, +10 green, +60 blue.
		float[] coolColorMatrix = 
		{
			1, 0, 0, 0, 10,  
			0, 1, 0, 0, 10,  
			0, 0, 1, 0, 60,  
			0, 0, 0, 1, 0
		};
		return new ColorMatrix(coolColorMatrix);
	}
	
	private static ColorMatrix getLofiColorMatrix() {
		// The brightness argument is a fraction of 255, so -185f / 0xff gives an offset of -185.
		float[] lofiMatrix = getColorMatrix(0.8f, 1.5f, -185f / 0xff);
		return new ColorMatrix(lofiMatrix);	
	}

	private static ColorMatrix getBurnMatrix() {
		float[] burnMatrix = getColorMatrix(0.9f, 1.5f, 0.8f);
		return new ColorMatrix(burnMatrix);	
	}
	
	private static ColorMatrix getHalfBurnMatrix() {
		float[] burnMatrix = getColorMatrix(0.5f, 1f, 0.5f);
		return new ColorMatrix(burnMatrix);	
	}
	
	private static ColorMatrix getIdentityMatrix() {
		return new ColorMatrix();
	}
	
	private static ColorMatrix getBluishMatrix() {
		float[] colorMatrix = 
		{
			1f, 0, 0, 0, 0,  
			0, 1f, 0, 0, 0,  
			0, 0, 1.6f, 0, 1.6f,  
			0, 0, 0, 1, 0
		};
		
		return new ColorMatrix(colorMatrix);
	}
	
	private static ColorMatrix getGreenishMatrix() {
		float[] colorMatrix = 
		{
			1f, 0, 0, 0, 0,  
			0, 1.6f, 0, 0, 1.6f,  
			0, 0, 1f, 0, 0,  
			0, 0, 0, 1, 0
		};
		
		return new ColorMatrix(colorMatrix);
	}
	
	private static ColorMatrix getReddishMatrix() {
		float[] colorMatrix = 
		{
			1.6f, 0, 0, 0, 1.6f,  
			0, 1f, 0, 0, 0,  
			0, 0, 1, 0, 0,  
			0, 0, 0, 1, 0
		};
		
		return new ColorMatrix(colorMatrix);
	}
	
	
	private static ColorMatrix getGoldMatrix() {
		// Red gets +30, green +10 and blue -60, with no scaling.
		float[] coolColorMatrix = 
		{
			1, 0, 0, 0, 30,  
			0, 1, 0, 0, 10,  
			0, 0, 1, 0, -60,  
			0, 0, 0, 1, 0
		};
		return new ColorMatrix(coolColorMatrix);
	}
	
	private static ColorMatrix getNegativeMatrix() {
		// Each color channel becomes 255 minus itself, e.g. 200 becomes 55, while alpha is kept.
		float[] negativeMatrix = {
			-1f, 0, 0, 0, 255,
			0, -1f, 0, 0, 255,
			0, 0, -1f, 0, 255,
			0, 0, 0, 1f, 0};
		return new ColorMatrix(negativeMatrix);
	}
	
	/**
	 * Builds a saturation matrix, then scales its three color rows by contrast and adds brightness
	 * to their offset column, leaving the alpha row unchanged.
	 */
	private static float[] getColorMatrix(float saturationChange, float contrastPercent, float brightnessPercent) {
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(saturationChange);
		float[] mat = cm.getArray();
		
		// A contrast argument of 1.5 gives a 2.5 multiplier, and 0 leaves colors unscaled.
		float contrast = contrastPercent + 1;
		// The saturation matrix has zero offsets, so the final offset is brightness alone: 0.8 in
		// getBurnMatrix gives 204.
		float brightness = brightnessPercent * 0xff;
		cm.set(new float[] 
                { 
				mat[0] * contrast, mat[1] * contrast, mat[2] * contrast, mat[3] * contrast, mat[4] * contrast + brightness,
				mat[5] * contrast, mat[6] * contrast, mat[7] * contrast, mat[8] * contrast, mat[9] * contrast + brightness,
				mat[10] * contrast, mat[11] * contrast, mat[12] * contrast, mat[13] * contrast, mat[14] * contrast + brightness,
				mat[15], mat[16], mat[17], mat[18], mat[19] });
		return cm.getArray();
	}

}
