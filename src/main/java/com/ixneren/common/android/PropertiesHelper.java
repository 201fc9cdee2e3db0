/*
 * Reads a float from properties, returning defaultValue when the key is absent or its value isn't
 * a parseable float.
 */
package com.ixneren.common.android;

import java.util.Properties;

public abstract class PropertiesHelper {
  public static float parseFloat(Properties properties, String key, float defaultValue) {
    String s = properties.getProperty(key);
    
    if (s == null) {
      return defaultValue;
    }
    
    try {
      return Float.parseFloat(s);
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

}
