/*
 * Lays out a header view above a ListView and turns a downward drag at the list's top into a
 * resizable header. onInterceptTouchEvent watches moves and, once a drag past the touch slop
 * starts with the list at its top, switches from CLOSED to DRAGGED. onTouchEvent then sizes the
 * header to the drag distance until it reaches the controller's trigger distance, which switches
 * to OPEN, calls onStartRefresh and animates to the refreshing height. Releasing while still
 * DRAGGED animates the header to zero and back to CLOSED. The registered
 * PullToRefreshListAbstractHeader receives the show, start and hide callbacks.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.ListView;

public class PullToRefreshListViewLayout extends LinearLayout {
  private enum HeaderState {
    CLOSED,
    DRAGGED,
    OPEN
  }
  
  private HeaderState headerState = HeaderState.CLOSED;
  private float touchDownY;
  
  /**
   * Read on the first down event from the list's context; 0 means it hasn't been read yet.
   */
  private int touchSlop = 0;
  
  private float openHeaderTouchY;
  
  private static final int CLOSE_ANIMATION_TIME = 250;
  
  private PullToRefreshListAbstractHeader headerController;
  
  private boolean isEnabled = true;

  public PullToRefreshListViewLayout(Context context) {
    super(context);
    init(context);
  }
  
  public PullToRefreshListViewLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }
  
  void setHeaderController(PullToRefreshListAbstractHeader headerController){
    this.headerController = headerController;
  }
  
  /**
   * Does not call super, so the view itself stays enabled; the flag only stops new pulls from
   * starting in onInterceptTouchEvent.
   */
  @Override
  public void setEnabled(boolean isEnabled) {
    this.isEnabled = isEnabled;
  }
  
  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // Every event reaching this method resets a DRAGGED state; OPEN is kept until the header is
    // hidden. Once a move is intercepted, the rest of that gesture goes to onTouchEvent, so
    // DRAGGED lasts for the gesture.
    if (headerState == HeaderState.DRAGGED) {
      headerState = HeaderState.CLOSED;
    }
    int action = ev.getActionMasked();
    
    float y = ev.getY();
    
    switch (action) {
    case MotionEvent.ACTION_DOWN:
      touchDownY = y;
      if (touchSlop == 0) {
        touchSlop = ViewConfiguration.get(getListView().getContext()).getScaledTouchSlop();
      }
      return false;
    case MotionEvent.ACTION_UP:
      return false;
    case MotionEvent.ACTION_MOVE:
      if (isEnabled && headerState == HeaderState.CLOSED && isListViewOnTop()) {
        
        // A pull starts only when the finger has moved down more than the touch slop since the
        // down event; returning true sends the rest of the gesture to onTouchEvent.
        if (y > touchDownY + touchSlop) {
          showPullToRefreshHeader(y);
          return true;
        }
      }
    }
    
    return super.onInterceptTouchEvent(ev);
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    if (headerState != HeaderState.DRAGGED) {
      return false;
    }
    
    int action = ev.getActionMasked();
    
    float y = ev.getY();
    
    switch (action) {
    case MotionEvent.ACTION_DOWN:
      return true;
    case MotionEvent.ACTION_MOVE:
      // The height follows the drag distance from where the header was shown: shown at y=200 with
      // the finger now at 290 gives 90; negative distances clamp to 0.
      int newHeight = (int) (y - openHeaderTouchY);

      newHeight = Math.max(0, newHeight);
      if (newHeight >= 0) {
        setHeaderHeight(newHeight);
        // Reaching the trigger distance switches to OPEN, so later events skip this handler and
        // the header keeps the refreshing height until hideHeader.
        if (headerController != null && newHeight >= headerController.getTriggerDistance()) {
          headerState = HeaderState.OPEN;
          headerController.onStartRefresh();
          animateHeaderHeightChange(headerController.getRefreshingViewHeight());
        }
      } else {
        hidePullToRefreshHeader();
      }
      return true;
    case MotionEvent.ACTION_CANCEL:
    // Releasing before the trigger animates the header to 0; the animation's end listener then
    // sets CLOSED and calls onHideHeader.
    case MotionEvent.ACTION_UP:
      animateHeaderHeightChange(0);
      return true;
    }
    
    return super.onTouchEvent(ev);
  }
  
  /**
   * Expects the header to be child 0 and the list child 1.
   */
  View getHeaderView() {
    return getChildAt(0);
  }
  
  ListView getListView() {
    return (ListView)getChildAt(1);
  }
  
  private void init(Context context) {
      
  }
  
  private void showPullToRefreshHeader(float y) {
    headerState = HeaderState.DRAGGED;
    openHeaderTouchY = y;
    getHeaderView().setVisibility(VISIBLE);
    // Starts at 1 pixel; the next move sets the height from the drag distance.
    setHeaderHeight(1);
    if (headerController != null){
      headerController.onShowHeader();
    }
  }
  
  void animateHeaderHeightChange(int height) {
    View headerView = getHeaderView();
    // When CLOSED nothing is animated: a target of 0 only hides the header, and no hide callback
    // fires.
    if (headerState == HeaderState.CLOSED) {
      if (height == 0){
        headerView.setVisibility(GONE);
      }
      return;
    }
    ChangeHeightAnimation animation = new ChangeHeightAnimation(getHeaderView(), headerView.getHeight(), height);
    animation.setDuration(CLOSE_ANIMATION_TIME);

    if (height == 0) {
      animation.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }
        @Override
        public void onAnimationRepeat(Animation animation) {
        }
        @Override
        public void onAnimationEnd(Animation animation) {
          hidePullToRefreshHeader();
        }
      });
    }
    
    headerView.startAnimation(animation);
  }
  
  private void hidePullToRefreshHeader() {
    headerState = HeaderState.CLOSED;
    getHeaderView().setVisibility(GONE);
    if (headerController != null) {
      headerController.onHideHeader();
    }
  }
  
  private void setHeaderHeight(int newHeight) {
    LinearLayout.LayoutParams layoutParams = (LayoutParams) getHeaderView().getLayoutParams();
    layoutParams.height = newHeight;
    getHeaderView().requestLayout();
  }
  
  private boolean isListViewOnTop() {
    ListView listView = (ListView) getChildAt(1);
    int childCount = listView.getChildCount();
    
    if (childCount == 0) {
      return true;
    }
    
    if (listView.getFirstVisiblePosition() != 0) {
      return false;
    }
    
    // Counts as at the top when the first row is position 0 and its top edge is at most 10 pixels
    // down; an empty list also counts.
    return listView.getChildAt(0).getTop() <= 10;
  }
  
  //TODO: move in generic class
  static class ChangeHeightAnimation extends Animation {
    private View view;
    private int startHeight;
    private int endHeight;
    public ChangeHeightAnimation(View v, int startHeight, int endHeight) {
      view = v;
      this.startHeight = startHeight;
      this.endHeight = endHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
      // Linear in interpolatedTime: going from 60 to 0, a time of 0.5 gives 30, and reaching 0
      // sets the view GONE.
      int newHeight = startHeight + (int)(interpolatedTime * (endHeight - startHeight));
      
      view.getLayoutParams().height = newHeight;
      if (newHeight == 0) {
        view.setVisibility(View.GONE);
      } else {
        view.setVisibility(View.VISIBLE);
      }
      view.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
      super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
      return true;
    }
  }
}
