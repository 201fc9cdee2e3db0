/*
 * Checks that an interval guard compares the time since its last mark with its own interval. Marks
 * are stored under a name through the Android context, so other instances with the same name read
 * them.
 */
package com.ixneren.common;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntervalEnforcerTest {

	@Test
	public void markIsStoredAndShared() {
		Context context = RuntimeEnvironment.getApplication();
		IntervalEnforcer enforcer = new IntervalEnforcer(context, 60000, "tip");
		// There is no mark yet, so the interval counts as passed.
		assertTrue(enforcer.hasEnoughTimePassed());
		long halfAMinuteAgo = System.currentTimeMillis() - 30000;
		enforcer.mark(halfAMinuteAgo);
		assertFalse(enforcer.hasEnoughTimePassed());
		// another instance with the same name reads the stored mark
		IntervalEnforcer other = new IntervalEnforcer(context, 20000, "tip");
		assertEquals(halfAMinuteAgo, other.getLastTime());
		// 30 seconds since the mark exceeds this instance's 20-second interval, though not the
		// first instance's 60.
		assertTrue(other.hasEnoughTimePassed());
		// A name that was never marked reads 0.
		assertEquals(0, new IntervalEnforcer(context, 20000, "other").getLastTime());
	}

	@Test
	public void markRightAfterConstructionIsKept() {
		IntervalEnforcer enforcer = new IntervalEnforcer(RuntimeEnvironment.getApplication(), 60000, "fresh");
		long now = System.currentTimeMillis();
		enforcer.mark(now);
		assertEquals(now, enforcer.getLastTime());
	}
}
