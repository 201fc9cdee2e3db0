/*
 * Wraps an image and produces zoomed views. Each view remembers the view it came from and the
 * center and scale used to make it, forming a chain that ends at a root with no parent. Zoom
 * requests and ratio lookups climb this chain, converting positions into each parent's pixels, so
 * the pixels of every zoom are fetched by the root's getImageSource.
 */
package com.ixneren.common.image;

public class ZoomableImageSource implements ImageSource {
	private ImageSource image;
	/**
	 * This is null for a root. Otherwise it is the view this one was zoomed from, and the center
	 * and scale below are expressed in that parent's pixels.
	 */
	private ZoomableImageSource higherResImage = null;
	private int higherResCenterX;
    private int higherResCenterY;
	private float higherResScale;
	
	public ZoomableImageSource(ImageSource image) {
		this.image = image;
		
	}

	private ZoomableImageSource(ImageSource image, ZoomableImageSource higherResImage, int higherResCenterX, int higherResCenterY, float higherResScale) {
		this.image = image;
		
		this.higherResImage = higherResImage;
		this.higherResCenterX = higherResCenterX;
		this.higherResCenterY = higherResCenterY;
		this.higherResScale = higherResScale;
	}
	
	@Override
	public int getWidth() {
		return image.getWidth();
	}

	@Override
	public int getHeight() {
		return image.getHeight();
	}

	@Override
	public int getPixel(int x, int y) {
		return image.getPixel(x, y);
	}
	
	
	public ImageSource getImage() {
		return image;
	}
	
	/**
	 * A root builds the zoom directly. A non-root converts the requested center from its own
	 * pixels to its parent's pixels and multiplies the scales, then repeats the request one level
	 * up. The result keeps this view as its parent, with the scale relative to this view.
	 */
	public ZoomableImageSource getZoomedImage(int newWidth, int newHeight, int newCenterX, int newCenterY, float newScale) {
		ImageSource newImage;
		if (higherResImage==null) {
			newImage = getImageSource(newWidth, newHeight, newCenterX, newCenterY, newScale);
		} else {
			float higherResNewScale = newScale*higherResScale;
			
			int w = image.getWidth();
			int h = image.getHeight();
			int dx = newCenterX - w/2;
			int dy = newCenterY - h/2;
			
			// The cast truncates toward zero, so dx=-3 at scale 2 moves by -1.
			int higherResNewCenterX = higherResCenterX + (int) (dx/higherResScale); 
			int higherResNewCenterY = higherResCenterY + (int) (dy/higherResScale);

            ZoomableImageSource higherResZoomable = higherResImage.getZoomedImage(newWidth, newHeight, higherResNewCenterX, higherResNewCenterY, higherResNewScale);
			ImageSource higherResImageSource = higherResZoomable.getImage();
			
			newImage = higherResImageSource;
		}

		return new ZoomableImageSource(newImage, this, newCenterX, newCenterY, newScale);
	}

	public ZoomableImageSource getZoomedImage(Rect newRect, float newScale) {
		// The width gets two extra source pixels before scaling, while the height does not. Both
		// sizes are truncated to whole pixels.
		int newImageWidth = (int) ((newRect.getWidth()+ 2)*newScale);
		int newImageHeight = (int) (newRect.getHeight()*newScale);
		
		int centerX = newRect.getCenterX();
		int centerY = newRect.getCenterY();
		
		return getZoomedImage(newImageWidth, newImageHeight, centerX, centerY, newScale);
	}
	

	

	
	
	/**
	 * Maps x back through the chain to a fraction of the root's width. With a root width of 1000,
	 * a view centered at 400 with scale 2 and width 200 maps x=150 to 425, which gives 0.425.
	 */
	public float getRatioX(int x) {
		if (higherResImage == null) {
			return ((float) x) / getImage().getWidth();
		} else {
		    int dx = x - image.getWidth()/2;
		    
		    int higherResX = higherResCenterX + (int) (dx/higherResScale);
		
		    return higherResImage.getRatioX(higherResX);
		}
		
	}	

	
	public float getRatioY(int y) {
		if (higherResImage == null) {
			return ((float) y) / getImage().getHeight();
		} else {
		    int dy = y - image.getHeight()/2;
		    
		    int higherResY = higherResCenterY + (int) (dy/higherResScale);
		
		    return higherResImage.getRatioY(higherResY);
		}
	}

	protected int getFullWidth() {
		return 0;
	}
	
	
	/**
	 * This is called only on a root, with the center and scale in the root's own pixels.
	 */
	protected ImageSource getImageSource(int outWidth, int outHeight, int centerX, int centerY, float scale) {
		return null;
	}
}
