/*
 * Checks three small notification pieces in one test. Each NotificationIdType must map to the
 * distinct id 15000 plus its ordinal. NotificationRequest keeps either an image resource id or an
 * image path, depending on which constructor is used. A canceller set through
 * NotificationCancellerProvider is the one handed back.
 */
package com.ixneren.common.android.notifications;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

	@Test
	public void idsRequestsAndCanceller() {
		Set<Integer> ids = new HashSet<>();
		for (NotificationIdType type : NotificationIdType.values()) {
			assertEquals(15000 + type.ordinal(), type.getNotificationId());
			assertTrue(ids.add(type.getNotificationId()));
		}

		Intent intent = new Intent("open");
		NotificationRequest byRes = new NotificationRequest("t", "m", 7, intent, null);
		assertEquals(Integer.valueOf(7), byRes.getImageResId());
		assertNull(byRes.getImagePath());
		NotificationRequest byPath = new NotificationRequest("t", "m", "/img.jpg", intent, Object.class);
		assertNull(byPath.getImageResId());
		assertEquals("/img.jpg", byPath.getImagePath());
		assertSame(intent, byPath.getNotificationActionIntent());

		// A one-element array lets the anonymous canceller record the type it received, since
		// captured locals must be effectively final.
		final NotificationIdType[] cancelled = new NotificationIdType[1];
		NotificationCancellerProvider.setCanceller(new NotificationCanceller() {
			@Override
			public void cancelNotification(Context context, NotificationIdType type) {
				cancelled[0] = type;
			}
		});
		// A null context is enough because the installed canceller never touches it.
		NotificationCancellerProvider.getNotificationCanceller().cancelNotification(null, NotificationIdType.TYPE_PHOTOSHOOT);
		assertEquals(NotificationIdType.TYPE_PHOTOSHOOT, cancelled[0]);
	}
}
