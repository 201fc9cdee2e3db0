/*
 * Defines a single-star mask by giving the star outline and four fixed values to
 * BasePathMaskCreator, which does the drawing. StarOverlayCreator passes the same outline and
 * values, so the mask and overlay stay in step.
 */
package com.ixneren.common.android.video.tiles;

import com.ixneren.common.android.GeneralPath;

/**
 * A star mask animation
 */
public class StarMaskCreator extends BasePathMaskCreator {
    /** The path used to create the star, in SVG path syntax. */
    public static final GeneralPath STAR_PATH = GeneralPath.parse(
                    "M -.01 -.48 " +
                    "L .14 -.17 " +
                    "L .50 -.12 " +
                    "L .25 .12 " +
                    "L .31 .47 " +
                    "L .01 .30 " +
                    "L -.30 .47 " +
                    "L -.24 .14 " +
                    "L -.50 -.11 " +
                    "L -.16 -.16 Z");

    private StarMaskCreator() {
        super(STAR_PATH, 0f, 2.2f, 0f, 72f);
    }

    @Override
    public String getIdentity() {
        // A fixed name, so every instance reports the same identity.
        return "star";
    }

    public static final class Factory implements TileBitmapCreator.Factory {
        @Override
        public TileBitmapCreator getTileCreator() {
            return new StarMaskCreator();
        }
    }

}
