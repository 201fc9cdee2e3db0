/*
 * Tracks one swipe per touch pointer id, for ids 0 to 9, from the touch events it is fed, and
 * reports each swipe's start and end to a listener. onTouchEvent must receive the view's whole
 * touch stream. Down events open a Swipe slot. Move events update the slot's end point and close
 * any slot that has reached the timeout. Up events close the slot at the lift position. A swipe
 * closed by the timeout is no longer active, so the later lift of that pointer reports nothing.
 * draw paints a marker at the current end of every open swipe.
 */
package com.ixneren.common.android;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

/**
 * This gesture detector is meant to detect swipe gestures of several pointers,
 * tracking each pointer separately.
 *
 */
public class MultiSwipeGestureDetector {

    private static final int MAX_POINTERS = 10;
    /**
     * Selects bits 8 to 15 of the action, which hold the pointer index for POINTER_DOWN and
     * POINTER_UP; the result is shifted down by ACTION_POINTER_INDEX_SHIFT.
     */
    private static final int ACTION_POINTER_INDEX_MASK = 0xff00;
    /**
     * Default maximum swipe age in milliseconds; an open swipe is force-ended on the first move
     * event at or after this age.
     */
    private static final int GESTURE_DEFAULT_TIMEOUT_MS = 600;

    public interface OnGestureListener {
        void onSwipeStart(int pointerId, float startX, float startY);
        void onSwipeEnd(final int pointerId, float startX, float startY, float endX, float endY, int duration);
    }

    private int gestureMaximalDuration = GESTURE_DEFAULT_TIMEOUT_MS;
    private final OnGestureListener onGestureListener;

    /**
     * Per-pointer state that is reused across gestures; isActive marks a swipe that has started
     * and not yet ended.
     */
    private static class Swipe {
        private boolean isActive;
        private float startX;
        private float startY;
        private float endX;
        private float endY;
        private long startTime;
        private int duration;

        private void start(float x, float y) {
            isActive = true;
            startTime = System.currentTimeMillis();
            // The end point starts equal to the start point, so a swipe closed by the timeout
            // before any move reports zero displacement.
            startX = this.endX = x;
            startY = this.endY = y;
        }

        private void move(float x, float y) {
            endX = x;
            endY = y;
        }

        private void end(float x, float y) {
            endX = x;
            endY = y;
            end();
        }

        private void end() {
            long endTime = System.currentTimeMillis();
            // Wall-clock milliseconds from start to end; e.g. a start at 1000 and an end at 1450
            // give a duration of 450.
            duration = (int) (endTime - startTime);
            isActive = false;
        }

    }

    /**
     * Indexed by pointer id, not pointer index; events for ids of 10 or more are ignored.
     */
    private Swipe swipeByPointerId[] = new Swipe[MAX_POINTERS];

    public MultiSwipeGestureDetector(OnGestureListener listener) {
        this.onGestureListener = listener;
        for (int i = 0; i < MAX_POINTERS; i++) {
            swipeByPointerId[i] = new Swipe();
        }
    }

    /**
     * Milliseconds. It is read on each move event, so it also applies to swipes that are already
     * open.
     */
    public void setTimeout(int timeout) {
        gestureMaximalDuration = timeout;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                // For ACTION_DOWN the index bits are zero, so this yields index 0.
                int pointerIndex = (ev.getAction() & ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                int pointerId = ev.getPointerId(pointerIndex);
                // An id beyond the array still makes the method return true, but no swipe is
                // started.
                if (pointerId < MAX_POINTERS) {
                    Swipe swipeEvent = swipeByPointerId[pointerId];
                    swipeEvent.start(ev.getX(pointerIndex), ev.getY(pointerIndex));
                    onGestureListener.onSwipeStart(pointerId, swipeEvent.startX, swipeEvent.startY);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
                for (int pointerIndex = 0; pointerIndex < ev.getPointerCount(); pointerIndex++) {
                    int pointerId = ev.getPointerId(pointerIndex);
                    if (pointerId >= 0 && pointerId < MAX_POINTERS
                            && swipeByPointerId[pointerId].isActive) {
                        swipeByPointerId[pointerId].move(ev.getX(pointerIndex), ev.getY(pointerIndex));
                    }
                }
                // TODO: make faster by using handlers for timeouts instead of
                // traversing all pointers each time.
                long now = System.currentTimeMillis();
                // E.g. with the default 600 ms, a swipe started at 10000 and a move at 10650 gives
                // 650 >= 600. The swipe ends with its last moved coordinates and a duration of
                // 650.
                for (int pointerId = 0; pointerId < MAX_POINTERS; pointerId++) {
                    Swipe swipeEvent = swipeByPointerId[pointerId];
                    if (swipeEvent.isActive) {
                        if ((now - swipeEvent.startTime) >= gestureMaximalDuration) {
                            swipeByPointerId[pointerId].end();
                            notifyListenerSwipeEnd(pointerId);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP: {
                int pointerIndex = (ev.getAction() & ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                int pointerId = ev.getPointerId(pointerIndex);
                // The isActive check keeps a swipe already ended by the timeout from being ended
                // and reported a second time.
                if (pointerId < MAX_POINTERS && swipeByPointerId[pointerId].isActive) {
                    swipeByPointerId[pointerId].end(ev.getX(pointerIndex),
                            ev.getY(pointerIndex));
                    notifyListenerSwipeEnd(pointerId);
                }

                break;
            }
            // These actions return false and leave any open swipes untouched.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            default:
                return false;
        }
        return true;
    }

    private void notifyListenerSwipeEnd(int pointerId) {
        Swipe swipeEvent = swipeByPointerId[pointerId];
        onGestureListener.onSwipeEnd(pointerId, swipeEvent.startX, swipeEvent.startY, swipeEvent.endX, swipeEvent.endY, swipeEvent.duration);
    }

    /**
     * Draws a filled yellow circle of radius 60 at the latest end point of each open swipe.
     */
    public void draw(Canvas canvas) {
        for (int pointerId = 0; pointerId < MAX_POINTERS; pointerId++) {
            Swipe swipeEvent = swipeByPointerId[pointerId];
            if (swipeEvent.isActive) {
                Paint p = new Paint();
                p.setColor(Color.YELLOW);
                p.setStyle(Paint.Style.FILL);
                canvas.drawCircle(swipeEvent.endX, swipeEvent.endY, 60, p);
            }
        }
    }

}
