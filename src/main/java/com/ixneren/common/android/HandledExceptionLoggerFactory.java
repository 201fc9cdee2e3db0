/*
 * Keeps one process-wide HandledExceptionLogger that callers such as GoogleAnalytics fetch through
 * getInstance. The static block installs a fallback that writes each call to the error log
 * prefixed with "not set", until setHandledExceptionLogger replaces it.
 */
package com.ixneren.common.android;

/**
 * Holds the HandledExceptionLogger in use
 */
public class HandledExceptionLoggerFactory {
  private static final String TAG = HandledExceptionLoggerFactory.class.getSimpleName();
  private static HandledExceptionLogger logger;

  static {
    logger = new HandledExceptionLogger() {
      @Override
      public void logException(Throwable t) {
        com.ixneren.common.android.Log.e(TAG, "not set. wants to log: ", t);
      }

      @Override
      public void log(String message) {
        com.ixneren.common.android.Log.e(TAG, "not set. would message: " + message);

      }

      @Override
      public void addToTrace(String key, String value) {
        com.ixneren.common.android.Log.e(TAG, String.format("not set. would set %s -> %s", key, value));

      }
    };
  }

  /**
   * Replaces the logger for all later getInstance calls; passing null makes getInstance return
   * null.
   */
  public static void setHandledExceptionLogger(HandledExceptionLogger logger) {
    HandledExceptionLoggerFactory.logger = logger;
  }

  public static HandledExceptionLogger getInstance() {
    return logger;
  }
}
