/*
 * Shows a translucent circle that glides from one screen point to another over an activity. start
 * adds a full-size TipView to the topmost ViewGroup. The view's onDraw drives the animation by
 * invalidating itself each frame until eased time reaches its end, then posts dismiss 100 ms
 * later, which removes the view.
 */
package com.ixneren.common.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.ixneren.common.math.MathF;

public class AnimatedOverlayIndicator {
	private int duration = 300;
	private int radius;
	/**
	 * This is the ARGB fill for the circle, a partly transparent gray.
	 */
	private int color = 0x60808080;

	/**
	 * These are screen coordinates, converted to view-local ones in onDraw by subtracting the
	 * view's screen location.
	 */
	private float fromScreenX, fromScreenY, toScreenX, toScreenY;

	private Interpolator interpolator = new FastOutSlowInInterpolator();

	private TipView tipView;

	private Activity activity;

	class TipView extends View {
		private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private long animationStartTime = 0;
		private boolean isClosing = false;

		private int[] viewLocationInScreen = null;

		public TipView(Context context) {
			super(context);
			paint.setStyle(Paint.Style.FILL);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (getWidth() == 0 || getHeight() == 0) {
				return;  // not measured yet
			}

			// The clock starts at the first measured frame, so time spent before layout is not
			// part of the animation.
			if (animationStartTime == 0) {
				animationStartTime = System.currentTimeMillis();
			}

			// The screen location is captured once and reused for every later frame.
			if (viewLocationInScreen == null) {
				viewLocationInScreen = new int[2];
				getLocationOnScreen(viewLocationInScreen);
			}

			int passed = (int)(System.currentTimeMillis() - animationStartTime);
			// This is elapsed time over duration, capped at 1. For example, 150 ms of 300 gives
			// 0.5 before easing.
			float t = MathF.atMost(passed / (float)duration, 1);

			// The end is detected on the linear value before interpolation replaces t.
			boolean finished = (t == 1);
			t = interpolator.getInterpolation(t);

			float pointerX = fromScreenX + (toScreenX - fromScreenX) * t;
			float pointerY = fromScreenY + (toScreenY - fromScreenY) * t;

			float cx = pointerX - viewLocationInScreen[0];
			float cy = pointerY - viewLocationInScreen[1];

			paint.setColor(color);
			canvas.drawCircle(cx, cy, radius, paint);

			if (finished) {
				// isClosing stops a second dismiss from being posted if the view redraws during
				// the 100 ms delay.
				if (!isClosing) {
					isClosing = true;
					getHandler().postDelayed(new Runnable() {
						public void run() {
							dismiss();
						}
					}, 100);
				}
			} else {
				// Requesting another draw is what advances the animation to the next frame.
				invalidate();
			}
		}
	}


	public AnimatedOverlayIndicator(Activity activity, float fromScreenX, float fromScreenY, float toScreenX, float toScreenY) {
		this.activity = activity;

		this.fromScreenX = fromScreenX;
		this.fromScreenY = fromScreenY;
		this.toScreenX = toScreenX;
		this.toScreenY = toScreenY;

		// The radius is 36 dp converted to pixels for this activity's display.
		radius = (int)UnitsHelper.convertDpToPixels(activity, 36);
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void start() {
		// Without a container, start does nothing and no view is created.
		ViewGroup container = AndroidUtil.getTopMostViewGroup(activity);
		if (container == null) {
			return;
		}

		tipView = new TipView(activity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		container.addView(tipView, params);
	}

	private void dismiss() {
		// This guard makes dismiss do nothing when start added no view or dismiss already ran.
		if (tipView == null) {
			return;
		}

		ViewGroup parent = (ViewGroup)tipView.getParent();
		parent.removeView(tipView);

		tipView = null;
	}

}
