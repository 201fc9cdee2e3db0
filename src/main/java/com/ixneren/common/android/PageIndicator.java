/*
 * Draws one outlined circle per page in a horizontal row centered in the padded area, and fills
 * the active page's circle. setActivePage stamps the time on each page whose state changes, and
 * onDraw grows or shrinks that page's fill over ANIMATION_TIME milliseconds, calling invalidate to
 * redraw until every animation has ended. onSizeChanged derives the radius, spacing and center
 * from the view's size, so drawing before the first size change uses zeros.
 */
package com.ixneren.common.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.ixneren.common.math.Range2F;

/**
 * A widget showing how many pages are in a given view, and which one is active.
 */
public class PageIndicator  extends View {
  private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  
  /**
   * Per-page state; an animationStartTime of 0 means no fill animation is running.
   */
  static class Page {
    boolean isActive;
    long animationStartTime; //Time animation was started
  }
  
  private Page[] pages = new Page[0];
  
  private int centerX;
  private int centerY;
  
  private int circleRadius;
  
  private int circleSpacing;
  
  private float strokeWidth;
  
  private boolean showIfOnlyOnePage = true;
  
  private int fillColor = Color.WHITE;
  private int strokeColor = 0xffeeeeee;
  
  private static final int ANIMATION_TIME = 250;

  public PageIndicator(Context context) {
    super(context);
    init(context);
  }
  
  public PageIndicator(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }
  
  public PageIndicator(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }
  
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public PageIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init(context);
  }
  
  private void init(Context context) {
    
    // The stroke width is 1.5 dp in pixels; onSizeChanged subtracts it twice from the height so
    // the outline fits.
    strokeWidth = UnitsHelper.convertDpToPixels(context, 1.5f);
  }
 
  /**
   * Replaces all pages with inactive ones and drops any running animations; zero pages makes
   * onDraw draw nothing.
   */
  public void setNumberOfPages(int numberOfPages) {
    pages = new Page[numberOfPages];
    for (int i=0; i<numberOfPages; i++) {
      pages[i] = new Page();
    }
    invalidate();
  }
  
  public void setActivePage(int i) {
    // Accepts -1 to pages.length-1; any other value is ignored.
    if (i < -1 || i >= pages.length) {
      return;
    }
    
    // -1 deactivates all pages
    Page activePage = i >= 0 ? pages[i] : null;
    
    // Selecting the page that is already active returns early, so its animation isn't restarted.
    if (activePage != null && activePage.isActive) {
      return;
    }
    
    // Each page that loses its active flag gets a fresh timestamp, so onDraw shrinks its fill.
    for (Page p : pages) {
      if (p.isActive) {
        p.isActive = false;
        p.animationStartTime = System.currentTimeMillis();
      }
    }
    
    if (i >= 0) {
      activePage.isActive = true;
      activePage.animationStartTime = System.currentTimeMillis();
    }
    
    invalidate();
  }
  
  /**
   * Returns the first active index, or -1 when no page is active.
   */
  public int getActivePage() {
    for (int i=0; i<pages.length; i++) {
      if (pages[i].isActive) {
        return i;
      }
    }
    
    return -1;
  }
  
  public void setShowIfOnlyOnePage(boolean show) {
    showIfOnlyOnePage = show;
    invalidate();
  }
  
  @Override
  protected void onSizeChanged (int w,  int h,  int oldw,  int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    
    int paddingLeft = getPaddingLeft();
    int paddingTop = getPaddingTop();
    int paddingRight = getPaddingRight();
    int paddingBottom = getPaddingBottom();
    
    // Example: h=40 with top and bottom padding 4 gives h1=32; a 3 px stroke gives radius
    // (32-6)/2=13, spacing (int)(13*0.6)=7 and centerY=4+16=20. Math.max keeps h1 at least 6.
    int h1 = Math.max(6, h - paddingTop - paddingBottom);
    
    circleRadius = (int) (h1 - (strokeWidth*2)) / 2; 
    circleSpacing = (int) (circleRadius * 0.6f);
    centerY = paddingTop + h1 / 2;
    centerX = paddingLeft + (w - paddingLeft - paddingRight) / 2;
  }
  
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    
    if (pages.length == 0) {
      return;
    }
  
    if (pages.length == 1 && !showIfOnlyOnePage) {
      return;
    }
    
    // With 3 pages, radius 13 and spacing 7, the row is 78+14=92 pixels wide, so the first circle
    // starts 46 left of centerX and each next one 33 further right.
    int circlesWidth = 2 * circleRadius * pages.length + (pages.length - 1)*circleSpacing;
    int startX = centerX - circlesWidth / 2;
    
    int cy = centerY;
    
    long timeNow = System.currentTimeMillis();
    for (Page page : pages) {
      int cx = startX + circleRadius;
      
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(strokeWidth);
      paint.setColor(strokeColor);
      canvas.drawCircle(cx, cy, circleRadius, paint);
      
      float fillRadius = page.isActive ? circleRadius : 0;
      
      // Once the elapsed time reaches ANIMATION_TIME the stamp is cleared and fillRadius keeps its
      // end value; otherwise remap gets t with the radius bounds in opposite order for pages being
      // activated and deactivated, and invalidate schedules another frame.
      if (page.animationStartTime > 0) {
        int t = (int)(timeNow - page.animationStartTime);
        if (t >= ANIMATION_TIME) {
          page.animationStartTime = 0;
        } else {
          fillRadius = page.isActive ? 
              Range2F.remap(0, ANIMATION_TIME, t, 0, circleRadius) :
              Range2F.remap(0, ANIMATION_TIME, t, circleRadius, 0);
          invalidate();
        }
      }
      
      if (fillRadius > 0) {
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.setColor(fillColor);
        canvas.drawCircle(cx, cy, fillRadius, paint);
      }
      
      startX += circleRadius*2 + circleSpacing;
    }
  }
}
