package com.ixneren.common.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A ScrollView that let the user pull it down to trigger a refresh.
 */
public class PullToRefreshScrollView extends ScrollView {
  /**
   * Distances are in dp so the pull feels the same on every screen density; init converts them to
   * pixels.
   */
  private static final int TRIGGER_DISTANCE_DP = 70;
  private static final int REFRESHING_MESSAGE_HEIGHT_DP = 40;
  private float triggerDistancePx;
  private float refreshingMessageHeightPx;
  /**
   * -1 means no touch is being tracked. A MOVE that arrives with no recorded DOWN takes its own Y
   * as the start, so the first delta is zero.
   */
  private float lastTouchY = -1;
  /**
   * Current header height in pixels. 0 means the header is hidden. It is a float so that small
   * drag deltas add up without being truncated.
   */
  private float headerHeight;
  /**
   * Cleared once a refresh fires, so one gesture triggers at most one refresh. Set again on the
   * next DOWN.
   */
  private boolean mayRefresh = true;
  private boolean isRefreshing = false;
  
  private OnRefreshListener onRefreshListener;
  
  /**
   * Use this class to define your configuration to this view
   */
  public static class Config {
    int resourceIdStringMessagePullToRefresh;
    int resourceIdStringMessageRefreshing;
    int idBoxGroup;
    int idStatusTextView;
    int idArrow;
    int idProgressBar;
    
    /**
     * @param resourceIdStringMessagePullToRefresh R.string.<something>
     * @param resourceIdStringMessageRefreshing R.string.<something>
     * @param idBoxGroup The id of your header view
     * @param idStatusTextView The id of a text in your header view that will display status texts (pull to refresh / refreshing / etc..)
     * @param idArrow The id of an image in your header view that shows an arrow that user can pull when pull-to-refresh.
     * @param idProgressBar The id of a progress bar will be shown in the header view when refreshing
     */
    public Config(int resourceIdStringMessagePullToRefresh, int resourceIdStringMessageRefreshing, int idBoxGroup, int idStatusTextView, int idArrow, int idProgressBar) {
      super();
      this.resourceIdStringMessagePullToRefresh = resourceIdStringMessagePullToRefresh;
      this.resourceIdStringMessageRefreshing = resourceIdStringMessageRefreshing;
      this.idBoxGroup = idBoxGroup;
      this.idStatusTextView = idStatusTextView;
      this.idArrow = idArrow;
      this.idProgressBar = idProgressBar;
    }
  }
  
  private Config config;
  
  /**
   * Initialize this view. See documentation for setConfig later in this class, too.
   */
  public PullToRefreshScrollView(Context context) {
    super(context);
    init(context);
  }

  public PullToRefreshScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public PullToRefreshScrollView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }
  
  private void init(Context context){
    float density = context.getResources().getDisplayMetrics().density;
    // For example, at density 2.0 the trigger distance is 140px and the refreshing header is 80px
    // tall.
    triggerDistancePx = density*TRIGGER_DISTANCE_DP;
    refreshingMessageHeightPx = density*REFRESHING_MESSAGE_HEIGHT_DP;
  }
  
  /**
   * Call this to set your configuration
   * @param config the config to set to this view
   */
  public void setConfig(Config config){
    this.config = config;
  }

  /**
   * Define what to do when a user requests to refresh the view
   * .
   */
  public interface OnRefreshListener{
    /**
     * Implement this method in order to refresh the view.
     */
    public void onRefreshRequest();
  }
  
  /**
   * Call this to register to a refresh callback
   * @param onRefreshListener the callback to register
   */
  public void setOnRefreshListener(OnRefreshListener onRefreshListener){
    this.onRefreshListener = onRefreshListener;
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    int action = ev.getAction();
    // Masking drops the pointer index, so only the single-pointer codes below are handled. Other
    // actions fall through untouched.
    int actionCode = action & MotionEvent.ACTION_MASK;
    float y = ev.getY();
    
    switch (actionCode) {
      case MotionEvent.ACTION_DOWN:
        lastTouchY = y;
        mayRefresh = true;
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        // Letting go before the trigger shrinks the header back to 0. While refreshing, the header
        // stays until setRefreshed is called.
        if(!isRefreshing && headerHeight > 0) {
          View headerView = getHeaderView();
          ChangeHeightAnimation animation = new ChangeHeightAnimation(headerView, (int) headerHeight, 0);
          animation.setDuration(250);
          headerView.startAnimation(animation);
          // Zeroed at once rather than when the animation ends, so a new drag starts from a hidden
          // header.
          headerHeight = 0;
        }
        lastTouchY = -1;
        break;
      case MotionEvent.ACTION_MOVE:
        if(lastTouchY == -1) {
          lastTouchY = y;
        }
        //user is dragging
        
        if(lastTouchY < y){//dragging down
          // The header only grows while the content is scrolled to the very top.
          if(mayRefresh && !isRefreshing && getScrollY() == 0){
            View headerView = getHeaderView();
            // This is the first downward step of a pull, so the header is reset to its "pull"
            // state.
            if(headerHeight == 0) {
              headerView.setVisibility(View.VISIBLE);
              getStatusTextView().setText(config.resourceIdStringMessagePullToRefresh);
              getArrowView().setVisibility(View.VISIBLE);
              getProgressBar().setVisibility(View.GONE);
            }
            
            // The header grows by exactly the finger movement since the previous event.
            headerHeight += y - lastTouchY;
            headerView.getLayoutParams().height =  (int) headerHeight;
            headerView.requestLayout();
            
            //if enough distance dragged, make it REFRESHING
            if(headerHeight > triggerDistancePx){
              ChangeHeightAnimation animation = new ChangeHeightAnimation(headerView, (int) headerHeight, (int) refreshingMessageHeightPx);
              getStatusTextView().setText(config.resourceIdStringMessageRefreshing);
              getArrowView().setVisibility(View.GONE);
              getProgressBar().setVisibility(View.VISIBLE);
              animation.setDuration(250);
              headerView.startAnimation(animation);
              // The field is set to the animation's target now, because the animation changes only
              // the layout height and not this field.
              headerHeight = refreshingMessageHeightPx;
              isRefreshing = true;
              
              mayRefresh = false;
              // Needs setOnRefreshListener to have been called first. The listener runs
              // synchronously inside the touch event.
              onRefreshListener.onRefreshRequest();
            }
          }
        } else { //dragging up
          if(!isRefreshing){
            if(headerHeight > 0){
              headerHeight -= (lastTouchY - y);
              
              View headerView = getHeaderView();
              // Dragging back past zero hides the header and clamps the height at 0.
              if(headerHeight <= 0) {
                headerView.setVisibility(View.GONE);
                headerHeight = 0;
              } else {
                headerView.getLayoutParams().height = (int) headerHeight;
                headerView.requestLayout();
              }
            }
          }
        }
        
        lastTouchY = y;
        break;
    }
    
    // Always passed on, so the ScrollView keeps scrolling normally alongside the header changes.
    return super.onTouchEvent(ev);
  }

  /**
   * Call this method to mark the view already refreshed
   */
  public void setRefreshed(){
    // Does nothing when no refresh is in progress, so calling it twice has no further effect.
    if(!isRefreshing){
      return;
    }

    View headerView = getHeaderView();
    
    ChangeHeightAnimation animation = new ChangeHeightAnimation(headerView, (int) refreshingMessageHeightPx, 0);
    animation.setDuration(250);
    headerView.startAnimation(animation);
    
    headerHeight = 0;
    isRefreshing = false;
  }

  /**
   * All views are looked up by the ids in config, so setConfig must be called before the user
   * drags this view.
   */
  private View getHeaderView() {
    View headerView = findViewById(config.idBoxGroup);
    return headerView;
  }

  private TextView getStatusTextView(){
    TextView statusTextView = (TextView)findViewById(config.idStatusTextView);
    return statusTextView;
  }
  
  private ImageView getArrowView(){
    return (ImageView) findViewById(config.idArrow);
  }

  private ProgressBar getProgressBar(){
    return (ProgressBar) findViewById(config.idProgressBar);
  }
  
  /**
   * An animation that changes a view height.
   * Usage:
   * <code>ChangeHeightAnimation animation = new ChangeHeightAnimation(view, startHeight, endHeight);</code>
   * <code>animation.setDuration(250);</code>
   * <code>view.startAnimation(animation);</code>
   */
  static class ChangeHeightAnimation extends Animation{
    private int endHeight;
    private int startHeight;
    private View view;
    public ChangeHeightAnimation(View view, int startHeight, int endHeight){
      this.view = view;
      this.startHeight = startHeight;
      this.endHeight = endHeight;
    }
    
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
      // Linear in interpolatedTime. For example, going from 140 to 80, the height at 0.5 is 140 +
      // (int)(0.5 * -60) = 110.
      int at = startHeight+ (int)(interpolatedTime * (endHeight-startHeight)); 
      view.getLayoutParams().height =  at;

      // At height 0 the view is made GONE so it takes up no layout space.
      if(at==0)
        view.setVisibility(View.GONE);
      else
        view.setVisibility(View.VISIBLE);

      view.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
      super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
      // True because this animation changes layout bounds, not only how the view is drawn.
      return true;
    }
    
  }
}
