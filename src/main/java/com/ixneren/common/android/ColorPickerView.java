/*
 * Draws a hue ring around a square shade box and turns touches into a color. The ring sets
 * radialSelectedColor from the touch angle. The box sets two offsets from 0 to 1: X weights that
 * hue and Y sets the gray beneath it. setCurrentColor combines these into currentColor and
 * notifies the listener. setColor goes the other way, splitting a color into a hue and offsets
 * without notifying anyone. Geometry and shaders are built in onSizeChanged, so they hold only
 * after the first layout. onTouchEvent keeps a drag on whichever area it started in.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {
	/**
	 * Called with currentColor after each touch-driven change; setColor never calls it.
	 */
	public interface OnColorChangeListener {
		void onColorChange(int newColor);
	}

	/**
	 * Seven stops, with red at both ends so the sweep closes without a seam. setRadialColor
	 * interpolates the same array over six segments.
	 */
	private static final int[] RADIAL_COLORS = new int[] { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF,
		0xFF00FF00, 0xFFFFFF00, 0xFFFF0000
	};

	private static final int CENTER_COLOR = 0xffC0C0C0;

	private final Paint radialPaint;
	private final Paint radialInnerPaint;

	private final Paint boxPaint;
	private final Paint boxGrayScalePaint;

	private final Paint boxSelectedPaint;

	/**
	 * A square centred on the view with half-side radialRadius / 2, set in onSizeChanged.
	 */
	private	RectF innerBox = new RectF();
	private float centerX;
	private float centerY;

	private float radialRadius;
	private float boxSelectedRadius;

	private float boxSelectedOuterStroke;
	private float boxSelectedInnerStroke;

	/**
	 * The saturated hue at the right end of the box's color gradient. It comes from a ring touch
	 * or from setColor.
	 */
	private int radialSelectedColor;
	private int currentColor;

	/**
	 * Set on ACTION_DOWN by whichever area was hit, so a drag keeps editing that area after
	 * leaving it. Both are cleared on ACTION_UP and ACTION_CANCEL.
	 */
	private boolean isDraggingCircle = false;
	private boolean isDraggingBox = false;

	//cached values
	private float boxSelectedOffsetX;
	/**
	 * Together with boxSelectedOffsetX, these are fractions of the box width and height that place
	 * the selector circle.
	 */
	private float boxSelectedOffsetY;
	private OnColorChangeListener listener;

	public ColorPickerView(Context c, int initialColorValue) {
		super(c);

		radialInnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		radialInnerPaint.setColor(CENTER_COLOR);
		radialInnerPaint.setStyle(Paint.Style.FILL);

		radialPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		radialPaint.setStyle(Paint.Style.STROKE);

		float dp28 = UnitsHelper.convertDpToPixels(c, 28);
		radialPaint.setStrokeWidth(dp28);


		boxGrayScalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		boxGrayScalePaint.setStyle(Paint.Style.FILL);

		boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		boxPaint.setStyle(Paint.Style.FILL);

		boxSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		boxSelectedPaint.setStyle(Paint.Style.STROKE);

		boxSelectedOuterStroke = UnitsHelper.convertDpToPixels(c, 3);
		boxSelectedInnerStroke = UnitsHelper.convertDpToPixels(c, 1.5f);

		//initial value
		setColor(initialColorValue);
	}

	/**
	 * The largest channel is scaled to 1, the smallest of the other two becomes 0, and the middle
	 * one is divided by the largest. For (200, 100, 50) the hue is (1, 0.5, 0), so
	 * radialSelectedColor is rgb(255, 127, 0).
	 */
	public void setColor(int color) {
		currentColor = color;

		float red = Color.red(color) / 255f;
		float green = Color.green(color) / 255f;
		float blue = Color.blue(color) / 255f;

		// black has no hue, treat it as red
		float hueRed = red;
		// Black has a zero maximum and would divide by zero when scale is computed; forcing red to
		// 1 gives a pure red hue with zero offsets.
		if(red == 0f && green == 0f && blue == 0f){
			hueRed = 1f;
		}

		float scale;
		float hueGreen;
		float hueBlue;
		if(hueRed >= green && hueRed >= blue) {
			scale = 1f / hueRed;
			if(green >= blue){
				hueGreen = green;
				hueBlue = 0f;
			} else {
				hueGreen = 0f;
				hueBlue = blue;
			}
		} else if(green >= hueRed && green >= blue) {
			scale = 1f / green;
			hueGreen = green;
			if(hueRed >= blue){
				hueBlue = 0f;
			} else {
				hueRed = 0f;
				hueBlue = blue;
			}
		} else {
			scale = 1f / blue;
			hueBlue = blue;
			if(hueRed >= green){
				hueGreen = 0f;
			} else {
				hueRed = 0f;
				hueGreen = green;
			}
		}

		hueRed *= scale;
		hueGreen *= scale;
		hueBlue *= scale;

		radialSelectedColor = Color.rgb(
				(int)(255 * hueRed),
				(int)(255 * hueGreen),
				(int)(255 * hueBlue));

		// valueY takes the original value of the channel that became 1 in the hue, and otherTwo
		// takes the one that became 0. The tolerances absorb float error from scaling. For (200,
		// 100, 50) this gives 0.784 − 0.196 = 0.588 and 0.196 / 0.412 ≈ 0.476.
		float valueY = hueRed >= 0.99999d ? red : hueGreen >= 0.99999d ? green : blue/*is the only one left*/;

		float otherTwo = hueRed <= 0.0001d ? red
				: hueGreen <= 0.0001d ? green
				: blue;

		valueY -= otherTwo;

		// The difference reaches 1 only when otherTwo is 0, as with pure red. The guard avoids 0/0
		// producing NaN.
		float valueX = valueY != 1f ? otherTwo/(1f - valueY) : 0f;

		// The value named valueY becomes the X offset, and valueX becomes the Y offset.
		boxSelectedOffsetX = valueY;
		boxSelectedOffsetY = valueX;

		// Before layout innerBox is empty; onSizeChanged builds the shader then.
		if(getWidth() > 0 && getHeight() > 0) {
			setBoxColorShader();
		}

		invalidate();
	}

	public int getColor() {
		return currentColor;
	}

	public void setOnColorChangeListener(OnColorChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Integer division, so for odd sizes the centre rounds down to a whole pixel.
		centerX = w/2;
		centerY = h/2;
		// Subtracting half the stroke keeps the ring's outer edge inside the view. A 440 px view
		// with a 56 px stroke gives a radius of 192.
		radialRadius = Math.min(w, h) *.5f - radialPaint.getStrokeWidth()*.5f;
		Shader sweepShader = new SweepGradient(
				centerX,
				centerY,
				RADIAL_COLORS,
				null);
		radialPaint.setShader(sweepShader);

		// With radius 192 the box is 192 px square and the selector radius is 19.2.
		float paddingHalfInnerRect = radialRadius * .5f;
		innerBox.left = centerX - paddingHalfInnerRect;
		innerBox.top = centerY - paddingHalfInnerRect;
		innerBox.right = centerX + paddingHalfInnerRect;
		innerBox.bottom = centerY + paddingHalfInnerRect;

		boxSelectedRadius = paddingHalfInnerRect * 0.2f ;

		Shader boxShader = new LinearGradient(
				innerBox.left, innerBox.top, innerBox.left, innerBox.bottom,
				Color.BLACK, Color.WHITE, Shader.TileMode.CLAMP);
		boxGrayScalePaint.setShader(boxShader);

		setBoxColorShader();
	}

	private void setBoxColorShader() {
		// Runs from transparent at the left to the hue at the right over the black-to-white
		// vertical gradient. It is rebuilt on each hue change because a shader's colors are fixed.
		Shader boxShader = new LinearGradient(
				innerBox.left, innerBox.top, innerBox.right, innerBox.top,
				Color.TRANSPARENT, radialSelectedColor, Shader.TileMode.CLAMP);
		boxPaint.setShader(boxShader);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		//draw circular part
		canvas.drawCircle(centerX, centerY, radialRadius, radialInnerPaint);

		canvas.drawCircle(
				centerX,
				centerY,
				radialRadius,
				radialPaint);

		//draw inner box - a grayscale with an opaque gradient over it
		canvas.drawRect(
				innerBox,
				boxGrayScalePaint);

		canvas.drawRect(
				innerBox,
				boxPaint);

		float selectedX = innerBox.left + innerBox.width() * boxSelectedOffsetX;
		float selectedY = innerBox.top + innerBox.height() * boxSelectedOffsetY;

		// The same paint draws a thick black ring, then a thinner white ring on top at the same
		// spot.
		boxSelectedPaint.setStrokeWidth(boxSelectedOuterStroke);
		boxSelectedPaint.setColor(Color.BLACK);

		canvas.drawCircle(
				selectedX,
				selectedY,
				boxSelectedRadius,
				boxSelectedPaint);

		boxSelectedPaint.setStrokeWidth(boxSelectedInnerStroke);
		boxSelectedPaint.setColor(Color.WHITE);

		canvas.drawCircle(
				selectedX,
				selectedY,
				boxSelectedRadius,
				boxSelectedPaint);
	}

	/**
	 * Interpolates one channel and rounds. For from = 255, to = 0 and position = 0.5,
	 * Math.round(-127.5) is −127, so the result is 128.
	 */
	private int blend(int from, int to, float position) {
		// calculate difference from to color
		float difference = to - from;

		// blend it by the position
		difference *= position;

		// add color to its difference by the position
		return from + Math.round(difference);
	}

	private void setRadialColor(final int[] colours, float x, float y) {
		// With screen y pointing down, atan2 increases clockwise from the positive x axis, which
		// matches how SweepGradient lays out RADIAL_COLORS. A touch straight below the centre
		// gives 0.25, so pos is 1.5 and the result is halfway between magenta and blue: (128, 0,
		// 255).
		float angle = (float)Math.atan2(y, x);

		// need to turn angle [-PI ... PI] into unit [0....1]
		float unit = angle/(2f*(float)Math.PI);
		if (unit < 0) {
			unit += 1;
		}

		// These guards keep i + 1 inside the array; a unit of exactly 1 would otherwise give i =
		// 6.
		if (unit <= 0) {
			radialSelectedColor = colours[0];
		} else if (unit >= 1) {
			radialSelectedColor = colours[colours.length - 1];
		} else {

			float pos = unit * (colours.length - 1);
			int i = (int) pos;

			// fraction between the two neighbouring colors
			pos -= i;

			// locate the two neighbouring colors
			int c0 = colours[i];
			int c1 = colours[i + 1];

			// calc the blending of each component separately
			int r = blend(Color.red(c0), Color.red(c1), pos);
			int g = blend(Color.green(c0), Color.green(c1), pos);
			int b = blend(Color.blue(c0), Color.blue(c1), pos);

			radialSelectedColor = Color.rgb(r, g, b);
		}
		setBoxColorShader();

		//select the full hue
		boxSelectedOffsetX = 1f;
		boxSelectedOffsetY = 0.5f;
		invalidate();
		setCurrentColor();
	}

	private void setBoxColor(float x, float y) {
		// The arguments are relative to the view centre, so the centre maps to 0.5. With a 192 px
		// box, x = 48 gives 0.75. Clamping pins the selector to the edge when a drag leaves the
		// box.
		boxSelectedOffsetX = 0.5f + x / innerBox.width();
		boxSelectedOffsetX = Math.min(1f, Math.max(0f, boxSelectedOffsetX));
		boxSelectedOffsetY = 0.5f + y / innerBox.height();
		boxSelectedOffsetY = Math.min(1f, Math.max(0f, boxSelectedOffsetY));
		invalidate();
		setCurrentColor();
	}

	private void setCurrentColor() {
		// The gray level Y·255 is weighted by 1 − X and the hue by X, mirroring the two gradients
		// drawn. X = 0, Y = 1 gives white; X = 0, Y = 0 gives black.
		float p1 = boxSelectedOffsetY * 255f * (1f - boxSelectedOffsetX);
		float p2 = boxSelectedOffsetX;

		int r = (int)(p1 + p2 * Color.red(radialSelectedColor));
		int g = (int)(p1 + p2 * Color.green(radialSelectedColor));
		int b = (int)(p1 + p2 * Color.blue(radialSelectedColor));

		currentColor = Color.rgb(r, g, b);

		if (listener != null) {
			listener.onColorChange(currentColor);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		//relative to center
		final float offsetX = x - centerX;
		final float offsetY = y - centerY;

		final int action = event.getAction();

		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				boolean isInRadialArea;
				{
					// A touch counts as the ring at a distance of at least √0.8 ≈ 0.894 of the
					// radius, about 172 px for radius 192. The box corners sit at r/√2 ≈ 0.707r,
					// so the two areas never overlap.
					isInRadialArea = offsetX * offsetX + offsetY * offsetY >= 0.8f * radialRadius * radialRadius;

					if (isInRadialArea) {
						setRadialColor(RADIAL_COLORS, offsetX, offsetY);
						isDraggingCircle = true;
						return true;
					}
				}

				if (innerBox.contains(x, y)) {
					setBoxColor(offsetX, offsetY);
					isDraggingBox = true;
					return true;
				}
				// Returning false on a down event means the view receives no further events from
				// that gesture.
				break;
			case MotionEvent.ACTION_MOVE:
				if(isDraggingCircle) {
					setRadialColor(RADIAL_COLORS, offsetX, offsetY);
				} else if(isDraggingBox) {
					setBoxColor(offsetX, offsetY);
				}
				// Moves are always consumed; without a drag flag they change nothing.
				return true;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				isDraggingCircle = false;
				isDraggingBox = false;
				return true;
			default:
				return super.onTouchEvent(event);
		}

		return false;
	}
}
