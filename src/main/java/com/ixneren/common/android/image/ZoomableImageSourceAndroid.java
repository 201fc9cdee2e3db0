/*
 * Renders a zoomed view of an Android-backed image into a new bitmap of the requested size. The
 * matrix moves the zoom center to the origin, scales it, then moves it to the middle of the
 * output, so the chosen point always lands at the output's center.
 */
package com.ixneren.common.android.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.ixneren.common.image.ImageSource;
import com.ixneren.common.image.ZoomableImageSource;

public class ZoomableImageSourceAndroid extends ZoomableImageSource {

	public ZoomableImageSourceAndroid(ImageSourceAndroid image) {
		super(image);
	}

	
	@Override
	public ImageSource getImageSource(int outWidth, int outHeight, int zoomCenterX, int zoomCenterY, float zoomFactor) {
		Bitmap inBitmap = ((ImageSourceAndroid)getImage()).getBitmap();

		Matrix t = new Matrix();
		t.postTranslate(-zoomCenterX, -zoomCenterY);
		t.postScale(zoomFactor, zoomFactor);

		// Example: with center (100,50), factor 2 and a 200x100 output, source point (110,50)
		// becomes (10,0), then (20,0), then (120,50). Integer division drops half a pixel for odd
		// sizes.
		t.postTranslate(outWidth/2, outHeight/2);

		Bitmap outBitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(outBitmap);
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		// When the source has no bitmap, the output is returned undrawn.
		if (null != inBitmap) {
			canvas.drawBitmap(inBitmap, t, paint);
		}

		return new ImageSourceAndroid(outBitmap);
	}

}
