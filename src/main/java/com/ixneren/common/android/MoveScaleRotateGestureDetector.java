/*
 * Turns touch events into one-finger drags and two-finger pinch and rotate gestures, reported as
 * an offset, a scale factor and an angle. onTouchEvent tracks up to two pointer ids and resets the
 * "down" baselines when fingers are added or lifted. It then calls processPointerCoordinates,
 * which stores the current pointer positions and runs processGesture. processGesture compares
 * positions against the baselines using density-scaled thresholds and reports through the
 * listener's onGesture. onGestureEnd is sent when a phase ends, and some or all values are reset
 * just after it, so listeners should read the getters inside the callbacks.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.ixneren.common.math.Range2F;

public class MoveScaleRotateGestureDetector {
	private float thresholdMove;
	private float thresholdRotate;
	private float thresholdScale;
	private float moveX = 0;
	private float moveY = 0;
	private float rotateAngle = 0;
	private float scale = 1;
	private float fingerOneX;
	private float fingerOneY;
	private float fingerTwoX;
	private float fingerTwoY;
	private float fingerOneDownX;
	private float fingerOneDownY;
	private float fingerTwoDownX;
	private float fingerTwoDownY;
	private boolean isScaleMode = false;
	private int fingerOnePointerId = -1;
	private int fingerTwoPointerId = -1;
	private boolean passedThresholdMoveY;
	private boolean passedThresholdMoveX;
	private OnGestureListener listener;
	private boolean isGestureStarted = false;

	public interface OnGestureListener {
		public void onGesture(MoveScaleRotateGestureDetector detector);
		public void onGestureEnd(MoveScaleRotateGestureDetector detector);
	}

	public MoveScaleRotateGestureDetector(Context context, OnGestureListener onGestureListener) {
		this.listener = onGestureListener;

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// 24 dp converted to pixels: at density 2 the move and scale thresholds are 48 px and the
		// rotate threshold is 16 px.
		float sdp = 24f * metrics.density;
		thresholdMove = sdp;
		thresholdScale = sdp;
		thresholdRotate = 8f * metrics.density;

	}

	public float getMoveX() {
		return moveX;
	}

	public float getMoveY() {
		return moveY;
	}
	
	/**
	 * Snaps the current rotation with no added offset, using the rules of the static overload.
	 */
	public float getStickeyRoateAngle() {
		return getStickeyRotateAngle(0f, rotateAngle);
		
	}
	public float getRoateAngle() {
		return rotateAngle;

	}

	public float getScaleFactor() {
		return scale;
	}

	/**
	 * After ACTION_UP or ACTION_CANCEL this is false again, because every value is reset to
	 * identity.
	 */
	public boolean wasModified() {
		return moveX != 0 || moveY != 0 || rotateAngle != 0 || scale != 1;
	}

	public float getFingerOneX() {
		return fingerOneX;
	}

	public float getFingerOneY() {
		return fingerOneY;
	}

	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getActionMasked();

		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			fingerOnePointerId = event.getPointerId((event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
			int fingerOnePointerIndex = event.findPointerIndex(fingerOnePointerId);
			if (fingerOnePointerIndex > -1) {
				fingerOneDownX = event.getX(fingerOnePointerIndex);
				fingerOneDownY = event.getY(fingerOnePointerIndex);
			}
			break;
		}
		// ACTION_UP is not handled in processPointerCoordinates' switch, so processGesture runs
		// once more on the last stored coordinates before the end callback and the full reset.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			processPointerCoordinates(event);
			listener.onGestureEnd(this);
			rotateAngle = 0f;
			moveY = 0f;
			moveX = 0f;
			scale = 1f;
			isScaleMode = false;
			fingerOnePointerId = -1;
			fingerTwoPointerId = -1;
			isGestureStarted = false;
			break;
		}
		case MotionEvent.ACTION_POINTER_DOWN: {
			// Only the first extra pointer becomes finger two; a third or later pointer is ignored
			// until one of the two tracked fingers lifts.
			if (fingerTwoPointerId < 0) {
				// Ends any one-finger drag and clears its offset, then rebases finger one to where
				// it is now, so two-finger deltas start from this moment.
				listener.onGestureEnd(this);
				moveY = 0f;
				moveX = 0f;
				int fingerOnePointerIndex = event.findPointerIndex(fingerOnePointerId);
				if (fingerOnePointerIndex > -1) {
					fingerOneDownX = event.getX(fingerOnePointerIndex);
					fingerOneDownY = event.getY(fingerOnePointerIndex);
				}

				fingerTwoPointerId = event.getPointerId((event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);			
				int fingerTwoPointerIndex = event.findPointerIndex(fingerTwoPointerId);
				if (fingerTwoPointerIndex > -1) {
					fingerTwoDownX = event.getX(fingerTwoPointerIndex);
					fingerTwoDownY = event.getY(fingerTwoPointerIndex);
				}
				processPointerCoordinates(event);
			}
			break;
		}
		case MotionEvent.ACTION_POINTER_UP: {
			int upPointerId = event.getPointerId((event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
			boolean shouldFinishGesture = false;
			// The second finger lifted. In scale mode finger one is rebased so that a later
			// one-finger drag does not jump by the motion made during the pinch.
			if (upPointerId == fingerTwoPointerId) {
				shouldFinishGesture = true;
				fingerTwoPointerId = -1;
				if (isScaleMode) {
					fingerOneDownX = fingerOneX;
					fingerOneDownY = fingerOneY;
				}
			} else if (upPointerId == fingerOnePointerId) {
				shouldFinishGesture = true;
				fingerOnePointerId = fingerTwoPointerId;
				fingerOneDownX = fingerTwoDownX;
				fingerOneDownY = fingerTwoDownY;
				fingerOneX = fingerTwoX;
				fingerOneY = fingerTwoY;
				fingerTwoPointerId = -1;
				isScaleMode = false;
			}

			// Scale and rotation return to identity while moveX and moveY are kept, and the
			// remaining finger is rebased to its current position.
			if (shouldFinishGesture) {
				listener.onGestureEnd(this);
				rotateAngle = 0f;
				scale = 1f;
				isScaleMode = false;
				int fingerOnePointerIndex = event.findPointerIndex(fingerOnePointerId);
				if (fingerOnePointerIndex > -1) {
					fingerOneDownX = event.getX(fingerOnePointerIndex);
					fingerOneDownY = event.getY(fingerOnePointerIndex);
				}
			}
			processPointerCoordinates(event);
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			processPointerCoordinates(event);
			break;
		}
		default: {
			return false;
		}
		}

		return true;
	}

	private void processPointerCoordinates(MotionEvent event) {
		// With no tracked finger, no coordinates are read and no gesture is computed.
		if (fingerOnePointerId < 0) {
			return;
		}

		final int action = event.getActionMasked();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_MOVE: {
			// With a single pointer, the default index 0 is read.
			if (event.getPointerCount() <= 1) {
				fingerOneX = event.getX();
				fingerOneY = event.getY();
			} else {
				int fingerOnePointerIndex = event.findPointerIndex(fingerOnePointerId);
				if (fingerOnePointerIndex > -1) {
					fingerOneX = event.getX(fingerOnePointerIndex);
					fingerOneY = event.getY(fingerOnePointerIndex);
				}
			}

			if (fingerTwoPointerId >= 0) {
				int fingerTwoPointerIndex = event.findPointerIndex(fingerTwoPointerId);
				if (fingerTwoPointerIndex > -1) {
					fingerTwoX = event.getX(fingerTwoPointerIndex);
					fingerTwoY = event.getY(fingerTwoPointerIndex);
				}
			}
			break;
		}
		}
		processGesture();
	}

	private void processGesture() {
		float deltaX = fingerOneX - fingerOneDownX;
		float deltaY = fingerOneY - fingerOneDownY;

		// With one finger, nothing is reported until it moves more than thresholdMove on an axis,
		// unless a gesture is already running or scale or rotation is not at identity.
		if (fingerTwoPointerId < 0) {
			// just one finger
			if (!this.isGestureStarted && scale == 1f && rotateAngle == 0
					&& Math.abs(deltaX) <= thresholdMove
					&& Math.abs(deltaY) <= thresholdMove) {
				return;
			}

			if (this.isGestureStarted) {
				if (this.passedThresholdMoveX) {
					moveX = deltaX;
				} else if (Math.abs(deltaX) > thresholdMove) {
					this.passedThresholdMoveX = true;
					fingerOneDownX = fingerOneX;
				}

				if (this.passedThresholdMoveY) {
					moveY = deltaY;
				} else if (Math.abs(deltaY) > thresholdMove) {
					this.passedThresholdMoveY = true;
					fingerOneDownY = fingerOneY;
				}
			} else {
				// On the first report the baseline moves to the current point and the offsets
				// start at zero. Any axis already past the threshold is marked as passed, so it
				// follows the finger directly.
				this.isGestureStarted = true;
				fingerOneDownX = fingerOneX;
				fingerOneDownY = fingerOneY;
				moveX = moveY = 0;
				this.passedThresholdMoveX = Math.abs(deltaX) > thresholdMove;
				this.passedThresholdMoveY = Math.abs(deltaY) > thresholdMove;
			}

			listener.onGesture(this);
			return;

		} else { // two fingers
			float deltaXTwo = fingerTwoX - fingerTwoDownX;
			float deltaYTwo = fingerTwoY - fingerTwoDownY;

			// These are the vectors from finger one to finger two at the baseline and now. Their
			// lengths give the scale and their angles give the rotation.
			float downXDiff = (fingerTwoDownX - fingerOneDownX);
			float downYDiff = (fingerTwoDownY - fingerOneDownY);
			float xDiff = (fingerTwoX - fingerOneX);
			float yDiff = (fingerTwoY - fingerOneY);
			float downDistance = (float) Math.sqrt(downXDiff * downXDiff
					+ downYDiff * downYDiff);
			float distance = (float) Math
					.sqrt(xDiff * xDiff + yDiff * yDiff);

			double vectorInitial = Math.atan2(downYDiff, downXDiff);
			double vectorCurrent = Math.atan2(yDiff, xDiff);
			// The angle change is normalised into (-180, 180]: a raw difference of 350 degrees
			// becomes -10.
			float deltaAngle = (float) ((Math.toDegrees(vectorCurrent - vectorInitial)) % 360);

			while (deltaAngle <= -180) {
				deltaAngle += 360;
			}
			while (deltaAngle > 180) {
				deltaAngle -= 360;
			}
			deltaAngle = deltaAngle % 360;

			// Scale mode starts when the finger spacing changes by more than thresholdScale or the
			// angle changes by at least 2 degrees. Once started, it lasts until a finger lifts.
			if (isScaleMode
					|| (Math.abs(downDistance - distance) > thresholdScale || Math
							.abs(deltaAngle) >= 2f)) {
				// On entry, any running drag is ended, and all baselines move to the current
				// positions so that scale starts at 1 and angle at 0.
				if (!isScaleMode) {
					if (moveX != 0f || moveY != 0f) {
						listener.onGestureEnd(this);
						moveX = moveY = 0f;
					}

					scale = 1f;
					rotateAngle = 0f;
					fingerOneDownX = fingerOneX;
					fingerOneDownY = fingerOneY;
					fingerTwoDownX = fingerTwoX;
					fingerTwoDownY = fingerTwoY;
					isScaleMode = true;
				} else {

					// A baseline spacing of 200 px and a current spacing of 300 px give a scale of
					// 1.5.
					scale = distance / downDistance;
					rotateAngle = deltaAngle;
				}
				listener.onGesture(this);
			} else {
				// If both fingers drag and their travel differs by at least thresholdRotate, or a
				// rotation is set, the report uses whichever finger moved the shorter distance.
				float deltaDistance = (float) Math.sqrt(deltaX * deltaX
						+ deltaY * deltaY);
				float deltaDistanceTwo = (float) Math.sqrt(deltaXTwo
						* deltaXTwo + deltaYTwo * deltaYTwo);

				if (rotateAngle != 0.0f
						|| Math.abs(deltaDistance - deltaDistanceTwo) >= thresholdRotate) {
					if (deltaDistance <= deltaDistanceTwo) {
						moveX = deltaX;
						moveY = deltaY;

					} else {
						moveX = deltaXTwo;
						moveY = deltaYTwo;

					}
					scale = 1f;
					listener.onGesture(this);
				} else {
					// When the fingers move together, rotation is cleared and finger one's
					// displacement is the offset.
					rotateAngle = 0f;
					scale = 1f;
					moveX = deltaX;
					moveY = deltaY;
					listener.onGesture(this);
				}
			}

		}
	}

	/**
	 * Draws a debug overlay: a yellow 60 px circle at finger one and, if present, a blue one at
	 * finger two.
	 */
	public void draw(Canvas canvas) {
		if (fingerOnePointerId >= 0) {
			Paint p = new Paint();
			p.setColor(Color.YELLOW);
			p.setStyle(Style.FILL);
			canvas.drawCircle(fingerOneX, fingerOneY, 60, p);

			if (fingerTwoPointerId >= 0) {
				p.setColor(Color.BLUE);
				p.setStyle(Style.FILL);
				canvas.drawCircle(fingerTwoX, fingerTwoY, 60, p);
			}
		}
	}
	
	/**
	 * Adds the caller's base angle to the live rotation before snapping.
	 */
	public float getStickeyRotateAngle(float angle) {
		return getStickeyRotateAngle(angle, getRoateAngle());
	}
		
	/**
	 * A zero rotation returns the angle unchanged. Otherwise the sum is wrapped into [0, 360).
	 * Within 12 degrees of 0, 90, 180 or 270 it snaps to that angle, and each band between is
	 * passed to Range2F.remap toward the next right-angle span. For example, 100 snaps to 90, and
	 * -10 wraps to 350 and snaps to 0.
	 */
	private static float getStickeyRotateAngle(float angle, float rotateAngle) {
		if (rotateAngle == 0f) {
			return angle;
		}
		
		float newAngle = (rotateAngle + angle) % 360f;
		
		if (newAngle < 0f) {
			newAngle += 360f;
		}
		
		if (newAngle <= 12f) {
			return 0f;
		} else if (newAngle <= 78f) {
			return Range2F.remap(12f, 78f, newAngle, 0f, 90f);
		} else if (newAngle <= 102f) {
			return 90f;
		} else if (newAngle <= 168f) {
			return Range2F.remap(102f, 168f, newAngle, 90f, 180f);
		} else if (newAngle <= 192f) {
			return 180f;
		} else if (newAngle <= 258f) {
			return Range2F.remap(192f, 258f, newAngle, 180f, 270f);
		} else if (newAngle <= 282f) {
			return 270f;
		} else if (newAngle <= 348f) {
			return Range2F.remap(282f, 348f, newAngle, 270f, 360f);
		} else {
			return 0f;
		}
	}

	
}
