/*
 * A FrameLayout whose height is a percentage of its measured width, read from the height_percent
 * attribute with a default of 100, which gives a square. onMeasure measures once to learn the
 * width, then measures again with that exact width and the derived exact height.
 */
package com.ixneren.common.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ixneren.android.common.lib.R;

public class AspectRatioFrameLayout extends FrameLayout {
	
	/**
	 * This is a percentage of the width; for example, 50 makes the height half the width.
	 */
	int heightPercent = 100;

	public AspectRatioFrameLayout(Context context) {
		super(context);
	}
	
    public AspectRatioFrameLayout (Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

		TypedArray a = context.getTheme().obtainStyledAttributes(
				attrs,
				R.styleable.AspectRatioFrameLayout,
				0, 0);

		// Only this constructor, also reached through the two-argument one, reads the attribute,
		// so the others keep 100.
		heightPercent =a.getInt(R.styleable.AspectRatioFrameLayout_height_percent, 100);

		a.recycle();
    }

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public AspectRatioFrameLayout (Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width spec is passed for both dimensions, so the first pass settles the width alone.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		int width = getMeasuredWidth();
		// This is integer arithmetic: width 333 at 50 percent gives 16650 / 100 = 166.
		int height = heightPercent * width / 100;
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}
}
