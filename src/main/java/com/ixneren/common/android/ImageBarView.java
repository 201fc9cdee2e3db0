/*
 * Shows one drawable resource scaled to the view's width and split into equal columns, and a touch
 * selects one column. loadBitmap runs on a size change, or from setImage once the view has a
 * width, and it sets the column width that onDraw and onTouchEvent both use. The selected column
 * gets a filled, stroked rounded square behind the image. When the view is disabled, the image is
 * drawn through a DST_OUT paint instead of plainly.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ImageBarView extends View {
	
	public static interface OnSelectListener {
		public void onImageBarSelect(int index);
	}
	
	/**
	 * Zero means no image; loadBitmap does nothing until a positive id is set.
	 */
	private int bitmapId = 0;
	private Bitmap bitmap = null;
	private int selectedIndex = -1;
	private int columns = 1;
	private float singleItemWidth;
	/**
	 * The height is set equal to the width, so each selection cell is a square at the top of the
	 * bitmap.
	 */
	private float singleItemHeight;
	private Paint selectionStrokePaint = new Paint();
	private Paint selectionFillPaint = new Paint();
	private Paint disabledPaint = new Paint();
	RectF rect = new RectF();
	private boolean showImage = true;
	private OnSelectListener selectListener = null;
	
	public ImageBarView(Context context, AttributeSet attrs){
        super(context, attrs);
		selectionStrokePaint.setColor(Color.rgb(0x57, 0x80, 0xa3));
		selectionStrokePaint.setStyle(Paint.Style.STROKE);
		
		selectionFillPaint.setColor(Color.rgb(0x99, 0xb3, 0xcb));
		selectionFillPaint.setStyle(Paint.Style.FILL);
		
		// Replaces the paint from the field initializer with an anti-aliased one.
		disabledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		disabledPaint.setAlpha(40);
		disabledPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		loadBitmap();
		// The stroke is 1% of the smaller side, so a 500x100 view gets a 1px stroke.
		selectionStrokePaint.setStrokeWidth(Math.min(w, h) * 0.01f);
	}
	
	public void setImage(int bitmapId, int columns) {
		this.bitmapId = bitmapId;
		this.columns = columns;
		// Before layout the width is 0, so loading is left to onSizeChanged.
		if (getWidth()>0) {
			loadBitmap();
			invalidate();
		}
	}
	
	public void setShowImage(boolean showImage) {
		this.showImage = showImage;
		invalidate();
	}
	
	public void setSelection(int index) {
		// Only -1 (no selection) through columns-1 are accepted, and other values are ignored. No
		// invalidate is called, so the change shows on the next redraw.
		if (index>=-1 && index < columns) {
			selectedIndex = index;
		}
	}
	
	public int getSelection() {
		return selectedIndex;
	}
	
	private void loadBitmap() {
		if (bitmapId > 0) {		
			int w = getWidth();
			Bitmap original = BitmapHelper.loadUnscaled(getResources(), bitmapId,
					Bitmap.Config.ARGB_8888);
			
			int sourceWidth = original.getWidth();
			int sourceHeight = original.getHeight();

			// The ratio is the view width over the source width: a 300x120 source in a 600px view
			// gives a ratio of 2 and a 600x240 bitmap.
			float ratio = w / (float) sourceWidth;

			int targetWidth = (int) (sourceWidth * ratio);
			int targetHeight = (int) (sourceHeight * ratio);

			bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
			Matrix m = new Matrix();
			m.setScale(ratio, ratio);
			Canvas c = new Canvas(bitmap);
			c.drawBitmap(original, m, null);
			original.recycle();	
			
			// For example, a 600px bitmap with 4 columns gives 150px cells.
			singleItemWidth = (float) bitmap.getWidth() / (float) columns;
			singleItemHeight = singleItemWidth;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap != null && showImage) {
			float strokeHalfWidth;
			if (selectedIndex >=0) {
				strokeHalfWidth = selectionStrokePaint.getStrokeWidth() / 2f;
				
				// The rect is inset by half the stroke so the stroke stays inside the cell: index
				// 2, 150px cells and a 2px stroke give left 301, right 449, top 1, bottom 149.
				rect.left = selectedIndex * singleItemWidth + strokeHalfWidth;
				rect.right = (selectedIndex + 1) * singleItemWidth - strokeHalfWidth;
				rect.top = strokeHalfWidth;
				rect.bottom = singleItemHeight - strokeHalfWidth;
				
				float cornerRadius = 0.04f * singleItemWidth;
				canvas.drawRoundRect(rect, cornerRadius, cornerRadius, selectionFillPaint);
				canvas.drawRoundRect(rect, cornerRadius, cornerRadius, selectionStrokePaint);
			}
			
			// Drawn after the selection, so the image lies over it.
			canvas.drawBitmap(bitmap, 0, 0, isEnabled()?null:disabledPaint);
		}
	}
	

	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		
		// The mask removes the pointer-index bits so the action compares with ACTION_DOWN.
		action &= MotionEvent.ACTION_MASK;
		
		if (isEnabled() && action==MotionEvent.ACTION_DOWN) {
			//the column under the touch point
			int index =	(int) (event.getX() / singleItemWidth);
			
			if (index != selectedIndex) {
				selectedIndex = index;
				invalidate();
			}

			if (selectListener!=null) {
				// The listener is called on every down press, even when the index has not changed.
				selectListener.onImageBarSelect(index);
			}
			
			return true;
		}
		return super.onTouchEvent(event);
	}

	public void setOnSelectListener(OnSelectListener selectListener) {
		this.selectListener = selectListener;
	}
	
}
