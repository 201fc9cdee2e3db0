package com.ixneren.common.android.media.model;

import android.graphics.PointF;

import com.ixneren.common.Proguard;
import com.ixneren.common.math.Range2F;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashSet;
import java.util.Set;

/**
 * An {@link Image} object represents an image that is part of a {@link Slideshow}.
 * 
 * <p>
 * Images can be photos, stickers, texts, videos or animated stickers.
 * 
 * <p>
 * Using an {@link Image} object, you can get the image's location (either an URI or a sticker ID),
 * size ratio over the slide, and position ratio (both horizontal and vertical) over the slide.
 * 
 * <p>
 * By the semantic of the {@link Slideshow} class, the position of the image refers to its center.
 */
public class Image implements Proguard.Keep {
	
	/**
	 * A photo
	 */
	public static final int TYPE_PHOTO = 0;
	
	/**
	 * A sticker
	 */
	public static final int TYPE_STICKER = 1;
	
	/**
	 * A text image
	 */
	public static final int TYPE_TEXT = 2;
	
	/**
	 * A video
	 */
	public static final int TYPE_VIDEO = 3;
	
	/**
	 * An animated sticker
	 */
	public static final int TYPE_ANIMATED_STICKER = 4;
	
	/**
	 * Source retention keeps this marker out of the class file, and the annotation lists no
	 * allowed values, so any int is accepted at runtime.
	 */
	@Retention(RetentionPolicy.SOURCE /*by default it's a class file*/)
	public @interface ImageType {
	}
	
	/**
	 * The type of the image (photo, sticker, text, video or animated sticker)
	 */
	@ImageType
	private int type;
	
	/**
	 * For a photo, the URI of the image.
	 * For a sticker, the ID (pack:sticker).
	 * For a text, the text
	 */
	private String filePath;
	
	/**
	 * This is the id of content item in the backend. Might be null.
	 */
	private String contentItemId;
	
	/**
	 * Extra properties of the image
	 */
	private String extraProperties = "";
	
	/**
	 * The width of the image relative to the slide width. In ratio [0,1]. 
	 */
	private float widthRatio;
	
	/**
	 * Defaults to 1. The setter turns NaN or infinite input into 1, but the value is never
	 * clamped.
	 */
	private float scaleYRatio = 1f;
	
	/**
	 * Horizontal position of the image. In ratio [0,1].
	 */
	private float centerXRatio;
	
	/**
	 * Vertical position of the image. In ratio [0,1].
	 */
	private float centerYRatio;

	/**
	 * Image rotation in degrees
	 */
	private float rotate;

	/**
	 * The angle, in degrees, that the image was taken with
	 */
	private float naturalRotate;

	/**
	 * Is the image mirrored (should be flipped horizontally)
	 */
	private boolean isMirrored;
	
	/**
	 * Is the width of the image manually configured, or decided automatically?
	 */
	private boolean isWidthRatioManual;
	
	/**
	 * The width of the border. In ratio [0,1] (relative to image width), or null for default 
	 */
	private Float borderWidthRatio = null;
	
	/**
	 * The round corner factor, or null for default 
	 */
	private Float roundCornerFactor = null;
	
	/**
	 * The color of the border. in ARGB
	 */
	private Integer borderColor = null;
	
	/**
	 * Indicates on which image layer does this image appear.
	 */
	private int layer = Layers.BASE_IMAGE + 5;
	
	/**
	 * A rectangle on the image that is the crop
	 */
	private Crop crop = null;
	
	/**
	 * An id of the filter, if the photo was processed through a filter
	 */
	private String filterId = null;
	
	/**
	 * The path of the filtered bitmap. Made to be an easy flag to check if the images was filtered.
	 */
	private String filteredPath = null;
	
	/**
	 * A set of tags for the image
	 */
	private Set<String> tags = null;
	
	/**
	 * If the image is a movie, how much of the video to skip in milliseconds
	 */
	private int videoOffsetMs = 0;

	/**
	 * Defaults to 1 and is stored exactly as given, with no check for NaN, infinity or range.
	 */
	private float videoSpeedFactor = 1f;
	
	/**
	 * The volume of the video. [0..1]. 
	 */
	private float videoVolume = 0.8f;
	
	/**
	 * Keeps track if the image was manually moved. 
	 */
	private boolean movedManually = false;

	/**
	 * Copied by reference in clone(), so an original and its clone share this object. It counts in
	 * equals() and hashCode().
	 */
	private ImageAreaOfInterest prominentFace;
	
	/**
	 * Leaves type 0 (TYPE_PHOTO), filePath null, all ratios and rotate 0, and layer at the field
	 * default.
	 */
	public Image() {
	}

	/**
	 * Creates a new {@link Image} object
	 * 
	 * @param type the image type
	 * @param filePath The URI of the photo for TYPE_PHOTO images; The sticker path for TYPE_STICKER images; 
	 * @param centerXRatio the horizontal position of the center of the image in the slide. In ratio [0,1].
	 * @param centerYRatio the vertical position of the center of the image in the slide. In ratio [0,1].
	 * @param widthRatio the width of the image (relative to slideWidth). In ratio [0,1].
	 * @param rotate rotation of the image, in degrees.
	 * @param layer On which layer is this image (higher layer images are drawn above)
	 */
	public Image(@ImageType int type, String filePath, String contentItemId, float centerXRatio, float centerYRatio, float widthRatio, boolean isWidthRatioManual, float rotate, int layer) {
		super();
		this.type = type;
		this.filePath = filePath;
		this.contentItemId = contentItemId;
		// Only NaN and infinite values are replaced, with centers 0.5, width 0.6 and rotation 0.
		// Out-of-range finite values are kept, and rotate is not wrapped the way setRotate() wraps
		// it.
		this.centerXRatio = sanitizeFloat(centerXRatio, .5f);
		this.centerYRatio = sanitizeFloat(centerYRatio, .5f);
		this.widthRatio = sanitizeFloat(widthRatio, .6f);
		this.isWidthRatioManual = isWidthRatioManual;
		this.rotate = sanitizeFloat(rotate, 0);
		this.layer = layer;
	}

	/**
	 * Creates a new {@link Image} object with random position, width ratio and rotation.
	 *
	 * @param type the image type
	 * @param filePath The URI of the photo for TYPE_PHOTO images; the sticker pack name for TYPE_STICKER images; the text for TYPE_TEXT images
	 * @param layer On which layer is this image (higher layer images are drawn above)
	 */
	public Image(@ImageType int type, String filePath, String contentItemId, int layer) {
		super();
		this.type = type;
		this.filePath = filePath;
		this.contentItemId = contentItemId;
		
		// Neither manual flag is set here, so wasMovedManually() stays false until a setter or a
		// crop changes that.
		this.centerXRatio = Range2F.remap(0, 1, (float) Math.random(), .2f, .8f);
		this.centerYRatio = Range2F.remap(0, 1, (float) Math.random(), .2f, .8f);
		this.widthRatio = Range2F.remap(0, 1, (float) Math.random(), 0.2f, 0.5f);
		this.rotate = Range2F.remap(0, 1, (float) Math.random(), -45f, 45f);
		
		this.layer = layer;
	}
	
	/**
	 * Was the image moved manually?
	 */
	public boolean wasMovedManually() {
		// A manual width or any crop also counts as a manual move, even when movedManually itself
		// is false.
		return movedManually || isWidthRatioManual() || hasCrop();
	}

	public void setProminentFace(ImageAreaOfInterest prominentFace) {
		this.prominentFace = prominentFace;
	}

	public ImageAreaOfInterest getProminentFace() {
		return prominentFace;
	}

	@Override
	public Image clone() {
		// The constructor copies the core fields and never sets movedManually. Every other field
		// must be copied below, or clone() will not equal the original.
		Image clone = new Image(this.type, this.filePath, this.contentItemId, this.centerXRatio, this.centerYRatio, this.widthRatio, this.isWidthRatioManual, this.rotate, layer);

		clone.isMirrored = isMirrored;
		clone.borderWidthRatio = borderWidthRatio;
		clone.roundCornerFactor = roundCornerFactor;
		clone.borderColor = this.borderColor;
		clone.extraProperties = this.extraProperties;
		// Crop and tags get their own copies, so changes to them on the clone do not reach the
		// original. Strings and boxed numbers are immutable, so they need no copy.
		if (this.crop != null) {
			clone.crop = crop.clone();
		}
		clone.filterId = filterId;
		clone.filteredPath = filteredPath;
		clone.naturalRotate = naturalRotate;
		if (tags != null) {
			clone.tags = new HashSet<String>(tags);
		}
		clone.prominentFace = prominentFace;
		clone.scaleYRatio = scaleYRatio;
		clone.movedManually = movedManually;
		clone.videoOffsetMs = videoOffsetMs;
		clone.videoSpeedFactor = videoSpeedFactor;
		clone.videoVolume = videoVolume;

		return clone;
	}
	
	/**
	 * @return The type of the image
	 */
	public @ImageType int getType() {
		return type;
	}
	
	/**
	 * Returns the URI of the image for TYPE_PHOTO images
	 * For stickers, this is the sticker pack name
	 */
	public String getPath() {
		return filePath;
	}
	
	/**
	 * Set the URI of the image. This change is done without any logic around the consequences:
	 * If the image was already cropped, for example. 
	 * 
	 * Use this only if you know you have to.
	 */
	public void setPath(String newPath) {
		this.filePath = newPath;
	}

	/**
	 * @return the id of this image from the asset store. If the image is not from the asset store - the id is null 
	 */
	public String getContentItemId() {
		return contentItemId;
	}
	
	/**
	 * Set the id of this image in the asset store
	 */
	public void setContentItemId(String newId) {
		this.contentItemId = newId;
	}
	
	public String getFilterId() {
		return filterId;
	}
	
	public void setFilterId(String filterId) {
		this.filterId = filterId;
	}
	
	public String getFilteredPath() {
		return filteredPath;
	}
	
	/**
	 * Returns the live set, or null if no tag was ever set or added.
	 */
	public Set<String> getTags() {
		return tags;
	}
	
	public String getEffectivePath() {
		// When a filtered bitmap path exists it takes the place of the original path.
		return (filteredPath == null) ? filePath : filteredPath;
	}
	
	public void setFilteredPath(String filteredPath) {
		this.filteredPath = filteredPath;
	}
	
	/**
	 * Stores the caller's set itself, not a copy. Later addTag() calls add to that same set.
	 */
	public void setTags(Set<String> tags) {
		this.tags = tags;
	}

	/**
	 * Returns the image layer: images in upper layer are drawn on top of images from lower layer.
	 */
	public int getLayer() {
		return layer;
	}
	
	/**
	 * @return the horizontal position of the center of the image. In ratio [0,1].
	 */
	public float getCenterXRatio() {
		return centerXRatio;
	}

	/**
	 * @return the vertical position of the center of the image. In ratio [0,1].
	 */
	public float getCenterYRatio() {
		return centerYRatio;
	}
	
	/**
	 * @return the image rotation, in degrees
	 */
	public float getRotate() {
		return rotate;
	}
	
	/**
	 * @return the natural rotation, in degrees
	 */
	public float getNaturalRotate() {
		return naturalRotate;
	}
	
	/**
	 * @return the image width, in ratio [0,1] relative to the slide width.
	 */
	public float getWidthRatio() {
		return widthRatio;
	}

	/**
	 * The video volume [0,1], relevant for {@link #TYPE_VIDEO}.
	 */
	public float getVideoVolume() {
		return videoVolume;
	}

	/**
	 * @return Whether the width of the image was set manually or automatically.
	 */
	public boolean isWidthRatioManual() {
		return isWidthRatioManual;
	}

	public String getExtraProperties() {
		return extraProperties;
	}

	public void setExtraProperties(String extraProperties) {
		this.extraProperties = extraProperties;
	}

	/**
	 * Sets the horizontal position of the center of the image. In ratio [0,1].
	 * Affects this Image only.
	 */
	public void setCenterXRatio(float centerXRatio) {
		// Any direct position change marks the image as manually moved. autoRepositionImage() does
		// not.
		this.centerXRatio = sanitizeFloat(centerXRatio, .5f);		
		this.movedManually = true;
	}

	/**
	 * Sets the vertical position of the center of the image. In ratio [0,1].
	 * Affects this Image only.
	 */
	public void setCenterYRatio(float centerYRatio) {
		this.centerYRatio = sanitizeFloat(centerYRatio, .5f);		
		this.movedManually = true;
	}

	/**
	 * Set the horizontal and vertical position of the center of the image. In relative units [0,1].
	 * Affects this Image only.
	 * This retains the wasMovedManually / movedManually flag
	 */
	public void autoRepositionImage(PointF point) {
		this.centerXRatio = sanitizeFloat(point.x, .5f);
		this.centerYRatio = sanitizeFloat(point.y, .5f);
	}


	/**
	 * Set the image rotation, in degrees.
	 * Affects this Image only.
	 */
	public void setRotate(float rotate) {
		setRotate(rotate, false);
	}

	/**
	 * Wraps the angle into (-180, 180]. For example, 370 becomes 10, 190 becomes -170, -190
	 * becomes 170 and -540 becomes 180. Java's % keeps the dividend's sign, which is why both
	 * branches are needed.
	 */
	public void setRotate(float degrees, boolean manual) {
		rotate = sanitizeFloat(degrees, 0);
		rotate = rotate % 360;
		if (rotate > 180) {
			rotate -= 360;
		} else if (rotate <= -180) {
			rotate += 360;
		}
		
		// This assigns the flag rather than combining it, so a non-manual rotation clears an
		// earlier manual move.
		this.movedManually = manual;
	}

	public void setNaturalRotate(float rotate) {
		this.naturalRotate = sanitizeFloat(rotate, 0);
	}
	
	/**
	 * Set the image width, in ratio [0,1] relative to the slide width.
	 * Affects this Image only.
	 */
	public void setWidthRatio(float widthRatio, boolean manual) {
		// Non-finite input falls back to 0.5 here, while the constructor uses 0.6. The manual flag
		// is replaced on every call.
		this.widthRatio = sanitizeFloat(widthRatio, .5f);
		this.isWidthRatioManual = manual;
	}
	
	public boolean isMirrored() {
		return isMirrored;
	}
	
	public void setMirrored(boolean mirrored) {
		this.isMirrored = mirrored;
		// Mirroring counts as a manual move.
		this.movedManually = true;
	}

	/**
	 * Video volume is in the range of [0..1]. 0 is mute.
	 */
	public void setVideoVolume(float videoVolume) {
		// Stored as given, with no clamp to [0,1].
		this.videoVolume = videoVolume;
	}
	
	/**
	 * along with hasRoundCornerFactor(), how should we draw the border of this image
	 */
	public Integer getBorderColor() {
		return borderColor;
	}
	
	public void setBorderColor(Integer borderColor) {
		this.borderColor = borderColor;
	}
	
	public Float getBorderWidthRatio() {
		return borderWidthRatio;
	}
	
	public void setBorderWidthRatio(Float borderWidthRatio) {
		this.borderWidthRatio = borderWidthRatio;
	}
	
	public boolean hasBorderWidthRatio() {
		return borderWidthRatio != null;
	}
	
	public Float getRoundCornerFactor() {
		return roundCornerFactor;
	}
	
	public void setRoundCornerFactor(Float roundCornerFactor) {
		this.roundCornerFactor = roundCornerFactor;
	}
	
	public boolean hasRoundCornerFactor() {
		return roundCornerFactor != null;
	}
	
	public boolean hasBorderColor() {
		return borderColor != null;
	}

	/**
	 * How should the image be cropped, if at all
	 * @return The crop, or null if there's no crop
	 */
	public Crop getCrop() {
		return crop;
	}
	
	/**
	 * Set a crop for the image. Can be null
	 */
	public void setCrop(Crop crop) {
		this.crop = crop;
	}
	
	public boolean hasCrop() {
		return crop != null;
	}

	public float getScaleYRatio() {
		return scaleYRatio;
	}

	public void setScaleYRatio(float scaleYRatio) {
		this.scaleYRatio = sanitizeFloat(scaleYRatio, 1);
	}
		
	/**
	 * How much of the video to skip when it's a movie, in milliseconds.
	 */
	public int getVideoOffsetMs() {
		return videoOffsetMs;
	}
	
	public void setVideoOffsetMs(int videoOffsetMs) {
		this.videoOffsetMs = videoOffsetMs;
	}
	
	public float getVideoSpeedFactor() {
		return videoSpeedFactor;
	}
	
	public void setVideoSpeedFactor(float videoSpeedFactor) {
		this.videoSpeedFactor = videoSpeedFactor;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// getClass() makes an Image never equal an instance of a subclass.
		if (o == null || getClass() != o.getClass()) return false;

		Image image = (Image) o;

		if (type != image.type) return false;
		// Float.compare treats NaN as equal to NaN and tells 0.0 apart from -0.0, unlike ==.
		if (Float.compare(image.centerXRatio, centerXRatio) != 0) return false;
		if (Float.compare(image.centerYRatio, centerYRatio) != 0) return false;
		if (Float.compare(image.naturalRotate, naturalRotate) != 0) return false;
		if (Float.compare(image.rotate, rotate) != 0) return false;
		if (Float.compare(image.widthRatio, widthRatio) != 0) return false;
		if (isWidthRatioManual != image.isWidthRatioManual) return false;
		if (Float.compare(image.scaleYRatio, scaleYRatio) != 0) return false;
		if (isMirrored != image.isMirrored) return false;
		if (layer != image.layer) return false;
		if (videoOffsetMs != image.videoOffsetMs) return false;
		if (Float.compare(image.videoSpeedFactor, videoSpeedFactor) != 0) return false;
		if (Float.compare(image.videoVolume, videoVolume) != 0) return false;
		if (movedManually != image.movedManually) return false;
		if (filePath != null ? !filePath.equals(image.filePath) : image.filePath != null) return false;
		if (contentItemId != null ? !contentItemId.equals(image.contentItemId) : image.contentItemId != null) return false;
		if (extraProperties != null ? !extraProperties.equals(image.extraProperties) : image.extraProperties != null) return false;
		if (borderWidthRatio != null ? !borderWidthRatio.equals(image.borderWidthRatio) : image.borderWidthRatio != null)
			return false;
		if (roundCornerFactor != null ? !roundCornerFactor.equals(image.roundCornerFactor) : image.roundCornerFactor != null)
			return false;
		if (borderColor != null ? !borderColor.equals(image.borderColor) : image.borderColor != null) return false;
		if (crop != null ? !crop.equals(image.crop) : image.crop != null) return false;
		if (filterId != null ? !filterId.equals(image.filterId) : image.filterId != null) return false;
		if (filteredPath != null ? !filteredPath.equals(image.filteredPath) : image.filteredPath != null) return false;
		if (tags != null ? !tags.equals(image.tags) : image.tags != null) return false;
		return prominentFace != null ? prominentFace.equals(image.prominentFace) : image.prominentFace == null;
	}

	@Override
	public int hashCode() {
		int result = type;
		result = 31 * result + (filePath != null ? filePath.hashCode() : 0);
		result = 31 * result + (contentItemId != null ? contentItemId.hashCode() : 0);
		result = 31 * result + (extraProperties != null ? extraProperties.hashCode() : 0);
		// -0.0f == +0.0f is true, so both zeros hash to 0. equals() still separates them, which
		// only causes a hash collision.
		result = 31 * result + (centerXRatio != +0.0f ? Float.floatToIntBits(centerXRatio) : 0);
		result = 31 * result + (centerYRatio != +0.0f ? Float.floatToIntBits(centerYRatio) : 0);
		result = 31 * result + (naturalRotate != +0.0f ? Float.floatToIntBits(naturalRotate) : 0);
		result = 31 * result + (rotate != +0.0f ? Float.floatToIntBits(rotate) : 0);
		result = 31 * result + (widthRatio != +0.0f ? Float.floatToIntBits(widthRatio) : 0);
		result = 31 * result + (isWidthRatioManual ? 1 : 0);
		result = 31 * result + (scaleYRatio != +0.0f ? Float.floatToIntBits(scaleYRatio) : 0);
		result = 31 * result + (isMirrored ? 1 : 0);
		result = 31 * result + (borderWidthRatio != null ? borderWidthRatio.hashCode() : 0);
		result = 31 * result + (roundCornerFactor != null ? roundCornerFactor.hashCode() : 0);
		result = 31 * result + (borderColor != null ? borderColor.hashCode() : 0);
		result = 31 * result + layer;
		result = 31 * result + (crop != null ? crop.hashCode() : 0);
		result = 31 * result + (filterId != null ? filterId.hashCode() : 0);
		result = 31 * result + (filteredPath != null ? filteredPath.hashCode() : 0);
		result = 31 * result + (tags != null ? tags.hashCode() : 0);
		result = 31 * result + videoOffsetMs;
		result = 31 * result + (videoSpeedFactor != +0.0f ? Float.floatToIntBits(videoSpeedFactor) : 0);
		result = 31 * result + (videoVolume != +0.0f ? Float.floatToIntBits(videoVolume) : 0);
		result = 31 * result + (prominentFace != null ? prominentFace.hashCode() : 0);
		result = 31 * result + (movedManually ? 1 : 0);
		return result;
	}

	public boolean hasTag(String tag) {
		// A null tag, or no tag set at all, always gives false.
		if (tags != null && tag != null) {
			return tags.contains(tag);
		}
		
		return false;
	}

	public void addTag(String tag) {
		// The set is created lazily on the first tag. A HashSet accepts null, but hasTag(null)
		// still returns false.
		if (tags == null) {
			tags = new HashSet<String>();
		}
		tags.add(tag);
	}
	
	
	/**
	 * Only NaN and infinity are replaced. Finite values outside a field's intended range, such as
	 * 1.5 for a ratio, pass through unchanged.
	 */
	private static final float sanitizeFloat(float f, float def) {
		if (Float.isInfinite(f)) {
			return def;
		}
		
		if (Float.isNaN(f)) {
			return def;
		}
		
		return f;		
	}
	
}
