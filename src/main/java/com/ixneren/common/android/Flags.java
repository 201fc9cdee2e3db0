/*
 * Holds named booleans in one eagerly created, process-wide map; getBoolean returns the default
 * for names never put or put as null.
 */
package com.ixneren.common.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide store of named boolean flags.
 */
public class Flags {
  private static Flags instance = new Flags();

  private Map<String,Object> values = new HashMap<String, Object>();

  private Flags() {
  }

  public static Flags getInstance() {
    return instance;
  }

  public void put(String name, Boolean value) {
    values.put(name, value);
  }

  public boolean getBoolean(String name, boolean defaultValue) {
    Boolean value = (Boolean) values.get(name);

    if (value == null) {
      return defaultValue;
    }

    return value;
  }
}
