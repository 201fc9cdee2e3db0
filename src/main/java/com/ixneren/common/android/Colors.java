/*
 * Static helpers for color ints. Some look up app colors by resource name with a fallback; the
 * rest do channel arithmetic for luminance, alpha, inversion, blending and pressed shades. No
 * state is kept, and each method works only on its arguments.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

public class Colors {

    public static boolean hasAccentColor(Context c) {
        return hasNamedColor(c, "colorAccent", "accent");
    }

    public static int getAccentColor(Context c) {
        return getNamedColor(c, 0xff2fb2e2, "colorAccent", "accent");
    }

    public static boolean hasPrimaryColor(Context c) {
        return hasNamedColor(c, "colorPrimary", "primary");
    }

    public static int getPrimaryColor(Context c) {
        return getNamedColor(c, 0xff1e88e5, "colorPrimary", "primary");
    }

    /**
     * getIdentifier returns 0 when the app's package has no color resource by that name. A true
     * result means at least one of the names exists.
     */
    public static boolean hasNamedColor(Context c, String... names) {
        Resources r = c.getResources();
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            if (r.getIdentifier(name, "color", c.getPackageName()) != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Names are tried in order and the first match wins, so "colorAccent" takes precedence over
     * "accent".
     */
    public static int getNamedColor(Context c, int defaultColor, String... names) {
        Resources r = c.getResources();
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            int colorResourceId = r.getIdentifier(name, "color", c.getPackageName());
            if (colorResourceId != 0) {
                return r.getColor(colorResourceId);
            }
        }
        return defaultColor;
    }

    public static int getGrayscaleValue(int color) {
        return getGrayscaleValue(Color.red(color),
                Color.green(color),
                Color.blue(color));
    }

	public static int getGrayscaleValue(int red, int green, int blue) {
		// The weights sum to 1, so the result stays within the channel range. The cast truncates:
		// pure red gives 54.2, so 54.
		float grayscaleValue = 0.2126f*red + 0.7152f*green + 0.0722f*blue;

		return (int)grayscaleValue;
	}

    public static int getGrayscaleColor(int color) {
        final int grayscaleValue = getGrayscaleValue(Color.red(color),
                Color.green(color),
                Color.blue(color));

        return Color.argb(Color.alpha(color), grayscaleValue, grayscaleValue, grayscaleValue);
    }

	public static int setAlpha(int color, int alpha) {
		// Only the low 8 bits of alpha are kept. Alpha 0x80 on 0xff112233 gives 0x80112233.
		return (color & 0x00ffffff) | ((alpha << 24) & 0xff000000);
	}

	/**
	 * Color.rgb makes the result opaque, and the input's alpha is dropped.
	 */
	public static int getInverseColor(int color) {
		int r = 255 - Color.red(color);
		int g = 255 - Color.green(color);
		int b = 255 - Color.blue(color);
		return Color.rgb(r, g, b);
	}

    /**
     * Mixes the top color's RGB over the bottom's by the top's alpha, ignoring the bottom's alpha,
     * and returns an opaque result. White under 0x80000000 gives channels of about 127. Alpha 0 or
     * 255 returns one input unchanged.
     */
    public static int blend(int bottomColor, int colorAbovePercentAlpha) {
        int alphaAbove = Color.alpha(colorAbovePercentAlpha);
        if (alphaAbove == 0) {
            return bottomColor;
        }
        if (alphaAbove == 255) {
            return colorAbovePercentAlpha;
        }

        int rBelow = Color.red(bottomColor);
        int gBelow = Color.green(bottomColor);
        int bBelow = Color.blue(bottomColor);

        int rAbove = Color.red(colorAbovePercentAlpha);
        int gAbove = Color.green(colorAbovePercentAlpha);
        int bAbove = Color.blue(colorAbovePercentAlpha);

        float above = alphaAbove / 255f;
        float below = 1f - above;

        int r = (int)(rAbove * above + rBelow * below);
        int g = (int)(gAbove * above + gBelow * below);
        int b = (int)(bAbove * above + bBelow * below);
        return Color.rgb(r, g, b);
    }

    public static int getPressedColor(int color) {
		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);
		
		int grayscale = getGrayscaleValue(r, g, b);
		
		float factor;
		int filterValue;
		
		// 51 is 20% of 255. Dark colors are scaled by 0.8 and lifted by 51, so black becomes (51,
		// 51, 51). Bright ones are scaled by 0.85, so white becomes 216. Alpha is dropped.
		if (grayscale > 51) { //if brighter than 20%, make it darker, otherwise lighter
			factor = 0.85f;
			filterValue = 0;
		} else {
			factor = 0.80f;
			filterValue = 255;
		}
		
		float filter = (1f - factor) * filterValue;
		
		r = (int)(r * factor + filter);
		g = (int)(g * factor + filter);
		b = (int)(b * factor + filter);
		
		return Color.rgb(r, g, b);
	}
}
