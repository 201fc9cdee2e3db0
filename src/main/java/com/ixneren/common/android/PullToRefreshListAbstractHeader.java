/*
 * Connects a subclass's refresh callbacks to a PullToRefreshListViewLayout. Each constructor takes
 * or looks up the layout, then init registers this object as its header controller and converts
 * the 90 dp trigger distance and 30 dp refreshing height to pixels. The layout calls onShowHeader,
 * onStartRefresh and onHideHeader as a pull proceeds, and hideHeader animates an open header to
 * zero height, which ends in onHideHeader.
 */
package com.ixneren.common.android;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

/**
 * Abstract class to use the custom pull to refresh view.
 * 
 * Extend this class and implement the abstract methods.
 *
 */
public abstract class PullToRefreshListAbstractHeader {
  private PullToRefreshListViewLayout layoutView;
  private static final int TRIGGER_DISTANCE_DP = 90;
  private static final int REFRESHING_VIEW_HEIGHT_DP = 30;
  
  private int triggerDistancePx;
  
  private int refreshingViewHeightPx;

  private Context context;
  
  public PullToRefreshListAbstractHeader(Context context, PullToRefreshListViewLayout view) {
    this.context = context;
    this.layoutView = view;
    
    init();
  }
  
  /**
   * The found view must be a PullToRefreshListViewLayout; another view type fails the cast, and a
   * missing id makes init fail on null.
   */
  public PullToRefreshListAbstractHeader(Context context, View rootView, int pullDownContainerId) {
    this.context = context;
    this.layoutView = (PullToRefreshListViewLayout) rootView.findViewById(pullDownContainerId);
    
    init();
  }

  public PullToRefreshListAbstractHeader(Activity ctx, int pullDownContainerId) {
    this.context = ctx;
    this.layoutView = (PullToRefreshListViewLayout) ctx.findViewById(pullDownContainerId);
    
    init();
  }
  
  private void init() {
    
    layoutView.setHeaderController(this);
    
    triggerDistancePx = (int)UnitsHelper.convertDpToPixels(context, TRIGGER_DISTANCE_DP);
    refreshingViewHeightPx = (int)UnitsHelper.convertDpToPixels(context, REFRESHING_VIEW_HEIGHT_DP);
  }
  
  /**
   * Only switches pull detection in the layout on or off; the layout does not pass this to
   * View.setEnabled.
   */
  public void setEnabled(boolean isEnabled)  {
    layoutView.setEnabled(isEnabled);
  }
  
  public int getTriggerDistance(){
    return triggerDistancePx;
  }
  
  /**
   * Values are in pixels and replace the defaults converted in init.
   */
  public void setTriggerDistance(int px) {
    triggerDistancePx = px;
  }
  public int getRefreshingViewHeight() {
    return refreshingViewHeightPx;
  }
  
  public void setRefreshingViewHeight(int px) {
    refreshingViewHeightPx = px;
  }
  
  abstract public void onStartRefresh();
  abstract public void onShowHeader();
  abstract public void onHideHeader();
  
  public void hideHeader() {
    layoutView.animateHeaderHeightChange(0);
  }
  
  public View getHeaderView() {
    return layoutView.getHeaderView();
  }
  
  public ListView getListView() {
    return layoutView.getListView();
  }
}
