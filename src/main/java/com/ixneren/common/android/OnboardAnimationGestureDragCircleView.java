/*
 * Drag onboarding view whose four constructors each call the matching superclass constructor and
 * then set the paper shape to a circle, whichever way the view is created.
 */
package com.ixneren.common.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

/**
 * Drag gesture onboarding view that uses a circular paper shape.
 *
 */
public class OnboardAnimationGestureDragCircleView extends OnboardAnimationGestureDragView {
    public OnboardAnimationGestureDragCircleView(Context context) {
        super(context);
        init(context);
    }

    public OnboardAnimationGestureDragCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OnboardAnimationGestureDragCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public OnboardAnimationGestureDragCircleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Called last in every constructor, after the superclass has finished its own construction.
     */
    private void init(Context context) {
        setPaperShape(OnboardAnimationGestureView.PaperShape.CIRCLE);
    }

}
