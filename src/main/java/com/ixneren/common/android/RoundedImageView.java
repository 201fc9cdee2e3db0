/*
 * Draws the view's drawable cropped to a circle by BitmapHelper, centered in the view, and caches
 * that circle until the view size or the drawable changes. When there is no drawable or no size
 * yet, normal ImageView drawing is used.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that draws its bitmap cropped to a centered circle
 */
public class RoundedImageView extends ImageView {

  private Bitmap roundBitmap;

  private Drawable roundSource;

  public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public RoundedImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public RoundedImageView(Context context) {
    super(context);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    // The circle is built from the view width, so any size change makes the cache stale.
    roundBitmap = null;
    super.onSizeChanged(w, h, oldw, oldh);
  }

  @Override
  protected void onDraw(Canvas canvas) {

    int w = getWidth();
    int h = getHeight();

    Drawable d = getDrawable();
    // The cached circle belongs to one drawable and is rebuilt when it changes.
    if (d != roundSource) {
      roundBitmap = null;
      roundSource = d;
    }

    if (w > 0 && h > 0 && roundBitmap == null) {
      if (d != null) {
        // The drawable must be a BitmapDrawable; any other type makes this cast throw
        // ClassCastException.
        Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
        roundBitmap = BitmapHelper.getCenterCircle(bitmap, w);
      }
    }

    if (roundBitmap != null) {
      // Half of the leftover space goes on each side, so the circle stays centered when it is
      // smaller than the view.
      int left = (w - roundBitmap.getWidth()) / 2;
      int top = (h - roundBitmap.getHeight()) / 2;
      canvas.drawBitmap(roundBitmap, left, top, null);
    } else {
      super.onDraw(canvas);
    }
  }
}
