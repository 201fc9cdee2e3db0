/*
 * Describes one notification: a title, a short text, the Intent to run, an optional parentStack
 * class, and an image given either as a resource id or as a file path. It exposes getters only.
 */
package com.ixneren.common.android.notifications;

import android.content.Intent;
import android.support.annotation.IntegerRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class NotificationRequest {
  private String imagePath = null;
  private Integer imageResId = null;
  private String title;
  private String text;
  private Intent notificationActionIntent;
  private Class parentStack;

  /**
   * The int id is boxed into imageResId and imagePath stays null. The path constructor does the
   * reverse, so each request carries exactly one image source and the other getter returns null.
   */
  public NotificationRequest(String title, String shortMessage, @IntegerRes int imageResId, @NonNull Intent notificationActionIntent , @Nullable Class parentStack) {
    this.title = title;
    this.text = shortMessage;
    this.imageResId = imageResId;
    this.notificationActionIntent = notificationActionIntent;
    this.parentStack = parentStack;
  }

  public NotificationRequest(String title, String shortMessage, String imagePath, @NonNull Intent notificationActionIntent , @Nullable Class parentStack) {
    this.title = title;
    this.text = shortMessage;
    this.imagePath = imagePath;
    this.notificationActionIntent = notificationActionIntent;
    this.parentStack = parentStack;
  }

  public String getTitle() {
    return title;
  }

  public String getText() {
    return text;
  }

  @Nullable
  public String getImagePath() {
    return imagePath;
  }

  @NonNull
  public Intent getNotificationActionIntent() {
    return notificationActionIntent;
  }

  @Nullable
  public Class getParentStack() {
    return parentStack;
  }

  @Nullable
  public Integer getImageResId() {
    return imageResId;
  }
}
