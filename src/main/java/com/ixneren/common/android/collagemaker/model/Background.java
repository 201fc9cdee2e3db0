/*
 * Holds a background's shape id, optional frame id and its fill, which the setters keep to one
 * source: a color, a texture id or an image. clone copies every field and equals compares them,
 * treating two null optional fields as equal.
 */
package com.ixneren.common.android.collagemaker.model;

import com.ixneren.common.Proguard;
import com.ixneren.common.android.media.model.Image;

/**
 * A collage background. It can be a solid color, a texture or an image, drawn in a shape with an optional frame.
 *
 */
public class Background implements Proguard.Keep {
	public static final int STARTDARD_UNITS_WIDTH = 512;

	private String shapeId;
	private int color;
	private String textureId;
	private String frameId = null;
	private Image image;

	/**
	 * Starts as shape "rect0" with a fixed color and no texture, image or frame.
	 */
	public Background() {
		shapeId = "rect0";
		color = -4144960;
		textureId = null;
		image = null;
	}

	public Background(final String shapeId, final int color) {
		this.shapeId = shapeId;
		this.color = color;
	}

	/**
	 * Color stays 0 here, as no value is assigned.
	 */
	public Background(final String bgSpotId, final String textureId) {
		this.shapeId = bgSpotId;
		this.textureId = textureId;
	}

	public int getColor() {
		return color;
	}

	public String getTextureId() {
		return textureId;
	}

	public String getShapeId() {
		return shapeId;
	}

	public Image getImage() {
		return image;
	}

	public void setColor(final int color) {
		this.color = color;
		// Color is always kept, so clearing texture and image makes it the active fill.
		textureId = null;
		image = null;
	}

	/**
	 * Color is left as it is, so it remains the fallback beneath the texture.
	 */
	public void setTexture(final String textureId) {
		this.textureId = textureId;
		image = null;
	}

	public void setImage(final Image image) {
		this.image = image;
		textureId = null;
	}

	public void setShapeId(final String backgroundShapeId) {
		this.shapeId = backgroundShapeId;
	}

	public void setFrameId(final String id) {
		frameId = id;
	}

	public String getFrameId() {
		return frameId;
	}

	@Override
	public Background clone() {
		Background background = new Background(shapeId, color);
		background.textureId = textureId;
		background.frameId = frameId;
		// The image is shared, not cloned, between the original and the copy.
		background.image = image;
		return background;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}

		// Only Background arguments are expected, and shapeId must be non-null on this object.
		Background b = (Background) o;

		if (!shapeId.equals(b.shapeId) || color != b.color) {
			return false;
		}

		// Fails when exactly one side is null, or when both are set and differ; image and texture
		// follow the same pattern.
		if ((frameId != null || b.frameId != null) && (frameId == null || !frameId.equals(b.frameId))) {
			return false;
		}

		if ((image != null || b.image != null) && (image == null || !image.equals(b.image))) {
			return false;
		}

		if ((textureId != null || b.textureId != null) && (textureId == null || !textureId.equals(b.textureId))) {
			return false;
		}

		return true;
	}	
}
