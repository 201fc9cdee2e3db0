/*
 * Marks an Intent as launched from a notification with a boolean extra, and reads that flag back
 * in the launched activity so the analytics event is sent only for such launches.
 */
package com.ixneren.common.android;

import android.content.Intent;

public class ActivityFromNotificationHelper {

    private static final String KEY_CALLER_IS_NOTIFICATION = "kcin";

    private boolean isCalledByNotification;

    public ActivityFromNotificationHelper(final Intent intent) {
        // The flag is false when the extra is missing.
        isCalledByNotification = intent.getBooleanExtra(KEY_CALLER_IS_NOTIFICATION, false);
    }

    public void maybeSendAnalyticsEvent(final String contentName) {
        if (isCalledByNotification) {
            AnalyticsFactory.get().trackEvent("launchedFrom", "contentNotification" + contentName);
        }
    }

    public boolean isCalledByNotification() {
        return isCalledByNotification;
    }

    public static void setKeyCallerIsNotification(final Intent intent) {
        intent.putExtra(KEY_CALLER_IS_NOTIFICATION, true);
    }
}
