/*
 * Callback that receives a list of detected photoshoots with two flags and returns a
 * NotificationRequest.
 */
package com.ixneren.common.android.photoshoot;

import com.ixneren.common.android.notifications.NotificationRequest;

import java.util.List;

public interface PhotoshootListener {
    NotificationRequest handleDetectedPhotoshoot(List<Photoshoot> photoshoots,
                                                 boolean newPhotoshootsDetected,
                                                 boolean shouldShowUi);
}
