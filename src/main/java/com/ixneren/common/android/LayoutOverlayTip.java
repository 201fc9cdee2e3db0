/*
 * Shows a dimmed full-screen overlay tip over the activity's top-most view group, filled from a
 * layout resource or a given view, with a fade-in and a fade-out. A non-null containerView marks
 * the tip as showing: show returns early while it is set. dismiss clears it right away, removes
 * the overlay after the fade-out, and notifies the dismiss listener.
 */
package com.ixneren.common.android;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import com.ixneren.android.common.lib.R;

/**
 * A tip made of ready-to-use layouts.
 *
 */
public class LayoutOverlayTip extends FullScreenOverlayTip {

  private static final int FADE_IN_ANIMATION_TIME = 600;
  private static final int FADE_OUT_ANIMATION_TIME = 200;
  
  /**
   * When both are set, a nonzero layout resource takes precedence over contentView.
   */
  private int contentResId =0;
  private View contentView = null;
  
  private FrameLayout containerView;

  /**
   * Recorded when the tip appears. Without a close button, touches are ignored until the fade-in
   * time has passed since this moment.
   */
  private long showTime = 0;
  
  public LayoutOverlayTip(Activity activity) {
    super(activity);
  }

  public void setContent(int layoutResId) {
    this.contentResId = layoutResId;
  }
  
  public void setContent(View view) {
    this.contentView = view;
  }
  
  @Override
  public void show() {
    if (containerView != null) {
      return;
    }
    
    if (contentResId == 0 && contentView == null) {
      return;
    }
    
    final Activity activity = getActivity();
    
    ViewGroup rootViewGroup = AndroidUtil.getTopMostViewGroup(activity);
    
    // With no view group to attach to, the tip is reported as passively dismissed and nothing is
    // shown.
    if (rootViewGroup == null) {
      notifyOnDismissListener(true);
      return;
    }
    
    containerView = new FrameLayout(activity);
    containerView.setBackgroundColor(0xd0000000);
    containerView.setKeepScreenOn(true);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, 
        ViewGroup.LayoutParams.MATCH_PARENT,
        Gravity.CENTER);
    
    View contentView;
    if (contentResId != 0) {
      contentView = activity.getLayoutInflater().inflate(contentResId, containerView, false);
    } else {
      contentView = this.contentView;
      // A given view that is still attached elsewhere is detached first, because a view can have
      // only one parent.
      if (contentView != null && contentView.getParent() instanceof ViewGroup) {
        ((ViewGroup) contentView.getParent()).removeView(contentView);
      }
    }
    if (contentView == null) {
      containerView = null;
      return;
    }
    containerView.addView(contentView);

    
    rootViewGroup.addView(containerView, params);
    
    showTime = System.currentTimeMillis();
    
    TypefaceHelper.getInstance().applyToTree(contentView, "onboard");
    
    containerView.setClickable(true);
    
    View closeButton = contentView.findViewById(R.id.overlay_tip_close);
    // Without a view whose id is overlay_tip_close, any touch on the overlay dismisses it once 600
    // ms have passed since it was shown. Every touch is consumed either way.
    if (closeButton == null) {
      containerView.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          if (System.currentTimeMillis() - showTime > FADE_IN_ANIMATION_TIME) {
            dismiss(true);
          }
          return true;
        }
      });
    } else {
      closeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dismiss(true);
        }
      });
    }
    
    AlphaAnimation animation = new AlphaAnimation(0, 1);
    animation.setDuration(FADE_IN_ANIMATION_TIME);
    containerView.startAnimation(animation);
  }

  @Override
  protected void dismiss(boolean passive) {
    if (containerView == null) {
      return;
    }
    
    AlphaAnimation animation = new AlphaAnimation(1, 0);
    animation.setDuration(FADE_OUT_ANIMATION_TIME);
    containerView.startAnimation(animation);
    
    // Removal waits for the fade-out time so the animation can play. The local copy keeps the view
    // after containerView is cleared below.
    final ViewGroup view = containerView;
    containerView.postDelayed(new Runnable() {
      @Override
      public void run() {
        ViewGroup parent = (ViewGroup) view.getParent();
        parent.removeView(view);
      }
    }, FADE_OUT_ANIMATION_TIME);
    
    containerView = null;
    
    notifyOnDismissListener(passive);
  }

  @Override
  public boolean isShowing() {
    return containerView != null;
  }
}
