/*
 * Shows a dialog that the user can switch off for good with a checkbox, and draws an animated tip
 * box with optional image and text over a view. showOptionalPopup reads and writes one boolean in
 * the default shared preferences under the caller's key, and skips the dialog while that boolean
 * is true. InlineTip reads the host view's size once in its constructor and lays out its box. draw
 * paints the box onto a given canvas and, while an animation runs, asks for the next frame by
 * invalidating only the box's area. setContent swaps the image and text and starts a slide that
 * draw plays out.
 */
package com.ixneren.common.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

class Tip {
	private static AlertDialog showOptionalPopup(
	        final Context context,
	        final String prefKey, 
	        final int layoutId, 
	        final int titleId, 
	        final int checkBoxId) {
	    final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
	    // A stored true means the checkbox was ticked earlier, so null is returned and nothing is
	    // shown. An absent key counts as false.
	    if (preferences.getBoolean(prefKey, false)) {
	        return null;
	    }
	    
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // Inflated with no parent, because the dialog becomes its container through setView.
	    View layout = inflater.inflate(layoutId, null);

	    AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    if (titleId != 0) {
	        builder.setTitle(titleId);
	    }
	    builder.setView(layout);
	    // A null listener still gives an OK button, and pressing it only closes the dialog.
	    builder.setPositiveButton(android.R.string.ok, null);

	    AlertDialog dialog = builder.create();

	    CheckBox dontShowAgainCheckBox = (CheckBox)layout.findViewById(checkBoxId);
	    // If the layout has no view with checkBoxId, the dialog still shows but cannot be switched
	    // off.
	    if (dontShowAgainCheckBox != null) {
	        dontShowAgainCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	            @Override
	            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	                SharedPreferences.Editor editor = preferences.edit();
	                // Written on every toggle, so unticking before closing stores false again and
	                // the dialog keeps appearing. commit writes synchronously.
	                editor.putBoolean(prefKey, isChecked);
	                editor.commit();
	            }
	        });
	    }


	    dialog.show();
	    return dialog;
	}

	private static InlineTip createInlineTip(View view, String text) {
		return new InlineTip(view, null, text);
	}
	
	private static InlineTip createInlineTip(View view, Bitmap bitmap, String text) {
		return new InlineTip(view, bitmap, text);
	}
	
	private static class InlineTip {
	    private View view;
	    private String text;
	    private RectF rect = new RectF();
	    private RectF areaRect;
	    private float borderRadius;
	    private RectF dropShadowClipRect = new RectF();
	    private RectF dropShadowFillRect = new RectF();
	    private Paint areaFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    private Paint areaBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    private Paint textShadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    Paint dropShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    float textX;
	    float textY;
	    /**
	     * Non-null only from setContent until the midpoint of its animation. draw uses it to
	     * choose the sliding branch.
	     */
	    private String oldText = null;
	    private Bitmap oldBitmap = null;
	    private Bitmap bitmap;
	    float oldTextX;
	    float bitmapX;
	    float bitmapY;
	    float oldBitmapX;
	    float oldBitmapY;
	    private Rect invalidationRect;
	    
	    private static final float ANIMATION_SIZE_EXPAND_FACTOR = 0.1f;
	    private static final float PAD_FACTOR = 0.4f;
	    /**
	     * Zero means idle. A time in the future makes draw hold the box at rest until that time.
	     */
	    long animationStartTime = 0;
	    private static final int ANIMATION_TIME = 800;
	    
	    private static final int[] FILL_COLORS = { 
	        Color.argb(180, 130, 130, 130), 
	        Color.argb(190, 90, 90, 90), 
	        Color.argb(200, 70, 70, 70) 
	    };
	    private static final int SHADOW_SIZE = 7;
	    private static final int SHADE_OFFSET = 3;
	    
	    private InlineTip(View view, Bitmap bitmap, String text) {
	        this.view = view;
	        this.text = text;
	        this.bitmap = bitmap;
	        // Read once here, so the host view must already have its size. A zero size yields a
	        // text size of zero.
	        int viewWidth = view.getWidth();
	        int viewHeight = view.getHeight();
	        int imageHeight = bitmap == null ? 0 : bitmap.getHeight();
	        
	        areaFillPaint.setStyle(Paint.Style.FILL);
	        areaBorderPaint.setColor(Color.rgb(180, 180, 180));
	        areaBorderPaint.setStrokeWidth(2);
	        areaBorderPaint.setStyle(Paint.Style.STROKE);
	        textPaint.setColor(Color.WHITE);
	        textShadePaint.setColor(Color.BLACK);
	        dropShadowPaint.setColor(Color.argb(180, 0, 0, 0));
	        dropShadowPaint.setMaskFilter(new BlurMaskFilter(SHADOW_SIZE, BlurMaskFilter.Blur.OUTER));
	        // Text starts at 6% of the view's shorter side and shrinks in proportion if it would
	        // be wider than 85% of the width. For a 500 by 800 view the size is 30, and 510 px of
	        // text against a 425 px target gives a ratio of 1.2 and a size of 25.
	        float textSize = Math.min(viewWidth, viewHeight) * 0.06f;
	        textPaint.setTextSize(textSize);
	        Rect textBounds = new Rect();
	        textPaint.getTextBounds(text, 0, text.length(), textBounds);
	        float textTargetWidth = viewWidth * 0.85f;
	        float textWidth = textBounds.width();
	        if (textWidth / textTargetWidth > 1) {
	            textSize = textSize / (textWidth / textTargetWidth);
	            textPaint.setTextSize(textSize);
	        }
	        textShadePaint.setTextSize(textSize);
	        
	        // For text size 30 and no image, pad is 12 and areaHeight is 54. areaRect then spans y
	        // 12 to 78, a height of 66, and is inset 12 px from both sides.
	        float pad = textSize * PAD_FACTOR;
            float areaHeight = pad + Math.max(textSize, imageHeight) + pad; 
	        areaRect = new RectF(pad, pad, viewWidth - pad, pad + areaHeight + pad);
	        
	        // invalidation rect includes 10% buffer for animation width and drop shadow 
	        float expandSize = areaRect.height() * ANIMATION_SIZE_EXPAND_FACTOR;
	        // The offset in draw() never exceeds height * ANIMATION_SIZE_EXPAND_FACTOR, so this
	        // rect covers the box at its largest and the shadow below it, plus 1 px for rounding.
	        invalidationRect = new Rect(
                    (int)(areaRect.left - expandSize - 1), 
                    (int)(areaRect.top - expandSize - 1), 
                    (int)(areaRect.right + expandSize + 1), 
                    (int)(areaRect.bottom + expandSize + SHADOW_SIZE + 1));

	        borderRadius = pad;
	        // The gradient is fixed to the resting box, and null positions spread the three colors
	        // evenly. CLAMP repeats the edge colors where the pulsing box grows past it.
	        areaFillPaint.setShader(
            new LinearGradient(0, areaRect.top, 0, areaRect.bottom, FILL_COLORS, null, Shader.TileMode.CLAMP));
	        
	        positionElements();
	        
	        // Starting one ANIMATION_TIME in the future delays the intro pulse by 800 ms after
	        // creation.
	        animationStartTime = System.currentTimeMillis() + ANIMATION_TIME;
	    }
	    
	    /**
	     * The phase runs from 0 to 1 over ANIMATION_TIME. In the first half, any old content
	     * slides down out of the box while the new content follows from one box height above. In
	     * the second half, the box swells and shrinks twice.
	     */
	    public void draw(Canvas canvas) {
	        float expandAmount;
	        float slideUpAmount = 0;
	        
	        if (animationStartTime > 0) {
	            // The value is negative before the start time and is clamped to 0 below, so the
	            // box stays at rest while waiting.
	            expandAmount = (System.currentTimeMillis() - animationStartTime) / (float)ANIMATION_TIME;
	            if (expandAmount >= 0.5f) {
	                oldText = null;
	                oldBitmap = null;
	            }
	            if (expandAmount >= 1f) {
	                // Clears the timer so that later frames stop invalidating. This frame still
	                // draws with the phase at or past 1.
	                animationStartTime = 0;
	            } else if (expandAmount < 0) {
	                expandAmount = 0;
	            }
	            if (expandAmount < 0.5f) {
	                // Grows from 0 to one full box height as the phase reaches 0.5.
	                slideUpAmount = expandAmount * 2 * areaRect.height();
	            }
	            // Requests another frame for as long as animationStartTime is set.
	            invalidate();
	        } else {
	            expandAmount = 0;
	        }
	        
	        float distance = 0;
	        if (expandAmount >= 0.5f) {
	            distance = (expandAmount - 0.5f) * 4; //(amount - 0.5) * 2 * (0.5-0 / 1.0f-0.5) = (amount-0.5)*4
	        }
	        
	        // A triangle wave over the fractional part of distance: 0 at whole numbers and peaking
	        // at .5. At phase 0.625, distance is 0.5 and the offset is the full 10% of box height.
	        // At phase 0.75, distance is 1 and the offset is 0.
	        float offset = (1 - Math.abs(distance - (int)distance - 0.5f) * 2) * areaRect.height() * ANIMATION_SIZE_EXPAND_FACTOR; 

	        rect.left = areaRect.left - offset;
	        rect.top = areaRect.top - offset;
	        rect.right = areaRect.right + offset;
	        rect.bottom = areaRect.bottom + offset;
	        
	        // The shadow is an outer blur of an inset copy of the box. It is clipped to a band
	        // from where the bottom corners begin to SHADOW_SIZE below the box, so it shows only
	        // underneath. restore drops the clip before the fill is drawn.
	        canvas.save();
	        dropShadowClipRect.top = rect.bottom - borderRadius;
	        dropShadowClipRect.bottom = rect.bottom + SHADOW_SIZE;
	        dropShadowClipRect.left = rect.left;
	        dropShadowClipRect.right = rect.right;
	        canvas.clipRect(dropShadowClipRect);
	        dropShadowFillRect.top = rect.top;
	        dropShadowFillRect.bottom = rect.bottom;
	        dropShadowFillRect.left = rect.left + SHADE_OFFSET;
	        dropShadowFillRect.right = rect.right - SHADE_OFFSET;
	        canvas.drawRoundRect(dropShadowFillRect, borderRadius, borderRadius, dropShadowPaint);
	        canvas.restore();
	        canvas.drawRoundRect(rect, borderRadius, borderRadius, areaFillPaint);
	        
	        // The black shade goes first, offset by SHADE_OFFSET, so the white text sits over it.
	        if (oldText == null) {
	            if (bitmap != null) {
	                canvas.drawBitmap(bitmap, bitmapX, bitmapY, null);
	            }

	            canvas.drawText(text, textX + SHADE_OFFSET, textY + SHADE_OFFSET, textShadePaint);
	            canvas.drawText(text, textX, textY, textPaint);
	            
	        } else {

	            canvas.save();
	            // Clipping to the resting box hides content that has slid above or below it.
	            canvas.clipRect(areaRect);
	            
	            if (oldBitmap != null) {
	                canvas.drawBitmap(oldBitmap, oldBitmapX, oldBitmapY + slideUpAmount, null);
	            }

	            canvas.drawText(oldText, oldTextX + SHADE_OFFSET, textY + SHADE_OFFSET + slideUpAmount, textShadePaint);
	            canvas.drawText(oldText, oldTextX, textY + slideUpAmount, textPaint);
	            
	            if (bitmap != null) {
	                // New content starts one box height higher and reaches its place when
	                // slideUpAmount equals that height.
	                canvas.drawBitmap(bitmap, bitmapX, bitmapY + slideUpAmount - areaRect.height(), null);
	            }

	            canvas.drawText(text, textX + SHADE_OFFSET, textY + SHADE_OFFSET + slideUpAmount - areaRect.height(), textShadePaint);
	            canvas.drawText(text, textX, textY + slideUpAmount - areaRect.height(), textPaint);
	            canvas.restore();
	        }
	        canvas.drawRoundRect(rect, borderRadius, borderRadius, areaBorderPaint);
	    }

	    private void invalidate() {
	        view.invalidate(invalidationRect);
	    }
	    
	    private void setText(String text) {
	        setContent(null, text);
	    }
	    
	    private void setContent(Bitmap bitmap, String text) {
	        // The same text with the same bitmap instance leaves nothing to animate, so no
	        // transition starts.
	        if (text.equals(this.text) && bitmap == this.bitmap) {
	            return;
	        }
	        
	        oldText = this.text;
	        oldTextX = textX;
	        oldBitmap = this.bitmap;
	        oldBitmapX = bitmapX;
	        oldBitmapY = bitmapY;
	        
	        this.text = text;
	        this.bitmap = bitmap;
	        positionElements();
	        
	        // Starts now, unlike the constructor's delayed start, so the slide plays at once.
	        animationStartTime = System.currentTimeMillis();
	        invalidate();
	    }

	    /**
	     * Centers the text vertically in areaRect. Horizontally it centers the image, a gap of one
	     * pad and the text as one row, never starting left of the box.
	     */
	    private void positionElements() {
	        float pad = textPaint.getTextSize() * PAD_FACTOR;
	        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
	        Rect textBounds = new Rect();
	        textPaint.getTextBounds(text, 0, text.length(), textBounds);
	        
	        // ascent is negative, so subtracting it puts the baseline one ascent below the box
	        // top. Half the height left over beside the text size is then added.
	        textY = (areaRect.top
	                - fontMetrics.ascent
	                + (areaRect.height() - textPaint.getTextSize()) / 2);
	        
            bitmapY = bitmap == null ? 0 : (areaRect.top + (areaRect.height() - bitmap.getHeight()) / 2);
	        float totalWidth = (bitmap == null ? 0 : bitmap.getWidth()) + (bitmap == null ? 0 : (int)pad);
	        
	        // For a 400 px wide box starting at x 12, with no image and 200 px of text, bitmapX
	        // and textX are both 112. A row wider than the box is pinned to its left edge.
	        bitmapX = (areaRect.width() - totalWidth - textBounds.width()) / 2 + areaRect.left;
	        if (bitmapX < areaRect.left) {
	            bitmapX = areaRect.left;
	        }
	        textX = bitmapX + totalWidth;
	    }
	}
    
}
