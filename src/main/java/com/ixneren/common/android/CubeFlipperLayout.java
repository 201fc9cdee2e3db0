/*
 * Renders a horizontal cube-style rotation between a snapshot of this layout and a snapshot of a
 * view supplied by the listener, driven by finger drags, flings or the two programmatic flip
 * calls. startFlip captures both bitmaps and sets isFlipping. Touch scrolls and Scroller offsets
 * are then converted into flipPosition in [0,1], and every dispatchDraw during a flip paints the
 * two rotated faces instead of the children and advances the Scroller. When flipPosition settles
 * at 1 the listener's onFlipEnd runs, at 0 onFlipCancel runs, and both paths recycle the bitmaps.
 * A listener must be set before any flip begins, since startFlip calls it without a null check.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.ixneren.common.math.Range2F;

/**
 * Animates the flipping of two views.
 * 
 * Handles all touch handlings itself.
 */
public class CubeFlipperLayout extends FrameLayout implements GestureDetector.OnGestureListener {

	/**
	 * onFlipStart is called synchronously when a flip begins and must return the view whose
	 * drawing cache becomes the incoming face; onFlipEnd fires once flipPosition reaches 1, and
	 * onFlipCancel once it falls back to 0.
	 */
	public static interface OnFlipListener {
		/*
		 * isSwipingRight=true flips to previous, false flips to next
		 */
		public View onFlipStart(boolean isSwipingRight);

		public void onFlipEnd(boolean isSwipingRight);

		public void onFlipCancel();
	}

	/**
	 * Duration in milliseconds of the Scroller animations started by flipToPrevious, flipToNext
	 * and scrollToNearestEdge.
	 */
	private static final int FLIP_TRANSITION_DURATION = 400;

	// ratio of layout size to reach full flip
	private static final float FULL_FLIP_DISTANCE_FACTOR_WIDTH = 0.5f;

	/**
	 * Drag thresholds in dp, converted to pixels in init: a flip starts only after more than 16dp
	 * of horizontal and less than 10dp of vertical travel from the touch-down point.
	 */
	private static final int START_FLIP_MIN_DISTANCE_X_DP = 16;
	private static final int START_FLIP_MAX_DISTANCE_Y_DP = 10;

	/**
	 * Multiplies the fling velocity; 1.0 passes the velocity through unchanged.
	 */
	private static final float FLING_FRICTION = 1.0f;

	private float startFlipMinDistanceX;
	private float startFlipMaxDistanceY;

	private GestureDetector gestureDetector;

	/**
	 * Reused on every frame by drawFlip; the camera is saved and restored around each rotation so
	 * rotations do not build up across frames.
	 */
	private Camera camera = new Camera();
	private Matrix matrix = new Matrix();

	private OnFlipListener onFlipListener;

	// true when flip animation in progress
	private boolean isFlipping = false;

	// true until the first OnScroll event after a flip started is received
	// (it's ignored as it is not reliable)
	private boolean isFlippingFirstScroll = false;

	// false means left
	private boolean isSwipingRight = false;

	/**
	 * Stays true until setFlipPosition sees a change, so endFlipIfReachedEdge does not cancel a
	 * flip in its first frame while flipPosition is still 0.
	 */
	private boolean isAtStartPosition = true; // for debouncing edges

	private Bitmap startBitmap;
	private Bitmap nextBitmap;

	private Scroller scroller;
	/**
	 * Half the width, set in startFlip. Scroll coordinates start at this value D: swiping right
	 * maps flipPosition 0..1 to scroll x D..0, and swiping left maps it to D..2D.
	 */
	private int scrollDistanceFullFlip; // X scroll distance that corresponds to flip completed

	/**
	 * -1 means no touch-down has been recorded since the last flip ended, which keeps onTouchEvent
	 * from starting a new flip until the next ACTION_DOWN.
	 */
	private float touchDownX = -1;
	private float touchDownY;

	// current flip position [0,1]: 0 means start bitmap is shown, 1 means next bitmap is shown
	private float flipPosition = 0.0f;

	public CubeFlipperLayout(Context context) {
		super(context);
		init(context);
	}

	public CubeFlipperLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		onFlipListener = null;

		gestureDetector = new GestureDetector(context, this);
		gestureDetector.setIsLongpressEnabled(false);

		scroller = new Scroller(context, new DecelerateInterpolator());

		this.startFlipMinDistanceX = UnitsHelper.convertDpToPixels(context,
				START_FLIP_MIN_DISTANCE_X_DP);
		this.startFlipMaxDistanceY = UnitsHelper.convertDpToPixels(context,
				START_FLIP_MAX_DISTANCE_Y_DP);
		
		setWillNotDraw(false);
	}

	public void setOnFlipListener(OnFlipListener onFlipListener) {
		this.onFlipListener = onFlipListener;
	}

	public void flipToPrevious() {
		if (!isFlipping) {
			startFlip(true);
			// Scrolls from flipPosition 0 to scroll x 0, which is flipPosition 1 for a right
			// swipe; with a width of 800, D is 400 and x moves from 400 to 0 over 400 ms.
			scroller.startScroll(getScrollPosition(0), 0, -scrollDistanceFullFlip, 0, FLIP_TRANSITION_DURATION);
			invalidate();
		}
	}
	
	public void flipToNext() {
		if (!isFlipping) {
			startFlip(false);
			// For a left swipe scroll x runs D..2D, so adding D moves flipPosition from 0 to 1.
			scroller.startScroll(getScrollPosition(0), 0, scrollDistanceFullFlip, 0, FLIP_TRANSITION_DURATION);
			invalidate();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// During a flip the children are not drawn; the two bitmaps stand in for them.
		if (isFlipping) {
			drawFlip(canvas);

			if (scroller.computeScrollOffset()) {
				scrollTo(scroller.getCurrX());
				invalidate();
			} else {
				// Runs on every flip frame once the Scroller is idle, including during a finger
				// drag, so dragging all the way to 1 ends the flip before the finger lifts.
				endFlipIfReachedEdge();
			}
		} else {
			super.dispatchDraw(canvas);
		}
	}

	protected void drawFlip(Canvas canvas) {
		// Faces sit half a width from the cube centre; sin(angle) times this value gives the
		// sideways shift of each face's centre.
		float z = getWidth() / 2; // half width, distance of a cube face from its center

		/*
		 * draw current
		 */
		float angle; // angle of first bitmap
		if (isSwipingRight) {
			// Swiping right turns the current face toward +90 degrees, and swiping left toward
			// -90.
			angle = flipPosition * 90.0f;
		} else {
			angle = flipPosition * -90.0f;
		}
		double radianAngle = Math.toRadians(angle);

		camera.save();
		camera.rotateY(angle);
		camera.getMatrix(matrix);
		camera.restore();

		// Scales the bitmap to the view size, so a snapshot of a different size still fills the
		// layout.
		float xScale = (float) getWidth() / startBitmap.getWidth();
		float yScale = (float) getHeight() / startBitmap.getHeight();
		
		float distanceScale = getDistanceScale(angle);
		float xTranslation = (float) Math.sin(radianAngle) * z;

		matrix.preScale(xScale, yScale);
		matrix.preScale(distanceScale, distanceScale);
		matrix.preTranslate(-startBitmap.getWidth() / 2, -startBitmap.getHeight() / 2); // make center 0
		matrix.postTranslate(getWidth() / 2 + xTranslation, getHeight() / 2); // translate to center

		canvas.drawBitmap(startBitmap, matrix, null);

		// Records where the current face's trailing edge lands on screen (its left edge when
		// swiping right, its right edge otherwise) so the next face can be moved to meet it.
		float[] srcPoint = { (isSwipingRight ? 0 : startBitmap.getWidth()), 0 };
		matrix.mapPoints(srcPoint);

		/*
		 * draw next
		 */
		if (isSwipingRight) {
			// The incoming face sits 90 degrees beyond the current one: swiping left at
			// flipPosition 0 it is at 90, edge-on, and it reaches 0 when flipPosition is 1.
			angle -= 90.0f;
		} else {
			angle += 90.0f;
		}
		radianAngle = Math.toRadians(angle);

		camera.save();
		camera.rotateY(angle);
		camera.getMatrix(matrix);
		camera.restore();

		xScale = (float) getWidth() / nextBitmap.getWidth();
		yScale = (float) getHeight() / nextBitmap.getHeight();

		distanceScale = getDistanceScale(angle);
		xTranslation = (float) Math.sin(radianAngle) * z;

		matrix.preScale(xScale, yScale);
		matrix.preScale(distanceScale, distanceScale);
		matrix.preTranslate(-nextBitmap.getWidth() / 2, -nextBitmap.getHeight() / 2); // make center 0
		matrix.postTranslate(getWidth() / 2 + xTranslation, getHeight() / 2); // translate to center

		float[] dstPoint = { (isSwipingRight ? nextBitmap.getWidth() : 0), 0 };
		matrix.mapPoints(dstPoint);

		// Shifts the next face so its matching edge lands on the current face's edge, closing any
		// seam left by the perspective and distance scaling.
		float xDiff = srcPoint[0] - dstPoint[0];
		matrix.postTranslate(xDiff, 0);

		canvas.drawBitmap(nextBitmap, matrix, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		
		// The detector is fed only on ACTION_DOWN and during a flip, so it sees the down event
		// that begins a gesture but no scrolls before a flip starts.
		boolean consumed = (isFlipping || (action == MotionEvent.ACTION_DOWN)) ? gestureDetector.onTouchEvent(event) : false;

		float x = event.getX();
		float y = event.getY();

		if (action == MotionEvent.ACTION_DOWN) {
			touchDownX = x;
			touchDownY = y;
			// Claiming ACTION_DOWN keeps the following MOVE events coming to this view.
			consumed = true;
		}

		if ((action == MotionEvent.ACTION_MOVE) && !isFlipping) {
			if (touchDownX >= 0) {
				float xDiff = Math.abs(x - touchDownX);
				float yDiff = Math.abs(y - touchDownY);

				// Example: moving 20dp right and 5dp down starts a right swipe, while 20dp right
				// with 12dp down does not.
				if ((xDiff > startFlipMinDistanceX) && (yDiff < startFlipMaxDistanceY)) {
					startFlip((x > touchDownX));
					consumed = true;
				}
			}
		}

		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Acts only when no Scroller animation runs, so a fling started by the detector on
			// this same UP is not overridden.
			if (isFlipping && scroller.isFinished()) {
				// If the flip is already at an edge it is ended or cancelled directly; otherwise
				// it animates to the nearer edge.
				if (flipPosition == 0 || flipPosition == 1) {
					endFlipIfReachedEdge();
					invalidate();
				} else {
					scrollToNearestEdge();
				}
			}
		}

		if (consumed) {
			return true;
		}

		return super.onTouchEvent(event);
	}
	
	private void scrollToNearestEdge() {
		// The threshold favours completing the flip: flipPosition 0.35 animates to 1, while 0.2
		// goes back to 0.
		float finalFlipPosition = (flipPosition < 0.3f) ? 0.0f : 1.0f;
		
		int x = getScrollPosition(flipPosition);
		int dx = getScrollPosition(finalFlipPosition) - x;
		scroller.startScroll(x, 0, dx, 0, FLIP_TRANSITION_DURATION);
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Once a flip runs, every event goes to onTouchEvent and the children receive none.
		if (isFlipping) {
			return true;
		}

		int action = event.getActionMasked();
		float x = event.getX();
		float y = event.getY();

		if (action == MotionEvent.ACTION_DOWN) {
			touchDownX = x;
			touchDownY = y;
			// Returns false so the children still get the down event; only a qualifying horizontal
			// move below is intercepted.
			return false;
		} else if (action == MotionEvent.ACTION_MOVE) {
			float xDiff = Math.abs(x - touchDownX);
			float yDiff = Math.abs(y - touchDownY);

			if ((xDiff > startFlipMinDistanceX) && (yDiff < startFlipMaxDistanceY)) {
				startFlip((x > touchDownX));
				return true;
			}

		}

		return super.onInterceptTouchEvent(event);
	}

	private void startFlip(boolean toRight) {
		// The drawing cache is enabled only long enough to create startBitmap from it.
		setDrawingCacheEnabled(true);
		startBitmap = Bitmap.createBitmap(getDrawingCache());
		setDrawingCacheEnabled(false);

		// The listener prepares the incoming view here, before its drawing cache is read.
		View next = onFlipListener.onFlipStart(toRight);

		next.setDrawingCacheEnabled(true);
		nextBitmap = Bitmap.createBitmap(next.getDrawingCache());
		next.setDrawingCacheEnabled(false);

		// Example: a layout 720 px wide gives 360 px of scroll for a full flip.
		scrollDistanceFullFlip = (int) (FULL_FLIP_DISTANCE_FACTOR_WIDTH * getWidth());

		isFlipping = true;
		isFlippingFirstScroll = true;

		isSwipingRight = toRight;
		// Each flip restarts at 0; isAtStartPosition was set back to true by clearFlipData.
		flipPosition = 0;
		invalidate();
	}

	private void endFlip() {
		if (isFlipping) {
			onFlipListener.onFlipEnd(isSwipingRight);

			clearFlipData();
		}
	}

	private void cancelFlip() {
		if (isFlipping) {
			onFlipListener.onFlipCancel();
			clearFlipData();
		}
	}

	private void clearFlipData() {
		isFlipping = false;
		touchDownX = -1;

		isAtStartPosition = true;

		// The bitmaps are recycled here, so drawFlip must not run afterwards; dispatchDraw
		// guarantees this by checking isFlipping, which is cleared first.
		startBitmap.recycle();
		startBitmap = null;
		nextBitmap.recycle();
		nextBitmap = null;
	}

	private float getDistanceScale(float angle) {
		/*
		 * to make edges look far away
		 */
		
		if (angle < 0) {
			// Folds the angle into [0,180]: -30 becomes 330 and then 30, so equal rotations in
			// either direction get the same scale.
			angle = angle + 360.0f;
		}
		
		if (angle > 180) {
			// move all angles > 180 degrees to [0,180]
			angle = 360 - angle;
		}
		
		// The first factor depends only on the folded angle and is passed through Range2F.
		float distanceFactor = Range2F.remap(0, 180, angle, 0.5f, 0.0f);
		distanceFactor = Range2F.remapGeometric(distanceFactor, 2.0f, 1.0f);
	
		/*
		 * to make distance grow and shrink while turning
		 */

		float s = 0.9f;
		float f = 1.0f;
		
		// sin(flipPosition·π) is 0 at both ends and 1 halfway, so the second factor changes during
		// the flip and is back at its starting value at flipPosition 0 and 1.
		float x = (float) Math.sin(flipPosition * Math.PI);
		
		x = Range2F.remap(0.0f, 0.5f, x, f, s);
		
		return distanceFactor * x;
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Fling bounds in scroll coordinates: 0..D for a right swipe and D..2D for a left swipe.
		int xMin, xMax;
		
		if (isSwipingRight) {
			xMin = 0;
			xMax = scrollDistanceFullFlip;
		} else {
			xMin = scrollDistanceFullFlip;
			xMax = 2 * scrollDistanceFullFlip; 
		}

		// The velocity is negated because scroll x grows as the finger moves left.
		scroller.fling(getScrollPosition(flipPosition), 0, (int) (-velocityX * FLING_FRICTION), 0,
				xMin, xMax, 0, 0);

		int nearestEdgeX = scroller.getFinalX();
		// If the fling would stop between the edges, it is stopped and replaced by a scroll to
		// whichever edge is nearer to where it would have ended.
		if (nearestEdgeX != xMin && nearestEdgeX != xMax) {
			float dBegin = Math.abs(xMin - nearestEdgeX);
			float dEnd = Math.abs(xMax - nearestEdgeX);

			int dx = 0;
			scroller.forceFinished(true);
			float toPos = 0;
			
			if (dBegin < dEnd) {
				// For a right swipe, xMin (0) is flipPosition 1; for a left swipe, xMin (D) is
				// flipPosition 0.
				toPos = isSwipingRight ? 1 : 0;
			} else {				
				toPos = isSwipingRight ? 0 : 1;
			} 
			
			int xSource = getScrollPosition(flipPosition);
			dx = getScrollPosition(toPos) - xSource;
			// Uses the Scroller's default duration, not FLIP_TRANSITION_DURATION.
			scroller.startScroll(xSource , 0, dx, 0);
		}

		invalidate();
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		/*
		 * First OnScroll event is not reliable.
		 */
		if (isFlippingFirstScroll) {
			isFlippingFirstScroll = false;
		} else {
			scrollBy(distanceX);
		}

		return true;
	}

	private void scrollBy(float dx) {
		// GestureDetector reports distanceX as previous minus current x, so a leftward drag is
		// positive. Dividing by D turns pixels into flipPosition: for example, 40 px with a D of
		// 400 is 0.1.
		float deltaPosition = dx / scrollDistanceFullFlip;

		if (deltaPosition != 0) {
			if (isSwipingRight) {
				// A right swipe advances on negative distanceX (a rightward drag), hence the
				// subtraction.
				setFlipPosition(flipPosition - deltaPosition);
			} else {
				setFlipPosition(flipPosition + deltaPosition);
			}
		}
	}
	
	private int getScrollPosition(float flipPosition) {
		if (isSwipingRight) {
			// Inverse of scrollTo: with a D of 400, flipPosition 0.25 gives 300 for a right swipe
			// and 500 for a left swipe.
			return (int) ((1 - flipPosition) * scrollDistanceFullFlip);
		} else {
			return (int) ((flipPosition + 1) * scrollDistanceFullFlip);
		}
	}
	
	private void scrollTo(float xPosition) {
		float flipPosition;
		
		if (isSwipingRight) {
			// Example: x of 300 with a D of 400 gives (400-300)/400 = 0.25 when swiping right.
			flipPosition = (scrollDistanceFullFlip - xPosition) / scrollDistanceFullFlip;
		} else {
			flipPosition = (xPosition - scrollDistanceFullFlip) / scrollDistanceFullFlip;
		}
		
		setFlipPosition(flipPosition);
	}
	
	private void setFlipPosition(float flipPosition) { 		
		/*
		 * clamping
		 */
		if (flipPosition >= 1.0f) {
			flipPosition = 1.0f;
		} else if (flipPosition <= 0.0f) {
			flipPosition = 0.0f;
		}

		/*
		 * debouncing
		 */
		if (this.flipPosition != flipPosition) {
			isAtStartPosition = false;
		}

		this.flipPosition = flipPosition;
		invalidate();
	}
	
	private void endFlipIfReachedEdge() {
		// Nothing happens until the position has moved since the flip began.
		if (isAtStartPosition) {
			return;
		}
		
		if (flipPosition >= 1.0f) {
			endFlip();
		} else if (flipPosition <= 0.0f) {
			cancelFlip();
		}

	}
	
	@Override
	public void onShowPress(MotionEvent e) {}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {		
		return false;
	}

}
