package com.ixneren.common.android.ui;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RangeBarTest {
	private final List<String> events = new ArrayList<>();

	private RangeBar bar(boolean rangeChangeAllowed) {
		RangeBar bar = new RangeBar(RuntimeEnvironment.getApplication());
		bar.setRangeChangeAllowed(rangeChangeAllowed);
		bar.measure(0, 0);
		bar.layout(0, 0, 1000, 100);
		bar.setOnSeekBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
			public void onProgressFromChanged(RangeBar r, int p, boolean u) { events.add("from " + p + " " + u); }
			public void onProgressToChanged(RangeBar r, int p, boolean u) { events.add("to " + p + " " + u); }
			public void onProgressRangeChanged(RangeBar r, int f, int t, boolean u) { events.add("range " + f + "-" + t + " " + u); }
			public void onStartFromTrackingTouch(RangeBar r) { events.add("startFrom"); }
			public void onStartToTrackingTouch(RangeBar r) { events.add("startTo"); }
			public void onStartRangeTrackingTouch(RangeBar r) { events.add("startRange"); }
			public void onStopFromTrackingTouch(RangeBar r) { events.add("stopFrom"); }
			public void onStopToTrackingTouch(RangeBar r) { events.add("stopTo"); }
			public void onStopRangeTrackingTouch(RangeBar r) { events.add("stopRange"); }
		});
		return bar;
	}

	private static void touch(RangeBar bar, int action, float x) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, 50, 0);
		bar.onTouchEvent(e);
		e.recycle();
	}

	private static float xOf(RangeBar bar, int value, int max) {
		// The bar runs from one handle width (12dp) from each edge.
		int inset = (int) (12 * bar.getResources().getDisplayMetrics().density);
		return inset + (bar.getWidth() - 2 * inset) * value / (float) max;
	}

	@Test
	public void draggingTheRangeAndAHandle() {
		RangeBar bar = bar(true);
		bar.setProgressRange(100, 20, 40);
		assertEquals("[range 20-40 false, from 20 false, to 40 false]", events.toString());
		events.clear();

		// Grab between the handles: the whole range moves.
		float x = xOf(bar, 30, 100);
		float unit = xOf(bar, 1, 100) - xOf(bar, 0, 100);
		touch(bar, MotionEvent.ACTION_DOWN, x);
		touch(bar, MotionEvent.ACTION_MOVE, x + 10.5f * unit);
		touch(bar, MotionEvent.ACTION_UP, x + 10.5f * unit);
		assertEquals(30, bar.getProgressFrom());
		assertEquals(50, bar.getProgressTo());
		assertEquals("[startRange, range 30-50 true, stopRange]", events.toString());
		events.clear();

		// Grab the to handle and drag it past the end: it stops at the max.
		bar.setMaxProgressRange(-1);
		x = xOf(bar, 50, 100);
		touch(bar, MotionEvent.ACTION_DOWN, x);
		touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() + 50);
		touch(bar, MotionEvent.ACTION_UP, bar.getWidth() + 50);
		assertEquals(100, bar.getProgressTo());
		assertEquals("[startTo, to 100 true, stopTo]", events.toString());
	}

	@Test
	public void handleRulesAndClampedReports() {
		RangeBar bar = bar(true);
		bar.setProgressRange(100, 20, 40);
		bar.setMinProgressRange(10);
		events.clear();
		// The from handle may not come closer to the to handle than the minimal range.
		float x = xOf(bar, 20, 100);
		touch(bar, MotionEvent.ACTION_DOWN, x);
		touch(bar, MotionEvent.ACTION_MOVE, xOf(bar, 35, 100));
		assertEquals(20, bar.getProgressFrom());
		touch(bar, MotionEvent.ACTION_MOVE, xOf(bar, 28, 100) + 1);
		touch(bar, MotionEvent.ACTION_UP, 0);
		assertEquals(28, bar.getProgressFrom());
		assertEquals("[startFrom, from 28 true, stopFrom]", events.toString());

		// Without range changes a drag always moves the whole range, and a move past the end is
		// dropped; values out of range are reported as stored.
		events.clear();
		RangeBar fixed = bar(false);
		fixed.setProgressRange(100, -5, 120);
		assertEquals("[range 0-100 false]", events.toString());
		assertEquals(0, fixed.getProgressFrom());
		assertEquals(100, fixed.getProgressTo());
	}

	@Test
	public void slowDragMovesTheRange() {
		RangeBar bar = bar(true);
		bar.setProgressRange(100, 20, 40);

		// Ten moves of 0.35 units each, every one under a unit: together they shift the range by 3.
		float x = xOf(bar, 30, 100);
		float unit = xOf(bar, 1, 100) - xOf(bar, 0, 100);
		touch(bar, MotionEvent.ACTION_DOWN, x);
		for (int i = 1; i <= 10; i++) {
			touch(bar, MotionEvent.ACTION_MOVE, x + i * 0.35f * unit);
		}
		touch(bar, MotionEvent.ACTION_UP, x + 3.5f * unit);
		assertEquals(23, bar.getProgressFrom());
		assertEquals(43, bar.getProgressTo());
	}
}
