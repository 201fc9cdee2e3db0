/*
 * Lets a vertical drag over the content below the header resize the header by editing its layout
 * height, then snaps it fully open or down to the minimum on release. The header and its maximum
 * height are captured at the first layout. The minimum comes from setMinimalHeaderHeight(int), or
 * from a view that is read at the next layout. All gesture work happens in dispatchTouchEvent,
 * before the children see each event. When blockUnderlyingTouchEvents is set, dispatchTouchEvent
 * also withholds events from the children during a drag.
 */
package com.ixneren.common.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.ixneren.common.math.MathF;
import com.ixneren.common.math.Range2F;

/**
 * A vertical LinearLayout whose first child (the header) shrinks, down to a minimal height,
 * or expands, up to its original height, when the content below it is dragged vertically.
 * On release, the header snaps to the minimal height if last dragged up, otherwise
 * it expands.
 */
public class ShrinkingHeaderLayout extends LinearLayout {
    
    /**
     * the first view
     */
    private View headerView;
    /**
     * Layout params of the header; their height is what dragging and snapping change.
     */
    private LayoutParams headerLayoutParams;
    
    /**
     * Header height at the first layout. It is the upper drag limit and the snap target when
     * expanding.
     */
    private int maxHeaderHeight;
    private int minHeaderHeight;
    /**
     * View whose height becomes the minimum at the next onLayout. It is used when
     * setMinimalHeaderHeight(View) runs before this layout has a size, and it is cleared once
     * applied.
     */
    private View minHeaderHeightPendingView;
    
    /**
     * Vertical step of the most recently applied drag move; its sign picks the snap target on
     * release.
     */
    private float lastDragDistanceY;
    private float lastTouchX;
    private float lastTouchY;
    private float touchSlop;
    private boolean isDragging = false;
    
    private boolean blockUnderlyingTouchEvents = false;
    /**
     * Synthetic ACTION_DOWN held after a drag stops against a limit, so the children can get a
     * fresh gesture start before the next move. It must be recycled when dropped.
     */
    private MotionEvent pendingDispatchTouchDown = null;
    
    public ShrinkingHeaderLayout(Context context) {
        super(context);
        init(context);
    }
    
    public ShrinkingHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    @TargetApi(11)
    public ShrinkingHeaderLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        minHeaderHeight = 0;
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        touchSlop = vc.getScaledTouchSlop();
    }
    
    /**
     * 
     * @param minimalHeaderHeight minimal height to shrink the header to (negative values become zero)
     */
    public void setMinimalHeaderHeight(int minimalHeaderHeight) {
        this.minHeaderHeight = Math.max(0, minimalHeaderHeight);
        minHeaderHeightPendingView = null;
    }

    /**
     * 
     * @param minHeaderHeightView view whose height is the minimal height to shrink the header to;
     * when the view is not visible, the minimal height is zero
     */
    public void setMinimalHeaderHeight(View minHeaderHeightView) {
        // Before this layout has a size, the given view's height is not yet meaningful, so reading
        // it is deferred to onLayout.
        if (getWidth() > 0 && getHeight() > 0) {
            int h = minHeaderHeightView.getVisibility() == VISIBLE ? minHeaderHeightView.getHeight() : 0;
            setMinimalHeaderHeight(h);
        } else {
            minHeaderHeightPendingView = minHeaderHeightView;
        }
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only the first layout captures the header, so maxHeaderHeight stays at the height the
        // header had then.
        if (headerView == null) {
            headerView = getChildAt(0);
            maxHeaderHeight = headerView.getHeight();
            headerLayoutParams = (LayoutParams) headerView.getLayoutParams();
        }
        if (minHeaderHeightPendingView != null) {
            int h = minHeaderHeightPendingView.getVisibility() == VISIBLE ? minHeaderHeightPendingView.getHeight() : 0;
            setMinimalHeaderHeight(h);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        float x = ev.getX();
        float y = ev.getY();
        switch(action) {
        case MotionEvent.ACTION_DOWN:
            lastTouchX = x;
            lastTouchY = y;
            isDragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            // Measured from the last point that changed the header, or from the down point, not
            // from the previous event.
            float dragDistanceY = y - lastTouchY;
            int headerHeight = headerView.getHeight();
            if (isDragging) {
                // Moves of one pixel or less leave lastTouchY unchanged, so slow drags accumulate
                // until they exceed a pixel.
                if (MathF.abs(dragDistanceY) > 1) {
                    int newHeight = headerHeight + (int)dragDistanceY;
                    // Example: with max 200, min 50, the header at 120 and a move of -90, the
                    // result is 30, clamped to 50. If the result equals the height already set,
                    // the header sits at a limit and dragging ends, so further movement goes to
                    // the children.
                    newHeight = Range2F.limit(newHeight, minHeaderHeight, maxHeaderHeight);
                    if (newHeight == headerLayoutParams.height) {
                        isDragging = false;
                        if (blockUnderlyingTouchEvents) {
                            pendingDispatchTouchDown = MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(), MotionEvent.ACTION_DOWN, ev.getX(), ev.getY(), 0);
                        }
                    } else {
                        headerLayoutParams.height = newHeight;
                        headerView.setVisibility(newHeight == 0 ? View.INVISIBLE : View.VISIBLE);
                        headerView.requestLayout();
                        lastTouchY = y;
                        lastDragDistanceY = dragDistanceY;
                    }
                    if (blockUnderlyingTouchEvents) {
                        return true;
                    }
                }
            } else {
                //test if should start dragging
                if (!isEnabled() || y <= headerHeight) {
                    // Not a header drag: the layout is disabled or the pointer is over the header
                    // itself.
                    break;
                }
                // Starting a drag needs vertical travel of at least touchSlop, with horizontal
                // travel since the down event under twice touchSlop.
                if (MathF.abs(dragDistanceY) < touchSlop || MathF.abs(x - lastTouchX) >= touchSlop*2) {
                    break;
                }
                
                //only start dragging if has room to move in dragDistanceY direction
                if (!((dragDistanceY < 0 && headerHeight > minHeaderHeight) || 
                        (dragDistanceY > 0 && headerHeight < maxHeaderHeight))) {
                    // No room in that direction, for example dragging up while the header is
                    // already at its minimum.
                    break;
                }

                isDragging = true;
                lastTouchY = y;
                lastDragDistanceY = dragDistanceY;
                if (blockUnderlyingTouchEvents) {
                    if (pendingDispatchTouchDown != null) {
                        pendingDispatchTouchDown.recycle();
                        pendingDispatchTouchDown = null;
                    }
                    // cancel the gesture for the children
                    MotionEvent ev2 = MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(), MotionEvent.ACTION_CANCEL, ev.getX(), ev.getY(), 0);
                    super.dispatchTouchEvent(ev2);
                    ev2.recycle();
                    return true;
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (isDragging) {
                isDragging = false;
                int headerHeightNow = headerView.getHeight();
                // Only the last applied step counts, so a final upward step collapses the header
                // even if most of the drag went down.
                int targetHeight = (lastDragDistanceY < 0) ? minHeaderHeight : maxHeaderHeight;
                if (targetHeight != headerHeightNow) {
                    snapHeaderToHeight(targetHeight);
                }
                if (blockUnderlyingTouchEvents) {
                    return true;
                }
            }
            break;
            
        }
        
        // A held down event is delivered only if the next event is a move; any other event just
        // discards it.
        if (blockUnderlyingTouchEvents && pendingDispatchTouchDown != null) {
            if (action == MotionEvent.ACTION_MOVE) {
                super.dispatchTouchEvent(pendingDispatchTouchDown);
            }
            pendingDispatchTouchDown.recycle();
            pendingDispatchTouchDown = null;
        }
        
        return super.dispatchTouchEvent(ev);
    }

    private void snapHeaderToHeight(int targetHeight) {
        final int startHeight = headerView.getHeight();
        final int endHeight = targetHeight;
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // interpolatedTime runs from 0 to 1 over 160 ms and is turned into a height
                // between the start and target heights.
                int newHeight = (int) Range2F.remap(0f, 1f, interpolatedTime, startHeight, endHeight);
                headerLayoutParams.height = newHeight;
                headerView.setVisibility(newHeight == 0 ? View.INVISIBLE : View.VISIBLE);
                headerView.requestLayout();
            }
        };
        a.setDuration(160);
        a.setInterpolator(new DecelerateInterpolator());
        headerView.startAnimation(a);
    }
}
