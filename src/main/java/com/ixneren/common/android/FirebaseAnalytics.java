/*
 * Keeps one lazily created wrapper around the Firebase Analytics instance, built from the context
 * of the first getInstance call. It logs events with either no parameters or string parameters.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;

/**
 * Wrapper for Google Firebase analytics to simplify event logging
 */
public class FirebaseAnalytics {
  private static FirebaseAnalytics instance = null;
  private final com.google.firebase.analytics.FirebaseAnalytics firebaseAnalytics;

  public static  FirebaseAnalytics getInstance(Context context) {
    if (instance == null) {
      instance = new FirebaseAnalytics(context);
    }

    return instance;
  }

  private FirebaseAnalytics(Context context) {
    firebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(context);
  }

  public void trackEvent(String event) {
    firebaseAnalytics.logEvent(event, Bundle.EMPTY);
  }

  /**
   * Each map entry becomes a string value in the bundle sent with the event.
   */
  public void trackEvent(String event, Map<String,String> params) {
    Bundle bundle = new Bundle(params.size());
    for (String key: params.keySet()) {
      bundle.putString(key, params.get(key));
    }

    firebaseAnalytics.logEvent(event, bundle);
  }
}
