package com.ixneren.common.android;

import android.content.Context;

import com.ixneren.common.Nullable;

import java.lang.reflect.Method;

/**
 * A wrapper for android.util.Log that always logs with the same TAG.
 */

public class Log {

  public static final int LOG_LEVEL = 2;
	
  /**
   * Only the WARN and ERROR flags are on. d, i and v have empty bodies regardless of these flags.
   */
  public static final boolean DEBUG = false;
  public static final boolean INFO = false;
  public static final boolean WARN = true;
  public static final boolean VERBOSE = false;
  public static final boolean ERROR = true;
      
  /** The tag used for all log messages. */
  private static String TAG = "ixneren";
    
  private static final String CLASS_NAME = "com.ixneren.common.android.Log";
    
  private static Method getStackTraceElementMethod;

  static {
    try {
      getStackTraceElementMethod = Throwable.class.getDeclaredMethod("getStackTrace");
      getStackTraceElementMethod.setAccessible(true);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /** Reports a failed assertion with the given message. */
  public static void debugAssert(String whatFailed) {
    // Reported through the handled-exception logger instead of thrown, so execution continues.
    String traceStr = getCurrentStackDescription();
    String messageStr = traceStr + "Assertion failed: " + whatFailed;
    
    HandledExceptionLoggerFactory.getInstance().logException(new IllegalStateException("Assertion Failed. Message: " + messageStr));
  }
  
  /** Reports a failed assertion if the condition is false. */
  public static void debugAssert(boolean isMustBeTrue) {
    if (!isMustBeTrue) {
      debugAssert("A must-be-true check failed!");
    }
  }
  
  /** Reports a failed assertion with the given message if the condition is false. */
  public static void debugAssert(boolean isMustBeTrue, String whatFailed) {
    if (!isMustBeTrue) debugAssert(whatFailed);
  }
  
  /** Logs a debug message without a tag. */
  public static void trace(String message) {
    // The null first argument only matters to e and w; d drops it.
    d(null, message, null);
  }
  
  /** Instead of "Log.d(MyClass.class.getSimpleName(), "message here"); always using the same TAG. */
  public static void d(String unusedOrNull, String message) {
    d(unusedOrNull, message, null);
  }
  
  /** Instead of "Log.e(MyClass.class.getSimpleName(), "message here"); always using the same TAG. */
  public static void e(String unusedOrNull, String message) {
    if (ERROR) e(unusedOrNull, message, null);
  }
  
  /** Instead of "Log.e(MyClass.class.getSimpleName(), "message here", exception); always using the same TAG. */
  public static void e(@Nullable String unused, String message, @Nullable Throwable t) {
    // The first argument is not used as the tag; it only picks the prefix. Null gives "TRACE: ",
    // anything else ": ". For example, e("X", "boom") logs ": boom" under TAG.
    if (ERROR) android.util.Log.e(TAG, getCurrentStackDescription() + (unused == null ? "TRACE: " : ": ") + message, t);
  }
  
  /** Instead of "Log.w(MyClass.class.getSimpleName(), "message here"); always using the same TAG. */
  public static void w(String unusedOrNull, String message) {
    if (WARN) w(unusedOrNull, message, null);
  }
  
  /** Instead of "Log.w(MyClass.class.getSimpleName(), "message here", exception); always using the same TAG. */
  public static void w(@Nullable String unused, String message, @Nullable Throwable t) {
    if (WARN) android.util.Log.w(TAG, getCurrentStackDescription() + (unused == null ? "TRACE: " : ": ") + message, t);
  }
  
  /** Info logging is disabled; does nothing. */
  public static void i(@SuppressWarnings("unused") @Nullable String unused, String message, @Nullable Throwable t) {
  }
  
  /** Instead of "Log.i(MyClass.class.getSimpleName(), "message here"); always using the same TAG. */
  public static void i(String unused, String message) {
    i(unused, message, null);
  }
  
  /** Instead of "Log.v(MyClass.class.getSimpleName(), "message here"); always using the same TAG. */
  public static void v(String unused, String message) {
    v(unused, message, null);
  }
  
  
  /** Verbose logging is disabled; does nothing. */
  public static void v(@SuppressWarnings("unused") @Nullable String unused, String message, @Nullable Throwable t) {
  }
  
  /** Debug logging is disabled; does nothing. */
  public static void d(@SuppressWarnings("unused") @Nullable String unused, String message, @Nullable Throwable t) {
  }

  /** Does nothing. */
  public static void logMethodStart() {}

  /** Does nothing. */
  public static void logMethodStart(@Nullable String tag) {}
  
  /**
   * Affects all later messages from every caller.
   */
  public static void setTAG(String tag){
      TAG = tag;
  }
  
  public static void DebugAssertNotCalledFrom(String whatMethodName, String callerClassName) {
  }
  
  /**
   * Returns an empty description of the current stack.
   */
  private static String getCurrentStackDescription() {
	// Always empty, so messages carry no location.
	return "";
  }
  
  /**
   * gets the current method name and its class name
   */
  public static String getClassAndMethodName() {
    return getClassAndMethodNameFromCurrentStack(0);
  }
  
  /**
   * Returns an empty description for the requested stack element.
   */
  private static String getClassAndMethodNameFromCurrentStack(int whichOneUp) {
    return "";
  }
  
  /**
   * Returns an empty caller name.
   */
  public static String getCallerName(){
	  return "";
  }

  public static void logStackTrace() {
  }

  public static void showDebugToast(final Context context, final String message) {
  }

  public static boolean isDeveloperPhone() {
    // Always false.
    return false;
  }
}
