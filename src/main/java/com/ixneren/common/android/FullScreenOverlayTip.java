/*
 * Base for tips shown over an activity: subclasses supply showing, state and dismissal, and report
 * dismissals to one optional listener.
 */
package com.ixneren.common.android;

import android.app.Activity;

public abstract class FullScreenOverlayTip {
  
  static final String TYPEFACE_CATEGORY = "onboard";
  
  public interface OnDismissListener{
    public void onDismiss(boolean userAction);
  }
  

  private Activity activity;
  private OnDismissListener onDismissListener = null;
  
  public FullScreenOverlayTip(Activity activity) {
    this.activity = activity;
  }
  
  public abstract boolean isShowing();
  
  public abstract void show();
  
  /**
   * A public dismissal is reported as not caused by the user.
   */
  public void dismiss() {
    dismiss(false);
  }
  
  protected abstract void dismiss(boolean userAction);
  
  /**
   * Does nothing without a listener; setOnDismissListener replaces any earlier one, and null
   * clears it.
   */
  protected void notifyOnDismissListener(boolean userAction) {
    if (onDismissListener != null) {
      onDismissListener.onDismiss(userAction);
    }
  }
  
  public void setOnDismissListener(OnDismissListener listener){
    onDismissListener = listener;
  }
  
  protected Activity getActivity() {
    return activity;
  }
}
