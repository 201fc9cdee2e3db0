/*
 * Models a whole collage: a background, a layout given either as an attached Layout or as just its
 * id, images placed in holes, and floating images. It also holds styling values for margins,
 * shrink, corners and border, plus sound, animation and title. Several setters bound their inputs
 * through Range2F.limit, and clone builds a deep copy of the layout, background and image lists.
 * LayoutProvider resolves the layout when only an id is set.
 */
package com.ixneren.common.android.collagemaker.model;

import android.graphics.Color;

import com.ixneren.common.Proguard;
import com.ixneren.common.android.collagemaker.LayoutProvider;
import com.ixneren.common.android.media.model.Image;
import com.ixneren.common.math.Range2F;

import java.util.ArrayList;
import java.util.List;

/**
 * A complete collage, including {@link Background backgound} and (maybe) images in holes. The collage can contain floating images, which are not necesserily in holes,
 * but are placed according to the holes.
 *
 */
public class Collage implements Proguard.Keep{
	private Background background;
	/**
	 * When set, it takes precedence over layoutId in getLayoutId and in LayoutProvider.getLayout.
	 */
	private Layout layout;
	private List<Image> imagesInHoles;
	private List<Image> floatingImages;
	private float marginFactor;
	private float areaShrinkFactor;
	private float roundCornerFactor;
	private float borderWidthRatio;
	private int borderColor;
	private String soundId;
	private String layoutId;
	private String animationId;
	private String title;
	private boolean fromTemplate;

	/**
	 * Margin, shrink and corner factors start at 0, border width at 0.015 and border color at
	 * white.
	 */
	public Collage(String layoutId) {
		background = new Background();
		imagesInHoles = new ArrayList<Image>();
		floatingImages = new ArrayList<Image>();
		marginFactor = 0f;
		areaShrinkFactor = 0f;
		roundCornerFactor = 0f;
		borderWidthRatio = .015f;
		borderColor = Color.WHITE;
		this.layoutId = layoutId;
	}
	
	public Collage() {
		// Uses the layout id with no holes, so a new collage starts without holes.
		this(LayoutProvider.LAYOUT_ID_NO_HOLES);
		
	}

	public Background getBackground() {
		return background;
	}
	
	public void setLayoutId(String layoutId) {
		this.layoutId = layoutId;
		// Dropping the attached layout keeps getLayoutId and getLayout consistent with the new id.
		layout = null;
	}
	
	/**
	 * layout must be non-null, since its id is read at once.
	 */
	public void setLayout(Layout layout) {
		this.layout = layout;
		this.layoutId = layout.getId();
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setBackground(Background background) {
		this.background = background;
	}

	/**
	 * Returns the internal list, so callers adding or removing through it change the collage.
	 */
	public List<Image> getImagesInHoles() {
		return imagesInHoles;
	}

	public void clearImagesInHoles() {
		imagesInHoles.clear();
	}

	public void addImageInHole(final Image image) {
		imagesInHoles.add(image);
	}

	public void removeImageInHole(final Image image) {
		// Removes the first element equal to image, as judged by Image.equals.
		imagesInHoles.remove(image);
	}

	public List<Image> getFloatingImages() {
		return floatingImages;
	}

	public void clearFloatingImages() {
		floatingImages.clear();
	}

	public void addFloatingImage(final Image image) {
		floatingImages.add(image);
	}

	public String getLayoutId() {
		// An attached layout overrides the stored id.
		if (layout != null) {
			return layout.getId();
		}
		return layoutId;
	}

	public Layout getLayout() {
		return layout;
	}

	public void setMarginFactor(final float margin) {
		this.marginFactor = Range2F.limit(margin, 0, 1);
	}

	public float getMarginFactor() {
		return marginFactor;
	}

	public void setAreaShrinkFactor(final float shrink) {
		//shrink to at most half size of each dimension (thus 1/4 area). 
		this.areaShrinkFactor = Range2F.limit(shrink, 0, .25f);
	}

	public float getAreaShrinkFactor() {
		return areaShrinkFactor;
	}

	public float getRoundCornerFactor() {
		return roundCornerFactor;
	}

	public void setRoundCornerFactor(float roundCornerFactor) {
		this.roundCornerFactor = Range2F.limit(roundCornerFactor, 0, 1);
	}

	public int getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	public float getBorderWidthRatio() {
		return borderWidthRatio;
	}

	public void setBorderWidthRatio(float borderWidthRatio) {
		// Unlike the other factors, this value is stored without bounding.
		this.borderWidthRatio = borderWidthRatio;
	}

	public String getSoundId() {
		return soundId;
	}

	public void setSoundId(String soundId) {
		this.soundId = soundId;
	}

	public boolean isFromTemplate() {
		return fromTemplate;
	}

	public void setFromTemplate(boolean fromTemplate) {
		this.fromTemplate = fromTemplate;
	}

	public String getAnimationId() {
		return animationId;
	}

	public void setAnimationId(String animationId) {
		this.animationId = animationId;
	}

	@Override
	public Collage clone() {
		// getLayoutId is used so that the id of an attached layout carries over.
		Collage collage = new Collage(getLayoutId());

		if (layout != null) {
			// The copy gets its own Layout clone, so edits to it don't reach the original.
			collage.layout = layout.clone();
		}
		
		collage.background = background.clone();
		
		collage.borderColor = borderColor;
		collage.borderWidthRatio = borderWidthRatio;
		
		for (Image image : imagesInHoles) {
			// Each image is cloned, so the copy's lists don't hold this collage's Image objects.
			collage.imagesInHoles.add(image.clone());
		}

		for (Image image : floatingImages) {
			collage.floatingImages.add(image.clone());
		}

		collage.marginFactor = marginFactor;
		collage.soundId = soundId;
		collage.animationId = animationId;
		collage.title = title;
		collage.fromTemplate = fromTemplate;
		
		collage.areaShrinkFactor = areaShrinkFactor;
		collage.roundCornerFactor = roundCornerFactor;
		
		return collage;
	}

}
