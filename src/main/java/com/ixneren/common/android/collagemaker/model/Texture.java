/*
 * Holds a texture id, an image resource id that is 0 when unset, a width ratio defaulting to 0.25,
 * and a hidden flag.
 */
package com.ixneren.common.android.collagemaker.model;

public class Texture {
    private String id;
    private int imageResId = 0;

    // TODO: support non square textures
    private float naturalWidth = 0.25f;

    private boolean hidden = false;

    // For Serialization
    public Texture() {

    }

    /**
     * Leaves imageResId at 0, so no image resource is attached.
     */
    public Texture(String id, float naturalWidth, boolean hidden) {
        this.id = id;
        this.naturalWidth = naturalWidth;
        this.hidden = hidden;
    }

    public Texture(String id, int resId) {
        this.id = id;
        this.imageResId = resId;
    }

    public Texture(String id, int resId, float naturalWidth) {
        this.id = id;
        this.imageResId = resId;
        this.naturalWidth = naturalWidth;
    }

    public String getId() {
        return id;
    }

    public int getImageResId() {
        return imageResId;
    }

    public float getWidthRatio() {
        return naturalWidth;
    }

    public boolean isHidden(){
        return hidden;
    }

    private String fileType;
    public static final float DEFAULT_WIDTH_RATIO = 0.25f;
}
