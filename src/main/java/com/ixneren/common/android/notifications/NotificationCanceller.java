/*
 * Contract for removing the notification identified by a NotificationIdType.
 */
package com.ixneren.common.android.notifications;

import android.content.Context;

public interface NotificationCanceller {
  void cancelNotification(Context context, NotificationIdType notificationIdType);
}
