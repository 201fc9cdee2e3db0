/*
 * Draws a rounded, bordered panel of centered multi-line text onto a canvas, with a blurred shadow
 * under its bottom edge and a translucent highlight across its top. The constructor splits the
 * text into lines and then calls prepareLayout once. prepareLayout converts the dp sizes to pixels
 * using the parent view's density, measures each line, and fixes the panel rectangle and highlight
 * path from the view's size at that moment. draw only reads that stored layout, so the panel does
 * not follow later changes in the view's size.
 */
package com.ixneren.common.android;

import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

/**
 * A message drawn over the view, with a curved shading top.
 */
public class FloatingMessage {
  
  /**
   * Sentinel for top: passing -1 centers the panel vertically in the parent view instead of
   * placing its top edge at that pixel offset.
   */
  private static final int CENTER_VERTICALLY = -1;
  
  /**
   * Sizes in dp, multiplied by the display density in prepareLayout; with density 2 the corner
   * radius becomes 20 px.
   */
  private static final float RECT_RADIUS_DP = 10;
  private static final float BORDER_THIN_WIDTH_DP = 0.5f;
  private static final float BORDER_THICK_WIDTH_DP = 3.0f;
  private static final int PADDING_LEFT_RIGHT_DP = 14;
  private static final int PADDING_TOP_BOTTOM_DP = 20;
  private static final int TEXT_SIZE_DP = 18;

  private static final int COLOR_BORDER_THIN = Color.argb(40, 0, 0, 0);
  private static final int COLOR_BORDER_THICK = Color.argb(210, 255, 255, 255);

  private static final int COLOR_RECT = Color.argb(220, 29, 45, 86);
  private static final int COLOR_TOP_CURVE = Color.argb(50, 255, 255, 255);
  
  /**
   * Scratch rectangle shared by prepareLayout's corner arcs and draw's shadow and border bounds;
   * it is overwritten before each use.
   */
  private RectF rect = new RectF();
  private float textSize;
  private float padTopBottom;
  
  private int top = CENTER_VERTICALLY;
  
  private float radiusInnerRect;
  
  private float widthThickBorder;
  private float widthThinBorder;

  Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  Paint innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  Paint topShadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  Paint dropShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  
  /**
   * One line of text plus its measured pixel width, used to center it horizontally.
   */
  private static class LineData {
    String text;
    int width;
  }
  
  private LineData[] lines;
  
  /**
   * Blur radius and shadow strip height in raw pixels, not scaled by density.
   */
  private static final int SHADOW_SIZE = 16;
  
  public FloatingMessage(View parentView, int top, String text) {
    this.top = top;
    
    innerPaint.setStyle(Style.FILL);
    innerPaint.setColor(COLOR_RECT);
    borderPaint.setStyle(Style.STROKE);

    topShadePaint.setStyle(Style.FILL);
    topShadePaint.setColor(COLOR_TOP_CURVE);
    
    
    dropShadowPaint.setColor(Color.BLACK);
    dropShadowPaint.setMaskFilter(new BlurMaskFilter(SHADOW_SIZE, Blur.OUTER));

    
    // split drops trailing empty strings, so a trailing newline adds no line, while empty text
    // still yields one empty line.
    String[] lineTexts = text.split("\n");    
    lines = new LineData[lineTexts.length];
    for (int i=0; i < lines.length; i++) {
      lines[i] = new LineData();
      lines[i].text = lineTexts[i];
    }
    
    // Layout needs the lines filled first, since height and width come from their count and
    // measured widths.
    prepareLayout(parentView);
  }
  
  
  private void prepareLayout(View parentView) {
    float density = parentView.getContext().getResources().getDisplayMetrics().density;
    radiusInnerRect = RECT_RADIUS_DP * density;
    widthThickBorder = BORDER_THICK_WIDTH_DP * density;
    widthThinBorder = BORDER_THIN_WIDTH_DP * density;
    
    textSize = TEXT_SIZE_DP * density;
    textPaint.setTextSize(textSize);
    textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    
    padTopBottom = PADDING_TOP_BOTTOM_DP * density;
    float padLeftRight = PADDING_LEFT_RIGHT_DP * density;
    
    // Example: density 2 and two lines give a text size of 36 and padding of 40, so h = 80 + 72 =
    // 152 px.
    float h = 2 * padTopBottom + textSize * lines.length;
    float w = 0;
    
    Rect bounds = new Rect();
    for (int i=0; i < lines.length; i++) {
      LineData curLine = lines[i];
      // Width comes from each line's glyph bounds, and the widest line sets the panel width.
      textPaint.getTextBounds(curLine.text, 0, curLine.text.length(), bounds);
      curLine.width = bounds.width();
      w = Math.max(w, curLine.width);
    }
    
    w += padLeftRight * 2;
    
    if(top == CENTER_VERTICALLY){
      innerRect.top = (parentView.getHeight() - h) / 2;
    }else{
      innerRect.top = top;
    }
    // Always centered horizontally, using the parent's width at construction time.
    innerRect.left = (parentView.getWidth() - w) / 2;
    innerRect.bottom = innerRect.top + h;
    innerRect.right = innerRect.left + w;
    
    
    // The highlight outline runs up the left edge from two radii down, around both top corners,
    // and down to the same depth on the right, then curves back.
    topShadePath.reset();
    topShadePath.moveTo(innerRect.left, innerRect.top + radiusInnerRect * 2);    
    topShadePath.lineTo(innerRect.left, innerRect.top + radiusInnerRect);
    
    rect.top = innerRect.top;
    rect.left = innerRect.left;
    rect.bottom = innerRect.top + radiusInnerRect * 2;
    rect.right = innerRect.left + radiusInnerRect * 2;
    topShadePath.arcTo(rect, 180, 90);

    topShadePath.lineTo(innerRect.right - radiusInnerRect, innerRect.top);

    rect.left = innerRect.right - radiusInnerRect * 2;
    rect.right = innerRect.right;
    topShadePath.arcTo(rect, 270, 90);
    

    topShadePath.lineTo(innerRect.right, innerRect.top + radiusInnerRect * 2);
    float bezier_y = innerRect.top + radiusInnerRect * 3;
    float bezier_x = innerRect.left + innerRect.width() / 2;
    float bezier_c = innerRect.width() * 0.2f;
    // Both control points sit three radii down, 20% of the width either side of center, so the
    // curve sags; its midpoint reaches 2.75 radii, e.g. 55 px for a 20 px radius.
    topShadePath.cubicTo(bezier_x + bezier_c, bezier_y, bezier_x - bezier_c, bezier_y, innerRect.left, innerRect.top + radiusInnerRect * 2);

  }

  private RectF innerRect = new RectF();

  private Path topShadePath = new Path();

  
  public void draw(Canvas canvas) {
    
    {
      // Clip to a strip SHADOW_SIZE tall just below the panel, widened by the thick border, so
      // only the halo under the bottom edge shows.
      canvas.save();
      rect.top = innerRect.bottom;
      rect.bottom = rect.top + SHADOW_SIZE;
      rect.left = innerRect.left - widthThickBorder;
      rect.right = innerRect.right + widthThickBorder;
      canvas.clipRect(rect);
      
      rect.top = innerRect.top;
      rect.bottom = innerRect.bottom;
      // Insetting by half the blur size (integer 8) keeps the halo from spreading past the panel's
      // sides inside the strip.
      rect.left = innerRect.left + SHADOW_SIZE / 2;
      rect.right = innerRect.right - SHADOW_SIZE / 2;
      canvas.drawRoundRect(rect, radiusInnerRect, radiusInnerRect, dropShadowPaint);
      canvas.restore();
    }
    
    canvas.drawRoundRect(innerRect, radiusInnerRect, radiusInnerRect, innerPaint);

    borderPaint.setColor(COLOR_BORDER_THIN);
    borderPaint.setStrokeWidth(widthThinBorder);
    canvas.drawRoundRect(innerRect, radiusInnerRect, radiusInnerRect, borderPaint);

    
    borderPaint.setStrokeWidth(widthThickBorder);
    // Growing the rect by half the stroke width puts the thick stroke wholly outside the body; the
    // radius grows equally to keep corners concentric.
    rect.top = innerRect.top - widthThickBorder / 2;
    rect.left = innerRect.left - widthThickBorder / 2;
    rect.bottom = innerRect.bottom + widthThickBorder / 2;
    rect.right = innerRect.right + widthThickBorder / 2;
    float thickerRadius = radiusInnerRect + widthThickBorder / 2;
    
    borderPaint.setColor(COLOR_BORDER_THICK);
    borderPaint.setStrokeWidth(widthThickBorder);
    canvas.drawRoundRect(rect, thickerRadius, thickerRadius, borderPaint);
    
    // Another half-width outward places the last thin dark line on the outer edge of the white
    // ring.
    rect.top -= widthThickBorder / 2;
    rect.left -= widthThickBorder / 2;
    rect.bottom += widthThickBorder / 2;
    rect.right += widthThickBorder / 2;
    float thinnerRadius = thickerRadius + widthThickBorder / 2;
    borderPaint.setColor(COLOR_BORDER_THIN);
    borderPaint.setStrokeWidth(widthThinBorder);
    canvas.drawRoundRect(rect, thinnerRadius, thinnerRadius, borderPaint);
    
    // ascent is negative, so subtracting it drops the first baseline one ascent below the top
    // padding.
    float y = innerRect.top + padTopBottom - textPaint.ascent();
    for (int i=0; i < lines.length; i++) {
      LineData curLine = lines[i];
      // curLine.width / 2 is integer division, so odd widths round down.
      float x = innerRect.left + innerRect.width() / 2 - curLine.width / 2;
      
      // A black copy 2 px above the light text gives an embossed edge.
      textPaint.setColor(Color.BLACK);
      canvas.drawText(curLine.text, x, y - 2, textPaint);
      
      textPaint.setColor(Color.rgb(220, 220, 220));
      canvas.drawText(curLine.text, x, y, textPaint);
      y += textSize;
    }
    canvas.drawPath(topShadePath, topShadePaint);
  }
}
