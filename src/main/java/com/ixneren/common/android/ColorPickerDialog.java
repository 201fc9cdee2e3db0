/*
 * Builds a color-picker dialog entirely in code inside onCreate: a hue ring with a shade box, a
 * row of recent-color swatches, and Cancel and OK buttons. The OK button carries a small swatch
 * bitmap. The picker's listener and each swatch's click handler redraw that bitmap through
 * drawIndicator and then invalidate the button, so the swatch follows the current choice. Pressing
 * OK reads the picker's color, moves it to the front of the recent list kept in CommonPrefs,
 * passes it to the constructor's listener and dismisses the dialog. Cancel only dismisses.
 */
package com.ixneren.common.android;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

public class ColorPickerDialog extends Dialog {

	/**
	 * Receives the color confirmed with OK, as an ARGB int.
	 */
	public interface OnColorChangeListener {
		void onColorChange(int newColor);
	}

	private static final int COLOR_BUTTON_TEXT_SIZE_SP = 14;
	private static final int COLOR_BUTTON_TEXT = 0xff009688;
	private static final int COLOR_BUTTON_PRESSED = 0x20000000;
	private static final int COLOR_BACKGROUND = 0xffeeeeee;
	private static final int COLOR_BUTTON_COLOR_BORDER = 0xff333333;

	/**
	 * Fills recent-color slots that hold 0, taken in order from the first entry.
	 */
	private static final int[] PRESET_COLORS = {0xff000000, 0xff808080, 0xffc0c0c0, 0xffffffff, 0xff33b5e5, 0xffc58be2, 0xff99cc00, 0xffffbd21, 0xffff4444};

	private int initialColor;
	/**
	 * The OK handler calls this with no null check, so it must be non-null by the time OK is
	 * pressed.
	 */
	private OnColorChangeListener listener;

	public ColorPickerDialog(Context context, int initialColor, OnColorChangeListener listener) {
		super(context);
		this.initialColor = initialColor;
		this.listener = listener;
	}

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before content is set, and setContentView is only called at the end of
		// this method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Context c = getContext();

		final LinearLayout wrap = new LinearLayout(c);
		wrap.setOrientation(LinearLayout.VERTICAL);
		wrap.setGravity(Gravity.CENTER_HORIZONTAL);
		wrap.setBackgroundColor(COLOR_BACKGROUND);

		wrap.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		final LinearLayout buttons = new LinearLayout(c);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				(int)UnitsHelper.convertDpToPixels(c, 48)
		);
		// Child gravity overrides wrap's CENTER_HORIZONTAL for this row and pushes the buttons to
		// the right.
		lparams.gravity = Gravity.RIGHT;
		int bottom = (int)UnitsHelper.convertDpToPixels(c, 6);
		buttons.setLayoutParams(lparams);
		buttons.setPadding(bottom, bottom, bottom, bottom);

		// define constant for drawables
		final StateListDrawable buttonOverlay = new StateListDrawable();
		// A StateListDrawable uses the first state set that matches, so the pressed entry has to
		// come before the empty set, which matches every state.
		buttonOverlay.addState(new int[]{android.R.attr.state_pressed},
				new ColorDrawable(COLOR_BUTTON_PRESSED));
		final Drawable transparent = new ColorDrawable(Color.TRANSPARENT);
		buttonOverlay.addState(new int[]{}, transparent);

		// the button itself
		lparams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				(int)UnitsHelper.convertDpToPixels(c, 36)
		);
		final Button ok = new Button(c);
		ok.setText(android.R.string.ok);
        // setAllCaps exists only from API 14, so older versions keep the system string's own
        // casing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ok.setAllCaps(true);
        }
		ok.setLayoutParams(lparams);
		ok.setBackgroundDrawable(buttonOverlay);
		ok.setTextColor(COLOR_BUTTON_TEXT);
		ok.setTextSize(COLOR_BUTTON_TEXT_SIZE_SP);
		ok.setTypeface(Typeface.DEFAULT_BOLD);

        // The swatch is as tall as the text size, and the bitmap is 1.5 times as wide.
        // drawIndicator fills only the left h by h square, so the rest stays transparent and
        // leaves a gap before the label. At 14 sp with a scale of 2 this gives 28 by 42 pixels.
        int height = (int)UnitsHelper.convertSpToPixels(c, COLOR_BUTTON_TEXT_SIZE_SP);
        int width = (int)(height * 1.5f);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // One Paint is shared by every drawIndicator call, and each call resets its style, color
        // and stroke before drawing.
        Paint p = new Paint();
        float buttonBorderWidthDp = UnitsHelper.convertDpToPixels(c, 1);
        drawIndicator(canvas, height, initialColor, buttonBorderWidthDp, p);
        // The drawable wraps the same bitmap that canvas draws into. Later drawIndicator calls on
        // canvas therefore change what OK shows once the button is invalidated.
        ok.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(c.getResources(), bitmap), null, null, null);

		final StateListDrawable cancelOverlay = new StateListDrawable();
		cancelOverlay.addState(new int[]{android.R.attr.state_pressed},
				new ColorDrawable(COLOR_BUTTON_PRESSED));
		cancelOverlay.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));

		final Button cancel = new Button(c);
		cancel.setLayoutParams(lparams);
		cancel.setText(android.R.string.cancel);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            cancel.setAllCaps(true);
        }
		cancel.setBackgroundDrawable(cancelOverlay);
		cancel.setTextColor(COLOR_BUTTON_TEXT);
		cancel.setTextSize(COLOR_BUTTON_TEXT_SIZE_SP);

        // Cancel gets its own bitmap, drawn once here with initialColor; the handlers below redraw
        // only OK's bitmap.
        Bitmap cancelBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas cancelCanvas = new Canvas(cancelBitmap);
        drawIndicator(cancelCanvas, height, initialColor, buttonBorderWidthDp, p);
        cancel.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(c.getResources(), cancelBitmap), null, null, null);


		final LinearLayout pickerWrapper = new LinearLayout(c);
		pickerWrapper.setGravity(Gravity.CENTER_HORIZONTAL);
		int pickerWrapperPadding = (int)UnitsHelper.convertDpToPixels(c, 12);
		pickerWrapper.setPadding(
				pickerWrapperPadding,
				pickerWrapperPadding,
				pickerWrapperPadding,
				pickerWrapperPadding);
		pickerWrapper.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		
		final ColorPickerView picker = new ColorPickerView(c, initialColor);
        // This square size decides the ring radius and box geometry that ColorPickerView computes
        // in onSizeChanged.
        int pickerSize = (int)UnitsHelper.convertDpToPixels(c, 220);
		picker.setLayoutParams(
				new ViewGroup.LayoutParams(pickerSize, pickerSize)
				);

        // The view fires this for touch-driven changes, not for setColor. It redraws OK's swatch
        // in place.
        picker.setOnColorChangeListener(new ColorPickerView.OnColorChangeListener() {
            @Override
            public void onColorChange(int newColor) {
                drawIndicator(canvas, height, newColor, buttonBorderWidthDp, p);
                ok.invalidate();
            }
        });

		// define layout for grid
		final TableLayout pickerColoursLayout = new TableLayout(c);
		// With every column both shrinkable and stretchable, the swatch buttons in the single row
		// share the row's width.
		pickerColoursLayout.setShrinkAllColumns(true);
		pickerColoursLayout.setStretchAllColumns(true);
		pickerColoursLayout.setPadding(0, 0, 0, (int)UnitsHelper.convertDpToPixels(c, 4));
		pickerColoursLayout.setLayoutParams(
				new TableLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,
						(int)UnitsHelper.convertDpToPixels(c, 28)));

		final int sidePadding = (int)UnitsHelper.convertDpToPixels(c, 4);
		pickerColoursLayout.setPadding(sidePadding, 0, sidePadding, (int)UnitsHelper.convertDpToPixels(c, 4));

		final TableRow tr = new TableRow(c);

        int[] recentColors = CommonPrefs.get(c).getRecentColors();

        // Each entry equal to 0 takes the next preset. For example, [X, 0, 0] shows X, then black,
        // then gray.
        int presetColorIndex = 0;
        for (int i = 0; i < recentColors.length; i++) {
            if (recentColors[i] == 0) {
                recentColors[i] = PRESET_COLORS[presetColorIndex++];
            }
        }

        for (int i = 0; i < recentColors.length; i++) {
            final int color = recentColors[i];
			final Button colorPicker = new Button(c);
			colorPicker.setBackgroundColor(color);
			colorPicker.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// picker.setColor does not notify the picker's listener, so the OK swatch is
					// redrawn here directly.
					picker.setColor(color);
                    drawIndicator(canvas, height, color, buttonBorderWidthDp, p);
                    ok.invalidate();
				}
			});
			tr.addView(colorPicker);
		}
		pickerColoursLayout.addView(tr);

		// The order of these calls sets the on-screen order: cancel sits left of OK, and the
		// picker, swatch row and buttons stack from top to bottom.
		buttons.addView(cancel);
		buttons.addView(ok);
		wrap.addView(pickerWrapper);
		pickerWrapper.addView(picker);
		wrap.addView(pickerColoursLayout);
		wrap.addView(buttons);

		setContentView(wrap);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int newColor = picker.getColor();
                // The recent list is updated before the listener runs, so the chosen color is
                // already stored when the callback sees it.
                updateRecentColors(newColor);
                listener.onColorChange(newColor);
                dismiss();
			}
		});
		//End set listeners
	}

    /**
     * Moves newColor to the front by shifting entries right until the slot that held newColor is
     * overwritten, or the last entry falls off. With [A, B, C], choosing B gives [B, A, C] and
     * choosing D gives [D, A, B]. The length never changes, and prefs.save() is called after the
     * array is changed.
     */
    private void updateRecentColors(int newColor) {
        CommonPrefs prefs = CommonPrefs.get(getContext());
        int[] recentColors = prefs.getRecentColors();

        int newColorTmp = newColor;
        for (int i = 0; i < recentColors.length; i++) {
            int oldColorTmp = recentColors[i];
            recentColors[i] = newColorTmp;
            if (oldColorTmp == newColor) {
                break;
            }
            newColorTmp = oldColorTmp;
        }
        prefs.save();
    }

    /**
     * Fills an h by h square at the top left of canvas with newColor, then outlines it in
     * COLOR_BUTTON_COLOR_BORDER.
     */
    private void drawIndicator(Canvas canvas, final int h, int newColor, float buttonBorderWidthDp, Paint p) {
        p.setColor(newColor);
        p.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, h, h, p);

        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(buttonBorderWidthDp);
        p.setColor(COLOR_BUTTON_COLOR_BORDER);
        // A stroke is centred on the rectangle's edge, so insetting by half its width keeps the
        // whole border inside the square. With a 2 px stroke and h = 28, the outline runs from 1
        // to 27.
        float halfStroke = buttonBorderWidthDp *  0.5f;
        canvas.drawRect(halfStroke, halfStroke, h - halfStroke, h - halfStroke, p);


    }

}
