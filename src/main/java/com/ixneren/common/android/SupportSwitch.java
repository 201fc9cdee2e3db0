/*
 * Draws a two-state switch by painting a grey bar between the vertical paddings and then filling
 * only the half that matches the checked state: the right half for on and the left half for off.
 * That half gets its label centred with TextHelper. A touch marks the view pressed, and the
 * pressed colour replaces the state colour while the finger is down. Releasing clicks the view if
 * it is enabled, and any change to the checked state clears the pressed look and redraws.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.widget.CompoundButton;

/**
 * ON/OFF switch widget that supports older versions of android.
 */
public class SupportSwitch extends CompoundButton {
	private static final String ON = "ON";
	private static final String OFF = "OFF";
	private static final int COLOR_BACKGROUND = 0xffc7c7c7;
	private static final int COLOR_BACKGROUND_ON = 0xff28A2CB;
	private static final int COLOR_BACKGROUND_OFF = 0xffb5b5b5;
	private static final int COLOR_TEXT_ON = 0xFFFFFFFF;
	private static final int COLOR_TEXT_OFF = 0xFFF0F0F0;
	private static final int COLOR_PRESSED = 0xFF33B5E5;

	/**
	 * Both paints are shared across draws, so onDraw sets each colour just before the shape or
	 * text that uses it.
	 */
	Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SupportSwitch(Context context) {
		super(context);
	}

	public SupportSwitch(Context context,AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height  = getHeight();

		int top = getPaddingTop();
		// Only vertical padding is honoured; the bar and both halves span the full width from 0.
		int bottom = height - getPaddingBottom();

		//background
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(COLOR_BACKGROUND);
		canvas.drawRect(0, top, width, bottom, fillPaint);

		// Integer division, so a 101 px wide view gives middle 50 and the on half covers 51 px.
		int middle = width/2;

		// The label size follows the button's own text size, so a textSize set in layout XML
		// controls ON and OFF.
		textPaint.setTextSize(getTextSize());
		if (isChecked()) {
			fillPaint.setColor(isPressed() ? COLOR_PRESSED : COLOR_BACKGROUND_ON);
			canvas.drawRect(middle, top, width, bottom, fillPaint);

			textPaint.setColor(COLOR_TEXT_ON);
			canvas.drawText(ON, TextHelper.getTextX(middle, width, TextHelper.HAlign.CENTER, textPaint, ON), TextHelper.getTextY(top, bottom, TextHelper.VAlign.CENTER, textPaint), textPaint);
		} else {
			fillPaint.setColor(isPressed() ? COLOR_PRESSED: COLOR_BACKGROUND_OFF);
			canvas.drawRect(0, top, middle, bottom, fillPaint);
			textPaint.setColor(COLOR_TEXT_OFF);
			canvas.drawText(OFF, TextHelper.getTextX(0, middle, TextHelper.HAlign.CENTER, textPaint, OFF), TextHelper.getTextY(top, bottom, TextHelper.VAlign.CENTER, textPaint), textPaint);
		}


	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The masked action drops pointer-index bits, so these cases match whichever pointer
		// produced the event.
		switch(event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			invalidate();
			return true;

		// While enabled, the click fires on release wherever the finger ends, even outside the view.
		// performClick toggles the checked state through CompoundButton.
		case MotionEvent.ACTION_UP:
			if (isEnabled()) {
				playSoundEffect(SoundEffectConstants.CLICK);
				performClick();
			}
			
			setPressed(false);
			invalidate();
			return true;

		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			invalidate();
			return true;
			
		}

		// Moves and every other action go to the normal button handling.
		return super.onTouchEvent(event);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		
		// Toggling through performClick also lands here, so the new half is repainted in its
		// normal colour rather than the pressed one.
		setPressed(false);
		invalidate();
	}
}
