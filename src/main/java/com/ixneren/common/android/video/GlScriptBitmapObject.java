/*
 * A script object drawn from a BitmapProvider between a start and an end time. Its aspect ratio
 * comes from the provider, and it carries a transparency flag.
 */
package com.ixneren.common.android.video;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ixneren.common.android.Log;

public class GlScriptBitmapObject extends GlScriptObject {
    private BitmapProvider bitmapProvider;
    private boolean hasTransparentArea = false;

    protected GlScriptBitmapObject(@NonNull BitmapProvider bitmapProvider, int startTime, int endTime) {
        super(startTime, endTime);
        Log.debugAssert(bitmapProvider != null, "Must supply provider");
        this.bitmapProvider = bitmapProvider;
    }

    /**
     * The duration is turned into an end time, so create(p, 2000, 500) ends at 2500.
     */
    public static GlScriptBitmapObject create(BitmapProvider bitmapProvider, int startTime, int duration) {
        return new GlScriptBitmapObject(bitmapProvider, startTime, duration + startTime);
    }

    public BitmapProvider getBitmapProvider() {
        return bitmapProvider;
    }

    @Override
    public float getAspectRatio(Context context) {
        return getBitmapProvider().getWidthToHeightRatio(context);
    }

    /**
     * The flag can only be switched on; no method clears it once set.
     */
    public void setHasTransparentArea() {
        this.hasTransparentArea = true;
    }

    public boolean hasTransparentArea() {
        return hasTransparentArea;
    }
}
