/*
 * Lays out a FrameLayout as a square whose sides equal the height it would normally measure.
 */
package com.ixneren.common.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class WidthAsHeightFrameLayout extends FrameLayout {
	public WidthAsHeightFrameLayout(Context context) {
		super(context);
	}

	public WidthAsHeightFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WidthAsHeightFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(21)
	public WidthAsHeightFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The first pass only finds the normal height; the second pass re-measures the layout and
		// its children with that height as an exact width and height.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int measuredHeight = getMeasuredHeight();
		super.onMeasure(View.MeasureSpec.makeMeasureSpec(measuredHeight, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(measuredHeight, View.MeasureSpec.EXACTLY));
	}

}
