/*
 * Dims the whole screen with a translucent black overlay that leaves a circular hole over one
 * view, then draws a wrapped message, a curved arrow pointing at the hole and, optionally, an OK
 * button. setHighlitedView stores the view's on-screen centre and radius in a Hole, and show()
 * attaches a full-screen TipView plus a hidden button to the activity's top-most view group.
 * TipView.onDraw runs a fade-in while the hole shrinks. It then builds the text and arrow bitmaps
 * once and places the button below them. The first touch after the fade-in dismisses the tip,
 * which fades out while the hole grows, and the view is removed after a delay.
 */
package com.ixneren.common.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixneren.android.common.lib.R;
import com.ixneren.common.math.MathF;
import com.ixneren.common.math.Range2F;

import java.util.List;

/**
 * A tip that points at a specific view.
 */
public class HighlightedViewOverlayTip extends FullScreenOverlayTip {
  /**
   * Hole radius multiplier at the start of the fade-in and the end of the fade-out; onDraw clamps
   * the multiplier to the range 1 to this value.
   */
  private static final float HOLE_MAX_SIZE_GROW_FACTOR = 3.0f;
  /**
   * Called from TipView.onTouchEvent only when a touch lands inside the hole circle, just before
   * the tip is dismissed.
   */
  public interface OnHighlitedViewClickListener {
    void onClick();
  }
  private static final int FADE_IN_ANIMATION_TIME = 500;
  private static final int FADE_OUT_ANIMATION_TIME = 150;
  /**
   * Filled by setHighlitedView; show() does nothing while this is still null.
   */
  private Hole hole = null;
  /**
   * Non-null exactly while the tip is showing; isShowing and the guards in show, dismiss and
   * setHighlitedView depend on this.
   */
  private TipView tipView;
  /**
   * Reused output buffer for getLocationOnScreen, shared by setHighlitedView and TipView.onDraw.
   */
  private int[] location = new int[2];
  private OnHighlitedViewClickListener onHighlitedViewClickListener;
  /**
   * Read only in show(), so it must be set before show() is called.
   */
  private boolean showCloseButton = true;
  private View closeButton = null;

  /**
   * Centre is captured in screen coordinates; onDraw converts it once into TipView-local
   * viewX/viewY, and -1 marks "not yet converted", which onTouchEvent also checks before testing
   * for a hit.
   */
  static class Hole {
    int screenX;
    int screenY;
    int viewX = -1;
    int viewY = -1;
    int radius;
    String text;
    public Hole(int screenX, int screenY, int circleRadiusPx, String text) {
      this.screenX = screenX;
      this.screenY = screenY;
      this.radius = circleRadiusPx;
      this.text = text;
    }
  }

  public HighlightedViewOverlayTip(Activity activity) {
    super(activity);
  }
  
  public void setShowCloseButton(boolean showCloseButton) {
    this.showCloseButton = showCloseButton;
  }
  
  public void setOnHighlitedViewClickListener(OnHighlitedViewClickListener onHighlitedViewClickListener) {
    this.onHighlitedViewClickListener = onHighlitedViewClickListener;
  }

  /**
   * Ignored while a tip is showing. The radius is half the longer side: a 100x40 view at screen
   * (50,200) gives centre (100,220) and radius 50. Sizes are read as they are now, so a view not
   * yet laid out gives a zero radius.
   */
  public void setHighlitedView(View view, String message) {
    if (tipView != null) {
      return;
    }
    int width = view.getWidth();
    int height = view.getHeight();
    int radius = Math.max(width, height) / 2;
    view.getLocationOnScreen(location);
    int centerX = location[0] + width / 2;
    int centerY = location[1] + height / 2;
    hole = new Hole(centerX, centerY, radius, message);
  }

  @Override
  public void show() {
    if (tipView != null) {
      return;
    }
    
    if (hole == null) {
      return;
    }

    Activity activity = getActivity();
    ViewGroup parentView = AndroidUtil.getTopMostViewGroup(activity);
    // Without a parent nothing is shown, but the dismiss listener is still told, as confirmed.
    if (parentView == null) {
      notifyOnDismissListener(true);
      return;
    }
    
    tipView = new TipView(activity);
    
    FrameLayout.LayoutParams tipViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    // The overlay is added before the button, so the button is drawn above it.
    parentView.addView(tipView, tipViewLayoutParams);
    
    if (showCloseButton) {
      closeButton = activity.getLayoutInflater().inflate(R.layout.overlay_tip_button_ok, null);
      closeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dismiss(true);
        }
      });
      
      FrameLayout.LayoutParams closeButtonLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
      parentView.addView(closeButton, closeButtonLayoutParams);
      // INVISIBLE rather than GONE so the button is still laid out and its width is known when
      // onDraw centres it after the fade-in.
      closeButton.setVisibility(View.INVISIBLE);
    }
    
    // Starts the fade-in; onDraw measures elapsed time from this stamp.
    tipView.animateOpenStartTime = System.currentTimeMillis();
  }

  @Override
  protected void dismiss(boolean isConfirmed) {
    if (tipView == null)  {
      return;
    }
    
    // onDraw checks the close stamp before the open stamp, so dismissing during the fade-in
    // switches straight to the fade-out.
    tipView.animateCloseStartTime = System.currentTimeMillis();
    tipView.invalidate();
    
    // Kept in a local because the field is cleared below; removal is delayed by the fade-out time
    // so the closing animation can play.
    final TipView v = tipView;
    v.postDelayed(new Runnable() {
      @Override
      public void run() {
        ((ViewGroup)v.getParent()).removeView(v);
      }
    }, FADE_OUT_ANIMATION_TIME);
    // Clearing at once makes isShowing false and turns a second dismiss into a no-op while the old
    // view is still fading.
    tipView = null;
    if (closeButton != null) {
      ((ViewGroup)v.getParent()).removeView(closeButton);
      closeButton = null;
    }
    
    notifyOnDismissListener(isConfirmed);
  }
  
  @Override
  public boolean isShowing() {
    return tipView != null;
  }
  
  /**
   * Arguments are in TipView coordinates and become margins in the shared parent: 4dp below the
   * lowest bitmap, with the button centred on tipCenterX by subtracting half its measured width.
   */
  private void positionAndShowCloseButton(int tipBottom, int tipCenterX) {
    if (closeButton != null) {
      FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) closeButton.getLayoutParams();
      
      layoutParams.topMargin = tipBottom + (int)UnitsHelper.convertDpToPixels(closeButton.getContext(), 4);
      layoutParams.leftMargin = tipCenterX - closeButton.getWidth() / 2;
      layoutParams.gravity = Gravity.LEFT;
      closeButton.requestLayout();
      closeButton.setVisibility(View.VISIBLE);
    }
  }
  
  /**
   * Full-screen view that paints the dimmed overlay with its hole, text and arrow, and consumes
   * every touch.
   */
  class TipView extends View {
    
    private Paint backgroundPaint;
    /**
     * 24dp gap, used between hole and text, between hole and arrow, and as half the minimum arrow
     * width.
     */
    private int textVerticalSpace;

    private int textBitmapX;
    private int textBitmapY;
    private Path backgroundPath;

    private Bitmap textBitmap = null;
    private int arrowBitmapX;
    private int arrowBitmapY;
    private Bitmap arrowBitmap = null;
    
    /**
     * Zero means inactive. show() and dismiss() set these, and onDraw clears the open stamp when
     * the fade-in ends.
     */
    long animateOpenStartTime = 0;
    long animateCloseStartTime = 0;
    
    public TipView(Context context) {
      super(context);
      backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      backgroundPath = new Path();
      backgroundPaint.setStyle(Paint.Style.FILL);
      textVerticalSpace = (int) UnitsHelper.convertDpToPixels(context, 24);
      setKeepScreenOn(true);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      
      // Full overlay alpha (out of 255) once no animation is running.
      int alpha = 208;
      float holeSizeMultiplier = 1;
      backgroundPaint.setColor(0xFF000000);
      if (animateCloseStartTime > 0) {
        int dt = (int) (System.currentTimeMillis() - animateCloseStartTime);
        alpha = (int) Range2F.remap(0, FADE_OUT_ANIMATION_TIME, dt, 208, 0);
        alpha = Range2F.limit(alpha, 0, 208);
        holeSizeMultiplier = Range2F.remap(0, FADE_OUT_ANIMATION_TIME, dt, 1, HOLE_MAX_SIZE_GROW_FACTOR);
        // Redraws every frame until the delayed runnable removes the view; the clamps hold alpha
        // and hole size at their end values past 150 ms.
        invalidate();
      } else if (animateOpenStartTime > 0) {
        int dt = (int) (System.currentTimeMillis() - animateOpenStartTime);
        if (dt < FADE_IN_ANIMATION_TIME) {
          alpha = (int) Range2F.remap(0, FADE_IN_ANIMATION_TIME, dt, 0, 208);
          alpha = Range2F.limit(alpha, 0, 208);
          holeSizeMultiplier = Range2F.remap(0, FADE_IN_ANIMATION_TIME, dt,
              HOLE_MAX_SIZE_GROW_FACTOR, 1);
          invalidate();
        } else {
          // Clearing the stamp ends the fade-in: from now on text and arrow are drawn and touches
          // are accepted.
          animateOpenStartTime = 0;
        }
      }
      
      backgroundPaint.setAlpha(alpha);
      int w = getWidth();
      int h = getHeight();
      backgroundPath.reset();
      backgroundPath.moveTo(0, 0);
      backgroundPath.lineTo(w, 0);
      backgroundPath.lineTo(w, h);
      backgroundPath.lineTo(0, h);
      backgroundPath.close();
      
      holeSizeMultiplier = Range2F.limit(holeSizeMultiplier, 1, HOLE_MAX_SIZE_GROW_FACTOR);
      // Converted lazily because TipView may not start at the screen origin, and its own location
      // is known only once it is attached.
      if (hole.viewX < 0) {
        getLocationOnScreen(location);
        hole.viewX = hole.screenX - location[0];
        hole.viewY = hole.screenY - location[1];
      }
      backgroundPath.addCircle(hole.viewX, hole.viewY, hole.radius * holeSizeMultiplier, Path.Direction.CW);
      // Even-odd filling leaves the circle's interior unpainted, since it lies inside both the
      // rectangle and the circle, which forms the hole.
      backgroundPath.setFillType(Path.FillType.EVEN_ODD);
      
      canvas.drawPath(backgroundPath, backgroundPaint);
      
      // Bitmaps need viewX/viewY and the view size, so they are built on the first frame after the
      // fade-in, and the button is placed only then.
      if (animateOpenStartTime == 0) {
        if (textBitmap == null) {
          createTextBitmap(hole);
          createArrowBitmap(hole);
          
          int bottom = Math.max(textBitmapY + textBitmap.getHeight(), arrowBitmapY + arrowBitmap.getHeight());
          int centerX = textBitmapX + textBitmap.getWidth() / 2;
          positionAndShowCloseButton(bottom, centerX);
        } 
        
          
        canvas.drawBitmap(textBitmap, textBitmapX, textBitmapY, null);
        canvas.drawBitmap(arrowBitmap, arrowBitmapX, arrowBitmapY, null);
      }
    }

    private void createTextBitmap(Hole hole) {
      String text = hole.text;
      int lineLengthPixels = 24;

      List<String> split = TextHelper.split(text, lineLengthPixels);

      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

      paint.setTextSize(UnitsHelper.convertDpToPixels(getContext(), 22));
      TypefaceHelper.getInstance().apply(paint, getContext(), "onboard");


      int textWidth = 0;
      for (String s : split) {
        int tw = TextHelper.getTextWidth(s, paint);
        textWidth = Math.max(textWidth, tw);
      }
      
      textWidth += 6; // to make sure we don't cut off text.

      int textStart = 0;

      // Height is one text size per line plus half a line of slack, e.g. 3 lines at 60 px give 180
      // + 30 = 210 px.
      int textHeight = MathF.ceil(split.size() * paint.getTextSize() + paint.getTextSize() * 0.5f);
      // Keeps both sides at least 2 px, because Bitmap.createBitmap rejects a zero width or
      // height, as with empty text.
      int safe = 2;
      textBitmap = Bitmap.createBitmap(Math.max(safe,  textWidth), Math.max(safe, textHeight),
          Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(textBitmap);

      paint.setColor(0xFFFFFFFF);
      // Each line is centred horizontally and moved down by one text size.
      for (String s : split) {
        float tx = TextHelper.getTextX(0, textBitmap.getWidth(), TextHelper.HAlign.CENTER, paint, s);
        float ty = TextHelper.getTextY(textStart, textBitmap.getHeight(), TextHelper.VAlign.TOP, paint);
        canvas.drawText(s, tx, ty, paint);
        textStart += paint.getTextSize();
      }
      
      // Text goes beside the hole on the side with more room and 24dp above or below it. For
      // example, in a 1080 px wide view a hole at x 200 with radius 50 puts the text at x 250,
      // while at x 900 a 400 px bitmap lands at 900-50-400 = 450. Both coordinates are then
      // limited to 10 px inside the view.
      textBitmapX = hole.viewX <= getWidth() / 2 ? hole.viewX + hole.radius : 
        hole.viewX - hole.radius - textBitmap.getWidth();
      textBitmapY = hole.viewY <= getHeight() / 2 ? hole.viewY + hole.radius + textVerticalSpace :
        hole.viewY - hole.radius - textBitmap.getHeight() - textVerticalSpace;
      textBitmapX = Range2F.limit(textBitmapX, 10, getWidth() - textBitmap.getWidth() - 10);
      textBitmapY = Range2F.limit(textBitmapY, 10, getHeight()  - textBitmap.getHeight() - 10);
    }
    
    private void createArrowBitmap(Hole hole) {
      
      // At least 48dp wide (twice the 24dp gap), or half the text width if larger; the height
      // spans the radius plus 12dp.
      int w = Math.max(textBitmap.getWidth() / 2, textVerticalSpace * 2);
      int h = (int) (hole.radius + textVerticalSpace * 0.5f) ;
          
      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      
      int line = (int) UnitsHelper.convertDpToPixels(getContext(), 1.5f);
      
      paint.setStrokeWidth(line);
      paint.setStyle(Paint.Style.STROKE);
      
      arrowBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
      Canvas bitmapCanvas = new Canvas(arrowBitmap);
      
      Path path = new Path();
      
      // The curve starts in the corner away from the hole and ends at p2 near it; points are inset
      // by the stroke width so the stroke is not clipped at the bitmap edges.
      int p0x = hole.viewX <= getWidth() / 2 ? w - line : line;
      int p0y = hole.viewY <= getHeight() / 2 ? h - line: line;

      int p2x = p0x  == line ? w - line : line;        
      int lineLength = (int) UnitsHelper.convertDpToPixels(getContext(), 6);
      int pointerLength = (int) UnitsHelper.convertDpToPixels(getContext(), 12);
      int p2y = p0y == line ? h - line - lineLength / 2 : line + lineLength / 2;
      int p1x = (p0x + p2x) / 2;
      // The control point sits on the bitmap edge nearest the hole's row, bending the curve toward
      // it.
      int p1y = hole.viewY <= getHeight() / 2 ? 0 : h;
      // Both head strokes run from p2 away from the hole, so the head points back toward it.
      int pointerx = hole.viewX <= getWidth() / 2 ? pointerLength : -pointerLength;
      
      path.moveTo(p0x, p0y);
      path.quadTo(p1x, p1y, p2x, p2y);
      path.lineTo(p2x + pointerx, p2y - lineLength/2);
      // Returning to p2 makes the second head stroke also start at the tip.
      path.moveTo(p2x, p2y);
      path.lineTo(p2x + pointerx, p2y + lineLength / 2);
      
      paint.setColor(0xFFFFFFFF);
      bitmapCanvas.drawPath(path, paint);
      
      // The arrow sits 24dp beside the hole on the same side as the text, starting at the hole's
      // centre row and extending toward the text.
      arrowBitmapX = hole.viewX <= getWidth() / 2 ? hole.viewX + hole.radius + textVerticalSpace : 
        hole.viewX - hole.radius - arrowBitmap.getWidth() - textVerticalSpace;
      arrowBitmapY = hole.viewY <= getHeight() / 2 ? hole.viewY : 
        hole.viewY - arrowBitmap.getHeight();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
      // During either animation touches are swallowed. Otherwise the first event, usually
      // ACTION_DOWN, dismisses the tip, which sets the close stamp so later events in the gesture
      // are ignored.
      if (animateOpenStartTime == 0 && animateCloseStartTime == 0) {
        if (onHighlitedViewClickListener != null && hole != null && hole.viewX >= 0) {
          float dx = hole.viewX - event.getX();
          float dy = hole.viewY - event.getY();
          float rSquare = dx * dx + dy * dy;
          // Compares squared distance to avoid a square root: with radius 50, a touch 30 px across
          // and 40 px down gives 2500 ≤ 2500 and counts as a hit.
          if (rSquare <= hole.radius * hole.radius) {
            onHighlitedViewClickListener.onClick();
          }
        }
        dismiss(true);
      }
      return true;
    }
  }
}
