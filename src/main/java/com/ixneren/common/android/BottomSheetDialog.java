/*
 * Shows a bottom sheet by adding a full-screen layer to the activity's top-most view group, with a
 * translucent cover view underneath and an inflated sheet whose top margin sets how far down the
 * screen it starts. A Builder collects the title, icon, custom title view, content and listeners,
 * and its show() runs the constructor, which builds, attaches and animates everything at once.
 * Vertical drags over the layer move that top margin between a lower limit near mid-screen and an
 * upper limit, and on release the sheet snaps to one of them. dismiss() slides the sheet out and
 * detaches the layer when that animation ends.
 */
package com.ixneren.common.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixneren.common.math.MathF;
import com.ixneren.common.math.Range2F;

public class BottomSheetDialog {
  /**
   * Called instead of dismiss() when a touch on the cover lands above the sheet, so the listener
   * decides whether the dialog closes.
   */
  public interface OnDismissRequestedListener {
    void onDismissRequested(BottomSheetDialog dialog);
  }

  /**
   * Called from dismiss() right after the slide-out starts, before the layer is removed from the
   * view tree.
   */
  public interface OnDismissListener {
    void onDismiss(BottomSheetDialog dialog);
  }

  /**
   * Collects settings for a single dialog; nothing is built or attached until show().
   */
  public static class Builder {
    private Context context;
    private View contentView = null;
    private String title = "";
    private View customTitleView = null;
    private Bitmap iconBitmap = null;
    /**
     * Zero means no icon resource; each setIcon overload clears the other source, so only the last
     * one set is used.
     */
    private int iconResourceId = 0;
    /**
     * When true, a touch above the sheet dismisses it directly; when false, the touch goes through
     * requestDismiss via the cover's listener.
     */
    private boolean isCancelable = true;
    private OnDismissListener onDismissListener = null;
    private OnDismissRequestedListener onDismissRequestedListener = null;
    private boolean wasShowCalled = false;

    public Builder(Context context) {
      this.context = context;
    }

    public void setTitle(String title) {
      this.title = title;
    }

    public void setTitle(CharSequence title) {
      // Stores a plain String copy, so any styling spans on the text are dropped.
      this.title = title.toString();
    }

    public void setTitle(int textResourceId) {
      this.title = context.getResources().getString(textResourceId);
    }

    public void setIcon(Bitmap icon) {
      iconBitmap = icon;
      iconResourceId = 0;
    }

    public void setIcon(int iconResourceId) {
      iconBitmap = null;
      this.iconResourceId = iconResourceId;
    }

    public void setCustomTitleView(View view) {
      customTitleView = view;
    }

    public void setView(View view) {
      this.contentView = view;
    }

    public void setCancelable(boolean isCancelable) {
      this.isCancelable = isCancelable;
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
      this.onDismissListener = onDismissListener;
    }

    public void setOnDismissRequestedListener(
        OnDismissRequestedListener onDismissRequestedListener) {
      this.onDismissRequestedListener = onDismissRequestedListener;
    }

    /**
     * Each Builder yields at most one dialog; a second call throws IllegalStateException.
     */
    public BottomSheetDialog show() {
      if (wasShowCalled) {
        throw new IllegalStateException("already shown");
      }
      wasShowCalled = true;

      return new BottomSheetDialog(this);
    }
  }


  /**
   * Full-screen layer added to the activity; it holds the cover and the sheet and handles drags.
   */
  private BottomSheetLayout rootView;
  private View coverView;
  private View dialogView;
  /**
   * Its topMargin is the sheet's current vertical position in pixels, changed by dragging and
   * snapping and read by touch handling and getHeight().
   */
  private FrameLayout.LayoutParams dialogLayoutParams;
  private TextView titleView;
  private boolean isCancelable;
  private OnDismissListener onDismissListener;
  private OnDismissRequestedListener onDismissRequestedListener;
  private boolean isShowing;
  private Context context;
  /**
   * Largest allowed top margin, which is the lowest resting position: half the top-most view
   * group's height minus 48dp.
   */
  private int bottomDragLimit;
  /**
   * Smallest allowed top margin: 0 on API 21 and up, otherwise the top of the window's visible
   * display frame.
   */
  private int topDragLimit;

  protected BottomSheetDialog(Builder builder) {
    this.context = builder.context;
    // The Builder's context must be an Activity; the cast throws ClassCastException otherwise.
    Activity activity = (Activity) context;
    ViewGroup topMostViewGroup = AndroidUtil.getTopMostViewGroup(activity);

    rootView = new BottomSheetLayout(context);

    coverView = new CoverView(context);
    FrameLayout.LayoutParams coverLayoutParams =
        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
    // Reached for a DOWN above the sheet only when the layer did not consume it itself, which
    // happens when the dialog is not cancelable; such a touch then goes through requestDismiss.
    coverView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
          float y = event.getY();
          if (y < dialogLayoutParams.topMargin) {
            requestDismiss();
          }
        }
        return false; // pass event to other views
      }
    });

    rootView.addView(coverView, coverLayoutParams);

    // Inflated without a parent; the layout params below decide its size inside rootView.
    dialogView = (ViewGroup) activity.getLayoutInflater().inflate(
        com.ixneren.android.common.lib.R.layout.bottom_sheet, null);

    // Fills the layer; the top margin set later pushes the sheet down, so its visible height is
    // the layer height minus that margin.
    dialogLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    rootView.addView(dialogView, dialogLayoutParams);

    this.isCancelable = builder.isCancelable;
    this.onDismissListener = builder.onDismissListener;
    this.onDismissRequestedListener = builder.onDismissRequestedListener;

    // title / icon / customTitleView

    boolean hasTitleBar =
        (builder.title != null && !builder.title.isEmpty()) || builder.iconBitmap != null
            || builder.iconResourceId != 0 || builder.customTitleView != null;
    // The whole title container is hidden when there is no title text, icon or custom title view,
    // and titleView then stays null, so the dialog's setTitle calls do nothing.
    if (!hasTitleBar) {
      View titleContainer =
          dialogView.findViewById(com.ixneren.android.common.lib.R.id.bottomsheet_title_container);
      titleContainer.setVisibility(View.GONE);
    } else {
      titleView =
          (TextView) dialogView.findViewById(com.ixneren.android.common.lib.R.id.bottomsheet_title);
      // With only an icon or a custom view, the text view is hidden but the container stays
      // visible.
      if (builder.title != null && !builder.title.isEmpty()) {
        titleView.setText(builder.title);
      } else {
        titleView.setVisibility(View.GONE);
      }

      ImageView iconView =
          (ImageView) dialogView.findViewById(com.ixneren.android.common.lib.R.id.bottomsheet_icon);
      if (builder.iconBitmap != null) {
        iconView.setImageBitmap(builder.iconBitmap);
        iconView.setVisibility(View.VISIBLE);
      } else if (builder.iconResourceId != 0) {
        iconView.setImageResource(builder.iconResourceId);
        iconView.setVisibility(View.VISIBLE);
      }

      // The custom view is appended to the title container after the built-in icon and text.
      if (builder.customTitleView != null) {
        LinearLayout container =
            (LinearLayout) dialogView
                .findViewById(com.ixneren.android.common.lib.R.id.bottomsheet_title_container);
        LinearLayout.LayoutParams layoutParams =
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        container.addView(builder.customTitleView, layoutParams);
      }
    }

    // content view
    if (builder.contentView != null) {
      FrameLayout container =
          (FrameLayout) dialogView
              .findViewById(com.ixneren.android.common.lib.R.id.bottomsheet_content);

      FrameLayout.LayoutParams layoutParams =
          new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
      container.addView(builder.contentView, layoutParams);

    }

    // add to activity root view

    this.dialogLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
    // Example: a 1600px tall view group at density 2.0 gives 800 - 96 = 704px as the starting top
    // margin; if the view group has not been laid out yet its height is 0 and the limit comes out
    // negative.
    int titleHeightPx = (int) UnitsHelper.convertDpToPixels(context, 48);
    bottomDragLimit = topMostViewGroup.getHeight() / 2 - titleHeightPx;
    this.dialogLayoutParams.setMargins(0, bottomDragLimit, 0, 0);

    int sdkInt = Build.VERSION.SDK_INT;
    // Below API 21 the sheet stops at the top of the window's visible display frame instead of at
    // zero.
    if (sdkInt >= 21) { // Lollipop
      topDragLimit = 0;
    } else {
      Rect visibleFrame = new Rect();
      topMostViewGroup.getWindowVisibleDisplayFrame(visibleFrame);
      topDragLimit = visibleFrame.top;
    }

    // Attached after the margin is set, so the first layout already places the sheet at
    // bottomDragLimit.
    topMostViewGroup.addView(rootView, new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    // Slides the sheet up from half the view group's height below its resting place over 200 ms,
    // while the cover fades in over a shorter 150 ms.
    TranslateAnimation slideInAnimation =
        new TranslateAnimation(0, 0, topMostViewGroup.getHeight() / 2, 0);
    slideInAnimation.setDuration(200);
    slideInAnimation.setInterpolator(new DecelerateInterpolator());
    dialogView.startAnimation(slideInAnimation);

    AlphaAnimation fadeInAnimation = new AlphaAnimation(0, 1);
    fadeInAnimation.setDuration(150);
    coverView.startAnimation(fadeInAnimation);

    // Marks the dialog live; findViewById, getHeight and dismiss all check this flag.
    isShowing = true;
  }

  /**
   * No-op when the title bar was hidden at construction.
   */
  public void setTitle(String title) {
    if (titleView == null) {
      return;
    }
    titleView.setText(title);
  }

  public void setTitle(int textResourceId) {
    if (titleView == null) {
      return;
    }
    titleView.setText(textResourceId);
  }

  /**
   * Searches the whole layer, so title, content and custom title views are all reachable; returns
   * null once dismissed.
   */
  public View findViewById(int viewId) {
    if (!isShowing) {
      return null;
    }

    return rootView.findViewById(viewId);
  }

  /**
   * Without a dismiss-requested listener the dialog closes at once; with one, closing is left to
   * the listener.
   */
  private void requestDismiss() {
    if (onDismissRequestedListener == null) {
      dismiss();
    } else {
      onDismissRequestedListener.onDismissRequested(this);
    }
  }

  /**
   * Calls after the first do nothing, because isShowing is cleared right away rather than when the
   * animation ends.
   */
  public void dismiss() {
    if (!isShowing) {
      return;
    }

    // Slides down by the sheet's visible height, read while isShowing is still true; once the flag
    // is cleared getHeight returns 0.
    TranslateAnimation slideOutAnimation =
        new TranslateAnimation(0, 0, 0, getHeight());
    int duration = 180;
    slideOutAnimation.setDuration(duration);
    slideOutAnimation.setInterpolator(new AccelerateInterpolator());
    slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation arg0) {}

      @Override
      public void onAnimationRepeat(Animation arg0) {}

      @Override
      public void onAnimationEnd(Animation arg0) {
        ((ViewGroup) rootView.getParent()).removeView(rootView);
      }
    });
    dialogView.startAnimation(slideOutAnimation);

    AlphaAnimation fadeOutAnimation = new AlphaAnimation(1, 0);
    fadeOutAnimation.setDuration(duration);
    coverView.startAnimation(fadeOutAnimation);

    // Cleared before the listener runs, so the listener sees isShowing() as false while the
    // slide-out still plays and the layer is still attached.
    isShowing = false;

    if (onDismissListener != null) {
      onDismissListener.onDismiss(this);
    }
  }

  public boolean isShowing() {
    return isShowing;
  }

  public int getHeight() {
    if (!isShowing) {
      return 0;
    }
    // The cover fills the layer, so its height minus the top margin is the part below the sheet's
    // top edge, e.g. 1600 - 704 = 896px.
    return coverView.getHeight() - dialogLayoutParams.topMargin;
  }

  /**
   * Paints a semi-transparent black fill over the whole layer; being clickable, it consumes
   * touches so they do not fall through to views beneath.
   */
  private class CoverView extends View {
    private Paint paint = new Paint();

    public CoverView(Context context) {
      super(context);
      setClickable(true);

      paint.setColor(0x80000000);
      paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
      canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
  }

  /**
   * Routes touches: taps above the sheet dismiss it when cancelable, vertical moves beyond touch
   * slop drag the sheet's top margin, and other events go to the children.
   */
  private class BottomSheetLayout extends FrameLayout {
    /**
     * Read from ViewConfiguration on the first DOWN and then cached.
     */
    private int touchSlop = 0;
    private boolean isDragging = false;
    /**
     * -1 for upward and 1 for downward; picks the limit a release snaps to.
     */
    private int lastDirection;
    private float touchDownScreenY;
    private int startDragScreenY;
    private int startDragContentMarginTop;
    /**
     * Y where lastDirection was last sampled; the direction changes only after the finger moves
     * more than 10px from it, so small jitter before release does not flip it.
     */
    private float lastDirectionTakenY;

    public BottomSheetLayout(Context context) {
      super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
      int action = event.getActionMasked();
      float y = event.getY();
      // Touch Y relative to the sheet's top edge; a negative value means the touch is on the cover
      // above the sheet.
      float dialogY = y - dialogLayoutParams.topMargin;
      if (action == MotionEvent.ACTION_DOWN && isCancelable) {
        // a touch above the dialog dismisses it
        if (dialogY < 0) {
          dismiss();
          return true;
        }
      }

      switch (action) {
        case MotionEvent.ACTION_DOWN:
          touchDownScreenY = y;
          isDragging = false;
          if (touchSlop == 0) {
            touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
          }
          break;

        case MotionEvent.ACTION_MOVE:
          // Moves within touch slop of the down point are not drags and reach the children
          // unchanged.
          if (MathF.abs(y - touchDownScreenY) < touchSlop) {
            return super.dispatchTouchEvent(event);
          }

          // Pulling further toward a limit the sheet already sits at re-bases the down point to
          // the current Y and passes events to the children, so a reversal must again exceed touch
          // slop before a drag starts.
          boolean isDraggingWhileAtBottomLimit =
              y > touchDownScreenY && dialogLayoutParams.topMargin == bottomDragLimit;
          boolean isDraggingWhileAtTopLimit =
              y < touchDownScreenY && dialogLayoutParams.topMargin == topDragLimit;

          if (isDraggingWhileAtBottomLimit || isDraggingWhileAtTopLimit) {
            // just track touch down Y
            touchDownScreenY = y;
            if (isDragging) {
              isDragging = false;
            }
            return super.dispatchTouchEvent(event);
          }

          if (isDragging) {
            // The offset is measured from where the drag began, not from the previous event, so
            // the margin follows the finger without accumulating error.
            int touchDy = ((int) y) - startDragScreenY;
            int newMarginTop = startDragContentMarginTop + touchDy;

            // keep margin within limits
            newMarginTop = Math.max(topDragLimit, newMarginTop);
            newMarginTop = Math.min(bottomDragLimit, newMarginTop);

            // Layout is requested only on a real change, so clamped moves at a limit cause no
            // relayout.
            if (newMarginTop != dialogLayoutParams.topMargin) {
              dialogLayoutParams.topMargin = newMarginTop;
              dialogView.requestLayout();
            }

            if (MathF.abs(y - lastDirectionTakenY) > 10) {
              lastDirection = (y < lastDirectionTakenY) ? -1 : 1;
              lastDirectionTakenY = y;
            }
          } else {
            // swipe just started
            isDragging = true;
            startDragScreenY = (int) y;
            startDragContentMarginTop = dialogLayoutParams.topMargin;

            lastDirectionTakenY = y;
            lastDirection = (y < touchDownScreenY) ? -1 : 1;

            // Children get a CANCEL built from this event so they drop any press or scroll they
            // began; from here on the drag consumes the move events.
            MotionEvent touchCancelEvent =
                MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                    MotionEvent.ACTION_CANCEL, event.getX(), event.getY(), 0);
            super.dispatchTouchEvent(touchCancelEvent);
            // Recycled right after the synchronous dispatch, since the event came from obtain().
            touchCancelEvent.recycle();
          }
          // Returning true keeps the drag's moves from reaching the children.
          return true;

        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
          if (isDragging) {
            // A release exactly at a limit needs no snap; otherwise the last sampled direction
            // picks the limit, e.g. last moving down snaps to bottomDragLimit.
            if (dialogLayoutParams.topMargin != topDragLimit
                && dialogLayoutParams.topMargin != bottomDragLimit) {
              if (lastDirection == 1) { // moving down
                snapToEdge(bottomDragLimit);
              } else {
                snapToEdge(topDragLimit);
              }
            }

            isDragging = false;
            return true;
          }
      }

      return super.dispatchTouchEvent(event);
    }

    /**
     * Animates the top margin from its current value to endMarginTop over 160 ms, mapping
     * interpolated time 0..1 onto the start and end margins on each frame and laying out the sheet
     * again.
     */
    private void snapToEdge(final int endMarginTop) {
      final int startMarginTop = dialogLayoutParams.topMargin;
      Animation animation = new Animation() {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
          int marginTop =
              (int) Range2F.remap(0, 1, interpolatedTime, startMarginTop, endMarginTop);
          dialogLayoutParams.topMargin = marginTop;
          dialogView.requestLayout();
        }
      };
      animation.setDuration(160);
      animation.setInterpolator(new DecelerateInterpolator());
      dialogView.startAnimation(animation);
    }
  }
}
