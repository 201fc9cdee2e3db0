/*
 * Renders collages onto Android bitmaps. It draws a background of texture, photo or solid color
 * and can cut it to a shape. It clips each photo into its layout hole with a border and rounded
 * corners, places floating images with their crops and borders, and overlays an optional frame.
 * renderImage drives this pipeline: it calls createBackground, createImageInHole and
 * createImageFloating, then composites their results onto one square canvas through a shared
 * Matrix. renderLargeBitmap wraps renderImage and retries at smaller sizes on OutOfMemoryError.
 * The static helpers at the end support layout editing: getAdjacentHoles collects holes that share
 * a dragged edge, and updateLayoutHoles builds resized replacement rectangles for them.
 */
package com.ixneren.common.android.collagemaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.Display;
import android.view.WindowManager;

import com.ixneren.common.Callbacks;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.GeneralPath;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.ImageAspectRatioCache;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.bitmaps.BitmapMemoryCache;
import com.ixneren.common.android.collagemaker.model.Background;
import com.ixneren.common.android.collagemaker.model.BackgroundShape;
import com.ixneren.common.android.collagemaker.model.Collage;
import com.ixneren.common.android.collagemaker.model.Frame;
import com.ixneren.common.android.collagemaker.model.Hole;
import com.ixneren.common.android.collagemaker.model.Layout;
import com.ixneren.common.android.collagemaker.model.StickerProvider;
import com.ixneren.common.android.collagemaker.model.Texture;
import com.ixneren.common.android.media.model.Crop;
import com.ixneren.common.android.media.model.Image;
import com.ixneren.common.android.media.model.ImageAreaOfInterest;
import com.ixneren.common.math.Line2F;
import com.ixneren.common.math.MathF;
import com.ixneren.common.math.Range2F;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds drawing objects that are mutated in place on every call instead of being allocated per
 * draw. Calls on one instance therefore share the matrix, paths and paint settings, and concurrent
 * use of one renderer would interleave them.
 */
public class CollageRenderer {
    //instance members to allow re-use of the objects
    private static final int LOW_RES_CACHE_IMAGE_SIZE = 256;
    /**
     * Largest amount getMarginScale subtracts from a hole's larger side, reached when the margin
     * factor is 1. It is in the same units as the hole's width and height.
     */
    private static final float MAX_MARGIN = 0.15f;
    /**
     * Corner radius as a fraction of the rendered size when the round-corner factor is 1. For
     * example, size 1000 with factor 0.5 gives a radius of 1000 * 0.1 * 0.5 = 50 pixels.
     */
    private static final float MAX_ROUND_CORNER = 0.1f;

    /**
     * Shared transform that every method resets before building a new one, so one drawing step
     * never inherits another step's translate, scale or rotation.
     */
    private Matrix matrix = new Matrix();
    /**
     * Style, stroke width, color and path effect are set just before each border draw. The path
     * effect set for one hole stays on this paint until the next call replaces it.
     */
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path path = new Path();
    private Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * SRC_IN keeps drawn pixels only where the destination already has alpha. Drawing an opaque
     * outline first and then an image with this paint clips the image to that outline.
     */
    private Paint shapeSrcInPaint = new Paint();
    private Paint filterBitmapPaint = new Paint();
    private Path borderPath = new Path();

    /**
     * Smallest width or height a resized hole may have in updateLayoutHoles. It is compared
     * against values already passed through updateRectDimension.
     */
    private static final float MIN_HOLE_SIZE = 102.4f;

    /**
     * Fill-and-stroke makes mask shapes also cover their outline stroke, so the stroke width set
     * before each mask draw slightly widens the mask.
     */
    public CollageRenderer() {
        backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        shapeSrcInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        filterBitmapPaint.setFilterBitmap(true);
    }

    /**
     * Fills a new bitmap in priority order: a provided texture, else the background photo, else
     * the solid color, then applies the background shape. The bitmap is created maxHeight wide and
     * maxWidth high, and every draw below uses that same pairing. renderImage passes the same
     * value for both.
     */
    public Bitmap createBackground(Context context, Background background, Layout layout, int maxHeight, int maxWidth, int borderColor, BackgroundShapeProvider backgroundShapeProvider, TextureProvider textureProvider) {
        // Clamped to 1 because Bitmap.createBitmap throws for zero or negative sizes.
        maxHeight = Math.max(1, maxHeight);
        maxWidth = Math.max(1, maxWidth);
        
        Bitmap bitmap = Bitmap.createBitmap(maxHeight, maxWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        
        // The texture branch needs both an id and a provider. With an id but no provider, the code
        // falls through to the photo or color branch.
        if (background.getTextureId() != null && textureProvider != null) {
        	String textureId = background.getTextureId();
        	Texture texture = textureProvider.getTexture(context, textureId); 
        	if (texture != null) {
        		Bitmap textureBitmap = null;
        		// A resource id of 0 means the texture comes from a file. The file is loaded at
        		// the width it will be tiled at, or at the full bitmap width when the ratio is 0.
        		if (texture.getImageResId() == 0) {
        			float widthRatio = texture.getWidthRatio();
        			if (widthRatio == 0) {
        				widthRatio = 1;
        			}
        			int textureLoadWidth = (int) (widthRatio * maxHeight);
	        		textureBitmap = ImageLoader.load(context, textureProvider.getImagePath(context, textureId), textureLoadWidth).getBitmap();
        		} else {
        			textureBitmap = BitmapFactory.decodeResource(context.getResources(), texture.getImageResId());
        		}
        		if (textureBitmap != null) {
        			float widthRatio = texture.getWidthRatio();
        			// A ratio of exactly 1 stretches one copy of the texture over the whole
        			// bitmap. Each axis is scaled independently, so the texture's aspect ratio is
        			// not kept.
        			if (widthRatio == 1) {
        				matrix.reset();
            			matrix.postScale(maxHeight/(float)textureBitmap.getWidth(), maxWidth/(float) textureBitmap.getHeight());
        				canvas.drawBitmap(textureBitmap, matrix, null);
        				textureBitmap.recycle();
        			} else {
        				//widthRatio = 0 means pixel-for-pixel, other ratios mean image resize.
        				Bitmap resizedBitmap;
        				if (widthRatio == 0) {
        					resizedBitmap = textureBitmap;
        				} else {
	        				//restrict to at least 8 pixels wide
	        				int minSize = 8;
	        				// The tile is scaled so its width is this fraction of the bitmap, at
	        				// least 8 pixels. For example, ratio 0.25 on a 1000-pixel bitmap gives
	        				// a 250-pixel target, and a 500x300 texture scales by 0.5 to a 250x150
	        				// tile.
	        				int targetWidth = (int) (texture.getWidthRatio() * maxHeight);
	        				targetWidth = Math.max(minSize, targetWidth);
	        				float scale = targetWidth / (float)textureBitmap.getWidth();
	        				resizedBitmap = Bitmap.createBitmap((int)(textureBitmap.getWidth() * scale), (int)(textureBitmap.getHeight() * scale), Bitmap.Config.ARGB_8888);
	            			Canvas drawCanvas = new Canvas(resizedBitmap);
	            			matrix.reset();
	            	        matrix.postScale(scale, scale);
	            			drawCanvas.drawBitmap(textureBitmap, matrix, filterBitmapPaint);
        				}
            			// REPEAT in both directions fills the whole rectangle with copies of the
            			// tile, starting at the canvas origin.
            			BitmapShader shader = new BitmapShader(resizedBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
	        			paint.setShader(shader);
	        			canvas.drawRect(0, 0, maxHeight, maxWidth, paint);
	        			paint.setShader(null);
	        			textureBitmap.recycle();
	        			// With ratio 0 the resized and source bitmaps are the same object, so it
	        			// is recycled only once.
	        			if (textureBitmap != resizedBitmap) {
	        				resizedBitmap.recycle();
	        			}
        			}
        		}
        	} else {
        		// An unknown texture id is logged and reported as a handled exception rather than
        		// thrown. The bitmap stays transparent before the shape is applied.
        		String errorMessage = String.format("Textureid not found. textureId=%s", textureId);
        		Log.w(TAG, errorMessage);
        		IllegalStateException exception = new IllegalStateException(errorMessage);
        		HandledExceptionLoggerFactory.getInstance().logException(exception);
        	}
        } else if (background.getImage() != null) {
        	Image image = background.getImage();
        	Bitmap imageBitmap = ImageLoader.load(context, image.getPath(), maxHeight).getBitmap();
        	if (imageBitmap != null) {
	        	matrix.reset();
	        	// Cover scale: the larger ratio makes the photo fill both dimensions, and the
	        	// overflow is cropped. A 2000x1000 photo on a 1000x1000 target gives max(0.5, 1) =
	        	// 1, leaving 500 pixels overhanging on each side.
	        	float targetScale = Math.max(maxHeight/(float)imageBitmap.getWidth(), maxWidth/(float)imageBitmap.getHeight());
	        	// Moving the photo's center to the origin first makes the scale and rotation pivot
	        	// on the center. The last translate then puts that center in the middle of the
	        	// bitmap.
	        	matrix.postTranslate(-imageBitmap.getWidth()/2, -imageBitmap.getHeight()/2);
	        	matrix.postScale(targetScale, targetScale);
	        	matrix.postRotate(image.getRotate());
	        	matrix.postTranslate(maxHeight/2, maxWidth/2);
	        	canvas.drawBitmap(imageBitmap, matrix, filterBitmapPaint);
	        	imageBitmap.recycle();
        	}
        } else {
            // Reached when there is no usable texture id and no background photo.
            paint.setColor(background.getColor());
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(0, 0, maxHeight, maxWidth, paint);
        }

        // The shape is applied after any fill, so the area outside it is cleared or colored
        // whichever fill was drawn.
        applyBackgroundShape(background, maxHeight, maxWidth, borderColor, backgroundShapeProvider, canvas);
        
        return bitmap;
    }

	/**
	 * Paints everything outside the background shape. That area is erased to transparent when
	 * borderColor is 0 and filled with borderColor otherwise. The shape path is in unit
	 * coordinates, scaled by maxHeight horizontally and maxWidth vertically. Nothing is drawn when
	 * the background has no shape id or the shape has no path.
	 */
	public void applyBackgroundShape(Background background, int maxHeight, int maxWidth, int borderColor, BackgroundShapeProvider backgroundShapeProvider, Canvas canvas) {
		Paint paint = new Paint();
        paint.setAntiAlias(true);
        Path shape = null;
        if (background.getShapeId() != null) {
        	BackgroundShape backgroundShape = backgroundShapeProvider.getBackgroundShape(background.getShapeId());
        	shape = backgroundShape.getPath();
        }

        if (shape != null) {
        	matrix.reset();
            // Maps unit shape coordinates to pixels. For example, a shape point at (0.5, 0.25) on
            // a 1000x1000 bitmap lands at (500, 250).
            matrix.postScale(maxHeight, maxWidth);

            // add shape...
            this.path.reset();
            this.path.addPath(shape, matrix);
            // ...and inverse fill
            this.path.setFillType(Path.FillType.INVERSE_EVEN_ODD);
            paint.setStyle(Paint.Style.FILL);
            // Color 0 is fully transparent, so it is treated as "no border". CLEAR then erases the
            // outside pixels instead of painting them.
            if (borderColor == 0) {
            	paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            } else {
            	paint.setColor(borderColor);
            }
            canvas.drawPath(this.path, paint);
        }
	}

	/**
	 * Renders one photo in its hole with no memory cache, delegating to the full private version.
	 */
	public Bitmap createImageInHole(Context context, String backgroundShapeId, String frameId, Image image, Hole hole, int holeRenderSize, int imageWidth, float collageBorderWidthRatio, int collageBorderColor,
            float roundCornerFactor, String widthLimitCacheKey, BackgroundShapeProvider backgroundShapeProvider, FrameProvider frameProvider, StickerProvider stickerProvider) {
        return createImageInHole(context, backgroundShapeId, frameId, image, hole, holeRenderSize, imageWidth, collageBorderWidthRatio, collageBorderColor, roundCornerFactor, widthLimitCacheKey, backgroundShapeProvider,
                frameProvider, stickerProvider, null, false, false);
    }
	
	/**
	 * Like the shorter overload, but can consult and fill the given memory cache. It still renders
	 * the photo, not just the mask.
	 */
	public Bitmap createImageInHole(Context context, String backgroundShapeId, String frameId, Image image, Hole hole, int holeRenderSize, int imageWidth, float collageBorderWidthRatio, int collageBorderColor,
			float roundCornerFactor, String widthLimitCacheKey, BackgroundShapeProvider backgroundShapeProvider, FrameProvider frameProvider, StickerProvider stickerProvider, BitmapMemoryCache bitmapMemoryCache,
			boolean addToCache) {
		return createImageInHole(context, backgroundShapeId, frameId, image, hole, holeRenderSize, imageWidth, collageBorderWidthRatio, collageBorderColor, roundCornerFactor, widthLimitCacheKey,
				backgroundShapeProvider, frameProvider, stickerProvider, bitmapMemoryCache, addToCache, false);
	}

	/**
	 * Produces only the hole's border and outline mask. No photo is loaded or drawn, which suits
	 * hole outlines without image content.
	 */
	public Bitmap createHoleBitmap(Context context, String backgroundShapeId, String frameId, Image image, Hole hole, int holeRenderSize, int imageWidth, float collageBorderWidthRatio, int collageBorderColor,
			float roundCornerFactor, String widthLimitCacheKey, BackgroundShapeProvider backgroundShapeProvider, FrameProvider frameProvider, StickerProvider stickerProvider) {
		return createImageInHole(context, backgroundShapeId, frameId, image, hole, holeRenderSize, imageWidth, collageBorderWidthRatio, collageBorderColor, roundCornerFactor, widthLimitCacheKey,
				backgroundShapeProvider, frameProvider, stickerProvider, null, false, true);
	}

	/**
	 * Renders one hole into a bitmap just large enough for its bounding box, centered on the hole
	 * center. It draws the border fill, then the photo transformed by the image's center, scale,
	 * mirror and rotation, then the border stroke. Finally it composites that result through the
	 * hole outline with SRC_IN. The caller owns the returned bitmap and positions it by its
	 * center.
	 */
	private Bitmap createImageInHole(Context context, String backgroundShapeId, String frameId, Image image, Hole hole, int holeRenderSize, int imageWidth, float collageBorderWidthRatio, int collageBorderColor,
			float roundCornerFactor, String widthLimitCacheKey, BackgroundShapeProvider backgroundShapeProvider, FrameProvider frameProvider, StickerProvider stickerProvider, BitmapMemoryCache bitmapMemoryCache,
			boolean addToCache, boolean maskOnly) {
		BackgroundShape backgroundShape = null;
		if (backgroundShapeId != null) {
			backgroundShape = backgroundShapeProvider.getBackgroundShape(backgroundShapeId);
		}

		Frame frame = null;
		if (frameId != null) {
			frame = frameProvider.getFrame(frameId);
		}

		// Hole geometry is computed against the area inside the frame. For example, holeRenderSize
		// 1000 with a frame inner ratio of 0.9 lays the hole out on 900 pixels.
		float sizeWithoutFrame = holeRenderSize * getInnerWidthRatio(backgroundShape, frame);

        float centerX = hole.getAdjustedCenterX(sizeWithoutFrame);
        float centerY = hole.getAdjustedCenterY(sizeWithoutFrame);

        float leftX = 0;
        float topY = 0;
        float rightX = 0;
        float bottomY = 0;
        // The array encodes the hole: one value is a circle radius, two values are a rectangle's
        // half width and half height, and more values are x,y vertex pairs in pixels.
        float[] adjustedPoints = hole.getAdjustedPoints(sizeWithoutFrame);
        if (adjustedPoints.length == 1) {
        	float radius = adjustedPoints[0];

        	leftX = radius;
        	rightX = radius;
        	topY = radius;
        	bottomY = radius;
        } else if (adjustedPoints.length == 2) {
            leftX = adjustedPoints[0];
            topY = adjustedPoints[1];
            rightX = adjustedPoints[0];
            bottomY = adjustedPoints[1];
        } else {
        	// Polygon half extents are the largest distance of any vertex from the center on each
        	// axis, so the box is symmetric around the center. For example, x vertices at 100 and
        	// 400 with center 200 give a half width of 200 and a box 400 wide. rightX and bottomY
        	// stay 0 in this case.
        	for (int i = 0; i < adjustedPoints.length-1; i+=2) {
                leftX = Math.max(leftX, Math.abs(adjustedPoints[i] - centerX));
                topY = Math.max(topY, Math.abs(adjustedPoints[i + 1] - centerY));
            }
        }
        // The bitmap spans twice the half extents, rounded up, so the hole center sits at the
        // bitmap's middle.
        int backgroundWidth = (int) Math.ceil(2 * (leftX));
        int backgroundHeight = (int) Math.ceil(2 * (topY));

        backgroundWidth = Math.max(1, backgroundWidth);
        backgroundHeight = Math.max(1, backgroundHeight);

        Bitmap src = Bitmap.createBitmap(backgroundWidth, backgroundHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(src);

        Bitmap imageBitmap = null;

        float widthRatio = image.getWidthRatio();
        
        // Mask-only rendering skips loading the photo and fitting its width ratio, so imageBitmap
        // stays null and no photo is drawn.
        if (!maskOnly) {
	        String imagePath = image.getEffectivePath();
	        // A width ratio of 0 means no size has been set yet. It is computed so the photo
	        // covers the hole. For example, a 1x1 hole and a 4000x3000 photo give widthFix =
	        // max(1/4000, 1/3000) = 1/3000, then widthRatio = 4000/3000 ≈ 1.33. The result is
	        // stored back on the image.
	        if (widthRatio == 0) {
	        	//compute matching widthratio for the size of the image
	        	Point imageSize = ImageLoader.getImageSize(imagePath, widthLimitCacheKey);
	        	int imageSizeWidth = imageSize.x;
	        	int imageSizeHeight = imageSize.y;
	        	// For a natural rotation of 90 or 270 the stored pixels lie sideways, so the fit
	        	// compares the hole against the swapped dimensions.
	        	if (image.getNaturalRotate() == 90 || image.getNaturalRotate() == 270) {
	        		imageSizeWidth = imageSize.y;
	        		imageSizeHeight = imageSize.x;
	        	}
	        	float widthFix = Math.max(hole.getWidth()/(float)imageSizeWidth, hole.getHeight()/(float)imageSizeHeight);
	        	widthRatio = widthFix * imageSize.x / hole.getWidth() ;
	        	image.setWidthRatio(widthRatio, false);
	        }
	        
	        // The cache is read only when addToCache is set, keyed by the effective image path. A
	        // cache hit draws that cached bitmap, scaled up by the matrix.
	        if (addToCache) {
	        	imageBitmap = bitmapMemoryCache.get(imagePath);
	        }
	        
	        if (imageBitmap == null) {
	        	imageBitmap = ImageLoader.load(context, imagePath, holeRenderSize, hole.getWidth()*widthRatio, widthLimitCacheKey, stickerProvider);
	        	// Whenever a cache object is passed, a freshly loaded bitmap is also stored as a
	        	// 256-wide copy with the same aspect ratio, for example 2048x1536 becomes 256x192.
	        	// Drawing still uses the full loaded bitmap.
	        	if (imageBitmap != null && bitmapMemoryCache != null) {
	        		Bitmap lowResDisplayBitmap = Bitmap.createScaledBitmap(imageBitmap, LOW_RES_CACHE_IMAGE_SIZE, imageBitmap.getHeight() * LOW_RES_CACHE_IMAGE_SIZE/imageBitmap.getWidth(), true);
	        		bitmapMemoryCache.put(imagePath, lowResDisplayBitmap);
	        	}
	        }
        }
        
        // Half the bitmap size is the hole center in local coordinates; circles and rectangles are
        // built around it.
        float halfDummyWidth = backgroundWidth * 0.5f;
        float halfDummyHeight = backgroundHeight * 0.5f;

        Path imageClipPath = new Path();

        // Radius is relative to the inner size, and an image's own factor overrides the collage
        // factor. Circles get no corner effect below, while rectangles and polygons do.
        float cornerPathEffectSize = getRoundCornerRadius(image, sizeWithoutFrame, roundCornerFactor);
        CornerPathEffect absoluteCornerPathEffect = null;
        if (adjustedPoints.length == 1) {
            imageClipPath.addCircle(halfDummyWidth, halfDummyHeight, leftX, Path.Direction.CW);
        }
        else if (adjustedPoints.length == 2)
        {
            imageClipPath.addRect(new RectF(halfDummyWidth - leftX, halfDummyHeight - topY, halfDummyWidth + rightX, halfDummyHeight + bottomY), Path.Direction.CW);
            absoluteCornerPathEffect = new CornerPathEffect(cornerPathEffectSize);
        }
        else
        {
            for (int i = 0; i < adjustedPoints.length-1; i+=2)
            {
                // Shifts vertices from layout pixels to local bitmap pixels by subtracting the
                // box's top-left corner, which is the center minus the half extents.
                float currentCornerX = adjustedPoints[i] - (centerX - leftX);
                float currentCornerY = adjustedPoints[i + 1] - (centerY - topY);
                if (i == 0) {
                    imageClipPath.moveTo(currentCornerX,  currentCornerY);
                } else {
                    imageClipPath.lineTo(currentCornerX,  currentCornerY);
                }
            }
            imageClipPath.close();
            absoluteCornerPathEffect = new CornerPathEffect(cornerPathEffectSize);
        }
        
        // The same corner effect is used for the border and for the mask below, so both follow the
        // same rounded outline.
        borderPaint.setPathEffect(absoluteCornerPathEffect);
        float borderWidth = 0;
        // A border ratio set on the image overrides the collage ratio. Both are multiplied by
        // holeRenderSize, not by the inner size.
        if (image.hasBorderWidthRatio()) {
        	borderWidth = image.getBorderWidthRatio() * holeRenderSize;
        } else {
        	borderWidth = collageBorderWidthRatio * holeRenderSize;
        }
        // The first pass fills the outline in the border color and strokes it, so the color shows
        // through any transparent parts of the photo.
        if (borderWidth > 0) {
        	borderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            borderPaint.setStrokeWidth(borderWidth);
            int borderColor = collageBorderColor;
            if (image.hasBorderColor()) {
            	borderColor = image.getBorderColor();
            } 
            // OR-ing in 0xff000000 forces the alpha byte to fully opaque, whatever alpha the
            // chosen color carried.
            borderPaint.setColor(borderColor|0xff000000);
            canvas.drawPath(imageClipPath, borderPaint);
        }

        if (imageBitmap != null)
        {
            matrix.reset();
            // The point of the photo given by its center ratios is moved to the origin. It is then
            // scaled, mirrored and rotated about that point, and placed at the middle of the hole
            // bitmap.
            matrix.postTranslate(-(image.getCenterXRatio() * imageBitmap.getWidth()), -(image.getCenterYRatio() * imageBitmap.getHeight()));
            // The photo's drawn width is widthRatio times the hole bitmap width. For example,
            // ratio 1.2 on a 500-pixel-wide hole draws the photo 600 pixels wide.
            float scaleFactor = (float)backgroundWidth / imageBitmap.getWidth() * widthRatio;

            postImageScaleWithMirror(matrix, image, scaleFactor);
            matrix.postRotate(image.getRotate());
            matrix.postTranslate(src.getWidth()/2,src.getHeight()/2);
            canvas.drawBitmap(imageBitmap, matrix, filterBitmapPaint);
        }
        
        // Stroking again after the photo puts the border over the photo's edges. The mask below
        // then removes the half of the stroke that lies outside the outline.
        if (borderWidth > 0) {
        	borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(borderWidth);
            canvas.drawPath(imageClipPath, borderPaint);
        }
        
        // The mask is the outline drawn opaque, then the rendered content is composited with
        // SRC_IN, so only pixels inside the outline remain. Red only supplies the alpha.
        Bitmap maskBitmap = Bitmap.createBitmap(backgroundWidth, backgroundHeight, Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas(maskBitmap);
        backgroundPaint.setColor(Color.RED);
        // Rectangles and polygons get a 1-pixel stroke, so their mask reaches slightly past the
        // outline. Circles use a hairline stroke.
        if (adjustedPoints.length == 1)
        {
            backgroundPaint.setStrokeWidth(0);
        }
        else
        {
            backgroundPaint.setStrokeWidth(1);
        }
        backgroundPaint.setPathEffect(absoluteCornerPathEffect);
        maskCanvas.drawPath(imageClipPath, backgroundPaint);
        maskCanvas.drawBitmap(src, 0, 0, shapeSrcInPaint);

        
        // The intermediate bitmap is freed once copied into the mask. renderImage recycles the
        // returned mask after drawing it.
        src.recycle();
        
        return maskBitmap;
    }

    /**
     * Applies a uniform scale about the origin, negating one axis for mirrored images. Normally
     * that is the x axis; for a natural rotation of 90 or 270 the y axis of the stored pixels is
     * flipped instead. Call it after moving the pivot to the origin and before the final
     * translate.
     */
    public void postImageScaleWithMirror(Matrix matrix, Image image, float scale) {
        if (image.isMirrored()) {
            if (image.getNaturalRotate() == 90 || image.getNaturalRotate() == 270) {
                matrix.postScale(scale, -scale);
            } else {
                matrix.postScale(-scale, scale);
            }
        } else {
            matrix.postScale(scale, scale);
        }
    }

	/**
	 * Builds a floating image at its own pixel size without position or rotation, which
	 * renderImage applies. Uncropped images are loaded at a capped width; type 0 images are also
	 * clipped to a rounded rectangle. Cropped images are clipped to the crop path, with the photo
	 * placed inside it by the crop's center, rotation and scale.
	 */
	public Bitmap createImageFloating(Context context, Image image, int size, int imageWidth, float collageRoundCorner,
            String widthLimitCacheKey, StickerProvider stickerProvider) {
        Bitmap transformed;
		String imagePath = image.getEffectivePath();
        Crop crop = image.getCrop();
        if (crop == null) {
            Bitmap srcImage = ImageLoader.load(context, imagePath, size, image.getWidthRatio(), widthLimitCacheKey, stickerProvider);
            if (srcImage == null) {
                // A failed load is replaced by a blank 30x30 placeholder, so sizing and drawing
                // continue and the caller still gets a bitmap.
                srcImage = Bitmap.createBitmap(30, 30, Bitmap.Config.RGB_565);
            }
            // Capped at half the render size. For example, size 2000 and ratio 0.8 give a
            // 1000-pixel bitmap, which renderImage later scales by 1600 / 1000 = 1.6 to reach the
            // full ratio. The max(1, …) keeps the target at least one pixel wide.
            float widthRatio = Math.min(image.getWidthRatio(), 0.5f);
            float targetScale = (Math.max(1, size * widthRatio)) / srcImage.getWidth();
            
            int wView = (int) (srcImage.getWidth() * targetScale);
            int hView = (int) (srcImage.getHeight() * targetScale);
            
            wView = Math.max(1, wView);
            hView = Math.max(1, hView);
            
            transformed = Bitmap.createBitmap(wView, hView, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(transformed);
            
            if (srcImage != null) {
            	matrix.reset();
                matrix.postTranslate(-srcImage.getWidth()/2, -srcImage.getHeight()/2);
                postImageScaleWithMirror(matrix, image, targetScale);
                matrix.postTranslate(wView/2,hView/2);

                // type 0 images get the rounded outline
                if (image.getType() == 0) {
                    path.reset();
                    path.addRect(0f, 0f, wView, hView, Path.Direction.CW);
                    path.setFillType(Path.FillType.WINDING);

                    backgroundPaint.setColor(Color.BLACK);
                    backgroundPaint.setStrokeWidth(0);
                    float roundCornerSize = getRoundCornerRadius(image, size, collageRoundCorner);
                    CornerPathEffect cornerPathEffectAbsolute = new CornerPathEffect(roundCornerSize);
                    backgroundPaint.setPathEffect(cornerPathEffectAbsolute);
                    c.drawPath(path, backgroundPaint);

                    c.drawBitmap(srcImage, matrix, shapeSrcInPaint);
                } else {
                    c.drawBitmap(srcImage, matrix, filterBitmapPaint);
                }
            }
        } else {
            // The crop shape's bounding box sets the aspect ratio. For example, a 400-pixel width
            // with bounds of 1 x 0.5 gives a height of 200.
            GeneralPath generalPath = crop.getGeneralPath();
            
            int wView = (int) (size * image.getWidthRatio());
            RectF bounds = generalPath.getBoundingRect();
            int hView = (int) (wView * bounds.height() / bounds.width());
            
            wView = Math.max(1, wView);
            hView = Math.max(1, hView);
            
            transformed = Bitmap.createBitmap(wView, hView, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(transformed);
            
            generalPath.getPath(path);
            
            matrix.reset();
            if (image.isMirrored()) {
                // The mirror flip comes before scaling to pixels and centering, so the crop
                // outline flips about its own origin.
                matrix.postScale(-1, 1);
            }
			// The crop path is scaled by the width on both axes, so its coordinates are relative
			// to the image width. The translate moves its origin to the bitmap center.
			matrix.postScale(wView, wView);
			matrix.postTranslate(wView*0.5f, hView*0.5f);
			
			path.transform(matrix);
			
			path.setFillType(Path.FillType.WINDING);
			
			backgroundPaint.setColor(Color.BLACK);
			backgroundPaint.setStrokeWidth(0);
            float roundCornerSize = getRoundCornerRadius(image, size, collageRoundCorner);
            CornerPathEffect cornerPathEffectAbsolute = new CornerPathEffect(roundCornerSize);
            backgroundPaint.setPathEffect(cornerPathEffectAbsolute);
			c.drawPath(path, backgroundPaint);
            
            // Loads the photo at the width it will be drawn at, the crop width times the crop's
            // image scale. That width is never below a third of the render size.
            int imageLoadWidth = (int) (wView * crop.getImageScale());
			imageLoadWidth = Math.max(imageLoadWidth, size/3);
            Bitmap srcImage = ImageLoader.load(context, imagePath, imageLoadWidth, 1, widthLimitCacheKey, stickerProvider);
            
            if (srcImage == null) {
                srcImage = Bitmap.createBitmap(30, 30, Bitmap.Config.RGB_565);
            }
            
            // Scales the loaded photo so its width is imageScale times the crop width. For
            // example, a 400-pixel crop with imageScale 2 draws the photo 800 pixels wide,
            // whatever width the loader returned.
            float targetScale = (wView * crop.getImageScale()) / srcImage.getWidth();
            matrix.reset();
            // The crop's center point on the photo is moved to the origin, then rotated, scaled
            // and mirrored about it, then moved to the bitmap center.
            matrix.postTranslate(-crop.getImageCenterX()*srcImage.getWidth(), -crop.getImageCenterY()*srcImage.getHeight());
            matrix.postRotate(crop.getImageRotate());
            postImageScaleWithMirror(matrix, image, targetScale);
            matrix.postTranslate(wView*0.5f, hView*0.5f);
            c.drawBitmap(srcImage, matrix, shapeSrcInPaint);
        }

        return transformed;
    }
	
	/**
	 * Writes one hole's outline in collage pixels into holePath, shrunk by the margin scale about
	 * the hole center and shifted by the offsets. It uses the same center and padding math as
	 * renderImage when scaleFactor equals the collage's area shrink factor. An array of 3 to 5
	 * values leaves the path empty.
	 */
	public void getHolePath(Hole hole, Background background, int size, float marginFactor, float scaleFactor, Path holePath, 
			float offsetXPixels, float offsetYPixels,
			BackgroundShapeProvider backgroundShapeProvider, FrameProvider frameProvider) {
		float innerWidthRatio = getInnerWidthRatio(background, backgroundShapeProvider, frameProvider);
        float avgImageWidthRatio = (1 - scaleFactor) * innerWidthRatio;
        float avgImageSize = size * avgImageWidthRatio;
        // Padding centers the shrunk area. For example, size 1000 with an image width ratio of 0.8
        // gives 800-pixel geometry and 100 pixels of padding on each side.
        float padding = size * (1 - avgImageWidthRatio) / 2;
        holePath.reset();

        float centerX = hole.getAdjustedCenterX(avgImageSize) + padding;
        float centerY = hole.getAdjustedCenterY(avgImageSize) + padding;
        float holeScale = getMarginScale(hole, marginFactor);

        float points[] = hole.getAdjustedPoints(avgImageSize);

        if (points.length == 1) {
			float radius = points[0];
			holePath.addCircle(centerX + offsetXPixels, centerY + offsetYPixels, radius * holeScale, Path.Direction.CW);
		} else if (points.length == 2) {
	    	float halfWidth = points[0] * holeScale;
			float halfHeight = points[1] * holeScale;
			holePath.addRect(centerX + offsetXPixels - halfWidth, centerY + offsetYPixels - halfHeight, centerX + offsetXPixels + halfWidth, centerY + offsetYPixels + halfHeight, Path.Direction.CW);
		} else if (points.length >= 6) { 
	        for (int i = 0; i < points.length-1; i+=2) {
	            // Each vertex is moved into collage space by the padding, scaled by holeScale
	            // toward the hole center, then shifted by the offsets.
	            float currentX = (points[i] + padding - centerX) * holeScale + centerX + offsetXPixels;
	            float currentY = (points[i + 1] + padding - centerY) * holeScale + centerY + offsetYPixels;
	            if (i == 0) {
	                holePath.moveTo(currentX, currentY);
	            } else {
	                holePath.lineTo(currentX, currentY);
	            }
	        }
	        holePath.close();
		}
	}

	/**
	 * Clamps the margin factor to 0..1, maps it to 0..0.15, and subtracts that amount from the
	 * hole's larger side. For example, a hole 0.5 wide and 0.3 high with factor 1 gives (0.5 -
	 * 0.15) / 0.5 = 0.7. The result is passed through MathF.atLeast with 0.001.
	 */
	public static float getMarginScale(Hole hole, float marginFactor) {
		float actualMargin = Range2F.remap(0, 1, Range2F.limit(marginFactor, 0, 1), 0, MAX_MARGIN);
		float maxSize = Math.max(hole.getWidth(), hole.getHeight());
		return MathF.atLeast(0.001f, (maxSize - actualMargin) / maxSize);
	}
	
	/**
	 * An image's own factor wins. Otherwise non-type-0 images get square corners, and type 0
	 * images use the collage factor. For example, renderedSize 900 with factor 0.5 gives 900 * 0.1
	 * * 0.5 = 45.
	 */
	public static float getRoundCornerRadius(Image image, float renderedSize, float roundCornerFactor) {
		if (image.hasRoundCornerFactor()) {
			roundCornerFactor = image.getRoundCornerFactor();
		} else if (image.getType() != 0) {
			roundCornerFactor = 0f;
		}
		float result = renderedSize * MAX_ROUND_CORNER * roundCornerFactor;
		
		return result;
	}
	

	/**
	 * Composites a full square collage in order: background, hole images, floating images, frame,
	 * then the background shape over everything. Progress is reported once per hole image and per
	 * floating image as a percentage of their total. An OutOfMemoryError from a hole that fails
	 * three times is rethrown to the caller.
	 */
	@SuppressWarnings("deprecation")
	public Bitmap renderImage(Context context, Collage collage, int size, int collageBorderColor, String widthLimitCacheKey, LayoutProvider layoutProvider, 
			BackgroundShapeProvider backgroundShapeProvider, FrameProvider frameProvider, TextureProvider textureProvider, StickerProvider stickerProvider, 
			Callbacks.Callback<Integer> progressCallback) throws OutOfMemoryError {
		size = Math.max(1, size);
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas mainCanvas = new Canvas(bitmap);

        Layout layout = layoutProvider.getLayout(collage);
        float overallPaddingRatio = collage.getAreaShrinkFactor();
        // The area shrink factor leaves room around the images. For example, a factor of 0.1
        // scales all hole placement to 0.9.
        float overallScale = 1 - overallPaddingRatio;
        float frameInnerWidthRatio = getInnerWidthRatio(collage.getBackground(), backgroundShapeProvider, frameProvider);
        
        int backgroundSize = (int) (size * frameInnerWidthRatio);
        int backgroundRenderSize = backgroundSize;
        // Above 400 pixels, the background is rendered at a memory-based factor of at least 0.75
        // and scaled back up when drawn.
        if (size > 400) {
        	//downsize back/frame to fit within the limitations of the device 
	        float downsizeFactor = Math.max(0.75f, AndroidUtil.computeDecreaseMemoryFactor(context)); 
	        backgroundRenderSize = (int) (downsizeFactor * backgroundSize);
        }
        Bitmap backgroundBitmap = createBackground(context, collage.getBackground(), layout, backgroundRenderSize, backgroundRenderSize, collageBorderColor, backgroundShapeProvider, textureProvider);
        
        
        if (backgroundBitmap != null) {
        	// The render size equals the full size only when no frame narrows it and no downsizing
        	// happened, so the bitmap can be copied directly.
        	if (backgroundRenderSize == size)  {
        		mainCanvas.drawBitmap(backgroundBitmap, 0, 0, null);
        	} else {
        		matrix.reset();
        		float scale = (float)backgroundSize/(float)backgroundRenderSize;
        		matrix.postScale(scale, scale);
        		// A frame with an inner ratio below 1 centers the smaller background. For example,
        		// size 1000 with ratio 0.9 offsets it by 50 pixels.
        		if (backgroundSize < size) {
        			float offset = (1 - frameInnerWidthRatio) / 2 * size;
        			matrix.postTranslate(offset, offset);
        		}
        		
        		mainCanvas.drawBitmap(backgroundBitmap, matrix, filterBitmapPaint);
        	}
        	backgroundBitmap.recycle();
        }

        float avgImageWidthRatio = frameInnerWidthRatio * overallScale;
        int totalSize = collage.getImagesInHoles().size() + collage.getFloatingImages().size(); 

        float marginFactor = collage.getMarginFactor();
        
        float avgImageSize = size * avgImageWidthRatio;
        float padding = size * (1 - avgImageWidthRatio) / 2;
        int currentProgress = 0;
        
        // Pairs images with holes by index. Images or holes beyond the shorter list are skipped.
        int numberOfImages = Math.min(collage.getImagesInHoles().size(),  layout.getHoles().size());
        float widthRatio;
        
        int tryTimes = 3;
        
        for (int i = 0; i < numberOfImages; i++) {
        	currentProgress++;
        	updateProgress(progressCallback, currentProgress, totalSize);
        	
        	Image image = collage.getImagesInHoles().get(i);
        	Hole hole = layout.getHoles().get(i);
        	
        	Bitmap imageBitmap = null;
        	float imageBitmapScale = 1;
        	
        	// Up to three attempts. Each OutOfMemoryError shrinks the hole render size by 0.75, so
        	// 1000 becomes 750 and then 562. A failure on the last attempt rethrows with the
        	// reached scale in the message.
        	for (int tryTime = tryTimes - 1; tryTime >= 0; --tryTime) {
	        	try {
	        		String bcShapeId = collage.getBackground().getShapeId();
	        		String frameId = collage.getBackground().getFrameId();
					int imageSize = (int)(size * imageBitmapScale);
					int imageWidthSize = imageSize;
	        		
					imageBitmap = createImageInHole(context, bcShapeId, frameId, image, hole, imageSize, imageWidthSize, collage.getBorderWidthRatio(), collage.getBorderColor(), collage.getRoundCornerFactor(), 
	        				widthLimitCacheKey, backgroundShapeProvider, frameProvider, stickerProvider);
				} catch (OutOfMemoryError e) {
					if (tryTime > 0) {
						imageBitmapScale *= 0.75f;
					} else {
						throw new OutOfMemoryError("scale=" + imageBitmapScale);
					}
				}
	        	if (imageBitmap != null) {
	        		break;
	        	}
        	}

            // The hole center in collage pixels, computed with the same inner-area and padding
            // math as getHolePath.
            float targetHoleCenterX = hole.getAdjustedCenterX(avgImageSize) + padding;
            float targetHoleCenterY = hole.getAdjustedCenterY(avgImageSize) + padding;

            matrix.reset();
            matrix.postTranslate(-imageBitmap.getWidth()/2, -imageBitmap.getHeight()/2);
            // Undoes any retry shrink and applies the margin and area scales. For example, retry
            // scale 0.75, margin scale 0.9 and overall scale 0.9 give (1 / 0.75) * 0.81 = 1.08.
            float sizeFactor = 1f/imageBitmapScale * getMarginScale(hole, marginFactor) * overallScale;
            
            matrix.postScale(sizeFactor, sizeFactor);
            matrix.postTranslate(targetHoleCenterX, targetHoleCenterY);
            mainCanvas.drawBitmap(imageBitmap, matrix, filterBitmapPaint);
            imageBitmap.recycle();
        }

        for (int i = 0; i < collage.getFloatingImages().size(); i++) {
        	currentProgress++;
        	updateProgress(progressCallback, currentProgress, totalSize);
        	
        	Image floatingImage = collage.getFloatingImages().get(i);

            Bitmap fi = createImageFloating(context, floatingImage, size, size, collage.getRoundCornerFactor(), widthLimitCacheKey, stickerProvider);
            // Floating image centers are ratios of the full collage size, not of the inner frame
            // area.
            float targetCenterXPixels = floatingImage.getCenterXRatio() * size;
            float targetCenterYPixels = floatingImage.getCenterYRatio() * size;

            matrix.reset();
            matrix.postTranslate(-fi.getWidth()/2, -fi.getHeight()/2);
            matrix.postRotate(floatingImage.getRotate());

            float widthSize = size * floatingImage.getWidthRatio();
            // Scales the bitmap from its rendered width to the full width ratio, undoing the cap
            // in createImageFloating.
            float scale = widthSize / fi.getWidth();
            
            matrix.postScale(scale, scale);
            matrix.postTranslate(targetCenterXPixels, targetCenterYPixels);
            mainCanvas.drawBitmap(fi, matrix, filterBitmapPaint);
            
            // An image's own border ratio wins, non-type-0 images get none, and others use the
            // collage ratio. For example, ratio 0.01 on size 1000 gives a 5-pixel stroke.
            float borderWidth = 0f;
            if (floatingImage.hasBorderWidthRatio()) {
            	widthRatio = floatingImage.getBorderWidthRatio();
            	borderWidth = widthRatio * size * 0.5f;
            } else if (floatingImage.getType() != 0) {
            	borderWidth = 0f;
            } else {
            	widthRatio = collage.getBorderWidthRatio();
            	borderWidth = widthRatio * size * 0.5f;
            }
            if (borderWidth > 0) {
            	borderPaint.setStyle(Paint.Style.STROKE);
            	borderPaint.setStrokeWidth(borderWidth);
            	int borderColor = collage.getBorderColor();
            	if (floatingImage.hasBorderColor()) {
            		borderColor = floatingImage.getBorderColor();
            	}
            	borderPaint.setColor(borderColor|0xff000000);
            	Crop crop = floatingImage.getCrop();
            	// Without a crop the border is the bitmap's rectangle mapped through the image's
            	// own matrix, so it follows the same rotation, scale and position.
            	if (crop == null) {
	            	borderPath.reset();
	            	borderPath.moveTo(0, 0);
	            	borderPath.lineTo(fi.getWidth(), 0);
	            	borderPath.lineTo(fi.getWidth(), fi.getHeight());
	            	borderPath.lineTo(0, fi.getHeight());
	            	borderPath.close();
	            	borderPath.transform(matrix);
            	} else {
            		// The cropped bitmap is already size * widthRatio wide, so its draw scale is 1
            		// and scaling the unit crop path by that width matches it. Here the mirror
            		// comes after scaling and before rotating and placing.
            		GeneralPath generalPath = crop.getGeneralPath();
            		generalPath.getPath(borderPath);
            		matrix.reset();
            		matrix.postScale(fi.getWidth(), fi.getWidth());
            		if (floatingImage.isMirrored()) {
            			matrix.postScale(-1, 1);
            		}
            		matrix.postRotate(floatingImage.getRotate());
                    matrix.postTranslate(targetCenterXPixels, targetCenterYPixels);
                    borderPath.transform(matrix);
            	}
            	//round the border corners relative to the average image size
            	float roundCornerSize = getRoundCornerRadius(floatingImage, avgImageSize, collage.getRoundCornerFactor());
            	CornerPathEffect cornerPathEffectAbsolute = new CornerPathEffect(roundCornerSize);
            	borderPaint.setPathEffect(cornerPathEffectAbsolute);
            	mainCanvas.drawPath(borderPath, borderPaint);
            }

            fi.recycle();
        }

        // The frame is drawn after all images so it covers their edges, scaled to the full collage
        // width. When the provider has no file path for it, a resource id is used.
        String frameId = collage.getBackground().getFrameId();
		if (frameId != null) {
        	String imagePath = frameProvider.getImagePath(context, frameId);

    		Bitmap frameBitmap = null;
    		if (imagePath == null) {
    			int resId = frameProvider.getImageResourceId(context, frameId);
    			frameBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
    		} else {
    			frameBitmap = com.ixneren.common.android.media.ImageLoader.load(context, imagePath, size).getBitmap();
    		}
    		
    		if (frameBitmap != null) {
    			matrix.reset();
    			float scale = (float)size/(float)frameBitmap.getWidth();
    			
        		matrix.postScale(scale, scale);
	        	mainCanvas.drawBitmap(frameBitmap, matrix, filterBitmapPaint);
	        	frameBitmap.recycle();
    		}
        }
		
		// Applied again over the whole composite, so images and frame outside the background shape
		// are also cleared or colored.
		applyBackgroundShape(collage.getBackground(), size, size, collageBorderColor, backgroundShapeProvider, mainCanvas);
		
		return bitmap;
	}

	/**
	 * Returns the normalized center at which to place an image in a hole so its area of interest
	 * stays in view without exposing empty hole space. With no area of interest both coordinates
	 * are 0.5.
	 */
	public static PointF positionImageInHole(ImageAreaOfInterest aoi,
			String imagePath, float holeAspectRatio) {
		float centerX = 0.5f;
		float centerY = 0.5f;

		if (aoi != null) {
			Point imageSize = ImageAspectRatioCache.getBitmapSize(imagePath);
			RectF aoiRect = aoi.toRectF();
			centerX = centerInViewport(aoiRect.centerX(),
					(float) imageSize.x / (float) imageSize.y, holeAspectRatio);
			centerY = centerInViewport(aoiRect.centerY(),
					(float) imageSize.y / (float) imageSize.x,
					1f / holeAspectRatio);
		}

		return new PointF(centerX, centerY);
	}

	private static float centerInViewport(float aoiCenter,
			float imageAspectRatio, float holeAspectRatio) {
		// When the image is no wider than the hole on this axis there is no slack to move, so it
		// stays centered.
		if (imageAspectRatio <= holeAspectRatio) {
			return 0.5f;
		}

		// The center may shift by half the hidden fraction. For example, image aspect 2 in a hole
		// of aspect 1 gives maxDiff 0.25, so an area center of 0.1 is clamped to 0.25.
		float maxDiff = 0.5f
				* (1.0f - (holeAspectRatio / imageAspectRatio));
		return Range2F.limit(aoiCenter, 0.5f - maxDiff, 0.5f + maxDiff);
	}

	private static final String TAG = "CollageRenderer";
	/**
	 * Renders at the larger display dimension with a fresh renderer. Each OutOfMemoryError
	 * requests a GC and retries at 75% width, up to three attempts; null is returned if all fail.
	 * An analytics event records when a reduced width succeeded.
	 */
	public static Bitmap renderLargeBitmap(Context context, Collage collage, int collageBorderColor, String widthLimitCacheKey, LayoutProvider layoutProvider, 
			BackgroundShapeProvider backgroundShapeProvider, FrameProvider frameProvider, TextureProvider textureProvider, StickerProvider stickerProvider,
			Callbacks.Callback<Integer> progressCallback) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display  = wm.getDefaultDisplay();
		int renderingWidth = Math.max(display.getWidth(), display.getHeight());
		
		CollageRenderer collageRenderer = new CollageRenderer();
		
		Bitmap result = null;
		
		boolean reducedWidth = false;
		
		for (int i = 0; i < 3; i++) {
			try {
				result = collageRenderer.renderImage(context, collage, renderingWidth, collageBorderColor, widthLimitCacheKey, layoutProvider, backgroundShapeProvider, frameProvider, textureProvider, stickerProvider, progressCallback);
				break;
			} catch (OutOfMemoryError e) {
				Log.w(TAG, "Memory error creating large collage, trying less memory.");
				System.gc();
				// Assigning back to an int truncates, so a 1920-pixel width becomes 1440 and then
				// 1080.
				renderingWidth *= 0.75f;
				reducedWidth = true;
			}
		}
		if (reducedWidth && result != null) {
			AnalyticsFactory.get().trackEvent("renderLargeBitmapReducingWidthHelped");
		}
		
		return result;
	}

	/**
	 * The frame's inner width ratio capped at 1, or 1 when there is no frame.
	 */
	private float getInnerWidthRatio(BackgroundShape backgroundShape, Frame frame) {
		float innerWidth = 1;
		if (frame != null) {
			innerWidth = Math.min(1, frame.getInnerWidthRatio());
		}
		
		return innerWidth;
	}

	/**
	 * Resolves the background's shape and frame ids through their providers. Each provider is
	 * called only when its id is set.
	 */
	public float getInnerWidthRatio(Background background, BackgroundShapeProvider backgroundShapeProvider,
			FrameProvider frameProvider) {
		BackgroundShape backgroundShape = null;
    	if (background.getShapeId() != null) {
    		backgroundShape = backgroundShapeProvider.getBackgroundShape(background.getShapeId());
    	}
    	
    	Frame frame = null;
    	if (background.getFrameId() != null) {
    		frame = frameProvider.getFrame(background.getFrameId());
    	}
		return getInnerWidthRatio(backgroundShape, frame);
	}
	
	/**
	 * Integer percentage of items done. For example, 3 of 8 gives 37.
	 */
	private static void updateProgress(Callbacks.Callback<Integer> progressCallback, int currentProgress, int totalSize) {
		if (progressCallback != null) {
			int percent = (int) ((float)currentProgress / (float)totalSize * 100);
			progressCallback.callback(percent);
		}
	}
	
    /**
     * Moves the selected edge of every affected hole by a delta and stores the resulting
     * rectangles in modifiedHoles by index. It is all or nothing: if any resized hole would fall
     * below MIN_HOLE_SIZE, the map is cleared and false is returned.
     */
    public static boolean updateLayoutHoles(List<Hole> holes, Set<Integer> affectedHoles, Map<Integer, Hole> modifiedHoles, 
    		float selectedX1, float selectedX2, float selectedY1, float selectedY2) {
    	com.ixneren.common.math.RectF selectedRect = new com.ixneren.common.math.RectF() ;
    	// A value of -1 means no edge is selected on that axis. When an x edge is given the y
    	// selection is disabled, so only one axis changes per call.
    	if (selectedX1 != -1) {
    		selectedY1 = -1;
    	} else {
    		selectedX1 = -1;
    	}
    	
    	for (int index : affectedHoles) {
    		Hole hole = holes.get(index);
    		selectedRect.set(hole.getCenterX() - hole.getWidth()/2, hole.getCenterY() - hole.getHeight() / 2,
    				hole.getCenterX() + hole.getWidth() / 2, hole.getCenterY() + hole.getHeight() / 2);
    		// A side moves by the delta only when it matches the selected coordinate within
    		// MathF.quasiEqual. All four sides then pass through updateRectDimension's rounding.
    		selectedRect.left = updateRectDimension(selectedRect.left , selectedX1, selectedX2);
    		selectedRect.top = updateRectDimension(selectedRect.top , selectedY1, selectedY2);
    		selectedRect.right = updateRectDimension(selectedRect.right , selectedX1, selectedX2);
    		selectedRect.bottom = updateRectDimension(selectedRect.bottom , selectedY1, selectedY2);

        	// Entries already stored for earlier holes are discarded by the clear.
        	if (selectedRect.width() < MIN_HOLE_SIZE || selectedRect.height() < MIN_HOLE_SIZE) {
        		//don't allow holes below the minimum size.
        		modifiedHoles.clear();
        		return false;
        	}
        	
    		// Replacements are always plain rectangles built from the four corners.
    		Hole newHole = Hole.newRectCorners(selectedRect.left, selectedRect.top, selectedRect.right, selectedRect.bottom);
    		modifiedHoles.put(index, newHole);
    	}
    	return true;
	}

	/**
	 * Adds newValue when the current value quasi-equals compareTo, then returns Math.round(value *
	 * 512). For example, 0.25 matching with delta 0.05 gives 0.3 * 512 = 153.6, rounded to 154.
	 */
	private static float updateRectDimension(float currentValue,
			float compareTo, float newValue) {
		float targetValue = currentValue;
		if (MathF.quasiEqual(targetValue, compareTo)) {
			targetValue += newValue;
		}
		targetValue = Math.round(targetValue * 512);
		return targetValue;
	}
	
	/**
	 * Picks the side of the selected hole named by the touch coordinate: left or right when x is
	 * not -1, otherwise top or bottom. It then collects every hole with a collinear, overlapping
	 * side, spreading from hole to hole. The selected hole is included, since its own side
	 * matches.
	 */
	public static Set<Integer> getAdjacentHoles(List<Hole> holes, int selectedHoleIndex, float x, float y) {
		Hole selectedHole = holes.get(selectedHoleIndex);
		Line2F selectedSide = getHoleSide(selectedHole, x, y);

		// Works on a copy so found holes can be nulled out without changing the caller's list,
		// while indices stay aligned with it.
		List<Hole> mutableHoles = new ArrayList<Hole>(holes);

		Set<Integer> affectedHoles = new HashSet<Integer>();

		findAdjacentHoles(mutableHoles, affectedHoles, selectedSide);
		return affectedHoles;
	}

	/**
	 * Recursive search. A side with x1 == x2 is vertical, otherwise horizontal. Each match is
	 * nulled so it is visited once, and its matching side seeds a further search. The strict
	 * overlap test means holes that only meet at a corner are not adjacent.
	 */
	private static void findAdjacentHoles(List<Hole> mutableHoles, Set<Integer> affectedHoles, Line2F selectedSide) {
		Set<Line2F> newSearches = new HashSet<Line2F>();
		for (int i = 0; i < mutableHoles.size(); i++) {
			Hole h = mutableHoles.get(i);
			if (h == null) {
				continue;
			}
			boolean found = false;
			Line2F side = null;
			if (selectedSide.x1 == selectedSide.x2) {
				// Passing -1 for the other coordinate makes getHoleSide choose a vertical side.
				side = getHoleSide(h, selectedSide.x1, -1);
				if (MathF.quasiEqual(selectedSide.x1, side.x1)) {
					if (Math.max(selectedSide.y1, selectedSide.y2) > Math.min(side.y1, side.y2)
							&& Math.min(selectedSide.y1, selectedSide.y2) < Math.max(side.y1, side.y2)) {
						found = true;
					}
				}
			} else {
				side = getHoleSide(h, -1, selectedSide.y1);
				if (MathF.quasiEqual(selectedSide.y1, side.y1)) {
					if (Math.max(selectedSide.x1, selectedSide.x2) > Math.min(side.x1, side.x2)
							&& Math.min(selectedSide.x1, selectedSide.x2) < Math.max(side.x1, side.x2)) {
						found = true;
					}
				}
			}
			if (found) {
				//remove h from mutableHoles as well as adding to affectedHoles
				affectedHoles.add(i);
				mutableHoles.set(i, null);
				newSearches.add(side);
			}
		}
		for (Line2F newSearch : newSearches) {
			findAdjacentHoles(mutableHoles, affectedHoles, newSearch);
		}
	}

	/**
	 * Builds an axis-aligned side from the hole's center, width and height, so any hole is treated
	 * as its bounding rectangle. If leftX is not -1, it returns the left side when it quasi-equals
	 * leftX and the right side otherwise. Otherwise it returns the top side when it quasi-equals
	 * topY and the bottom side otherwise.
	 */
	private static Line2F getHoleSide(Hole hole, float leftX, float topY) {
		Line2F result = new Line2F();
		float centerX = hole.getCenterX();
		float centerY = hole.getCenterY();
		float halfWidth = hole.getWidth() * 0.5f;
		float halfHeight = hole.getHeight() * 0.5f;
		if (leftX != -1) {
			float localLeftX = centerX - halfWidth;
			if (MathF.quasiEqual(localLeftX, leftX)) {
				result.set(localLeftX, centerY - halfHeight, localLeftX, centerY + halfHeight);
			} else {
				float rightX = centerX + halfWidth;
				result.set(rightX, centerY - halfHeight, rightX, centerY + halfHeight);
			}
		} else {
			float topYLocal = centerY - halfHeight;
			if (MathF.quasiEqual(topYLocal, topY)) {
				result.set(centerX - halfWidth, topYLocal, centerX + halfWidth, topYLocal);
			} else {
				float topY2 = centerY + halfHeight;
				result.set(centerX - halfWidth, topY2, centerX + halfWidth, topY2);
			}
		}
		return result;
	}

}
