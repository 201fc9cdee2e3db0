/*
 * Holds one process-wide NotificationCanceller in a static field. setCanceller must run first,
 * because the getter only debug-asserts and otherwise returns null.
 */
package com.ixneren.common.android.notifications;

import com.ixneren.common.android.Log;

public class NotificationCancellerProvider {
  private static NotificationCanceller instance;

  public static void setCanceller(NotificationCanceller notificationCanceller) {
    instance = notificationCanceller;
  }

  public static NotificationCanceller getNotificationCanceller() {
    Log.debugAssert(instance != null, "Must call setInstance before getInstance");
    return instance;
  }

}
