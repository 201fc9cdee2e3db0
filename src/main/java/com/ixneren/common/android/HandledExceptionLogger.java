package com.ixneren.common.android;

/**
 * Implemented by class to log handled exceptions
 */
public interface HandledExceptionLogger {
  void logException(Throwable t);
  void log(String message);
  /**
   * The default logger only writes the pair to the error log.
   */
  void addToTrace(String key, String value);
}
