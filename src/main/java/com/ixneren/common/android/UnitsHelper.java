/*
 * Static conversions between pixels and dp, sp, inches and millimetres, each computed from the
 * given context's display metrics.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * A bag of methods to convert from and un-dp'ize.
 * 
 */
public abstract class UnitsHelper {

    /**
     * Converts dp to pixels using resource information:
     * 
     * (dp * density)
     * 
     * @param context
     * @param dpValue
     * @return The matching pixels' value.
     */
    public static float convertDpToPixels(Context context, float dpValue) {
        final Resources resources = context.getResources();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        // For density 2, 10 dp is 20 px.
        return dpValue * metrics.density;
    }

    /**
     * The inverse of convertDpToPixels: at density 2, 100 px is 50 dp.
     */
    public static float convertPixelsToDP(Context context, float pixelValue) {
        final Resources resources = context.getResources();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        return pixelValue / metrics.density;
    }

    public static float convertPixelsToInches(Context context, float pixelValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Uses xdpi, the horizontal physical density, so the result suits horizontal distances.
        return pixelValue / metrics.xdpi;
    }

    public static float convertSpToPixels(Context context, float spValue) {
        final Resources resources = context.getResources();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        // scaledDensity also carries the user's font size setting, so the result follows it.
        return spValue * metrics.scaledDensity;
    }
    
    public static float convertMillimetersToPixels(Context context, float mmValue) {
        // Android multiplies by xdpi and divides by 25.4 millimetres per inch.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, mmValue, context.getResources().getDisplayMetrics());
    }
}
