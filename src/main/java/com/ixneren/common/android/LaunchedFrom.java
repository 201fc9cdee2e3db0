/*
 * Names the ways the app can be launched, each tied to an event string, and maps an event string
 * back to its constant through a static lookup table built when the class loads.
 */
package com.ixneren.common.android;

import java.util.HashMap;
import java.util.Map;

public enum LaunchedFrom {
  MAIN("Main"),
  EDIT("editIntent"),
  SHARE("shareIntent"),
  VIDEO_NOTIFICATION("videoNotification"),
  MARKETING_NOTIFICATION("marketingNotification"),
  SEARCH("search"),
  CONTENT_NOTIFICATION("contentNotification");
  
  public String event;
  
  private static Map<String, LaunchedFrom> valuesByEvent;
  static {
    LaunchedFrom [] values = LaunchedFrom.values();
    valuesByEvent = new HashMap<String, LaunchedFrom>(values.length);
    for (LaunchedFrom value : values) {
      valuesByEvent.put(value.event, value);
    }
  }
  
  private LaunchedFrom(String event) {
    this.event = event;
  }

  /**
   * Returns null for any string that matches no constant's event. Matching is exact and
   * case-sensitive.
   */
  public static LaunchedFrom fromEvent(String event) {
    return valuesByEvent.get(event);
  }
}
